/*
 * Lists the working hours of one or more service points in a RecyclerView. Callers use the two
 * static start methods, which are the only place the private extra keys are written: one wraps a
 * single point, and the other passes all of a vendor's points with an optional location. onCreate
 * finishes when the list is empty. Otherwise it sorts the points by distance from that location,
 * or by name, before handing them to WorkTimeAdapter.
 */
package com.welvator.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.welvator.common.R;
import com.welvator.common.adapter.WorkTimeAdapter;
import com.welvator.common.model.api.Location;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkTimeActivity extends AppCompatActivity {
    private static final String EXTRA_SERVICE_POINTS = WorkTimeActivity.class.getSimpleName() + ".EXT_VENDOR";
    private static final String EXTRA_LOCATION = WorkTimeActivity.class.getSimpleName() + ".EXT_LOCATION";
    private static final String EXTRA_ANALYTICS_SCREEN_NAME = WorkTimeActivity.class.getSimpleName() + ".EXT_ANALYTICS_SCREEN_NAME";

    /**
     * No location is passed here, so onCreate orders the one-element list by name.
     */
    public static void startForServicePoint(Context context, ServicePoint servicePoint) {
        ArrayList<ServicePoint> servicePoints = new ArrayList<>();
        servicePoints.add(servicePoint);
        Intent intent = new Intent(context, WorkTimeActivity.class);
        intent.putParcelableArrayListExtra(WorkTimeActivity.EXTRA_SERVICE_POINTS, servicePoints);
        intent.putExtra(WorkTimeActivity.EXTRA_ANALYTICS_SCREEN_NAME, "Vendor_info-Working_hours");
        context.startActivity(intent);
    }

    public static void startForVendor(Context context, Vendor vendor, Location location) {
        ArrayList<ServicePoint> servicePoints = new ArrayList<>();
        // A null vendor, or one without points, still starts the screen with an empty list, which
        // onCreate then closes at once.
        if (vendor != null && vendor.servicePoints != null && vendor.servicePoints.size() > 0) {
            servicePoints.addAll(vendor.servicePoints);
        }
        Intent intent = new Intent(context, WorkTimeActivity.class);
        intent.putParcelableArrayListExtra(WorkTimeActivity.EXTRA_SERVICE_POINTS, servicePoints);
        intent.putExtra(WorkTimeActivity.EXTRA_LOCATION, location);
        intent.putExtra(WorkTimeActivity.EXTRA_ANALYTICS_SCREEN_NAME, "Vendor_info-Working_hours-All_service_points");
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_working_time);

        // The analytics screen name is tracked only when the extra is present.
        String screenNameObj = getIntent().getStringExtra(EXTRA_ANALYTICS_SCREEN_NAME);
        if (screenNameObj != null) {
            Analytics.trackScreen(screenNameObj);
        }

        List<ServicePoint> servicePoints = getIntent().getParcelableArrayListExtra(EXTRA_SERVICE_POINTS);
        if (servicePoints == null || servicePoints.size() == 0) {
            finish();
            return;
        }
        Location location = getIntent().getParcelableExtra(EXTRA_LOCATION);
        // Sorting happens in place before the adapter is created. Rows therefore appear nearest
        // first when a location exists, and alphabetically by name otherwise.
        if (location != null) {
            ServicePoint.sortByDistance(servicePoints, new LatLng(location.latitude, location.longitude));
        } else {
            Collections.sort(servicePoints, ServicePoint.NAME_COMPARATOR);
        }

        setSupportActionBar(findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerview_worktime);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new WorkTimeAdapter(servicePoints));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled as back, which returns to the launching screen rather than a declared
        // parent.
        onBackPressed();

        return true;
    }
}
