/*
 * Subscribes the customer to a vendor in the background and reports progress over EventBus.
 * subscribe() starts the service with the vendor's id and code. Before the intent is queued,
 * onStartCommand records the id in a shared set and posts a queued result; for an id already in
 * progress it strips the extras instead. On the worker thread, onHandleIntent adds the vendor by
 * code, fetches it by id, updates the cache and database, then releases the id and posts success
 * or failure. ServiceClient binds to the service so a screen can ask whether an id is still being
 * processed.
 */
package com.welvator.customer.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiException;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.model.api.exception.UserAgreementRequiredException;
import com.welvator.common.utils.Analytics;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.cache.vendors.VendorSyncJob;
import com.welvator.customer.cache.vendors.VendorsTable;
import com.welvator.customer.cache.vendors.VendorsUpdateService;
import com.welvator.customer.db.vendor.VendorRecord;
import com.welvator.customer.event.SubscribeResult;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SubscribeService extends IntentService {
    /**
     * The action and both extra keys are built from the class name, and both intent handlers
     * ignore intents carrying any other action.
     */
    private static final String subscribeAction = SubscribeService.class.getName() + ".SUBSCRIBE";

    private static final String vendorIdExtra = SubscribeService.class.getName() + ".EXT_VENDOR_ID";
    private static final String vendorCodeExtra = SubscribeService.class.getName() + ".EXT_VENDOR_CODE";

    /**
     * Holds the ids that are queued or in progress. It is guarded by its own lock because
     * onStartCommand and the binder run on other threads than onHandleIntent. The set lives only
     * in this instance, so it starts empty when the service is recreated.
     */
    private final Set<String> subscribingVendorIds = new HashSet<>();

    public SubscribeService() {
        super("[IntentService] " + SubscribeService.class.getSimpleName());
    }

    /**
     * Uses the application context from AppComponent, so no Activity is needed. If the vendor id
     * is null the intent is not tracked, and if either the id or the code is null, onHandleIntent
     * returns without calling the API.
     */
    public static void subscribe(Vendor vendor) {
        Context context = AppComponent.getInstance().getContext();
        Intent intent = new Intent(subscribeAction, null, context, SubscribeService.class);
        intent.putExtra(vendorIdExtra, vendor.id);
        intent.putExtra(vendorCodeExtra, vendor.code);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && subscribeAction.equals(intent.getAction())) {
            String vendorId = intent.getStringExtra(vendorIdExtra);
            if (vendorId != null) {
                // Check if we are already subscribing.
                boolean isAlreadySubscribing;
                // The check and the add happen under one lock, so two starts for the same id
                // cannot both find it absent.
                synchronized (subscribingVendorIds) {
                    isAlreadySubscribing = subscribingVendorIds.contains(vendorId);
                    if (!isAlreadySubscribing) {
                        subscribingVendorIds.add(vendorId);
                    }
                }
                if (isAlreadySubscribing) {
                    // With the extras stripped, onHandleIntent returns early for this duplicate
                    // without releasing the id, which stays owned by the first request.
                    intent.removeExtra(vendorIdExtra);
                    intent.removeExtra(vendorCodeExtra);
                } else {
                    // Notify that subscribing has been queued.
                    EventBus.getDefault().post(SubscribeResult.queued(vendorId));
                    // Makes super.onStartCommand return START_REDELIVER_INTENT, so the intent is
                    // delivered again if the process is killed. The flag also stays set for later
                    // starts.
                    setIntentRedelivery(true);
                }
            }
        }
        // The superclass queues the intent, stripped or not, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !subscribeAction.equals(intent.getAction())) {
            return;
        }
        String vendorId = intent.getStringExtra(vendorIdExtra);
        String vendorCode = intent.getStringExtra(vendorCodeExtra);
        if (vendorId == null || vendorCode == null) {
            // A tracked id without a code is released so later subscribes are not dropped.
            if (vendorId != null) {
                synchronized (subscribingVendorIds) {
                    subscribingVendorIds.remove(vendorId);
                }
            }
            return;
        }
        try {
            // Add the vendor by its code, then fetch it by id.
            Vendor vendorFromCode = CustomerApiAccessor.getCustomerApi().addVendor(vendorCode).execute().body();
            // A null body becomes an ApiException, which the catch below turns into a failed
            // result.
            if (vendorFromCode == null)
                throw new ApiException(new IOException("Empty response body (addVendor)"));
            Analytics.trackEvent("Other actions", "Add vendor", "Manual subscribing to vendor data");
            Vendor vendor = CustomerApiAccessor.getCustomerApi().getVendor(vendorFromCode.id).execute().body();
            if (vendor == null)
                throw new ApiException(new IOException("Empty response body"));

            // Add or delete the vendor in the cache depending on its subscription state.
            if (vendor.customerVendorRelation == null || !vendor.customerVendorRelation.isVendorSubscribed) {
                VendorsUpdateService.enqueueDeleteVendor(this, VendorsTable.CONTENT_URI, vendor.id);
            } else {
                VendorsUpdateService.enqueueAddVendor(this, VendorsTable.CONTENT_URI, vendor);
            }

            // Store the vendor in the database.
            WelvatorCustomerApp.customerComponent().getCustomerDatabase().getVendorDao().insertAll(java.util.Collections.singletonList(new VendorRecord(vendor)));

            // The id is released before the success event, so a listener that calls
            // ServiceClient.isSubscribed on receipt gets false.
            synchronized (subscribingVendorIds) {
                subscribingVendorIds.remove(vendorId);
            }

            // Notify about successful subscription.
            EventBus.getDefault().post(SubscribeResult.success(vendor));

            VendorSyncJob.schedule();
        } catch (ApiException
                | UpdateRequiredException
                | UnathorizedException
                | UserAgreementRequiredException e) {
            // Only these four exception types are handled here. The id is released so the vendor
            // can be retried, and the failure event carries the exception.
            e.printStackTrace();
            synchronized (subscribingVendorIds) {
                subscribingVendorIds.remove(vendorId);
            }
            EventBus.getDefault().post(SubscribeResult.failed(vendorId, e));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new binder for each bind, and each one reads this service's set.
        return new LocalBinder();
    }

    private class LocalBinder extends Binder {
        boolean isSubscribed(String vendorId) {
            synchronized (subscribingVendorIds) {
                return subscribingVendorIds.contains(vendorId);
            }
        }
    }

    /**
     * isSubscribed returns false until the connection is made, and again after unbind or a
     * disconnect.
     */
    public static class ServiceClient {
        private LocalBinder binder;
        private boolean bound;

        private ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds only when the client runs in the same process as the service. The
                // connected event tells listeners they can now query isSubscribed.
                binder = (LocalBinder)service;
                EventBus.getDefault().post(SubscribeResult.connected());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
            }
        };

        public void bind(Context context) {
            // BIND_AUTO_CREATE creates the service if needed. bound records whether binding
            // succeeded, so unbind calls unbindService only in that case.
            bound = context.bindService(new Intent(context, SubscribeService.class), connection, Context.BIND_AUTO_CREATE);
        }

        public void unbind(Context context) {
            if (bound) {
                context.unbindService(connection);
                bound = false;
                binder = null;
            }
        }

        public boolean isSubscribed(String vendorId) {
            return binder != null && binder.isSubscribed(vendorId);
        }
    }
}
