/*
 * Builds the offers page from the FirstPage activity's suggestions. It shows the list while
 * suggestions are loading or when there are some, and the no-item text once loading has finished
 * with none. The adapter it creates is kept for getAdapter.
 */
package ir.tapsell.tapselldevelopersdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.adapters.OffersAdapter;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

/**
 * The offers page, filled the same way as ProductListFragment, from the suggestions.
 */
public class OffersFragment extends BaseFragment {

    private OffersAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Read on every view creation, so a recreated view picks up whatever the activity holds
        // now; the cast requires the host activity to be a FirstPage.
        suggestions = ((FirstPage) getActivity()).getSuggestions();
        ListView listView = (ListView) view.findViewById(ResourceHelper.getResourceId(getActivity(), "id", "list"));
        // Example: loaded with zero items goes to the else branch; null suggestions while
        // suggestionsLoaded is false keep the list visible but give it no adapter.
        if ((suggestions != null && suggestions.getSuggestions().size() != 0)
                || !((FirstPage) getActivity()).suggestionsLoaded) {
            if (suggestions != null) {
                // Both pause flags are false, so images keep loading while the list scrolls or
                // flings.
                listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
                adapter = new OffersAdapter(suggestions.getSuggestions(), ((FirstPage) getActivity()));
                listView.setAdapter(adapter);
            }
        } else {
            listView.setVisibility(View.GONE);
            TextView textView = (TextView) view.findViewById(ResourceHelper.getResourceId(getActivity(), "id", "noitem"));
            textView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Returns null whenever the list was not given an adapter.
     */
    public OffersAdapter getAdapter() {
        return adapter;
    }
}
