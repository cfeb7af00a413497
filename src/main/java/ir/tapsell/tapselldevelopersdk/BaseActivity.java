/*
 * Gives the offer-wall activities one shared error path: a long toast of the connection_error
 * string, also used as their ActivityCallback answer.
 */
package ir.tapsell.tapselldevelopersdk;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

/**
 * Base of the offer-wall screens: shows the connection error when a request fails.
 */
public class BaseActivity extends FragmentActivity implements ActivityCallback, NoProguard {

    /**
     * sc is taken as callers pass it; every caller gets the same connection-error toast.
     */
    public void showConnectionError(boolean sc) {
        // The string id is looked up by name at runtime through ResourceHelper, so a resource
        // named connection_error must exist.
        Toast.makeText(this, getString(ResourceHelper.getResourceId(this, "string", "connection_error")), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuggestionSelected(boolean success) {
        showConnectionError(false);
    }
}
