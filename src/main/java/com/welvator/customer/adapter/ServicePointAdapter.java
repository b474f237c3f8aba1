/*
 * Flattens a vendor and its service points into typed rows for a RecyclerView. setServicePoints
 * builds ListItem entries, each tagged with an integer type; onCreateViewHolder and
 * onBindViewHolder map those types to holders; and row clicks go to a ServicePointListener. With
 * several points, the point rows are ordered by distance to the stored location, or by name when
 * there is none. setServicePoints appends to the shared items list, so clear() must run first to
 * replace the content.
 */
package com.welvator.customer.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.google.android.gms.maps.model.LatLng;
import com.welvator.common.adapter.holder.EmptyServicePointsViewHolder;
import com.welvator.common.adapter.holder.ServicePointAddressItem;
import com.welvator.common.adapter.holder.ServicePointAddressViewHolder;
import com.welvator.common.adapter.holder.ServicePointFooterViewHolder;
import com.welvator.common.adapter.holder.ServicePointHeaderHolder;
import com.welvator.common.adapter.holder.ServicePointNameViewHolder;
import com.welvator.common.adapter.holder.ServicePointPhotosViewHolder;
import com.welvator.common.adapter.holder.ServicePointTextHolder;
import com.welvator.common.adapter.holder.ServicePointViewHolder;
import com.welvator.common.adapter.holder.TextRowModel;
import com.welvator.common.model.api.Contact;
import com.welvator.common.model.api.Location;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.AppUtils;
import com.welvator.customer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Row types: 1 icon text row, 2 sort header, 3 point name, 4 footer, 5 photos, 6 plain text, 7
 * EmptyServicePointsViewHolder row, 8 address.
 */
