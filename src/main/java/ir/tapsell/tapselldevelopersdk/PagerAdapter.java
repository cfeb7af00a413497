/*
 * Feeds FirstPage's pager from a fixed fragment list, with the page titles looked up by resource
 * name.
 */
package ir.tapsell.tapselldevelopersdk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.List;

/**
 * The two pages of FirstPage, offers then products, titled from the strings.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles are indexed by page position, so the offers page must be at 0 and the products page
     * at 1. A third fragment would make getPageTitle index past this array.
     */
    private static final String[] TITLES = {"tab_offers", "tab_products"};
    private final FirstPage activity;
    private final List<Fragment> fragments;

    public PagerAdapter(FirstPage activity, FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.activity = activity;
        // The list is stored as given, so later changes to it show through getCount and getItem.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(ResourceHelper.getResourceId(activity, "string", TITLES[position]));
    }
}
