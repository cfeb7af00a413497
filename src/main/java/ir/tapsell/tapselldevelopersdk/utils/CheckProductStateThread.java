/*
 * run only queues a GET for the sku's purchase URL with HttpConnectionHelper; the outcome arrives
 * later in postPorcess, which maps it to the callback's answered and bought arguments. The same
 * sku is passed back so callers can match the answer.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.developer.CheckProductsStateInterface;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;

/**
 * Asks the purchase endpoint off the calling thread whether the sku is bought and not consumed: a
 * 2xx means yes, a 404 no, any other failure that the server gave no answer.
 */
public class CheckProductStateThread extends Thread {
	String sku;
	CheckProductsStateInterface callback;
	/**
	 * Taken from Unity's current activity when the object is built, not when the thread runs.
	 */
	private Context context = UnityPlayer.currentActivity;

	public CheckProductStateThread(String sku, CheckProductsStateInterface callback) {
		this.sku = sku;
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();

		HttpRequestSample<Void, Integer> httpRequestSample = new HttpRequestSample<Void, Integer>(ApiUrls.getProductPurchaseUrl(sku), null, "GET", context) {

			@Override
			public Integer successfull(String body, Void input) {
				// No body is read; success alone means bought.
				return null;
			}

			@Override
			public Integer failed(int statusCode, Void input) {
				// The failing status is kept so that a 404 can be told apart from other failures.
				return statusCode;
			}

			@Override
			public void postPorcess(boolean isSuccessfull, Integer statusCode) {
				// The base post-processing runs before the callback.
				super.postPorcess(isSuccessfull, statusCode);
				// A null status, as when no connection was made, never counts as 404. Outcomes:
				// success gives (true, true), 404 gives (true, false), 500 or null gives (false,
				// false).
				boolean notFound = !isSuccessfull && statusCode != null && statusCode == 404;
				callback.onProductState(sku, isSuccessfull || notFound, isSuccessfull);
			}
		};

		HttpConnectionHelper.getInstance().makeHttpConnection(httpRequestSample, context);
	}
}
