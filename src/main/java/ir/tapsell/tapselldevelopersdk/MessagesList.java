/*
 * Shows the messages passed in the launching intent's "messages" extra as a list, and records that
 * response's new check date as the last message time, which FirstPage reads when building the
 * report URL.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import ir.tapsell.tapselldevelopersdk.adapters.MessagesAdapter;
import ir.tapsell.tapselldevelopersdk.developer.models.NewMessageItem;
import ir.tapsell.tapselldevelopersdk.developer.models.ReportMessageListResponse;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.List;

public class MessagesList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "message_list"));

        ListView listView = (ListView) findViewById(ResourceHelper.getResourceId(this, "id", "list"));
        MessagesAdapter adapter = new MessagesAdapter(loadMessages(), this);
        listView.setAdapter(adapter);
    }

    /**
     * Expects the extra to be a ReportMessageListResponse; the stored check date is updated as a
     * side effect before the list is returned.
     */
    private List<NewMessageItem> loadMessages() {
        ReportMessageListResponse res = (ReportMessageListResponse) getIntent().getSerializableExtra("messages");
        TapsellPreferences.getInstance(this).setLastMessageTime(res.getNewCheckDate());
        return res.getMessages();
    }
}
