/*
 * An immutable value saved by TokenHelper after a refresh and read back through
 * TapsellPreferences; all three fields are set once in the constructor.
 */
package ir.tapsell.tapselldevelopersdk.services.tokenhelper;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * The current key sent in the developer-key header, its validity date, and the server clock minus
 * the device clock.
 */
public class TokenInfo implements NoProguard {
	private final String newKey;
	/**
	 * Kept as the string the server sent; it is not parsed here.
	 */
	private final String validityDate;
	/**
	 * Positive when the server is ahead; adding it to the device time gives the server's time.
	 */
	private final long timeDiff;

	public TokenInfo(String newKey, String validityDate, long timeDiff) {
		this.newKey = newKey;
		this.validityDate = validityDate;
		this.timeDiff = timeDiff;
	}

	public String getNewKey() {
		return newKey;
	}

	public String getValidityDate() {
		return validityDate;
	}

	public long getTimeDiff() {
		return timeDiff;
	}
}
