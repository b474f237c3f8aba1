/*
 * Applies vendor cache changes on a background IntentService through the ContentResolver, at the
 * Uri the caller supplies. Static enqueue helpers pack a payload into a Bundle, and
 * startWithAction sends an explicit Intent carrying both the action and the data Uri.
 * onHandleIntent handles one intent at a time on the worker thread and dispatches by action
 * string. Adding and deleting write first and then post an EventBus event. Counter and
 * service-point updates read the stored row, change it in memory and write the whole value back.
 */
package com.welvator.customer.cache.vendors;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welvator.common.event.SignalEvent;
import com.welvator.common.event.VendorEvent;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.CustomerProgramCounters;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.Vendor;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VendorsUpdateService extends IntentService {
    public VendorsUpdateService() {
        // IntentService uses this name for its worker thread.
        super("[IntentService] " + VendorsUpdateService.class.getSimpleName());
    }

    /**
     * Prefixing the action and extra keys with the class name keeps them apart from other apps'
     * intents and extras.
     */
    private static final String ACTION_ADD_VENDOR = VendorsUpdateService.class.getName() + ".ACTION_ADD_VENDOR";
    private static final String EXT_VENDOR = VendorsUpdateService.class.getName() + ".EXT_VENDOR";

    public static void enqueueAddVendor(Context context, Uri data, Vendor vendor){
        Bundle args = new Bundle();
        args.putParcelable(EXT_VENDOR, vendor);
        startWithAction(context, data, ACTION_ADD_VENDOR, args);
    }

    private static final String ACTION_DELETE_VENDOR = VendorsUpdateService.class.getName() + ".ACTION_DELETE_VENDOR";
    private static final String EXT_VENDOR_ID = VendorsUpdateService.class.getName() + ".EXT_VENDOR_ID";

    public static void enqueueDeleteVendor(Context context, Uri data, String vendorId){
        Bundle args = new Bundle();
        args.putString(EXT_VENDOR_ID, vendorId);
        startWithAction(context, data, ACTION_DELETE_VENDOR, args);
    }

    private static final String ACTION_UPDATE_CDP_COUNTERS = VendorsUpdateService.class.getName() + ".ACTION_UPDATE_CDP_COUNTERS";
    private static final String EXT_CDP_COUNTERS_LIST = VendorsUpdateService.class.getName() + ".EXT_CDP_COUNTERS_LIST";

    private static final String ACTION_UPDATE_SERVICE_POINTS = VendorsUpdateService.class.getName() + ".ACTION_UPDATE_SERVICE_POINTS";
    private static final String EXT_SERVICE_POINTS = VendorsUpdateService.class.getName() + ".EXT_SERVICE_POINTS";

    /**
     * Both the vendor id and the point list are required, or onHandleIntent ignores the request.
     */
    public static void enqueueUpdateServicePoints(Context context, Uri data, String vendorId, List<ServicePoint> points){
        Bundle args = new Bundle();
        args.putString(EXT_VENDOR_ID, vendorId);
        // The cast needs points to be an ArrayList at runtime; any other List type throws
        // ClassCastException here, before the intent is sent.
        args.putParcelableArrayList(EXT_SERVICE_POINTS, (ArrayList<? extends Parcelable>) points);
        startWithAction(context, data, ACTION_UPDATE_SERVICE_POINTS, args);
    }

    /**
     * A null context drops the request silently, and an empty bundle adds no extras.
     */
    private static void startWithAction(Context context, Uri data, String action, Bundle args) {
        if(context == null){
            return;
        }
        // The data Uri is the cache table that every branch queries or writes, so it has to travel
        // with the action.
        Intent intent = new Intent(action, data, context, VendorsUpdateService.class);
        if(args != null && !args.isEmpty()){
            intent.putExtras(args);
        }
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no intent there is nothing to dispatch.
        if(intent == null){
            return;
        }

        String action = intent.getAction();
        Uri data = intent.getData();

        // Both an action and a Uri are required; an unknown action falls through every branch and
        // does nothing.
        if(!TextUtils.isEmpty(action) && data != null){
            ContentResolver resolver = getContentResolver();
            if (ACTION_ADD_VENDOR.equals(action)) {
                Vendor vendor = intent.getParcelableExtra(EXT_VENDOR);
                if (vendor == null) {
                    return;
                }
                // The cache provider's update inserts the row when no _id matches vendor.id.
                resolver.update(data,
                        VendorsTable.toContentValues(vendor),
                        "_id = ?",
                        new String[]{vendor.id});
                // The event is posted after the update call returns, whatever row count it
                // reports.
                EventBus.getDefault().post(new VendorEvent(vendor));
            } else if (ACTION_DELETE_VENDOR.equals(action)){
                String id = intent.getStringExtra(EXT_VENDOR_ID);
                // Without an id there is no row to delete, so no signal is posted either.
                if(TextUtils.isEmpty(id)){
                    return;
                }
                resolver.delete(data,
                        "_id = ?",
                        new String[]{id});
                // SignalEvent carries no payload; it only marks that the vendor data changed.
                EventBus.getDefault().post(new SignalEvent());
            } else if (ACTION_UPDATE_CDP_COUNTERS.equals(action)){
                String id = intent.getStringExtra(EXT_VENDOR_ID);
                List<CustomerProgramCounters> cdpCounters = intent.getParcelableArrayListExtra(EXT_CDP_COUNTERS_LIST);
                // Both the vendor id and the counters list are needed to find and merge anything.
                if(TextUtils.isEmpty(id) || cdpCounters == null){
                    return;
                }
                List<CustomerProgram> programs = null;
                // Only the cdp column of the matching row is read.
                Cursor c = resolver.query(data,
                        new String[]{"cdp"},
                        "_id = ?",
                        new String[]{id},
                        null
                );
                if(c != null) {
                    // Only the first row is used; with no match, programs stays null and nothing
                    // is written.
                    if (c.moveToFirst()) {
                        programs = VendorsTable.cdpFromCursor(c, null);
                    }
                    // The cursor is closed whether or not a row was found.
                    c.close();
                }
                // For example, with stored programs A (state X) and B (state Y) and counters for B
                // (state Z) and C (state W), B becomes Z, C matches nothing and is skipped, and A
                // keeps X.
                if(programs != null){
                    // copy the new state onto the stored program with the same id
                    for (CustomerProgramCounters counters : cdpCounters){
                        for (CustomerProgram program : programs){
                            if(program.id.equals(counters.id)){
                                program.state = counters.state;
                                break;
                            }
                        }
                    }
                    // The merged list is written back to the same row; unlike the add branch, no
                    // event is posted.
                    resolver.update(data,
                            VendorsTable.cdpToContentValues(programs),
                            "_id = ?",
                            new String[]{id}
                    );
                }
            } else if (ACTION_UPDATE_SERVICE_POINTS.equals(action)){
                String id = intent.getStringExtra(EXT_VENDOR_ID);
                List<ServicePoint> points = intent.getParcelableArrayListExtra(EXT_SERVICE_POINTS);
                if(TextUtils.isEmpty(id) || points == null){
                    return;
                }
                Vendor vendor = null;
                // Reads the vendor and cdp columns, and fromCursor rebuilds the Vendor from the
                // first row.
                Cursor c = resolver.query(data,
                        new String[]{"vendor", "cdp"},
                        "_id = ?",
                        new String[]{id},
                        null
                );
                if(c != null) {
                    if (c.moveToFirst()) {
                        vendor = VendorsTable.fromCursor(c, null);
                    }
                    c.close();
                }
                if(vendor != null){
                    // The incoming list replaces the stored service points outright rather than
                    // merging, copied into a new ArrayList.
                    vendor.servicePoints = new ArrayList<>(points);
                    // The whole rebuilt vendor goes back into its row; no EventBus event follows
                    // this update.
                    resolver.update(data,
                            VendorsTable.toContentValues(vendor),
                            "_id = ?",
                            new String[]{id}
                    );
                }
            }
        }
    }
}
