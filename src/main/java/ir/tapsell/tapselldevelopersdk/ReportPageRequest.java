/*
 * Request behind FirstPage's report button: a successful response is parsed with the shared Gson
 * into SuggestionsDoingAndDoneResponse and passed to ReportPage in the "doingresponse" extra.
 * postPorcess dismisses the progress dialog first; on failure it clears the owner's refresh flag
 * so the next resume does not reload suggestions.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsDoingAndDoneResponse;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;

import java.util.Map;

class ReportPageRequest extends HttpRequestSample<Void, SuggestionsDoingAndDoneResponse> {
    final FirstPage owner;
    final ProgressDialog progressDialog;

    ReportPageRequest(FirstPage owner, String url, Map data, 
            Context context, ProgressDialog progressDialog)
    {
        // Unlike the requests built inside FirstPage, no HTTP method string is passed here; the
        // three-argument HttpRequestSample constructor is used.
        super(url, data, context);
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public SuggestionsDoingAndDoneResponse successfull(String response, Void data) {
        Gson gson = GsonHelper.getCustomGson();

        return gson.fromJson(response, SuggestionsDoingAndDoneResponse.class);
    }

    @Override
    public SuggestionsDoingAndDoneResponse failed(int errorCode, Void object) {
        // The result is unused on failure; postPorcess branches only on isSuccesful.
        return null;
    }

    @Override
    public void postPorcess(boolean isSuccesful,
            SuggestionsDoingAndDoneResponse result){
        super.postPorcess(isSuccesful, result);
        progressDialog.dismiss();
        if (!isSuccesful) {
            owner.setRefreshFlag(false, false);

        } else {

            Intent i = new Intent(owner, ReportPage.class);
            i.putExtra("doingresponse", result);
            owner.startActivity(i);
        }
    }
}
