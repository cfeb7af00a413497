/*
 * Fills each message_item row with the sender and body of the NewMessageItem at that position.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.developer.models.NewMessageItem;
import java.util.List;

/**
 * Support message rows: who sent it and the message.
 */
public class MessagesAdapter extends ItemsAdapter<NewMessageItem> {

    public MessagesAdapter(List<NewMessageItem> messages, Context context) {
        super(messages, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = row(convertView, parent, "message_item");
        // Both texts are set on every call, because a reused row still holds the previous message.
        NewMessageItem message = getItem(position);
        ((TextView) child(view, "sent_from")).setText(message.getSentFrom());
        ((TextView) child(view, "message_body")).setText(message.getMessageBody());
        return view;
    }
}
