/*
 * Searches vendors as the user types into a query held by an activity-scoped SearchViewModel, and
 * shows the results as a paged list. onQueryChanged records the query and cancels any call in
 * flight. It then either shows an empty list for queries under two characters or reloads, which
 * leads to loadPage fetching from the customer API. Responses are dropped unless they still match
 * the current query. lastQuery holds the query the shown list was loaded for, and it gates later
 * pages, the empty-state title and analytics. EventBus events update rows after subscribe results
 * and update the adapter's location.
 */
package com.welvator.customer.arch.vendors.search;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.welvator.common.AppComponent;
import com.welvator.common.utils.Analytics;
import com.welvator.common.activity.ServicePointsMapActivity;
import com.welvator.common.activity.WorkTimeActivity;
import com.welvator.common.api.ApiCall;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.api.ApiException;
import com.welvator.common.arch.PagedAdapter;
import com.welvator.common.arch.PagedListViewModel;
import com.welvator.common.arch.PagedListFragment;
import com.welvator.common.arch.viewmodel.SearchViewModel;
import com.welvator.common.event.LocationEvent;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.service.LocationService;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.version.VersionChecker;
import com.welvator.customer.R;
import com.welvator.customer.adapter.VendorAdapter;
import com.welvator.customer.filter.VendorViewHolder;
import com.welvator.customer.activity.ViewVendorActivity;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.dialog.VendorActionsDialog;
import com.welvator.customer.event.SubscribeResult;
import com.welvator.customer.service.SubscribeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class SearchVendorsFragment extends PagedListFragment<Vendor> implements VendorViewHolder.Listener {

    /**
     * Argument key for whether the API search is limited to the customer's subscribed vendors; it
     * is read on every loadPage.
     */
    private static final String ONLY_MY_VENDORS_ARG_KEY = SearchVendorsFragment.class.getName() + ".ARG_ONLY_MY_VENDORS";

    public static Fragment newInstance(boolean onlyMyVendors) {
        Bundle args = new Bundle();
        args.putBoolean(ONLY_MY_VENDORS_ARG_KEY, onlyMyVendors);

        Fragment fragment = new SearchVendorsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both trackers are bound in onStart and unbound in onStop; the adapter gets the location
     * known when it is created, and later updates come through location events.
     */
    private final LocationService.LocationConnector locationTracker = new LocationService.LocationConnector();
    private final SubscribeService.ServiceClient subscribeTracker = new SubscribeService.ServiceClient();

    /**
     * The most recently enqueued vendor call, kept so that a new query can cancel it.
     */
    private ApiCall<List<Vendor>> pendingCall;
    /**
     * Query the shown list was loaded for: set on short queries and when a first page's response
     * or failure arrives.
     */
    private String lastQuery;
    /**
     * Latest query from SearchViewModel; responses for any other query are dropped.
     */
    private String query;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so events arrive even while stopped; the subscribe
        // handler runs on the main thread, and the location handler on the posting thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onLocationChangeEvent(LocationEvent event) {
        ((VendorAdapter) getAdapter()).setLocation(event.location);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVendorSubscribeEvent(SubscribeResult event) {

        switch (event.status) {
            case ADDED_TO_SUBSCRIBE_QUEUE:
                ((VendorAdapter) getAdapter()).reload(event.message);
                break;
            case SUBSCRIBE_SUCCESS:
                ((VendorAdapter) getAdapter()).markSubscribed(event.message);
                break;
            case SUBSCRIBE_ERROR:
                // An unauthorized cause inside an ApiException forces logout, and an
                // update-required error locks the app to the required version; any other error
                // reloads using the event message.
                if (event.error instanceof ApiException && event.error.getCause() instanceof UnathorizedException) {
                    AppComponent.getInstance().getAuthSession().forceLogout(getContext(), true, true);
                } else if (event.error instanceof UpdateRequiredException) {
                    VersionChecker.lockWithVersion(getContext(), ((UpdateRequiredException) event.error).lockVersion);
                } else {
                    ((VendorAdapter) getAdapter()).reload(event.message);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        locationTracker.bind(getContext());
        subscribeTracker.bind(getContext());
    }

    @Override
    public void onStop() {
        locationTracker.unbind(getContext());
        subscribeTracker.unbind(getContext());
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // Observers are cleared first because the fragment, not its view, is the lifecycle
            // owner, so a recreated view would otherwise add a second observer.
            ViewModelProviders.of(getActivity()).get(SearchViewModel.class).getQueryData().removeObservers(this);
            ViewModelProviders.of(getActivity()).get(SearchViewModel.class).getQueryData().observe(this, this::onQueryChanged);
        }
    }

    private void onQueryChanged(String q) {
        query = q;
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
        // Example: "a" clears the list with no network call and sets lastQuery to "a", so the
        // empty title stays blank; "ab" goes through reload and loadPage.
        if (q.length() < 2) {
            lastQuery = q;
            onLoadSuccess(null, new ArrayList<>(), true);
            updateEmptyText();
        } else {
            reload();
        }
    }

    @Override
    protected PagedListViewModel<Vendor> createViewModel() {
        return ViewModelProviders.of(this).get(SearchVendorsViewModel.class);
    }

    @Override
    protected PagedAdapter<Vendor> createAdapter(Context context) {
        return new VendorAdapter(Glide.with(this), this, subscribeTracker, locationTracker.getLocation());
    }

    @Override
    protected boolean loadPage(final PagedListFragment<Vendor>.PageKey<Vendor> page, int limit, final boolean firstPage) {
        Integer offset;
        String q;
        // The first page always uses the current query with no offset; an absent query counts as
        // empty.
        if (firstPage) {
            q = query != null ? query : "";
            offset = null;
        } else {
            // next pages are only valid for the query the first page was loaded with
            if (!AppUtils.equalsNullSafe(query, lastQuery)) {
                // Returning false declines the page, since its offset belongs to a list built for
                // another query.
                return false;
            }
            q = lastQuery;
            // Later pages use the page position as the API offset.
            offset = page.position;
        }

        if (q.length() < 2) {
            onLoadSuccess(page, new ArrayList<>(), firstPage);
        } else {
            Bundle args = getArguments();
            // Defaults to false when the fragment has no arguments.
            final boolean onlyMySubscribed = args != null && args.getBoolean(ONLY_MY_VENDORS_ARG_KEY);
            // Captured so the callbacks can check that the response still matches the live query;
            // typing "abc" then "abd" drops the "abc" reply.
            final String requestQuery = q;
            ApiCall<List<Vendor>> call = CustomerApiAccessor.getCustomerApi().getVendors(q, onlyMySubscribed, offset, limit, null, null);
            call.enqueue(new ApiCallback<List<Vendor>>(getActivity()) {
                @Override
                public void onResponse(Call<List<Vendor>> call, Response<List<Vendor>> response, List<Vendor> vendors) {
                    // Ignores cancelled calls, stale queries and callbacks that arrive after the
                    // fragment or its activity is gone.
                    if (call.isCanceled() || !requestQuery.equals(query) || !isAdded() || isDetached() || ActivityUtils.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    if (firstPage) {
                        // Only a first page moves lastQuery, so later pages keep comparing against
                        // the query that started the list.
                        lastQuery = requestQuery;
                    }

                    List<Vendor> result = new ArrayList<>();
                    // Null entries from the API are dropped before the page is handed on.
                    for (Vendor v : vendors) {
                        if (v != null)
                            result.add(v);
                    }
                    onLoadSuccess(page, result, firstPage);
                }

                @Override
                public void onFailure(Call<List<Vendor>> call, Throwable t) {
                    if (call.isCanceled() || !requestQuery.equals(query) || !isAdded() || isDetached() || ActivityUtils.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    if (firstPage) {
                        lastQuery = requestQuery;
                    }
                    // The cause is wrapped in an IOException before it is reported for this page.
                    onLoadError(page, new IOException(t));
                }
            });
            // Stored after enqueue for both first and later pages, replacing the previous
            // reference.
            pendingCall = call;
        }
        // True whether the page was answered locally with an empty list or sent to the API.
        return true;
    }

    @Override
    protected boolean shouldClearOnDetach() {
        return false;
    }

    @Override
    public int getErrorRes() {
        return R.string.error_get_data_label;
    }

    @Override
    public int getEmptyFullImageRes() {
        return 0;
    }

    @Override
    public int getEmptyFullTitleRes() {
        // Example: lastQuery "ab" with no results shows search_empty; null or "a" gives 0, so no
        // title.
        return lastQuery != null && lastQuery.length() >= 2 ? R.string.search_empty : 0;
    }

    @Override
    public int getEmptyFullSubtitleRes() {
        return 0;
    }

    @Override
    public float getSpacingHorizontal() {
        // Horizontal and vertical spacing both use the vertical card margin.
        return getResources().getDimension(R.dimen.list_card_vertical_margin);
    }

    @Override
    public float getSpacingVertical() {
        return getResources().getDimension(R.dimen.list_card_vertical_margin);
    }

    @Override
    public void onVendorClick(Vendor vendor) {
        // Each vendor interaction logs the query the list was loaded for, not the text currently
        // typed.
        logSearch(lastQuery);

        Intent intent = new Intent(getContext(), ViewVendorActivity.class);
        intent.putExtra(ViewVendorActivity.EXTRA_VENDOR, vendor);
        startActivity(intent);
    }

    @Override
    public void onVendorLongClick(Vendor vendor) {
        logSearch(lastQuery);

        // Subscribed is false when the vendor has no customer relation.
        VendorActionsDialog dialog = new VendorActionsDialog(
                vendor.customerVendorRelation != null && vendor.customerVendorRelation.isVendorSubscribed,
                vendor.getProgramType(),
                vendor.getReferralProgram());

        dialog.show(getActivity(), vendor);
    }

    @Override
    public void onDistanceClick(Vendor vendor, ServicePoint servicePoint) {
        logSearch(lastQuery);

        Intent intent = new Intent(getContext(), ServicePointsMapActivity.class);
        intent.putExtra(ServicePointsMapActivity.EXTRA_VENDOR, vendor);
        // The service point list is cast to ArrayList, so it must be one at runtime for the cast
        // to pass.
        intent.putParcelableArrayListExtra(ServicePointsMapActivity.EXTRA_SERVICE_POINTS, (ArrayList<ServicePoint>) vendor.servicePoints);
        intent.putExtra(ServicePointsMapActivity.EXTRA_SERVICE_POINT, servicePoint);
        startActivity(intent);
    }

    @Override
    public void onWorkTimeClick(Vendor vendor) {
        logSearch(lastQuery);

        // Hands the work-time screen the location the tracker currently holds.
        WorkTimeActivity.startForVendor(getContext(), vendor, locationTracker.getLocation());
    }


    private void logSearch(String query) {
        // Empty queries are not tracked.
        if (query.length() > 0) {
            Analytics.trackEvent("Search", "vendors", query);
        }
    }

}
