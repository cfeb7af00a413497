/*
 * Shared base of the list adapters. It holds the items and a context and answers count, item and
 * id from the list. Subclasses use row() to reuse or inflate a row and child() to find a view
 * inside it, and both look layouts and ids up by name through ResourceHelper.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.List;

/**
 * A list adapter over items, each shown in a row of the named layout.
 */
abstract class ItemsAdapter<T> extends BaseAdapter {
    protected final List<T> items;
    protected final Context context;

    ItemsAdapter(List<T> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    /**
     * The recycled row, or a new one of the layout.
     */
    protected View row(View convertView, ViewGroup parent, String layout) {
        // Reuse assumes convertView was inflated from the same layout, which holds while each
        // subclass passes a single layout name.
        return convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "layout", layout), parent, false);
    }

    protected View child(View row, String id) {
        return row.findViewById(ResourceHelper.getResourceId(context, "id", id));
    }
}
