/*
 * refreshToken calls exactly one of these, on the thread that ran the refresh.
 */
package ir.tapsell.tapselldevelopersdk.services.tokenhelper;

/**
 * Told whether a token refresh stored a new key.
 */
public interface TokenCallback {
	void success();

	void failed();
}
