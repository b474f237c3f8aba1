/*
 * Shows a vendor's service points as a refreshable list under a collapsing map header, and opens
 * work hours, web links, contacts, photos or a full map from it. The vendor comes from saved state
 * or the launch intent; cached points are shown at once and then refetched, and each response
 * replaces vendor.servicePoints, is queued for the local cache and redraws both the list and the
 * map. Map markers are drawn only once onMapReady has run and the map has reported itself loaded;
 * without Google Play Services a static map image is shown instead. Location events from the bound
 * location service are passed to the adapter.
 */
package com.welvator.customer.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welvator.common.activity.PhotoViewActivity;
import com.welvator.common.activity.ServicePointsMapActivity;
import com.welvator.common.activity.WorkTimeActivity;
import com.welvator.common.api.ApiCall;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.db.log.ErrorLog;
import com.welvator.common.event.LocationEvent;
import com.welvator.common.model.api.Contact;
import com.welvator.common.model.api.LogType;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.SeverityType;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.service.LocationService;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.LinkUtils;
import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.common.utils.maps.StaticMapLoader;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.ErrorView;
import com.welvator.customer.R;
import com.welvator.customer.adapter.ServicePointAdapter;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.cache.vendors.VendorsTable;
import com.welvator.customer.cache.vendors.VendorsUpdateService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class ServicePointsListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnMapReadyCallback, ServicePointAdapter.ServicePointListener {

    /**
     * Set only by the map-loaded callback; updateMapMarkers needs both this flag and googleMap, so
     * markers and bounds-based camera moves are applied only once the map has finished loading.
     */
    private volatile boolean mapLoaded;

    private static final String TAG = ServicePointsListActivity.class.getSimpleName();

    /**
     * Intent extra key for the Vendor parcelable; if neither this extra nor saved state supplies a
     * vendor, onCreate finishes the activity.
     */
    public static final String EXTRA_VENDOR = ServicePointsListActivity.class.getName()
            + ".EXT_VENDOR";
    /**
     * Bundle key for the vendor, including any service points fetched so far, so a recreated
     * activity reuses them instead of the intent extra.
     */
    private static final String STATE_VENDOR = ServicePointsListActivity.class.getName()
            + ".STATE_VENDOR";

    private Vendor vendor;

    /**
     * Bound in onStart and unbound in onStop; its location at creation time seeds the adapter
     * before any LocationEvent arrives.
     */
    private final LocationService.LocationConnector locationService = new LocationService.LocationConnector();
    private ServicePointAdapter servicePointsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView servicePointsList;
    private ProgressBar progressBar;
    private ErrorView errorView;

    private CollapsingToolbarLayout collapsingToolbar;
    private FrameLayout mapContainer;
    private ProgressBar mapProgress;
    private ImageView mapImage;
    private GoogleMap googleMap;
    /**
     * The marker currently drawn with the active pin; it is switched back to the passive pin when
     * another marker is tapped.
     */
    private Marker selectedMarker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_points_list);
        Analytics.trackScreen("Vendor_info");

        // Saved state takes priority over the intent so points fetched before recreation are not
        // lost.
        if (savedInstanceState != null) {
            vendor = savedInstanceState.getParcelable(STATE_VENDOR);
        } else {
            vendor = getIntent().getParcelableExtra(EXTRA_VENDOR);
        }
        // With no vendor there is nothing to show, so the screen closes before any view is looked
        // up.
        if (vendor == null) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar appBar = getSupportActionBar();
        assert appBar != null;
        appBar.setDisplayHomeAsUpEnabled(true);
        appBar.setTitle(getString(R.string.vendor_points_of_service) + " " + vendor.name);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);
        progressBar = findViewById(R.id.progress);
        errorView = findViewById(R.id.layout_error_full);

        mapContainer = findViewById(R.id.layout_points_map);

        mapImage = findViewById(R.id.map_image);
        mapImage.setOnClickListener(v -> {
            Analytics.trackEvent("UX", "Click on vendor info", "Click on vendor info map");
            if (vendor.servicePoints != null) {
                openServicePointsMap(null);
            }
        });

        mapProgress = findViewById(R.id.progress_map);
        assert mapProgress != null;
        // The map spinner stays visible until updateMapMarkers runs on a loaded map or the
        // static-image fallback hides it.
        mapProgress.setVisibility(View.VISIBLE);

        servicePointsAdapter = new ServicePointAdapter(this, Glide.with(this), vendor, this,
                locationService.getLocation());
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.color_primary);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.list_bg));

        servicePointsList = findViewById(R.id.recyclerview_service_points);
        assert servicePointsList != null;
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        servicePointsList.setLayoutManager(manager);
        servicePointsList.setAdapter(servicePointsAdapter);

        // Only the result code is logged when Play Services are unavailable; no map fragment
        // callback is requested, so googleMap stays null and updateMapMarkers never draws.
        final int googlePlayAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (googlePlayAvailable != ConnectionResult.SUCCESS) {
            ErrorLog.builder()
                    .setType(LogType.INFO)
                    .setSeverity(SeverityType.WARNING)
                    .putData("tag", TAG)
                    .putData("message", "Google Play Services unavailable: code=" + googlePlayAvailable)
                    .send();
        } else {
            // getMapAsync leads to onMapReady, which registers the loaded callback that draws the
            // markers.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_fragment);
            mapFragment.getMapAsync(this);
        }

        // Known points are drawn immediately and refreshed in the background; with none,
        // showContent chooses between an offline error and a fetch.
        if (vendor.servicePoints != null && vendor.servicePoints.size() > 0) {
            showServicePoints();
            fetchServicePoints();
        } else {
            showContent();
        }

        // Paired with unregister in onDestroy; location updates arrive through
        // onLocationChangeEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_VENDOR, vendor);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        locationService.bind(this);
    }

    @Override
    public void onStop() {
        locationService.unbind(this);
        super.onStop();
    }

    /**
     * Cached fixes both set the location and re-sort the list; fresh fixes only update the
     * location held by the adapter.
     */
    @Subscribe
    public void onLocationChangeEvent(LocationEvent event) {
        if (event.cached) {
            servicePointsAdapter.setLocationAndSort(event.location);
        } else {
            servicePointsAdapter.setLocation(event.location);
        }
    }

    /**
     * Shrinks the collapsing header to toolbar height while the map is hidden behind an error
     * view; from Lollipop on, the status bar height is added to the action bar height.
     */
    private void adjustMapHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            collapsingToolbar.getLayoutParams().height = getActionBarHeight() + getStatusBarHeight();
        } else {
            collapsingToolbar.getLayoutParams().height = getActionBarHeight();
        }
    }

    /**
     * The screen counts as offline only when there is no network and also no points to show; for
     * example, no network but three cached points still goes on to fetch. Otherwise the header
     * gets its full map height back, the map becomes visible and a fetch starts. Retry buttons
     * re-enter this method.
     */
    private void showContent() {
        final boolean offline = !HttpClientFactory.isNetworkAvailable() &&
                (vendor.servicePoints == null || vendor.servicePoints.size() == 0);
        if (offline) {
            adjustMapHeight();
            showError(R.string.error_connection_label, R.string.error_connection_text,
                    R.string.common_retry, v -> showContent());
        } else {
            collapsingToolbar.getLayoutParams().height = (int) getResources().getDimension(
                    R.dimen.map_container_height);
            mapContainer.setVisibility(View.VISIBLE);
            fetchServicePoints();
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels for the current display; returns 0 if
     * the theme doesn't define it.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().
                    getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The full-screen spinner appears only when nothing is listed yet; otherwise the existing list
     * stays visible and the swipe indicator (if the user pulled) marks the reload.
     */
    private void fetchServicePoints() {
        if (vendor.servicePoints == null || vendor.servicePoints.size() == 0) {
            servicePointsList.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiCall<List<ServicePoint>> call = CustomerApiAccessor.getCustomerApi().getServicePoints(vendor.id);
        call.enqueue(new ApiCallback<List<ServicePoint>>(this) {
            @Override
            public void onResponse(Call<List<ServicePoint>> call,
                                   Response<List<ServicePoint>> response, List<ServicePoint> body) {
                // Responses arriving after the activity is destroyed are dropped, so no view of a
                // dead activity is touched.
                if (ActivityUtils.isActivityDestroyed(ServicePointsListActivity.this)) {
                    return;
                }
                // The response replaces the in-memory points, is queued for the vendors cache
                // under this vendor id, and then drives a full redraw.
                vendor.servicePoints = body;
                VendorsUpdateService.enqueueUpdateServicePoints(ServicePointsListActivity.this,
                        VendorsTable.CONTENT_URI, vendor.id, body);
                showServicePoints();
            }

            @Override
            public void onFailure(Call<List<ServicePoint>> call, Throwable t) {
                if (ActivityUtils.isActivityDestroyed(ServicePointsListActivity.this)) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                hideRefreshing();
                // With nothing listed, the failure becomes a full error with a retry that goes
                // through showContent; with points already listed they stay and only a toast
                // reports it.
                if (vendor.servicePoints == null || vendor.servicePoints.size() == 0) {
                    adjustMapHeight();
                    showError(R.string.error_get_data_label, R.string.error_get_data_text,
                            R.string.common_retry, v -> showContent());
                } else {
                    Toast.makeText(ServicePointsListActivity.this, getString(R.string.error_get_data_label), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Rebuilds the adapter from vendor.servicePoints, then draws interactive markers when Play
     * Services are available, or else a static map of only the points that have a location. A null
     * or empty list shows the error view with zero resource ids and no callback, and logs a
     * warning naming the vendor id.
     */
    private void showServicePoints() {
        progressBar.setVisibility(View.GONE);
        hideRefreshing();
        servicePointsAdapter.clear();
        if (vendor.servicePoints != null) {
            servicePointsAdapter.setServicePoints(vendor.servicePoints);
        }
        if (vendor.servicePoints != null && vendor.servicePoints.size() > 0) {
            errorView.setVisibility(View.GONE);
            if (ActivityUtils.isGooglePlayAvailable(this)) {
                mapImage.setVisibility(View.GONE);
                updateMapMarkers();
            } else {
                // Fall back to a static map image with all located service points
                mapProgress.setVisibility(View.GONE);
                mapImage.setVisibility(View.VISIBLE);
                List<LatLng> positions = new ArrayList<>();
                for (ServicePoint sp : vendor.servicePoints) {
                    if (sp.location != null) {
                        positions.add(new LatLng(sp.location.latitude, sp.location.longitude));
                    }
                }
                final int markerColor = ContextCompat.getColor(this, R.color.app_red);
                StaticMapLoader.load(mapImage, positions, markerColor);
            }
        } else {
            showError(0, 0, 0, null);
            ErrorLog.builder()
                    .setType(LogType.ERROR)
                    .setSeverity(SeverityType.WARNING)
                    .putData("tag", TAG)
                    .putData("message", "Vendor (" + vendor.id +")" +
                            " does not have service points")
                    .send();
        }
    }

    /**
     * Hides both the list and the map so the error view is the only content, then fills it with
     * the given title, description, button text and click callback.
     */
    private void showError(int title, int description, int btnTitle,
                           DebouncedClicks.ClickCallback listener) {
        servicePointsList.setVisibility(View.GONE);
        mapContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.showError(title, description, btnTitle, listener);
    }

    @Override
    public void onServicePointClick(ServicePoint sp) {
        WorkTimeActivity.startForServicePoint(this, sp);
    }

    @Override
    public void onSiteClick(String link) {
        Uri uri = Uri.parse(link);
        // A link with no scheme gets http as its scheme before it is opened in a custom tab.
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = uri.buildUpon().scheme("http").build();
        }
        LinkUtils.openCustomTab(this, uri.toString());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onContactClick(Contact contact) {
        Analytics.trackEvent("UX", "Click on vendor info", "Click on vendor info contact");
        // The analytics event is sent before this check, so taps on a null contact are still
        // counted.
        if (contact == null) {
            return;
        }
        Intent intent = null;
        // Phones open the dialer with the formatted number and emails open a mail composer; other
        // contact types do nothing, and a missing handler app only prints the exception.
        if (contact.type == Contact.Type.PHONE) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getFormattedIdentifier()));
        } else if (contact.type == Contact.Type.EMAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contact.identifier, null));
        }
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAddressClick(ServicePoint sp) {
        Analytics.trackEvent("UX", "Click on vendor info", "Click on vendor info address");
        openServicePointsMap(sp);
    }

    @Override
    public void onPhotoClick(List<Photo> photos, Photo photo) {
        Analytics.trackEvent("UX", "Click on vendor info", "Click on vendor info photo");
        Intent intent = new Intent(this, PhotoViewActivity.class);
        // The cast requires the adapter to pass an ArrayList; any other List type throws
        // ClassCastException here.
        intent.putParcelableArrayListExtra(PhotoViewActivity.EXTRA_PHOTOS, (ArrayList<Photo>) photos);
        intent.putExtra(PhotoViewActivity.EXTRA_PHOTO, photo);
        startActivity(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is a static preview: gestures and the map toolbar are off, and a tap anywhere
        // opens the full map screen.
        this.googleMap = googleMap;
        UiSettings uiSettings = this.googleMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setAllGesturesEnabled(false);
        this.googleMap.setOnMapClickListener(latLng -> {
            Analytics.trackEvent("UX", "Click on vendor info", "Click on vendor info map");
            if (vendor.servicePoints != null) {
                openServicePointsMap(null);
            }
        });
        // Points may arrive before or after the map is ready; this callback covers the first order
        // and showServicePoints covers the second, so markers are drawn either way.
        this.googleMap.setOnMapLoadedCallback(() -> {
            mapLoaded = true;
            updateMapMarkers();
        });
        // The tapped marker gets the active pin with its own anchor, and the previous selection is
        // restored to the passive pin and anchor; returning false keeps the map's default tap
        // handling.
        this.googleMap.setOnMarkerClickListener(marker -> {
            if (selectedMarker != null) {
                selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_passive));
                selectedMarker.setAnchor(0.5f, 0.9f);
            }
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_active));
            marker.setAnchor(0.51f, 0.94f);
            selectedMarker = marker;
            return false;
        });
    }

    private void updateMapMarkers() {
        // A no-op until the map is both ready and loaded; the loaded callback calls this method
        // again at that point.
        if (googleMap != null && mapLoaded) {
            mapProgress.setVisibility(View.GONE);
            if (vendor.servicePoints != null) {
                List<LatLng> points = new ArrayList<>();
                // Clearing first avoids duplicate markers when a refresh redraws the same points;
                // points without a location get no marker.
                googleMap.clear();
                for (ServicePoint sp : vendor.servicePoints) {
                    if (sp.location != null) {
                        LatLng position = new LatLng(sp.location.latitude, sp.location.longitude);
                        points.add(position);
                        MarkerOptions markerOptions = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_passive))
                                .anchor(0.5f, 0.9f)
                                .title(sp.name)
                                .snippet(sp.address)
                                .position(position);
                        googleMap.addMarker(markerOptions);
                    }
                }
                // One located point centres the camera at zoom 15; several are fitted into their
                // bounds and then zoomed out one level for extra margin; zero located points leave
                // the camera where it is.
                if (points.size() == 1) {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(points.get(0), 15.0f);
                    googleMap.moveCamera(update);
                } else if (points.size() > 1) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : points) {
                        builder.include(point);
                    }
                    LatLngBounds bounds = builder.build();
                    // 64 dp is converted to pixels for the bounds padding, for example 64 × 2.625
                    // = 168 px on a 2.625 density screen.
                    final float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                            getResources().getDisplayMetrics());
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, (int) padding);
                    googleMap.moveCamera(update);
                    CameraUpdate zoomOut = CameraUpdateFactory.zoomOut();
                    googleMap.moveCamera(zoomOut);
                }
            }
        }
    }

    /**
     * Sends the vendor, its points and the point to focus on, which is null for map taps; the cast
     * requires vendor.servicePoints to be an ArrayList.
     */
    private void openServicePointsMap(ServicePoint sP) {
        Intent intent = new Intent(this, ServicePointsMapActivity.class);
        intent.putExtra(ServicePointsMapActivity.EXTRA_VENDOR, vendor);
        intent.putParcelableArrayListExtra(ServicePointsMapActivity.EXTRA_SERVICE_POINTS,
                (ArrayList<ServicePoint>) vendor.servicePoints);
        intent.putExtra(ServicePointsMapActivity.EXTRA_SERVICE_POINT, sP);
        startActivity(intent);
    }

    /**
     * Dims the list to 30% opacity while reloading; hideRefreshing restores full opacity and stops
     * the indicator on both success and failure.
     */
    @Override
    public void onRefresh() {
        servicePointsList.animate().alpha(0.3f).setStartDelay(0).start();
        refreshLayout.setRefreshing(true);
        fetchServicePoints();
    }

    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
        servicePointsList.animate().alpha(1.0f).setStartDelay(0).start();
    }

}
