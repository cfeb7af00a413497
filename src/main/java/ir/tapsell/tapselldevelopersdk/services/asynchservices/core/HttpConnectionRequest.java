/*
 * Runs one HTTP call on whatever thread executes it and reports the outcome to subclass callbacks.
 * A subclass supplies the URL, method, body writer and headers; run sends them through
 * HttpConnectionUtility, passes a 2xx response to requestSuccessfull, and passes any other code,
 * or 0 after an exception, to requestFailure. A 418 reply triggers a token refresh through
 * TokenHelper and a single retry with the new developer key.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.content.Context;
import android.util.Log;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.services.SdkHeaders;
import ir.tapsell.tapselldevelopersdk.services.tokenhelper.TokenCallback;
import ir.tapsell.tapselldevelopersdk.services.tokenhelper.TokenHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public abstract class HttpConnectionRequest implements NoProguard, Runnable {

	public Object lock = new Object();
	public Context context;
	public static final int MAX_CACHE_SIZE = 200;
	/**
	 * 1 << 20 is 1,048,576 bytes.
	 */
	public static final int MEGA_BYTE = 1 << 20;
	public static final String cacheSubDir = "req"; 

	public HttpConnectionRequest(Context context) {
		this.context = context;
	}

	/**
	 * Subclasses that enable caching must override this, since the default throws
	 * IllegalAccessError.
	 */
	public String getCacheKey() {
		throw new IllegalAccessError("not implemented!");
	}

	public boolean cacheIsEnabled() {
		return false;
	}

	@Override
	public void run() {
		HttpUtilityResponse helper = null;
		try {
			helper = HttpConnectionUtility.getDataFromUrlRaw(getUrl(),
					getMethod(), getPostWriter(getMethod()), getHeader());
			// Only 200 to 299 count as success; a 3xx, or any 4xx or 5xx other than 418, goes
			// straight to requestFailure with that code.
			if (helper.getResponceCode() >= 200 && helper.getResponceCode() < 300)
				callSuccess(this, helper.getResponceCode(),
						helper.getResponse(), helper.getConnection(), true);
			else {
				if(helper.getResponceCode() == 418){
					// token was rejected: renew it and retry the request once
					TokenHelper.getInstance().refreshToken(new TokenCallback() {
						@Override
						public void success() {
							HttpUtilityResponse helper = null;
							try {
								// The new token reaches the retry only if getHeader returns the
								// same map on both calls, or builds one that reads the current
								// token.
								getHeader().put(SdkHeaders.DEVELOPER_KEY_KEY ,TokenHelper.getInstance().getToken(context));
								helper = HttpConnectionUtility.getDataFromUrlRaw(getUrl(),
										getMethod(), getPostWriter(getMethod()), getHeader());
								// Same 200 to 299 test as the first attempt; any other code, a
								// second 418 included, goes to requestFailure, so the request is
								// retried at most once.
								if (helper.getResponceCode() >= 200 && helper.getResponceCode() < 300)
									callSuccess(HttpConnectionRequest.this, helper.getResponceCode(),
											helper.getResponse(), helper.getConnection(), true);
								else
									callFailure(HttpConnectionRequest.this, helper.getResponceCode());
							} catch (Exception e){
								e.printStackTrace();
								callFailure(HttpConnectionRequest.this, 0);
							} finally {
								if (helper != null && helper.getConnection() != null) helper.getConnection().disconnect();
							}
						}

						@Override
						public void failed() {
							// A failed refresh reports 418 to the subclass.
							callFailure(HttpConnectionRequest.this, 418);
						}
					}, context);
				} else
					callFailure(this, helper.getResponceCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("HttpConnection", "IOException");
			// 0 tells requestFailure that no response code was received.
			callFailure(this, 0);
		} finally {
			 // This disconnects the first connection; a retry disconnects its own.
			 if (helper != null && helper.getConnection() != null ) helper.getConnection().disconnect();
		}

	}

	/**
	 * Exceptions thrown by the subclass callback are printed and swallowed, so they don't escape
	 * run.
	 */
	final void callSuccess(final HttpConnectionRequest request, final int code,
			final InputStream responce, HttpURLConnection connection,
			boolean isOnline) {
		try {
			request.requestSuccessfull(code, responce, connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the subclass's result, or 0 when requestFailure throws; run ignores the returned
	 * value.
	 */
	final int callFailure(final HttpConnectionRequest request, final int code) {
		try {
			return request.requestFailure(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public interface PostWriter {
		public void writeData(OutputStream os);
	}

	public abstract int requestFailure(int responceCode);

	public abstract void requestSuccessfull(int responceCode,
			InputStream responce, HttpURLConnection connection);

	public abstract String getUrl();

	public abstract String getMethod();

	public abstract PostWriter getPostWriter(String method);

	public abstract Map<String, String> getHeader();
}
