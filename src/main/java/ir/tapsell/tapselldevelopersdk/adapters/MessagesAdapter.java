package ir.tapsell.tapselldevelopersdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.developer.models.NewMessageItem;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.List;

/**
 * Support message rows: who sent it and the message.
 */
public class MessagesAdapter extends BaseAdapter {
    private final List<NewMessageItem> messages;
    private final Context context;

    public MessagesAdapter(List<NewMessageItem> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "layout", "message_item"), parent, false);
        NewMessageItem message = messages.get(position);
        ((TextView) view.findViewById(ResourceHelper.getResourceId(context, "id", "sent_from"))).setText(message.getSentFrom());
        ((TextView) view.findViewById(ResourceHelper.getResourceId(context, "id", "message_body"))).setText(message.getMessageBody());
        return view;
    }
}
