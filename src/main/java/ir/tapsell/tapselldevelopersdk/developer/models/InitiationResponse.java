/*
 * Gson-mapped reply carrying a guid parsed as a UUID and a serverDate held as a long. The
 * SerializedName annotations fix the JSON keys, so renaming the fields leaves the expected JSON
 * unchanged.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class InitiationResponse implements NoProguard {

	@SerializedName("guid")
	private java.util.UUID guid;

	@SerializedName("serverDate")
	private long serverDate;

	public java.util.UUID getGuid() {
		return guid;
	}

	public void setGuid(java.util.UUID guid) {
		this.guid = guid;
	}

	public long getServerDate() {
		return serverDate;
	}

	public void setServerDate(long serverDate) {
		this.serverDate = serverDate;
	}

}
