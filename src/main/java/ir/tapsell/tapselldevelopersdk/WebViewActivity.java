/*
 * Loads the URL that follows the first "WebView:::" in the click action of the offer from the
 * "suggestion" extra. The offer is recorded in the always-ok set from onPageFinished, which can
 * run again for later loads in the same WebView. The page stays open until the user leaves it.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

/**
 * Shows the page of a "WebView:::url" offer; once the page has loaded the offer is recorded as
 * done.
 */
public class WebViewActivity extends Activity implements NoProguard {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "web_view_activity"));
        final SuggestedCallToActionsItem suggestion = (SuggestedCallToActionsItem) getIntent().getSerializableExtra("suggestion");
        String action = suggestion.getActionOnClick();
        WebView webView = (WebView) findViewById(ResourceHelper.getResourceId(this, "id", "webview"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                TapsellPreferences.getInstance(WebViewActivity.this).addAlwaysOkSku(suggestion.getSuggestionId().toString());
            }
        });
        // Example: "WebView:::page.html" loads "page.html". Without the marker, indexOf returns -1
        // and the cut starts at index 9.
        webView.loadUrl(action.substring(action.indexOf("WebView:::") + "WebView:::".length()));
    }
}
