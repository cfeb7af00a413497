/*
 * Binds each offer to an offer_item row and styles its title and award through UiProvider. Each
 * row gets a click listener that starts CtaDescription with the offer's action, title, award and
 * HTML description, plus the whole serialized offer. The adapter also keeps the view last bound at
 * position 0 for getFirstItemView.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.CtaDescription;
import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.ui.UiProvider;

import java.util.List;

/**
 * Offer rows (title and award). A tap opens the offer's description, with the extras the direct
 * ad also puts.
 */
public class OffersAdapter extends ItemsAdapter<SuggestedCallToActionsItem> {
    private final FirstPage activity;
    private View firstItemView;

    public OffersAdapter(List<SuggestedCallToActionsItem> suggestions, FirstPage activity) {
        super(suggestions, activity);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = row(convertView, parent, "offer_item");
        final SuggestedCallToActionsItem suggestion = getItem(position);
        TextView title = (TextView) child(view, "title");
        TextView award = (TextView) child(view, "award");
        title.setText(suggestion.getTitle());
        // The award is put as text, e.g. 50 becomes "50", here and in the "award" extra.
        award.setText(String.valueOf(suggestion.getAwardCoin()));
        UiProvider.getInstance(activity).setTitleTextStyle(title);
        UiProvider.getInstance(activity).setAwardTextStyle(award);
        // The listener is replaced on every bind, so a reused row opens the offer it currently
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CtaDescription.class);
                intent.putExtra("actiontype", suggestion.getActionOnClickType());
                intent.putExtra("actionuri", suggestion.getActionOnClick());
                intent.putExtra("title", suggestion.getTitle());
                intent.putExtra("award", "" + suggestion.getAwardCoin());
                intent.putExtra("html", suggestion.getHtmlDescription());
                intent.putExtra("suggest", suggestion);
                activity.startActivity(intent);
            }
        });
        // Rows are recycled, so the view kept for position 0 may later be rebound to another
        // offer. The field holds the last view bound at 0 and is null until the list has shown
        // that row.
        if (position == 0)
            firstItemView = view;
        return view;
    }

    /**
     * The row of the first offer once the list has shown it, the tutorial's target.
     */
    public View getFirstItemView() {
        return firstItemView;
    }
}
