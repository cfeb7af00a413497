/*
 * Builds the HTTP headers sent with SDK requests for one device and app. The constructor gathers
 * device identity, the current developer token, OS details, the package name and the client clock,
 * and stores them in the public headers map. saveDirectMode sets a static flag that changes the
 * device-imei header of every SdkHeaders built after it.
 */
package ir.tapsell.tapselldevelopersdk.services;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.services.tokenhelper.TokenHelper;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SdkHeaders {
	
	public static String SDK_VERSION_KEY  = "sdk-version";
	public static String DEVELOPER_KEY_KEY= "developer-key";
	public static String DEVICE_MODEL_KEY = "device-model";
	public static String DEVICE_IMEI_KEY  = "device-imei";
	public static String DEVICE_OS_KEY    = "device-os";
	public static String DEVICE_OS_VERSION_KEY = "device-os-version";
	public static String APP_PACKAGE_NAME_KEY  = "app-package-name";
	public static String DEVICE_CLIENT_DATE_KEY= "device-client-date";
    public static String SECRET_TOKEN_KEY = "secret-token";

	public static String OS_NAME = "android";
	public static String SDK_VERSION = "2.0.3";

	/**
	 * Changed only by saveDirectMode; the constructor reads this field and not the stored
	 * preference, so it is false in a fresh process until saveDirectMode runs.
	 */
	private static boolean directMode;

	public Map<String, String> headers = new HashMap<String, String>();
	
	public SdkHeaders(Context context){
		TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Replaced by the IMEI stored in preferences when the telephony value is null, too short
		// or not a number.
		String imei = telephoneManager.getDeviceId();
		
		if (!isValidImei(imei)) {
			imei = TapsellPreferences.getInstance(context).getImei();
		}
		String devToken = TokenHelper.getInstance().getToken(context);


		headers.put(SDK_VERSION_KEY, SDK_VERSION);
		headers.put(DEVELOPER_KEY_KEY, devToken);
		headers.put(DEVICE_MODEL_KEY, getDeviceModel());
		// Joins the IMEI, the package name, a number seeded from the developer key and, only in
		// direct mode, the word "direct".
		headers.put(DEVICE_IMEI_KEY, imei + context.getPackageName() + seedFromString(TapsellDeveloperInfo.getInstance().getDeveloperKey()) + (directMode ? "direct" : ""));
		headers.put(DEVICE_OS_KEY, OS_NAME);
		headers.put(DEVICE_OS_VERSION_KEY, String.valueOf(Build.VERSION.SDK_INT));
		headers.put(APP_PACKAGE_NAME_KEY, context.getPackageName());
		// Taken at construction, so a reused instance keeps reporting the time it was built.
		headers.put(DEVICE_CLIENT_DATE_KEY, String.valueOf(System.currentTimeMillis()));
        headers.put(SECRET_TOKEN_KEY, getSecretToken(context));
	}

	/**
	 * Sums the character codes and uses the sum as a Random seed, so the same key always gives the
	 * same number, and keys with equal sums, such as "ab" and "ba", give the same number too.
	 */
	private int seedFromString(String s) {
		int sum = 0;
		for (int i = 0; i < s.length(); i++) {
			sum += s.charAt(i);
		}
		return new Random(sum).nextInt();
	}

	private boolean isNumeric(String strNum) {
		boolean ret = true;
		try {
			Long.parseLong(strNum);
		} catch (NumberFormatException e) {
			ret = false;
		}
		return ret;
	}

	private boolean isValidImei(String imei) {
		// Null is rejected before isNumeric runs; "123456789012345" passes, while a 10-digit
		// value, one with letters, or one too large for a long fails.
		return (imei != null && imei.length() > 10 && isNumeric(imei));
	}

    private String getSecretToken(Context context) {
        return "YOUR_SECRET_TOKEN";
    }

	public String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The check is case-sensitive: manufacturer "samsung" with model "SM-G900" gives "Samsung
		// SM-G900", while "Google" with "Google Pixel" gives "Google Pixel".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Null or empty gives ""; otherwise only the first character is uppercased, so "lge" becomes
	 * "Lge".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public static void saveDirectMode(boolean isDirect, Context context) {
		directMode = isDirect;
		TapsellPreferences.getInstance(context).setDirect(isDirect);
	}

}