public class ServicePointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final RequestManager requestManager;
    private final Vendor vendor;
    /**
     * When null, point rows are sorted by name and the header uses the alphabetical title.
     */
    private Location location;
    private final ServicePointListener listener;
    private final int textColor;
    private final int accentColor;
    /**
     * Guarded by its own monitor in clear, setServicePoints, getItemCount and getItemViewType.
     */
    private final List<ListItem> items = new ArrayList<>();

    public ServicePointAdapter(Context context, RequestManager requestManager, Vendor vendor, ServicePointListener listener, Location location) {
        this.context = context;
        this.requestManager = requestManager;
        this.vendor = vendor;
        this.location = location;
        this.listener = listener;
        textColor = ContextCompat.getColor(context, R.color.text_primary);
        accentColor = ContextCompat.getColor(context, R.color.app_blue);
    }

    public void clear() {
        synchronized (items) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list adds only a footer. One point gets its rows directly, with the photos title
     * enabled. Several points get vendor site and description rows, a footer, the sort header,
     * then every point's name and detail rows, sorted together.
     */
    public void setServicePoints(List<ServicePoint> servicePoints) {
        synchronized (items) {
            int size = servicePoints.size();
            if (size == 0) {
                items.add(new ListItem(4, null, null));
            } else if (size == 1) {
                ServicePoint servicePoint = servicePoints.get(0);
                addServicePointItems(items, servicePoint, true);
            } else {
                // add vendor site and description
                if (!TextUtils.isEmpty(vendor.site)) {
                    items.add(new ListItem(1, null, new TextRowModel(R.drawable.ic_contact_site, vendor.site,
                            16f, accentColor, 1, (view) -> listener.onSiteClick(vendor.site))));
                }

                if (!TextUtils.isEmpty(vendor.description)) {
                    items.add(new ListItem(6, null, new TextRowModel(0, vendor.description,
                            14f, textColor, 0, null)));
                }

                // add vendor header
                items.add(new ListItem(4, null, null));
                items.add(new ListItem(2, null, null));

                // Point rows are collected separately so that sorting never moves the vendor rows
                // above them.
                List<ListItem> itemsTemp = new ArrayList<>();
                for (ServicePoint item : servicePoints) {
                    // add service point header (name)
                    itemsTemp.add(new ListItem(3, item, item.name));
                    addServicePointItems(itemsTemp, item, false);
                }
                // Sorting single rows keeps each point's rows together. Every row carries its
                // point, so rows of one point compare equal, and the stable Collections.sort keeps
                // their inner order.
                if (location != null) {
                    sortByDistance(itemsTemp, new LatLng(location.latitude, location.longitude));
                } else {
                    sortByName(itemsTemp);
                }
                items.addAll(itemsTemp);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The title ends in the point count. For size 12 the count is "12", so all but the last 2
     * characters get the primary color and those 2 get the secondary color. This relies on the
     * count being the final characters of the title.
     */
    private Spannable buildSortTitle(int size) {
        String sortHeader;
        if (location == null) {
            sortHeader = context.getString(R.string.customer_filials_sorted_by_abc) + " "+ size;
        } else {
            sortHeader = String.format(context.getString(R.string.customer_filials_sorted_by_distance), size);
        }
        String count = String.valueOf(size);
        Spannable spannable = new SpannableString(sortHeader);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_primary)), 0, sortHeader.length() - count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_secondary)), sortHeader.length() - count.length(), sortHeader.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Appends one row per contact of the given type, in list order. The scan runs backwards and
     * inserts each match at the start of the block built so far. For PHONE with contacts [P0, E1,
     * P2], P2 is added first and P0 is then inserted before it.
     */
    private void addContacts(List<ListItem> itemsTemp, ServicePoint servicePoint, Contact.Type type) {
        int addIndex = 0;
        int linesCount = 0;
        int contactIndex = 0;
        TextRowModel rowModel;
        Boolean removeDivider;
        for (int f = servicePoint.contacts.size() - 1; f >= 0; f--) {
            if (servicePoint.contacts.get(f) != null && servicePoint.contacts.get(f).type != null && servicePoint.contacts.get(f).type == type) {
                String identifier = servicePoint.contacts.get(f).getFormattedIdentifier();
                addIndex = itemsTemp.size() - linesCount;
                // Final copy for the lambda; the contact is read by this index only when the row
                // is clicked.
                int currentIndex = f;
                // True only for the first row added, which ends up last in the block.
                removeDivider = linesCount == 0;
                rowModel = new TextRowModel(0, identifier, 16f, textColor, 1,
                        (view) -> listener.onContactClick(servicePoint.contacts.get(currentIndex)),
                        removeDivider);
                itemsTemp.add(addIndex, new ListItem(1, servicePoint, rowModel));
                linesCount++;
                // After the backward scan, this is the index of the type's first contact in list
                // order.
                contactIndex = f;
            }
        }
        // Only the top row of the block gets the type's icon; the other rows keep the 0 passed at
        // construction.
        if (linesCount != 0) {
            ListItem addItem = itemsTemp.get(itemsTemp.size() - linesCount);
            ((TextRowModel) addItem.data).iconResId = servicePoint.contacts.get(contactIndex).type.iconResId;
        }
    }

    /**
     * Site, phones, emails and the closing 7 row are appended. Timetable, address and the opening
     * 7 row are each inserted at addIndex, so each lands before the previous one. The resulting
     * order is 7, address, timetable, site, phones, emails, 7, description, photos title, photos,
     * footer, with absent parts skipped.
     */
    private void addServicePointItems(List<ListItem> itemsTemp, ServicePoint servicePoint, boolean showDivider) {
        TextRowModel rowModel;
        int addIndex = itemsTemp.size();
        boolean removeDivider = false;

        if (!TextUtils.isEmpty(servicePoint.site)) {
            rowModel = new TextRowModel(R.drawable.ic_contact_site, servicePoint.site, 16f, accentColor, 1, (view) -> listener.onSiteClick(servicePoint.site), removeDivider = true);
            itemsTemp.add(addIndex, new ListItem(1, servicePoint, rowModel));
        }
        // add service point phones and emails
        if (servicePoint.contacts != null && servicePoint.contacts.size() > 0) {
            addContacts(itemsTemp, servicePoint, Contact.Type.PHONE);
            addContacts(itemsTemp, servicePoint, Contact.Type.EMAIL);
            // The list grew only if site or contact rows were added; the last of them then has
            // showDivider turned off.
            if (addIndex != itemsTemp.size()) {
                removeDivider = true;
                ((TextRowModel) itemsTemp.get(itemsTemp.size() - 1).data).showDivider = false;
            }
        }
        // add service point timetable
        String timetable = AppUtils.formatWorkingHours(servicePoint.timetable);
        rowModel = new TextRowModel(R.drawable.ic_clock, timetable, 16f, textColor, 7, (view) -> listener.onServicePointClick(servicePoint), removeDivider);
        itemsTemp.add(addIndex, new ListItem(1, servicePoint, rowModel));

        // add service point address
        String address = servicePoint.address;
        if (!TextUtils.isEmpty(address)) {
            ServicePointAddressItem servicePointAddressItem =
                    new ServicePointAddressItem(address, (view) -> listener.onAddressClick(servicePoint), removeDivider, location);
            itemsTemp.add(addIndex, new ListItem(8, servicePoint, servicePointAddressItem));
        }
        itemsTemp.add(addIndex, new ListItem(7, servicePoint, null));
        itemsTemp.add(new ListItem(7, servicePoint, null));
        // add service point text
        String text = servicePoint.description;
        if (!TextUtils.isEmpty(text)) {
            itemsTemp.add(new ListItem(6, servicePoint, new TextRowModel(0, text, 14f, textColor, 0, null, true)));
        }
        if (servicePoint.photos != null && servicePoint.photos.size() > 0) {
            // True only when setServicePoints handles a single point.
            if (showDivider) {
                itemsTemp.add(new ListItem(6, servicePoint, new TextRowModel(0,
                        context.getString(R.string.vendor_points_of_service_photos), 16f, textColor, 1, null)));
            }
            itemsTemp.add(new ListItem(5, servicePoint, null));
        }
        itemsTemp.add(new ListItem(4, servicePoint, null));

    }

    @Override
    public int getItemCount() {
        synchronized (items) {
            return items.size();
        }
    }

    /**
     * Out-of-range positions give -1, for which onCreateViewHolder returns null.
     */
    @Override
    public int getItemViewType(int position) {
        synchronized (items) {
            ListItem item = position >= 0 && position < items.size() ?
                    items.get(position) : null;
            return item != null ? item.type : -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new ServicePointViewHolder(parent);
            case 2:
                return new ServicePointHeaderHolder(parent);
            case 6:
                return new ServicePointTextHolder(parent);
            case 8:
                return new ServicePointAddressViewHolder(parent, vendor);
            case 3:
                return new ServicePointNameViewHolder(parent);
            case 4:
                return new ServicePointFooterViewHolder(parent);
            case 5:
                return new ServicePointPhotosViewHolder(parent);
            case 7:
                return new EmptyServicePointsViewHolder(parent);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        switch (item.type) {
            case 1:
                ((ServicePointViewHolder) holder).bind((TextRowModel) item.data);
                break;
            case 2:
                ((ServicePointHeaderHolder) holder).setHeaderText((SpannableString) buildSortTitle(vendor.servicePoints.size()));
                break;
            case 3:
                ((ServicePointNameViewHolder) holder).bind(item.servicePoint, null);
                break;
            case 4:
                ((ServicePointFooterViewHolder) holder).bind();
                break;
            case 5:
                ((ServicePointPhotosViewHolder) holder).bind(item.servicePoint.photos, requestManager, PhotoCallbackAdapter.create(listener));
                break;
            case 6:
                ((ServicePointTextHolder) holder).bind((TextRowModel) item.data);
                break;
            case 7:
                ((EmptyServicePointsViewHolder) holder).bind();
                break;
            case 8:
                ((ServicePointAddressViewHolder) holder).bind(item.servicePoint, (ServicePointAddressItem) item.data);
                break;
        }
    }

    /**
     * Sorts the whole list, vendor rows included. Rows without a point or a distance sort first
     * and keep their current order. A null location only triggers a rebind, and the order is kept.
     */
    public void setLocationAndSort(Location location) {
        this.location = location;
        if (this.location != null) {
            sortByDistance(items, new LatLng(this.location.latitude, this.location.longitude));
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds without reordering, so the header switches title form while the rows stay where they
     * are.
     */
    public void setLocation(Location location) {
        this.location = location;
        notifyDataSetChanged();
    }

    /**
     * Computes the distance on each row's point (once per row), then sorts. Equal distances keep
     * their order.
     */
    private void sortByDistance(List<ListItem> items, LatLng myPoint) {
        for (ListItem item : items) {
            if (item != null && item.servicePoint != null) {
                item.servicePoint.calculateDistance(myPoint);
            }
        }

        // The first if has no braces and returns only when both sides lack a distance; one-sided
        // cases fall through to the checks below.
        Collections.sort(items, (o1, o2) -> {
            if (o1 == null || o1.servicePoint == null || o1.servicePoint.distance == null)
                if (o2 == null || o2.servicePoint == null || o2.servicePoint.distance == null) {
                    return 0;
                }
            if (o2 == null || o2.servicePoint == null || o2.servicePoint.distance == null) {
                return 1;
            }
            if (o1 == null || o1.servicePoint == null || o1.servicePoint.distance == null) {
                return -1;
            }
            return Double.compare(o1.servicePoint.distance, o2.servicePoint.distance);
        });
    }

    /**
     * Uses String.compareTo, so the order is case-sensitive. Unnamed entries go after named ones,
     * the reverse of sortByDistance.
     */
    private void sortByName(List<ListItem> items) {

        Collections.sort(items, (o1, o2) -> {
            if (o1 == null || o1.servicePoint == null || o1.servicePoint.name == null)
                if (o2 == null || o2.servicePoint == null || o2.servicePoint.name == null) {
                    return 0;
                }
            if (o2 == null || o2.servicePoint == null || o2.servicePoint.name == null) {
                return -1;
            }
            if (o1 == null || o1.servicePoint == null || o1.servicePoint.name == null) {
                return 1;
            }
            return o1.servicePoint.name.compareTo(o2.servicePoint.name);
        });
    }

    /**
     * Ids are positions, so a row's id changes whenever rows are inserted or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * servicePoint is null for vendor-level rows. data is a TextRowModel for types 1 and 6, a
     * ServicePointAddressItem for 8, the point name for 3, and null otherwise, matching the casts
     * in onBindViewHolder.
     */
    private class ListItem {
        int type;
        ServicePoint servicePoint;
        Object data;

        ListItem(int type, ServicePoint servicePoint, Object data) {
            this.type = type;
            this.servicePoint = servicePoint;
            this.data = data;
        }
    }

    public interface ServicePointListener {
        void onServicePointClick(ServicePoint servicePoint);

        void onContactClick(Contact contact);

        void onSiteClick(String site);

        void onPhotoClick(List<Photo> photos, Photo photo);

        void onAddressClick(ServicePoint servicePoint);
    }
}
