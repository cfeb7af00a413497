/*
 * The refresh makes two blocking POSTs in order. The initiate reply gives a guid and the server's
 * date; the token reply gives the current key and its validity date. Both replies are parsed with
 * the shared Gson. The result is saved through TapsellPreferences, which getToken reads. Any
 * exception, including a non-2xx status, ends in failed() and nothing is saved.
 */
package ir.tapsell.tapselldevelopersdk.services.tokenhelper;

import android.content.Context;

import com.google.gson.Gson;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.developer.models.InitiationResponse;
import ir.tapsell.tapselldevelopersdk.developer.models.TokenResponse;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionUtility;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpUtilityResponse;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the key sent in the developer-key header. A refresh runs on the calling worker thread:
 * initiate, then trade the guid and the developer key for a new key.
 */
public class TokenHelper implements NoProguard {
	private static TokenHelper _instance;

	public static TokenHelper getInstance() {
		if (_instance == null)
			_instance = new TokenHelper();
		return _instance;
	}

	public String getToken(Context context) {
		// Nothing is cached here; every call reads the saved TokenInfo from TapsellPreferences.
		return TapsellPreferences.getInstance(context).getToken().getNewKey();
	}

	public void refreshToken(TokenCallback callback, Context context) {
		try {
			Gson gson = GsonHelper.getCustomGson();
			InitiationResponse initiation = gson.fromJson(post(ApiUrls.getTokenInitiateUrl(), new HashMap<String, Object>()), InitiationResponse.class);
			// Server date minus device clock: a server date of 5000 read when the device clock is
			// 4800 gives 200, meaning the server is ahead.
			long timeDiff = initiation.getServerDate() - System.currentTimeMillis();

			Map<String, Object> params = new HashMap<String, Object>();
			// A missing guid throws NullPointerException here, and the catch turns that into
			// failed().
			params.put("guid", initiation.getGuid().toString());
			params.put("developerKey", TapsellPreferences.getInstance(context).getDeveloperKey());
			TokenResponse token = gson.fromJson(post(ApiUrls.getTokenUrl(), params), TokenResponse.class);

			// Saved only after both calls succeed, so a failure leaves the previous token in
			// place.
			TapsellPreferences.getInstance(context).saveToken(new TokenInfo(token.getCurrentKey(), token.getValidityDate(), timeDiff));
		} catch (Exception e) {
			e.printStackTrace();
			callback.failed();
			return;
		}
		// Outside the try, so an exception thrown by success() is not also reported as failed().
		callback.success();
	}

	/**
	 * The reply body of a form POST; a non-2xx answer throws.
	 */
	private String post(String url, Map<String, Object> params) {
		HttpUtilityResponse response = HttpConnectionUtility.getDataFromUrl(url, HttpConnectionUtility.REQUEST_POST, params, null);
		try {
			// The status is checked before the body is read: 401 throws, while 204 passes and its
			// body is read.
			if (response.getResponceCode() < 200 || response.getResponceCode() >= 300)
				throw new IllegalStateException("token request failed: " + response.getResponceCode());
			return HttpConnectionUtility.getStringFromStream(response.getResponse());
		} finally {
			// Runs on both the return and the throw, so the connection is released either way.
			response.getConnection().disconnect();
		}
	}
}
