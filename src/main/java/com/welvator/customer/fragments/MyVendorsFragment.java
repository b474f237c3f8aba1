/*
 * Shows the customer's vendors from the local vendors table as a list, with filters, a sort header
 * and optional ordering by distance from the device. The query built in getQueryOptions feeds
 * transformCursor, which may rebuild the cursor sorted by distance. Fetching a page only schedules
 * a background sync, whose outcome arrives as a VendorSyncFinishedEvent. Location comes from the
 * bound LocationConnector and from LocationEvent posts. The fields filter, sortType, location and
 * pageWasSelected are shared by these paths and kept across recreation. Changes to the filter, the
 * customer's country or the first usable location each end in a call to destroyLoader.
 */
package com.welvator.customer.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.welvator.common.activity.ServicePointsMapActivity;
import com.welvator.common.activity.WorkTimeActivity;
import com.welvator.common.adapter.holder.FilterViewHolder;
import com.welvator.common.cache.BaseListFragment;
import com.welvator.common.cache.CursorRecyclerAdapter;
import com.welvator.common.copy.FilterSource;
import com.welvator.common.copy.Refreshable;
import com.welvator.common.copy.ResultCallback;
import com.welvator.common.event.LocationEvent;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.Location;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.filter.Filter;
import com.welvator.common.model.filter.SortType;
import com.welvator.common.service.LocationService;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.QuerySelection;
import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.activity.SearchActivity;
import com.welvator.customer.activity.VendorFiltersActivity;
import com.welvator.customer.activity.ViewVendorActivity;
import com.welvator.customer.adapter.VendorCursorAdapter;
import com.welvator.customer.filter.VendorViewHolder;
import com.welvator.customer.cache.vendors.VendorSyncJob;
import com.welvator.customer.cache.vendors.VendorSyncFinishedEvent;
import com.welvator.customer.cache.vendors.VendorsTable;
import com.welvator.customer.dialog.VendorActionsDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyVendorsFragment extends BaseListFragment<Vendor> implements Refreshable, VendorViewHolder.Listener {

    /**
     * The state keys are prefixed with the class name; onSaveInstanceState writes the four fields
     * under them and onCreate reads them back.
     */
    private static final String FILTER_KEY = MyVendorsFragment.class.getName() + ".STATE_FILTER";

    private static final String SORT_TYPE_KEY = MyVendorsFragment.class.getName() + ".STATE_SORT_TYPE";

    private static final String LOCATION_KEY = MyVendorsFragment.class.getName() + ".STATE_LOCATION_FOR_REQUEST";

    private static final String PAGE_SELECTED_KEY = MyVendorsFragment.class.getName() + ".STATE_PAGE_WAS_SELECTED";

    /**
     * Bound in onStart and unbound in onStop; getLocation is read in several places as the current
     * device position and can be null, as createAdapter checks.
     */
    private final LocationService.LocationConnector locationTracker = new LocationService.LocationConnector();

    /**
     * Never null after onCreate; the "smart" country is resolved to the customer's country only on
     * new Filter objects, while transformCursor and onStart clear countryCode on this one.
     */
    private Filter filter;

    /**
     * Last known customer country, compared with each code emitted in onStart so that only a real
     * change resets the filter.
     */
    private String countryCode;

    /**
     * Location used for distance sorting; kept in the instance state and cleared whenever location
     * permission is missing.
     */
    private Location location;

    /**
     * Set by refresh and cleared after new filters are applied; while true, onLocationChangedEvent
     * no longer adopts a location.
     */
    private boolean pageWasSelected;

    /**
     * May be null, which applySortType shows as ALPHABET and transformCursor turns into DISTANCE
     * once a location is known.
     */
    private SortType sortType;

    /**
     * Null until createCustomView builds it, so applySortType does nothing before then.
     */
    private FilterViewHolder sortHeader;

    /**
     * Disposed in onStop and created again in each onStart.
     */
    private Disposable countrySubscription;

    /**
     * Counts matching vendors for the filters screen, which receives this class in hideError. A
     * new call interrupts the previous thread, and that thread then skips posting its count if it
     * reaches the check after the interrupt.
     */
    public static class VendorCountLoader implements FilterSource {

        private Thread countThread;

        @Override
        public void countVendors(final Context context, Filter filter, final ResultCallback<Integer> callback) {
            if (countThread != null && !countThread.isInterrupted()) {
                countThread.interrupt();
            }
            // Resolves "smart" on a new Filter built from the argument, so the caller's
            // countryCode keeps its value.
            final Filter copy = new Filter(filter);

            // Replace the "smart" country with the customer's country
            if ("smart".equals(copy.countryCode)) {
                Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
                copy.countryCode = customer != null ? customer.countryCode : null;
            }
            // The Handler takes the calling thread's Looper, so the callback runs on that thread,
            // and the call must come from a thread with a Looper, such as the main thread.
            final Handler handler = new Handler();
            countThread = new Thread() {
                public void run() {
                    final QuerySelection selection = VendorsTable.buildSelection(copy);
                    // Counts by running the full query and reading getCount; a null cursor counts
                    // as 0.
                    Cursor cursor = context.getContentResolver().query(VendorsTable.CONTENT_URI, null, selection.selection, selection.selectionArgs, null);
                    int count = 0;
                    if (cursor != null) {
                        count = cursor.getCount();
                        cursor.close();
                    }
                    // A superseded count is not reported once its thread has been interrupted.
                    if (!isInterrupted()) {
                        final int result = count;
                        handler.post(() -> callback.onResult(result));
                    }
                }
            };
            countThread.start();
        }

        @Override
        public boolean isCancellable() {
            return false;
        }
    }

    @Override
    protected int getTitleRes() {
        // Also used as the error title when a sync fails in onMyVendorsSyncFinished.
        return R.string.error_get_data_label;
    }

    @Override
    protected String getSortOrder() {
        return "name ASC";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_my_vendors_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                SearchActivity.startVendorsSearch(getActivity());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Without a threadMode this runs on the posting thread, unlike the sync handler below.
     */
    @Subscribe
    public void onLocationChangedEvent(LocationEvent event) {
        //unless page is detached
        if (!isAdded() || isDetached() || getContext() == null) {
            return;
        }
        ((VendorCursorAdapter) getAdapter()).setLocation(event.location);
        // Adopts a location only while none is stored, the page has not been selected and sorting
        // is not alphabetical; other events only reach the adapter.
        if (location == null && !pageWasSelected
                && event.location != null && sortType != SortType.ALPHABET) {
            location = event.location;
            destroyLoader();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyVendorsSyncFinished(final VendorSyncFinishedEvent event) {
        // Loading is hidden for both outcomes; on success nothing else happens here.
        hideLoading();
        // Sync failed: show an error when online, the empty page otherwise
        if (!event.success) {
            if (HttpClientFactory.isNetworkAvailable()) {
                showError(getTitleRes(), R.string.error_get_data_text);
            } else {
                showEmpty();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            filter = savedInstanceState.getParcelable(FILTER_KEY);
            sortType = (SortType) savedInstanceState.getSerializable(SORT_TYPE_KEY);
            location = savedInstanceState.getParcelable(LOCATION_KEY);
            pageWasSelected = savedInstanceState.getBoolean(PAGE_SELECTED_KEY);
        }
        if (filter == null) {
            filter = new Filter();
            filter.countryCode = null;
            filter.categories = null;
        }
        // Read once here as the baseline for the country change check in onStart.
        Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        countryCode = customer != null ? customer.countryCode : null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable(FILTER_KEY, filter);
        savedInstanceState.putSerializable(SORT_TYPE_KEY, sortType);
        savedInstanceState.putParcelable(LOCATION_KEY, location);
        savedInstanceState.putBoolean(PAGE_SELECTED_KEY, pageWasSelected);
    }

    @Override
    public void onDestroyView() {
        Cursor cursor = getAdapter().getCursor();
        // close the distance-sorted copy built in transformCursor
        if (cursor instanceof MatrixCursor) {
            cursor.close();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        locationTracker.bind(getContext());
        // reload when the customer's country changes
        countrySubscription = WelvatorCustomerApp.customerComponent().getCustomerRepository().observeCountryCode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newCountryCode -> {
                    // Any emitted code that differs from the last known one resets the
                    // country filter and reloads.
                    if (!AppUtils.equalsNullSafe(countryCode, newCountryCode)) {
                        countryCode = newCountryCode;
                        // Clearing the filter's country also drops a "smart" choice, and the
                        // header is bound again before the reload.
                        filter.countryCode = null;
                        applySortType(sortType);
                        destroyLoader();
                    }
                });
    }

    @Override
    public void onStop() {
        // Mirrors onStart, so each start gets a fresh binding and subscription.
        locationTracker.unbind(getContext());
        if (countrySubscription != null) {
            countrySubscription.dispose();
        }
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // if there is location permission, take it without update
        if (LocationService.hasLocationPermission(getContext())) {
            location = locationTracker.getLocation();
        } else {
            // Distance sorting cannot stay without permission, so it falls back to ALPHABET and
            // the stored location is dropped.
            if (sortType == SortType.DISTANCE) {
                sortType = SortType.ALPHABET;
            }
            location = null;
        }
        super.onRefresh();
    }

    @Override
    public void refresh() {
        // ignore update if page already detach
        if (!isAdded() || isDetached() || getContext() == null) {
            return;
        }
        ((VendorCursorAdapter) getAdapter()).setLocation(locationTracker.getLocation());
        // Marks the page as selected, which stops onLocationChangedEvent from taking over the
        // location.
        pageWasSelected = true;
    }

    @Override
    protected CursorRecyclerAdapter<Vendor> createAdapter(Context context) {
        // prefer the tracker's location, fall back to the saved one
        Location location = locationTracker.getLocation();
        if (location == null) {
            location = this.location;
        }
        return new VendorCursorAdapter(Glide.with(this), this, location);
    }

    @Override
    protected Uri getContentUri() {
        return VendorsTable.CONTENT_URI;
    }

    @Override
    protected QuerySelection getQueryOptions() {
        // Resolving "smart" on a new Filter keeps "smart" in the stored filter, where
        // transformCursor checks it for its empty-result fallback.
        Filter vendorsFilter = new Filter(filter);
        // Replace the "smart" country with the customer's country
        if ("smart".equals(vendorsFilter.countryCode)) {
            Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
            vendorsFilter.countryCode = customer != null ? customer.countryCode : null;
        }
        return VendorsTable.buildSelection(vendorsFilter);
    }

    @Override
    protected Cursor transformCursor(Cursor cursor) {
        // nothing found for the "smart" country without categories: drop the country and reload
        if (cursor.getCount() == 0 && (filter.categories == null || filter.categories.size() == 0)
                && "smart".equals(filter.countryCode)) {
            // Example: filter with country "smart" and no categories, and no vendors in the
            // customer's country: the country is cleared, the header is bound again, destroyLoader
            // is called and the empty cursor is returned as is; getQueryOptions then builds a
            // selection with no country.
            filter.countryCode = null;
            applySortType(sortType);
            destroyLoader();
            return cursor;
        }
        // With permission, a stored location wins and the tracker is asked only when none is
        // stored; without permission the location is cleared.
        if (LocationService.hasLocationPermission(getContext())) {
            if (location == null) {
                location = locationTracker.getLocation();
            }
        } else {
            location = null;
        }
        // With no location or an explicit ALPHABET, the cursor keeps the order it was queried in
        // and the header shows ALPHABET.
        if (location == null || sortType == SortType.ALPHABET) {
            applySortType(SortType.ALPHABET);
            return cursor;
        }
        // A null sortType also becomes DISTANCE here, for example sortType null with a tracker
        // location gives a distance-sorted list.
        sortType = SortType.DISTANCE;
        applySortType(sortType);
        // An empty cursor is returned unchanged.
        if (cursor.moveToFirst()) {
            List<Vendor> vendors = new ArrayList<>();
            VendorsTable.ColumnIndexes vendorsColumns = new VendorsTable.ColumnIndexes(cursor);
            do {
                Vendor vendor = VendorsTable.fromCursor(cursor, vendorsColumns);
                // Rows that fromCursor cannot turn into a Vendor are skipped, so the new cursor
                // can have fewer rows than the original, whose count only sets the initial
                // capacity.
                if (vendor != null) {
                    vendors.add(vendor);
                }
            } while (cursor.moveToNext());
            Vendor.sortByDistance(vendors, new LatLng(location.latitude, location.longitude));
            // The rebuilt cursor carries only the "vendor" and "cdp" columns, taken from each
            // sorted Vendor through toContentValues, and onDestroyView closes it.
            MatrixCursor newCursor = new MatrixCursor(new String[] {"vendor", "cdp"}, cursor.getCount());
            for (Vendor vendor: vendors) {
                ContentValues cv = VendorsTable.toContentValues(vendor);
                MatrixCursor.RowBuilder builder = newCursor.newRow();
                builder.add(cv.getAsString("vendor"));
                builder.add(cv.getAsString("cdp"));
            }
            return newCursor;
        }
        return cursor;
    }

    @Override
    protected boolean fetchPage(Vendor vendor, int offset, int limit, boolean reset) {
        // Only schedules the sync job and returns false on every call; the outcome comes back
        // through onMyVendorsSyncFinished.
        VendorSyncJob.schedule();
        hideLoading();
        return false;
    }

    @Override
    protected int getEmptyImageRes() {
        return R.drawable.no_vendors;
    }

    @Override
    protected int getEmptyTitleRes() {
        // A filter count above 0 picks the filter-specific texts, and getEmptySubtitleRes uses the
        // same test.
        return filter.getCount() > 0 ? R.string.filters_empty_page_title : R.string.vendors_empty_title;
    }

    @Override
    protected int getEmptySubtitleRes() {
        return filter.getCount() > 0 ? R.string.filters_empty_page_body : R.string.vendors_empty;
    }

    @Override
    protected View createCustomView(ViewGroup parent) {
        // Built here and bound right away with the current sortType.
        sortHeader = new FilterViewHolder(parent);
        applySortType(sortType);
        return sortHeader.itemView;
    }

    @Override
    protected boolean isCustomLayoutVisible() {
        // Same test as the empty texts, so the sort header is visible only when the filter counts
        // above 0.
        return filter.getCount() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one hideError uses to open the filters screen.
        if (requestCode != 2) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Both values replace the current ones as returned; a null sortType is shown as ALPHABET
        // by applySortType.
        filter = data.getParcelableExtra(VendorFiltersActivity.RESULT_FILTER);
        sortType = (SortType) data.getSerializableExtra(VendorFiltersActivity.RESULT_SORT_TYPE);
        applySortType(sortType);
        // With pageWasSelected false, onLocationChangedEvent can adopt a location again if none is
        // stored.
        pageWasSelected = false; // reset "page chosen" for location setup
        destroyLoader();
    }

    @Override
    public void onVendorClick(Vendor vendor) {
        Intent intent = new Intent(getActivity(), ViewVendorActivity.class);
        intent.putExtra(ViewVendorActivity.EXTRA_VENDOR, vendor);
        startActivity(intent);
    }

    @Override
    public void onVendorLongClick(Vendor vendor) {
        if (vendor == null) return;

        // The vendor counts as not subscribed when it has no relation object.
        boolean vendorSubscribed = vendor.customerVendorRelation != null &&
           vendor.customerVendorRelation.isVendorSubscribed;

        VendorActionsDialog dialog = new VendorActionsDialog(vendorSubscribed,
                vendor.getProgramType(), vendor.getReferralProgram());
        dialog.show(getActivity(), vendor);
    }

    @Override
    public void onDistanceClick(Vendor vendor, ServicePoint servicePoint) {
        Intent intent = new Intent(getContext(), ServicePointsMapActivity.class);
        intent.putExtra(ServicePointsMapActivity.EXTRA_VENDOR, vendor);
        // The vendor's full list of service points goes as a parcelable list extra, and the tapped
        // point goes as a separate extra.
        intent.putParcelableArrayListExtra(ServicePointsMapActivity.EXTRA_SERVICE_POINTS, (ArrayList) vendor.servicePoints);
        intent.putExtra(ServicePointsMapActivity.EXTRA_SERVICE_POINT, servicePoint);
        startActivity(intent);
    }

    /**
     * Launches a {@link com.welvator.common.activity.WorkTimeActivity}
     */
    @Override
    public void onWorkTimeClick(Vendor vendor) {
        // Passes the tracker's current location, which can be null.
        WorkTimeActivity.startForVendor(getContext(), vendor, locationTracker.getLocation());
    }

    /**
     * Starts filters activity
     */
    private void hideError() {
        Intent intent = new Intent(getContext(), VendorFiltersActivity.class);
        intent.putExtra(VendorFiltersActivity.EXTRA_FILTER, filter);
        intent.putExtra(VendorFiltersActivity.EXTRA_SORT_TYPE, sortType);
        // The filters screen gets VendorCountLoader as its count source, and its result returns to
        // onActivityResult under request code 2.
        intent.putExtra(VendorFiltersActivity.EXTRA_FILTERABLE_SOURCE_CLASS, VendorCountLoader.class);
        startActivityForResult(intent, 2);
    }

    private void applySortType(SortType newSortType) {
        if (sortHeader != null) {
            // A null sortType is shown as ALPHABET, and tapping the header opens the filters
            // screen through hideError.
            sortHeader.bind(true, filter, newSortType == null ? SortType.ALPHABET : newSortType, v -> hideError());
        }
    }
}
