/*
 * Holds a server reply that Gson fills from JSON, mapping the keys IsSuccessful, errorCode,
 * message and identifier onto fields exposed only through getters.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.helper;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class FailSuccessReply implements NoProguard {
  /**
   * With no setters, Gson sets these by reflection, and a key missing from the JSON leaves false,
   * 0 or null.
   */
  @SerializedName("IsSuccessful") private boolean success;
  @SerializedName("errorCode") private int errorCode;
  @SerializedName("message") private String message;
  @SerializedName("identifier") private int identifier;

  public int getIdentifier() {
    return identifier;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public boolean isSuccess() {
    return success;
  }

  public String getMessage() {
    return message;
  }
}
