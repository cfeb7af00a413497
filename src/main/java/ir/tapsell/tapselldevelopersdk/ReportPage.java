/*
 * Reads the serialized SuggestionsDoingAndDoneResponse from the "doingresponse" extra and lists
 * its suggested titles. A tap posts a missing-award report through HttpConnectionHelper. Rows
 * below the history's size send that history entry's suggestion id, and any later row sends no id.
 * On success the server's message is shown and the page finishes. On failure the connection error
 * is shown and the list stays open, so the user can try again.
 */
package ir.tapsell.tapselldevelopersdk;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionConciseInfo;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsDoingAndDoneResponse;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.callback.FailSuccessJsonSample;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the offers of the "doingresponse" extra and "others"; choosing one reports its award as
 * missing and shows the server's reply.
 */
public class ReportPage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "report_page"));

        // The caller must put this extra: getSuggestionHistory is called on it without a null
        // check.
        SuggestionsDoingAndDoneResponse response = (SuggestionsDoingAndDoneResponse) getIntent().getSerializableExtra("doingresponse");
        final List<SuggestionConciseInfo> history = response.getSuggestionHistory();
        ListView listView = (ListView) findViewById(ResourceHelper.getResourceId(this, "id", "list"));
        // The click handler matches positions against history, so these titles must follow history
        // order, with any extra row after the last entry.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, response.getSuggestedTitles(this)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row is "others", which sends no suggestion id.
                report(position < history.size() ? history.get(position).getSuggestionId().toString() : null);
            }
        });
    }

    /**
     * A null id leaves params empty, so the POST carries no suggestionId. Example: with two
     * history entries, tapping row 2 posts an empty map.
     */
    private void report(String suggestionId) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (suggestionId != null)
            params.put("suggestionId", suggestionId);
        HttpRequestSample<Void, FailSuccessJsonSample> request = new HttpRequestSample<Void, FailSuccessJsonSample>(ApiUrls.getReportMissingUrl(), params, "POST", this) {
            @Override
            public FailSuccessJsonSample successfull(String response, Void data) {
                // The raw body goes to init, and the message shown on success is read from the
                // object it fills.
                FailSuccessJsonSample reply = new FailSuccessJsonSample();
                reply.init(response);
                return reply;
            }

            @Override
            public FailSuccessJsonSample failed(int errorCode, Void data) {
                return null;
            }

            @Override
            public void postPorcess(boolean isSuccesful, FailSuccessJsonSample reply) {
                super.postPorcess(isSuccesful, reply);
                // Returning here without finish keeps the list on screen for another try.
                if (!isSuccesful || reply == null) {
                    showConnectionError(false);
                    return;
                }
                Toast.makeText(ReportPage.this, reply.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        };
        HttpConnectionHelper.getInstance().makeHttpConnection(request, this);
    }
}
