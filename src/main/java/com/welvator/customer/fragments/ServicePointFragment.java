/*
 * Shows one service point as a small card with its name, vendor logo, category, opening hours,
 * discount, address, distance and left/right arrow hints. newInstance packs the vendor, the point,
 * a starting location and the arrow flags into arguments, and onViewCreated reads them once to
 * fill the views. The fragment stays registered on the default EventBus from onCreate to
 * onDestroy. Each LocationHolder event replaces the stored location and recomputes the distance.
 * Taps on the card go to the parent fragment when it implements OnServicePointClickListener.
 */
package com.welvator.customer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.categories.CategoryResource;
import com.welvator.common.utils.DistanceUtils;
import com.welvator.common.utils.currency.MoneyFormat;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.event.LocationHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServicePointFragment extends Fragment {

    /**
     * Each argument and state key is prefixed with the class name so it cannot clash with other
     * entries in the same Bundle.
     */
    private static final String ARG_VENDOR = ServicePointFragment.class.getName() + ".ARG_VENDOR";
    private static final String ARG_SERVICE_POINT = ServicePointFragment.class.getName() + ".ARG_SERVICE_POINT";
    private static final String ARG_MY_LOCATION = ServicePointFragment.class.getName() + ".ARG_MY_LOCATION";

    private static final String ARG_SHOW_MORE_LEFT = ServicePointFragment.class.getName() + ".ARG_SHOW_MORE_LEFT";
    private static final String ARG_SHOW_MORE_RIGHT = ServicePointFragment.class.getName() + ".ARG_SHOW_MORE_RIGHT";

    private static final String STATE_MY_LOCATION = ServicePointFragment.class.getName() + ".STATE_MY_LOCATION";

    /**
     * Set in onViewCreated. Until then it is null and updateDistance returns at once, which covers
     * location events that arrive before the view exists.
     */
    private ServicePoint servicePoint;
    /**
     * Starts from saved state or from the argument, is replaced by each location event, and may be
     * null.
     */
    private LatLng
            myLocation;
    private TextView distanceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMyLocationUpdated(LocationHolder event) {
        // Registration spans onCreate to onDestroy, so events can arrive while the fragment is not
        // attached; such events are dropped along with their location.
        if (!isAdded() || isDetached()) {
            return;
        }
        myLocation = event.location;
        updateDistance();
    }

    /**
     * Implemented by the parent fragment to receive card taps; the hosting activity is never
     * consulted.
     */
    public interface OnServicePointClickListener {
        void onServicePointClick(Vendor vendor, ServicePoint servicePoint);
    }

    public static Fragment newInstance(Vendor vendor, ServicePoint servicePoint, LatLng myLocation, boolean showMoreLeft, boolean showMoreRight) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_VENDOR, vendor);
        args.putParcelable(ARG_SERVICE_POINT, servicePoint);
        args.putParcelable(ARG_MY_LOCATION, myLocation);

        args.putBoolean(ARG_SHOW_MORE_LEFT, showMoreLeft);
        args.putBoolean(ARG_SHOW_MORE_RIGHT, showMoreRight);

        Fragment fragment = new ServicePointFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_point_small, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        assert args != null;
        final Vendor vendor = args.getParcelable(ARG_VENDOR);
        servicePoint = args.getParcelable(ARG_SERVICE_POINT);
        // Without both objects the card is left as inflated and servicePoint may stay null, which
        // keeps updateDistance from running.
        if (vendor == null || servicePoint == null) {
            return;
        }

        TextView nameView = view.findViewById(R.id.text_service_point_name);
        // The title falls back from the point's own name to the vendor name; if both are empty,
        // the view is hidden.
        if (!TextUtils.isEmpty(servicePoint.name)) {
            nameView.setText(servicePoint.name);
        } else if (!TextUtils.isEmpty(vendor.name)) {
            nameView.setText(vendor.name);
        } else {
            nameView.setVisibility(View.GONE);
        }

        ImageView logoView = view.findViewById(R.id.image_vendor_logo);
        LogoLoader.load(Glide.with(this), logoView, vendor, Photo.Size.SMALL);

        TextView categoryView = view.findViewById(R.id.text_category);
        CategoryResource category = CategoryResource.get(vendor.category);
        // A title id of 0 means the category has no title, so the text is cleared instead of being
        // passed to setText as a resource. The icon id is applied as it is, and an id of 0 leaves
        // no start drawable.
        if (category.titleResId != 0) {
            categoryView.setText(category.titleResId);
        } else {
            categoryView.setText("");
        }
        categoryView.setCompoundDrawablesWithIntrinsicBounds(category.iconResId, 0, 0, 0);

        TextView workTimeView = view.findViewById(R.id.text_work_time);
        String workTime = ServicePoint.formatWorkTime(servicePoint.timetable);
        if (!TextUtils.isEmpty(workTime)) {
            workTimeView.setVisibility(View.VISIBLE);
            workTimeView.setText(workTime);
        } else {
            workTimeView.setVisibility(View.GONE);
        }

        // The percent depends on whether the customer follows this vendor and whether the profile
        // is filled. With no customer program, or a null percent, the view is hidden.
        TextView discountView = view.findViewById(R.id.text_discount_percent);
        Double discount = null;
        CustomerProgram customerProgram = vendor.getCustomerProgram();
        if (customerProgram != null) {
            boolean isVendorSubscribed =
                    vendor.customerVendorRelation != null
                            && vendor.customerVendorRelation.isVendorSubscribed;
            boolean loyal =
                    WelvatorCustomerApp.customerComponent().getCustomerRepository().isProfileFilled();
            discount = customerProgram.getPercent(isVendorSubscribed, loyal);
        }
        if (discount != null) {
            discountView.setText(MoneyFormat.CENTS.formatDouble(discount) + " %");
        } else {
            discountView.setVisibility(View.GONE);
        }

        ImageView imageMoreLeft = view.findViewById(R.id.image_more_left);
        ImageView imageMoreRight = view.findViewById(R.id.image_more_right);

        // INVISIBLE rather than GONE keeps the space the arrow takes, whether it is shown or not.
        imageMoreLeft.setVisibility(getArguments().getBoolean(ARG_SHOW_MORE_LEFT) ? View.VISIBLE : View.INVISIBLE);
        imageMoreRight.setVisibility(getArguments().getBoolean(ARG_SHOW_MORE_RIGHT) ? View.VISIBLE : View.INVISIBLE);

        View content = view.findViewById(R.id.layout_content);
        // The parent is looked up when the click happens, so a card whose parent does not
        // implement the listener ignores taps.
        content.setOnClickListener(v -> {
            Fragment parent = getParentFragment();
            if (parent instanceof OnServicePointClickListener) {
                ((OnServicePointClickListener) parent).onServicePointClick(vendor, servicePoint);
            }
        });

        TextView addressView = view.findViewById(R.id.text_address);
        String addressString = servicePoint.address;
        if (!TextUtils.isEmpty(addressString)) {
            addressView.setText(addressString);
        } else {
            addressView.setText("");
        }

        // Saved state wins over the argument, so a location that arrived through events before
        // recreation is kept and does not revert to the one given to newInstance.
        if (savedInstanceState != null) {
            myLocation = savedInstanceState.getParcelable(STATE_MY_LOCATION);
        } else {
            myLocation = args.getParcelable(ARG_MY_LOCATION);
        }
        distanceView = view.findViewById(R.id.text_distance);
        updateDistance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the possibly event-updated location so that onViewCreated can restore it.
        outState.putParcelable(STATE_MY_LOCATION, myLocation);
    }

    /**
     * calculateDistance stores its result on the service point itself, and that runs even when the
     * view update is skipped. The update is skipped when the fragment is detached or has no
     * distance view yet. A null distance clears the text.
     */
    private void updateDistance() {
        if (servicePoint == null) {
            return;
        }
        servicePoint.calculateDistance(myLocation);
        if (!isAdded() || isDetached() || distanceView == null) {
            return;
        }
        if (servicePoint.distance != null) {
            distanceView.setText(
                    String.format(getString(R.string.customer_distance),
                            DistanceUtils.formatDistanceKm(servicePoint.distance)));
        } else {
            distanceView.setText("");
        }
    }
}
