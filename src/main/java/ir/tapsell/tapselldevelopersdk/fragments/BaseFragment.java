/*
 * Supplies the shared list layout to its subclasses, which call super.onCreateView and then find
 * the list and empty-state views inside the returned view.
 */
package ir.tapsell.tapselldevelopersdk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

/**
 * A page of FirstPage: a list with its empty-state text. Subclasses fill the list from
 * suggestions.
 */
public class BaseFragment extends Fragment {

    /**
     * Null until a subclass reads it from the activity; this class never sets it.
     */
    protected SuggestionsListResponse suggestions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at run time; attachToRoot is false because the fragment
        // manager adds the view to container itself.
        return inflater.inflate(ResourceHelper.getResourceId(getActivity(), "layout", "fragment_list"), container, false);
    }
}
