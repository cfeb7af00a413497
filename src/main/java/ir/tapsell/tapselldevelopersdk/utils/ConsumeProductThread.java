/*
 * Reports the consumption of a purchased product to the server on a background thread and passes
 * the outcome to a Unity game object. When the thread runs, it builds a POST request carrying the
 * sku and hands it to HttpConnectionHelper. The postPorcess callback then sends a Unity message
 * made of two status characters followed by the sku.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.UnityMessages;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;

import java.util.HashMap;
import java.util.Map;

public class ConsumeProductThread extends Thread {
	String sku;
	/**
	 * Captured when the thread object is constructed, not when it runs.
	 */
	private Context context = UnityPlayer.currentActivity;

	public ConsumeProductThread(String sku) {
		this.sku = sku;
	}

	@Override
	public void run() {
		super.run();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sku", sku);

		HttpRequestSample<Void, Boolean> httpRequestSample = new HttpRequestSample<Void, Boolean>(ApiUrls.getConsumeProductUrl(), params, "POST", context) {

			@Override
			public Boolean successfull(String body, Void input) {
				return null;
			}

			@Override
			public Boolean failed(int statusCode, Void input) {
				// Returns true only for status 404 and false for any other failure code.
				return statusCode == 404;
			}

			@Override
			public void postPorcess(boolean isSuccessfull, Boolean stat) {
				super.postPorcess(isSuccessfull, stat);
				// Success always sends "tt" plus the sku. Failure sends "f" followed by the stat
				// flag, so stat true and sku "gold" give "ftgold".
				if (isSuccessfull)
					UnityPlayer.UnitySendMessage(UnityMessages.GAME_OBJECT_NAME, UnityMessages.CONSUME_METHOD, encodeFlags(true, true) + sku);
				else {
					UnityPlayer.UnitySendMessage(UnityMessages.GAME_OBJECT_NAME, UnityMessages.CONSUME_METHOD, encodeFlags(false, stat) + sku);
				}

			}

		};

		HttpConnectionHelper.getInstance().makeHttpConnection(httpRequestSample, context);
	}

	/**
	 * Gives one 't' or 'f' per flag in argument order, for example (true, false) gives "tf".
	 */
	final String encodeFlags(boolean mainStatus, boolean subStatus) {
		String res = "";
		res += mainStatus ? "t" : "f";
		res += subStatus ? "t" : "f";

		return res;
	}
}
