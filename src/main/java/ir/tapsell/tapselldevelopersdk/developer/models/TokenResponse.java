/*
 * Holds a key and its validity date, both kept as raw strings exactly as Gson reads them from
 * "currentKey" and "validityDate". Nothing here parses the date or checks expiry, so any
 * comparison must parse validityDate first.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class TokenResponse implements NoProguard{

    @SerializedName("currentKey")
    private String currentKey;
    @SerializedName("validityDate")
    private String validityDate;

    /**
     * 
     * @return
     *             The currentKey
     */
    public String getCurrentKey() {
        return currentKey;
    }

    /**
     * 
     * @param currentKey
     *             The currentKey
     */
    public void setCurrentKey(String currentKey) {
        this.currentKey = currentKey;
    }

    /**
     * 
     * @return
     *             The validityDate
     */
    public String getValidityDate() {
        return validityDate;
    }

    /**
     * 
     * @param validityDate
     *             The validityDate
     */
    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }

}
