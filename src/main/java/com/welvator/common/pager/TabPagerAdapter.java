/*
 * Supplies the intro pages of a ViewPager from an array of TabItem. Each item gives the page id
 * passed to IntroPageFragment.newInstance and an optional title resource. FragmentPagerAdapter
 * keeps the fragments it creates in the FragmentManager, so getItem runs only when a page's
 * fragment does not exist yet.
 */
package com.welvator.common.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvator.common.dialog.IntroPageFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final TabItem[] tabs;

    public TabPagerAdapter(Context context, FragmentManager fm, TabItem[] tabs) {
        super(fm);
        this.context = context;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return IntroPageFragment.newInstance(tabs[position].fragmentId);
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A titleRes of 0 means no title, so an empty string is returned instead of looking up
        // resource 0.
        return tabs[position].titleRes != 0 ? context.getString(tabs[position].titleRes) : "";
    }

    /**
     * Pairs a title string resource, or 0 for none, with the id that selects which intro page to
     * show.
     */
    public static class TabItem {

        private final int titleRes;
        private final int fragmentId;

        public TabItem(int titleRes, int fragmentId) {
            this.titleRes = titleRes;
            this.fragmentId = fragmentId;
        }
    }
}
