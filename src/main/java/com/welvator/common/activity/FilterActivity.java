/*
 * Lets the user edit a vendor filter and sort order while showing a live count of matching
 * results. onCreate creates the FilterSource from a class passed in the intent, then takes the
 * filter and sort type from saved state or from the intent. It finishes the screen when the source
 * cannot be created or no filter is available. setCategories and clearFilter change the shared
 * filter in place. When the subclass's isFilterChanged agrees that something changed,
 * refreshResultsCount asks the source for a count and writes it into the results text.
 */
package com.welvator.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.welvator.common.R;
import com.welvator.common.copy.FilterSource;
import com.welvator.common.copy.ResultCallback;
import com.welvator.common.copy.SortController;
import com.welvator.common.model.filter.Filter;
import com.welvator.common.model.filter.SortType;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.view.DebouncedClicks;

import java.util.List;

public abstract class FilterActivity extends AppCompatActivity implements SortController {

    /**
     * Every key is prefixed with the class name so it cannot clash with other extras or
     * saved-state entries.
     */
    public static final String EXTRA_FILTER = FilterActivity.class.getName() + ".EXT_FILTER";
    public static final String EXTRA_SORT_TYPE = FilterActivity.class.getName() + ".EXT_SORT_TYPE";
    public static final String EXTRA_FILTERABLE_SOURCE_CLASS = FilterActivity.class.getName() + ".EXT_FILTERABLE_SOURCE_CLASS";

    public static final String RESULT_FILTER = FilterActivity.class.getName() + ".RESULT_FILTER";
    public static final String RESULT_SORT_TYPE = FilterActivity.class.getName() + ".RESULT_SORT_TYPE";

    private static final String STATE_FILTER = FilterActivity.class.getName() + ".STATE_FILTER";
    private static final String STATE_SORT_TYPE = FilterActivity.class.getName() + ".STATE_SORT_TYPE";

    /**
     * A new instance is created by reflection for each activity, so it holds no state from the
     * screen that launched this one.
     */
    protected FilterSource filterableSource;

    protected Filter filter;
    /**
     * This is a copy taken at request time, so edits made to filter while a count is in flight do
     * not change the query.
     */
    protected Filter pendingFilter;
    protected SortType sortType;

    protected TextView resultsCountText;
    protected CardView filterButton;

    protected Handler handler = new Handler();

    /**
     * Stays null until the first count arrives. A null count is shown as empty text.
     */
    protected Integer resultCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        // Any exit counts as cancelled unless a subclass sets a different result later.
        setResult(RESULT_CANCELED);

        Class<?> filterableSourceClass = (Class<?>) getIntent().getSerializableExtra(EXTRA_FILTERABLE_SOURCE_CLASS);
        if (filterableSourceClass != null) {
            try {
                // This needs an accessible no-argument constructor. Any failure, or a class that
                // is not a FilterSource, leaves filterableSource null, and the screen then
                // finishes.
                Object filterableSourceObject = filterableSourceClass.newInstance();
                if (filterableSourceObject instanceof FilterSource) {
                    filterableSource = (FilterSource) filterableSourceObject;
                }
            } catch (Exception ignored) {
            }
        }

        if (filterableSource == null) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Saved state takes priority over the intent, so edits made before a recreation survive
        // it.
        if (savedInstanceState != null) {
            filter = savedInstanceState.getParcelable(STATE_FILTER);
            sortType = (SortType) savedInstanceState.getSerializable(STATE_SORT_TYPE);
        } else {
            filter = getIntent().getParcelableExtra(EXTRA_FILTER);
            sortType = (SortType) getIntent().getSerializableExtra(EXTRA_SORT_TYPE);
        }

        resultsCountText = findViewById(R.id.text_results_count);
        filterButton = findViewById(R.id.button_filter);
        DebouncedClicks.setOnDebouncedClickListener(filterButton, v -> openFilterEditor());

        // A missing filter finishes the screen only after the rest of onCreate has already run.
        // Without it, the filter methods below would dereference null.
        if (filter == null) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_FILTER, filter);
        outState.putSerializable(STATE_SORT_TYPE, sortType);
    }

    protected abstract void openFilterEditor();

    @Override
    public void setTitle(int titleId) {
        // Titles go only to the action bar. Without one, the call has no effect.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    @Override
    public SortType getSortType() {
        return sortType;
    }

    @Override
    public List<String> getCategories() {
        return filter.categories;
    }

    @Override
    public void setCategories(List<String> categories) {
        filter.categories = categories;
        // A new count is requested only when the subclass reports that the filter differs.
        if (isFilterChanged(filter)) {
            refreshResultsCount();
        }
    }

    @Override
    public void clearFilter() {
        // Every filter criterion is cleared, but the sort type is left unchanged.
        filter.countryCode = null;
        filter.categories = null;
        filter.comments = null;
        filter.rates = null;
        filter.staff = null;
        filter.roles = null;
        filter.servicePoints = null;
        if (isFilterChanged(filter)) {
            refreshResultsCount();
        }
    }

    protected abstract boolean isFilterChanged(Filter filter);

    protected void refreshResultsCount() {
        pendingFilter = new Filter(filter);

        // A cancellable source keeps the filter button disabled until the count arrives
        if (filterableSource.isCancellable()) {
            filterButton.setEnabled(false);
        }

        filterableSource.countVendors(this, pendingFilter, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer commentsNumber) {
                resultCount = commentsNumber;
                updateResultsCountText();
            }
        });
    }

    private void updateResultsCountText() {
        // The button is re-enabled before the destroyed check, so it is not left disabled by a
        // late callback.
        if (filterableSource.isCancellable()) {
            filterButton.setEnabled(true);
        }

        // The count can arrive after the activity has been destroyed, and in that case the text is
        // not updated.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }

        resultsCountText.setText(resultCount != null ? String.valueOf(resultCount) : "");
    }
}
