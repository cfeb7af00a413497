/*
 * Acts as a relay screen. onCreate reads the stored direct flag and either launches
 * DirectAdMiddleActivity for a result, forwarding this intent's extras, or starts FirstPage and
 * finishes at once. In the direct path, onActivityResult turns the returned extras into one
 * CtaCallback call and then finishes.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ir.tapsell.tapselldevelopersdk.developer.CtaCallback;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

/**
 * Opened by showNewCta: the direct ad when the stored mode is direct, else the offer wall. The
 * direct ad's result is handed to the game's CtaCallback.
 */
public class Router extends Activity implements NoProguard {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TapsellPreferences.getInstance(this).isDirect()) {
            Intent intent = new Intent(this, DirectAdMiddleActivity.class);
            // Forwarding the extras passes along whatever the caller of this screen put in its
            // intent.
            intent.putExtras(getIntent());
            startActivityForResult(intent, DeveloperCtaInterface.TAPSELL_DIRECT_ADD_REQUEST_CODE);
        } else {
            startActivity(new Intent(this, FirstPage.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CtaCallback callback = DeveloperCtaInterface.getInstance().getCallback();
        // Only the direct-ad result code with a registered callback is reported. Any other result,
        // such as a back press returning RESULT_CANCELED, just finishes. Missing extras read as
        // false, false and 0.
        if (resultCode == DeveloperCtaInterface.TAPSELL_DIRECT_ADD_RESULT_CODE && callback != null) {
            callback.onCtaResult(data.getBooleanExtra(DeveloperCtaInterface.TAPSELL_DIRECT_CONNECTED_RESPONSE, false),
                    data.getBooleanExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AVAILABLE_RESPONSE, false),
                    data.getIntExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AWARD_RESPONSE, 0));
        }
        finish();
    }
}
