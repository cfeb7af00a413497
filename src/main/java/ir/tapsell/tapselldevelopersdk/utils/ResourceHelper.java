/*
 * Every lookup goes through getIdentifier by string, which returns 0 when the app's package has no
 * resource of that type and name.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;

/**
 * Resolves resources by type and name in the host app's package, as the SDK ships no R class.
 */
public class ResourceHelper {

	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getAppName(Context context) {
		// loadLabel falls back to the package name when the manifest sets no label.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
