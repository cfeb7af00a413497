/*
 * Fills the product list of the host screen from the suggestions held by the FirstPage activity,
 * or shows an empty-state message instead. onCreateView reads the suggestions and, when there are
 * products to show, wires a ProductAdapter to the list; getAdapter hands that adapter out
 * afterwards.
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
import ir.tapsell.tapselldevelopersdk.adapters.ProductAdapter;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

public class ProductListFragment extends BaseFragment {

    private ProductAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The host activity is cast to FirstPage here and below, so this fragment works only
        // inside that activity; any other host makes the cast throw ClassCastException.
        suggestions = ((FirstPage) getActivity()).getSuggestions();
        // The list stays visible when there are products, or when loading hasn't finished yet;
        // only "loaded, and null or empty" takes the empty-state branch.
        if ((suggestions != null && suggestions.getAvailableProductItems().size() != 0)
                || !((FirstPage) getActivity()).suggestionsLoaded) {
            // Null suggestions that are not yet loaded leave the list visible with no adapter, and
            // adapter stays null.
            if (suggestions != null) {
                ListView listView = (ListView) view.findViewById(ResourceHelper.getResourceId(getActivity(), "id", "list"));
                // Both flags are false, so images keep loading while the list scrolls or flings.
                listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
                adapter = new ProductAdapter(suggestions.getAvailableProductItems(), ((FirstPage) getActivity()));
                listView.setAdapter(adapter);
            }
        } else {
            ListView listView = (ListView) view.findViewById(ResourceHelper.getResourceId(getActivity(), "id", "list"));
            listView.setVisibility(View.GONE);
            TextView textView = (TextView) view.findViewById(ResourceHelper.getResourceId(getActivity(), "id", "noitem"));
            textView.setVisibility(View.VISIBLE);
        }

        return view;
    }


    /**
     * Returns null until onCreateView has built an adapter, which happens only when suggestions
     * were non-null at that point.
     */
    public ProductAdapter getAdapter() {
        return adapter;
    }

}
