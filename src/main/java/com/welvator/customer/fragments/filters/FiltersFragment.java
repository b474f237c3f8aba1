/*
 * Shows the top-level filters screen with summaries of the current sort type and category filter,
 * both read from the host listener. Its two rows ask the listener to show the sorting or category
 * screen. The summaries are refreshed on each resume and again after the menu's reset action
 * clears the filter. The options menu is enabled in onCreate so that onCreateOptionsMenu gets
 * called.
 */
package com.welvator.customer.fragments.filters;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.dialog.base.ListenerFragment;
import com.welvator.common.model.categories.CategoryResource;
import com.welvator.common.model.filter.SortType;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.customer.R;

import java.util.ArrayList;
import java.util.List;

public class FiltersFragment extends ListenerFragment {

    private TextView sortingSummary;
    private TextView categoriesSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.trackScreen("Filters");
        return inflater.inflate(R.layout.fragment_filters_all, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        sortingSummary = view.findViewById(R.id.text_sorting_summary);
        categoriesSummary = view.findViewById(R.id.text_categories_summary);

        DebouncedClicks.setOnDebouncedClickListener(view.findViewById(R.id.layout_sorting),
                v -> openSortingScreen());
        DebouncedClicks.setOnDebouncedClickListener(view.findViewById(R.id.layout_categories),
                v -> openCategoriesScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.setTitle(R.string.customer_filters_title);
            updateSummaries();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_vendor_filters, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the reset item is handled here; other items go to the default handling. The
        // summaries are rebuilt at once because the screen stays resumed after a reset, so
        // onResume would not refresh them.
        if (item.getItemId() == R.id.action_reset_filter) {
            if (listener != null) {
                listener.clearFilter();
                Analytics.trackEvent("UX",
                        "Click on reset filters",
                        "Click on reset filters in all filters");
                updateSummaries();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates descriptions of current sorting and categories filter.
     */
    private void updateSummaries() {
        // Needs a non-null listener; both callers check for one first.
        SortType sortType = listener.getSortType();
        // A null sort type is shown as alphabetical, the same default SortTypeFragment uses.
        sortType = sortType == null ? SortType.ALPHABET : sortType;
        sortingSummary.setText(sortType.titleResId);

        List<String> categories = listener.getCategories();
        // Null or empty means no category filter and reads as all categories. Otherwise each key's
        // title string is looked up and the titles are joined with commas, so two keys give "A,
        // B".
        if (categories != null && categories.size() > 0) {
            List<String> categoriesTitles = new ArrayList<>(categories.size());
            for (String category : categories) {
                categoriesTitles.add(getString(CategoryResource.get(category).titleResId));
            }
            categoriesSummary.setText(TextUtils.join(", ", categoriesTitles));
        } else {
            categoriesSummary.setText(R.string.category_all);
        }
    }

    private void openSortingScreen() {
        if (listener != null) {
            listener.showSortFragment();
        }
    }

    private void openCategoriesScreen() {
        if (listener != null) {
            listener.showCategoryFragment();
        }
    }
}
