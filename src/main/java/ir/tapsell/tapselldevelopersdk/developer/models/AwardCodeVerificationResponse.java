/*
 * Gson fills the one field from awardedCoinAmount. A reply without that key leaves the int at its
 * default of 0.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * Reply to an award code: the coins it gave, 0 when it gave none.
 */
public class AwardCodeVerificationResponse implements NoProguard {

    @SerializedName("awardedCoinAmount")
    private int awardedCoinAmount;

    public int getAwardedCoinAmount() {
        return awardedCoinAmount;
    }
}
