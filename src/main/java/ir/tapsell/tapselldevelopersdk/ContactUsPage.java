/*
 * Has no layout of its own. onCreate builds a GET request for support messages newer than the
 * stored last-message time and hands it to HttpConnectionHelper. postPorcess then either shows the
 * connection error or passes the parsed list to MessagesList as the "messages" extra. It finishes
 * this activity in both cases, so the page is never left on screen.
 */
package ir.tapsell.tapselldevelopersdk;

import android.content.Intent;
import android.os.Bundle;

import ir.tapsell.tapselldevelopersdk.developer.models.ReportMessageListResponse;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

/**
 * Fetches the support messages sent since the last message time and opens MessagesList with them.
 */
public class ContactUsPage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored time goes into the URL as its decimal string, e.g. 1500 becomes "1500".
        String url = ApiUrls.getSupportMessagesUrl(String.valueOf(TapsellPreferences.getInstance(this).getLastMessageTime()));
        HttpRequestSample<Void, ReportMessageListResponse> request = new HttpRequestSample<Void, ReportMessageListResponse>(url, null, "GET", this) {
            @Override
            public ReportMessageListResponse successfull(String response, Void data) {
                // Parsed with the custom Gson. A body of JSON null gives null, which postPorcess
                // treats the same as a failed request.
                return GsonHelper.getCustomGson().fromJson(response, ReportMessageListResponse.class);
            }

            @Override
            public ReportMessageListResponse failed(int errorCode, Void data) {
                // Returning null on failure sends postPorcess down the connection-error branch.
                return null;
            }

            @Override
            public void postPorcess(boolean isSuccesful, ReportMessageListResponse messages) {
                super.postPorcess(isSuccesful, messages);
                if (!isSuccesful || messages == null) {
                    showConnectionError(false);
                } else {
                    Intent intent = new Intent(ContactUsPage.this, MessagesList.class);
                    intent.putExtra("messages", messages);
                    startActivity(intent);
                }
                // Finishing in both branches keeps this blank activity from staying behind
                // MessagesList or behind the error toast.
                finish();
            }
        };
        HttpConnectionHelper.getInstance().makeHttpConnection(request, this);
    }
}
