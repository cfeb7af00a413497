/*
 * Reads a JSON reply body into a FailSuccessReply and reports its success flag, message and error
 * code, with fallbacks of false, null and -1 while no reply is parsed.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.callback;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.FailSuccessReply;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;

public class FailSuccessJsonSample implements NoProguard, FailSuccessInterface {

	private FailSuccessReply reply;
	
	@Override
	public boolean init(String responce) {
		// Gson returns null for null or empty input, leaving reply null so the call reports
		// failure; malformed JSON throws from here.
		reply = GsonHelper.getCustomGson().fromJson(responce, FailSuccessReply.class);
		return isSuccessful();
	}

	@Override
	public String getMessage() {
		if(reply != null)return reply.getMessage();
		return null;
	}

	@Override
	public boolean isSuccessful() {
		if(reply != null)return reply.isSuccess();
		return false;
	}


	@Override
	public int getFailureCode() {
		// -1 means the reply succeeded or none was parsed.
		if(!isSuccessful() && reply != null) return reply.getErrorCode();
		return -1;
	}
}
