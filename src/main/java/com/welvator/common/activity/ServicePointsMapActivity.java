/*
 * Shows a vendor's service points as pins on a Google map. onCreate reads the vendor and the
 * points from the intent and finishes if the vendor is missing or there are no points. initMap
 * then checks Google Play Services: on failure it shows a placeholder and an error dialog, and on
 * success it attaches or reuses a map fragment and requests the map. onMapReady configures the
 * map, the location layer and marker taps, and the map-loaded callback places the pins and moves
 * the camera. initMap runs again on every resume, and the mapRequested flag keeps the map from
 * being requested twice.
 */
package com.welvator.common.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welvator.common.R;
import com.welvator.common.db.log.ErrorLog;
import com.welvator.common.model.api.LogType;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.SeverityType;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class ServicePointsMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Keys are prefixed with the class name so they cannot clash with other extras. The vendor is
     * required, the point list overrides the vendor's own list, and the single point marks which
     * pin starts selected.
     */
    public static final String EXTRA_VENDOR = ServicePointsMapActivity.class.getName() + ".EXT_VENDOR";
    public static final String EXTRA_SERVICE_POINTS = ServicePointsMapActivity.class.getName() + ".EXT_SERVICE_POINTS";
    public static final String EXTRA_SERVICE_POINT = ServicePointsMapActivity.class.getName() + ".EXT_SERVICE_POINT";

    private List<ServicePoint> servicePoints;
    private ServicePoint selectedServicePoint;
    private GoogleMap googleMap;
    private Dialog errorDialog;
    private TextView mapUnavailableView;
    /**
     * The pin currently drawn as active; both the marker click listener and showServicePoints
     * switch it.
     */
    private Marker selectedMarker;
    /**
     * Set once getMapAsync has been called. initMap runs from both onCreate and onResume, and
     * without this flag it would request the map again from a fragment already found in the
     * container.
     */
    private boolean mapRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_points_map);

        mapUnavailableView = findViewById(R.id.map_image);

        Analytics.trackScreen("Vendor_info-Map");

        Vendor vendor = getIntent().getParcelableExtra(EXTRA_VENDOR);
        if (vendor == null) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.vendor_points_of_service) + " " + vendor.name);

        // An explicit list in the intent wins; the vendor's own list applies only when that extra
        // is absent.
        servicePoints = getIntent().getParcelableArrayListExtra(EXTRA_SERVICE_POINTS);
        if (servicePoints == null) {
            servicePoints = vendor.servicePoints;
        }
        selectedServicePoint = getIntent().getParcelableExtra(EXTRA_SERVICE_POINT);

        // An empty list ends the screen before initMap runs, so no map or error dialog is ever
        // created.
        if (servicePoints == null || servicePoints.size() == 0){
            finish();
            return;
        }

        initMap();
    }

    private void initMap(){
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int errorCode = googleAPI.isGooglePlayServicesAvailable(this);
        // While services stay unavailable, each call logs the warning again and shows a fresh
        // resolution dialog, if ActivityUtils returns one.
        if (errorCode != ConnectionResult.SUCCESS){
            mapUnavailableView.setVisibility(View.VISIBLE);

            ErrorLog.builder().setType(LogType.INFO)
                    .setSeverity(SeverityType.WARNING)
                    .putData("tag", ServicePointsMapActivity.class.getSimpleName())
                    .putData("message","Google Play Services unavailable: code="+errorCode)
                    .send();

            errorDialog = ActivityUtils.getErrorDialog(this, googleAPI, errorCode);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }else{
            mapUnavailableView.setVisibility(View.GONE);

            FragmentManager fm = getSupportFragmentManager();
            // A fragment may already exist in the container, for example after the activity is
            // recreated. It is then reused, and it is asked for the map only if this instance has
            // not asked yet.
            Fragment map = fm.findFragmentById(R.id.map_container);

            if (map == null){
                GoogleMapOptions options = new GoogleMapOptions();
                options.mapType(GoogleMap.MAP_TYPE_NORMAL);
                options.liteMode(false);
                options.mapToolbarEnabled(true);
                options.compassEnabled(true);
                options.rotateGesturesEnabled(true);
                options.scrollGesturesEnabled(true);
                options.tiltGesturesEnabled(true);
                options.zoomGesturesEnabled(true);
                options.zoomControlsEnabled(true);

                SupportMapFragment supportMapFragment = SupportMapFragment.newInstance(options);
                // The map is requested before the transaction commits; the callback arrives later,
                // once the fragment has created its map.
                supportMapFragment.getMapAsync(this);
                mapRequested = true;

                fm.beginTransaction()
                        .add(R.id.map_container, supportMapFragment)
                        .commit();
            } else if (!mapRequested && map instanceof SupportMapFragment) {
                ((SupportMapFragment) map).getMapAsync(this);
                mapRequested = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the error dialog is showing, initMap is skipped so that resuming does not stack a
        // second dialog. After the dialog is dismissed, the next resume checks Play Services
        // again.
        if (errorDialog != null && errorDialog.isShowing()){
            return;
        }

        initMap();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        UiSettings uiSettings = this.googleMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);

        // Pins are placed only after the map has loaded, because the bounds camera update in
        // showServicePoints needs a map that has been laid out.
        this.googleMap.setOnMapLoadedCallback(this::showServicePoints);

        // Resets the previously active pin to the passive icon and anchor, then marks the tapped
        // pin active. Returning false keeps the default behavior, which centers on the marker and
        // shows its info window.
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

        updateMyLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // 1 is the location permission request
        if (requestCode == 1) {
            // Whatever the user answered, the permissions are read again and the location layer is
            // switched on or off to match.
            updateMyLocation();
            return;
        }
    }


    /**
     * Either fine or coarse location permission is enough to turn on the my-location layer. If the
     * map still throws SecurityException, the layer and its button stay off and the method returns
     * false.
     */
    private boolean updateMyLocation(){
        boolean hasFine = PermissionUtils.hasPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"});
        boolean hasCoarse = PermissionUtils.hasPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"});

        boolean mayEnabled = hasFine || hasCoarse;
        try{
            googleMap.setMyLocationEnabled(mayEnabled);
        }catch (SecurityException e){
            e.printStackTrace();
            mayEnabled = false;
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(mayEnabled);

        return mayEnabled;
    }

    /**
     * Builds one passive pin for each point that has a location and remembers the pin whose id
     * matches the selected point. If several points share that id, the last one wins.
     */
    private void showServicePoints() {
        List<Marker> markers = new ArrayList<>();
        for (ServicePoint sp : servicePoints) {

            if (sp.location == null) {
                continue;
            }

            LatLng pos = new LatLng(sp.location.latitude, sp.location.longitude);
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_passive))
                    .anchor(0.5f, 0.9f)
                    .title(sp.name)
                    .snippet(sp.address)
                    .position(pos));
            markers.add(marker);

            if (selectedServicePoint != null && selectedServicePoint.id.equals(sp.id)){
                selectedMarker = marker;
            }
        }

        // A selected pin is centered at zoom 13 with its info window open. A single pin is also
        // centered at zoom 13. Several pins are fitted into view with padding, and with no pins
        // the camera is left alone.
        if (selectedMarker != null) {
            selectedMarker.showInfoWindow();
            selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_active));
            selectedMarker.setAnchor(0.51f, 0.94f);

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedMarker.getPosition(), 13));
        } else if (markers.size() == 1) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 13));
        } else if (!markers.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker m : markers) {
                builder.include(m.getPosition());
            }

            LatLngBounds bounds = builder.build();
            // Converts 64 dp to pixels for the bounds padding; for example, it gives 128 px on a
            // screen with density 2.0.
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());

            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) padding));
        }
    }
}
