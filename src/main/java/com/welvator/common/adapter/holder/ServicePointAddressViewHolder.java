/*
 * Shows one address row of a service point: the address with an optional tap action, an optional
 * divider and, when the item carries a location, the distance from there to the point. Tapping the
 * distance opens the service points map screen with the holder's vendor, all of its service points
 * and the tapped point as extras. The vendor is fixed at construction, while the point and the
 * item come with each bind().
 */
package com.welvator.common.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.welvator.common.AppResources;
import com.welvator.common.activity.ServicePointsMapActivity;
import com.welvator.common.model.api.Location;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.DistanceUtils;
import com.welvator.common.utils.view.DebouncedClicks;

import java.util.ArrayList;

public class ServicePointAddressViewHolder extends BaseViewHolder {
    public TextView addressText;
    public View divider;
    private TextView distanceText;
    private Vendor vendor;

    public ServicePointAddressViewHolder(ViewGroup parent, Vendor vendor) {
        super(AppResources.LayoutRes.listitem_service_point_address, parent);
        this.vendor = vendor;

        addressText = itemView.findViewById(AppResources.IdRes.text_point_address);
        divider = itemView.findViewById(AppResources.IdRes.divider);
        distanceText = itemView.findViewById(AppResources.IdRes.distance_text);
    }

    /**
     * A null item location hides the distance; otherwise the point's own location must be non-null
     * for the calculation.
     */
    public void bind(ServicePoint servicePoint, ServicePointAddressItem addressItem) {
        Location location = addressItem.getLocation();

        if (location == null) {
            distanceText.setVisibility(View.GONE);
        } else {
            distanceText.setVisibility(View.VISIBLE);
            // SphericalUtil returns the great-circle distance in meters, which
            // DistanceUtils.formatDistanceKm turns into text; the distance line and the from-you
            // line are joined by a newline.
            double distanceValue = SphericalUtil.computeDistanceBetween(new LatLng(servicePoint.location.latitude, servicePoint.location.longitude),
                    new LatLng(addressItem.getLocation().latitude, addressItem.getLocation().longitude));
            // The listener is reattached on every bind, so a reused row opens the map for its
            // current point.
            DebouncedClicks.setOnDebouncedClickListener(distanceText, view -> openServicePointsMap(distanceText.getContext(), servicePoint));
            distanceText.setText(distanceText.getContext().getString(AppResources.StringRes.customer_distance, DistanceUtils.formatDistanceKm(distanceValue)) + "\n" + distanceText.getContext().getString(AppResources.StringRes.customer_from_you));
        }

        if (addressItem.getAddress() != null) {
            addressText.setText(addressItem.getAddress());
        } else {
            addressText.setText("");
        }
        // A missing address shows as empty text, so a reused row never keeps an old one.
        divider.setVisibility(addressItem.isDividerVisible() ? View.VISIBLE : View.GONE);
        // Without a callback the address is only made non-clickable.
        if (addressItem.getAddressClickListener() != null) {
            DebouncedClicks.setOnDebouncedClickListener(addressText, addressItem.getAddressClickListener());
        } else {
            addressText.setClickable(false);
        }
    }

    /**
     * vendor.servicePoints is cast to ArrayList for putParcelableArrayListExtra, so it must be an
     * ArrayList at runtime.
     */
    private void openServicePointsMap(Context context, ServicePoint point) {
        Intent intent = new Intent(context, ServicePointsMapActivity.class);
        intent.putExtra(ServicePointsMapActivity.EXTRA_VENDOR, vendor);
        intent.putParcelableArrayListExtra(ServicePointsMapActivity.EXTRA_SERVICE_POINTS, (ArrayList) vendor.servicePoints);
        intent.putExtra(ServicePointsMapActivity.EXTRA_SERVICE_POINT, point);
        context.startActivity(intent);
    }
}
