/*
 * Filter screen for a vendor list built on FilterActivity: it hosts FiltersFragment and swaps in
 * sort-type or category pages on the back stack. Picking distance sort needs location permission
 * first, and the permission result then sets sortType to DISTANCE when granted or ALPHABET with a
 * toast when denied. A new filter counts as changed when there is no pending filter or its
 * categories differ, ignoring order. Applying returns the current filter and sortType as an OK
 * result and finishes.
 */
package com.welvator.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.welvator.common.activity.FilterActivity;
import com.welvator.common.model.filter.Filter;
import com.welvator.common.model.filter.SortType;
import com.welvator.common.service.LocationService;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.AppUtils;
import com.welvator.customer.R;
import com.welvator.customer.fragments.filters.CategoriesFilterFragment;
import com.welvator.customer.fragments.filters.FiltersFragment;
import com.welvator.customer.fragments.filters.SortTypeFragment;

public class VendorFiltersActivity extends FilterActivity {

    /**
     * Requests location permission and interprets the result; used by both setSortType and
     * onRequestPermissionsResult.
     */
    private final LocationService.LocationConnector locationPermissionHelper =
            new LocationService.LocationConnector();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores FiltersFragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_container, new FiltersFragment())
                    .commit();
            // The results count is refreshed only on first creation as well; this call is skipped
            // when state is restored.
            refreshResultsCount();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A false answer from the helper is treated as denial and the sort falls back to
        // alphabetical.
        if (!locationPermissionHelper.onPermissionResult(this, requestCode, false)) {
            Toast.makeText(this, R.string.common_android_gps_access_denied,
                    Toast.LENGTH_SHORT).show();
            sortType = SortType.ALPHABET;
        } else {
            sortType = SortType.DISTANCE;
        }
    }

    @Override
    public void setSortType(final SortType sortType) {
        // Distance without permission leaves sortType unchanged and asks for permission; the value
        // is set later in onRequestPermissionsResult.
        if (sortType == SortType.DISTANCE && !LocationService.hasLocationPermission(this)) {
            locationPermissionHelper.requestPermission(this);
        } else {
            this.sortType = sortType;
        }
    }

    @Override
    public void showSortFragment() {
        // The page swap is posted with a 200 ms delay, and addToBackStack lets Back return to the
        // previous page.
        handler.postDelayed(() -> getSupportFragmentManager().beginTransaction().addToBackStack((String) null)
                .replace(R.id.layout_container, new SortTypeFragment()).commit(), 200);
    }

    @Override
    public void showCategoryFragment() {
        handler.postDelayed(() -> getSupportFragmentManager().beginTransaction().addToBackStack((String) null)
                .replace(R.id.layout_container, new CategoriesFilterFragment()).commit(), 200);
    }

    @Override
    public void clearFilter() {
        // Sort is reset to alphabetical before the superclass clears the rest of the filter.
        sortType = SortType.ALPHABET;
        super.clearFilter();
    }

    @Override
    protected boolean isFilterChanged(final Filter newFilter) {
        // Without a pending filter, any new filter counts as changed.
        if (pendingFilter == null) {
            return true;
        }
        // Only categories are compared, order ignored: pending [a, b] and new [b, a] count as
        // unchanged.
        return !AppUtils.equalsIgnoreOrder(pendingFilter.categories, newFilter.categories);
    }

    @Override
    protected void openFilterEditor() {
        // The analytics label depends on which page is in the container when apply is pressed.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_container);
        if (fragment instanceof FiltersFragment) {
            Analytics.trackEvent("UX", "Click on apply filters", "Click on apply filters in all filters");
        } else if (fragment instanceof SortTypeFragment) {
            Analytics.trackEvent("UX", "Click on apply filters", "Click on apply filters in sorting");
        } else if (fragment instanceof CategoriesFilterFragment) {
            Analytics.trackEvent("UX", "Click on apply filters", "Click on apply filters in filter by category");
        }
        // A null or zero result count adds a second event for applying with no stores found.
        if (resultCount == null || resultCount == 0) {
            Analytics.trackEvent("UX", "Click on apply filters",
                    "Click on apply filters if no stores found");
        }
        final Intent intent = new Intent();
        // The caller reads the chosen filter and sort type from these two extras.
        intent.putExtra(RESULT_FILTER, filter);
        intent.putExtra(RESULT_SORT_TYPE, sortType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
