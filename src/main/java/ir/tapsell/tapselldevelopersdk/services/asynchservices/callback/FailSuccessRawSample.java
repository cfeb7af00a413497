/*
 * Treats a raw reply body as success only when it is exactly "True"; it carries no message or
 * error code.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.callback;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class FailSuccessRawSample implements NoProguard, FailSuccessInterface {

	private static final String SUCCESS = "True";
	
	private String reply;
	
	@Override
	public boolean init(String responce) {
		reply = responce;
		return isSuccessful();
	}

	@Override
	public String getMessage() {
		return null;
	}

	@Override
	public boolean isSuccessful() {
		if(reply != null){
			// Case-sensitive and untrimmed, so "true" or "True\n" count as failure.
			return reply.equals(SUCCESS);
		}
		return false;
	}

	@Override
	public int getFailureCode() {
		return -1;
	}
}
