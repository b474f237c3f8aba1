/*
 * Hosts the shared search screen for one of three result kinds, chosen by an int extra. Kind 1 is
 * news search; kinds 2 and 3 are vendor search built with newInstance(true) and
 * newInstance(false). The static starters launch kinds 1 and 2 with a matching analytics screen
 * name, and both overrides map the kind to a results fragment and a history key.
 */
package com.welvator.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welvator.common.activity.BaseSearchActivity;
import com.welvator.common.utils.Analytics;
import com.welvator.customer.arch.news.search.SearchNewsFragment;
import com.welvator.customer.arch.vendors.search.SearchVendorsFragment;

public class SearchActivity extends BaseSearchActivity {

    private static final String EXTRA_TYPE = SearchActivity.class.getName() + ".EXT_TYPE";
    private static final String EXTRA_ANALYTICS_SCREEN_NAME = SearchActivity.class.getName() + ".EXT_ANALYTICS_SCREEN_NAME";

    public static void startNewsSearch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_TYPE, 1);
        intent.putExtra(EXTRA_ANALYTICS_SCREEN_NAME, "Search-News");
        context.startActivity(intent);
    }

    public static void startVendorsSearch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_TYPE, 2);
        intent.putExtra(EXTRA_ANALYTICS_SCREEN_NAME, "Search-My_vendors");
        context.startActivity(intent);
    }

    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The kind and the screen tracking are handled before super.onCreate, so type is already
        // set when any base-class setup runs. A missing extra gives -1, which triggers finish.
        type = getIntent().getIntExtra(EXTRA_TYPE, -1);

        if (type != 1 && type != 3 && type != 2)
            finish();

        String screenName = getIntent().getStringExtra(EXTRA_ANALYTICS_SCREEN_NAME);
        if (screenName != null)
            Analytics.trackScreen(screenName);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createResultsFragment() {
        switch (type) {
            case 1:
                return new SearchNewsFragment();
            case 2:
                return SearchVendorsFragment.newInstance(true);
            case 3:
                return SearchVendorsFragment.newInstance(false);
        }
        return null;
    }

    @Override
    protected String getHistoryType() {
        // Kinds 2 and 3 share the "vendors" history key; an unknown kind yields null here and in
        // createResultsFragment.
        switch (type) {
            case 1:
                return "news";
            case 2:
            case 3:
                return "vendors";
        }
        return null;
    }
}
