/*
 * Runs a bound Android service that follows the device location through the fused location
 * provider and publishes each fix on the default EventBus as a LocationEvent. The static
 * lastLocation field is shared by the location callback, the binder and LocationConnector. Clients
 * use LocationConnector to bind the service, read the latest fix and handle the permission request
 * flow. Binding with BIND_AUTO_CREATE creates the service, onCreate starts updates, and onDestroy
 * stops them.
 */
package com.welvator.common.service;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.welvator.common.event.LocationEvent;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.Location;
import com.welvator.common.utils.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service {
    private static final String logTag = LocationService.class.getSimpleName();
    private static final String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION};


    /**
     * Static so the last fix outlives the service instance and LocationConnector can return it
     * while unbound.
     */
    private static Location lastLocation;

    private FusedLocationProviderClient locationClient;
    private boolean updatesRequested;
    /**
     * Each periodic result replaces lastLocation, with null when the result has no location, and
     * is posted with false; the cached and on-connect posts use true.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            android.location.Location location = locationResult.getLastLocation();
            LocationService.lastLocation = location != null ? new Location(location.getLatitude(), location.getLongitude()) : null;
            EventBus.getDefault().post(new LocationEvent(lastLocation, false));
        }
    };


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        startLocationUpdates();
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
    }


    /**
     * Works in two stages. First it creates the client once, only when Play services are available
     * and permission is granted, and seeds lastLocation from the cached fix. Then it registers
     * periodic updates at most once. Calling it again after permission is granted retries
     * whichever stage has not succeeded.
     */
    private void startLocationUpdates() {
        if (locationClient == null) {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            if (availability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                if (hasLocationPermission(this)) {
                    try {
                        locationClient = LocationServices.getFusedLocationProviderClient(this);
                        // Asynchronous; a null cached location leaves lastLocation unchanged and
                        // posts nothing.
                        locationClient.getLastLocation().addOnSuccessListener(location -> {
                            if (location != null) {
                                lastLocation = new Location(location.getLatitude(), location.getLongitude());
                                EventBus.getDefault().post(new LocationEvent(lastLocation, true));
                            }
                        });
                    } catch (IllegalStateException | SecurityException e) {
                        LoggerFacade.warn(logTag, "Location permissions denied (SecurityException)");
                    }
                } else {
                    LoggerFacade.warn(logTag, "Location permissions denied");
                }
            } else {
                LoggerFacade.warn(logTag, "Google play services unavailable");
            }
        }

        // A null client means Play services or permission was missing; the flag stops the callback
        // from being registered twice.
        if (updatesRequested || locationClient == null) return;

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds: a 30 s nominal interval, no faster than 5 s, and only
        // after at least 50 m of movement.
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(50);

        // Checked again because permission can change between the two stages; a SecurityException
        // leaves the flag false so a later call retries.
        if (hasLocationPermission(this)) {
            try {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                updatesRequested = true;
            } catch (SecurityException e) {
                updatesRequested = false;
                LoggerFacade.warn(logTag, "Location permissions denied (SecurityException)");
            }
        } else {
            LoggerFacade.warn(logTag, "Location permissions denied");
        }
    }

    /**
     * Removes the callback only if a request succeeded, and clears the flag so a later start can
     * register again.
     */
    private void stopLocationUpdates() {
        if (!updatesRequested) return;
        updatesRequested = false;
        if (locationClient != null) locationClient.removeLocationUpdates(locationCallback);
    }




    /**
     * Returned from onBind; the cast in onServiceConnected depends on binding to the service from
     * the same process.
     */
    private class LocalBinder extends Binder {

        Location getLocation() { return LocationService.lastLocation; }

        void startUpdates() { LocationService.this.startLocationUpdates(); }

    }

    /**
     * Client-side handle: bind, and on connection the service retries its updates and posts its
     * current location. getLocation falls back to the static field while unbound.
     */
    public static class LocationConnector {

        private LocalBinder service;
        private boolean bound;

        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LocationConnector.this.service = (LocalBinder) service;
                // Needed when the service already exists but was created without permission, so
                // its onCreate registered nothing.
                LocationConnector.this.service.startUpdates();
                // Posts whatever the service holds, which may be null before the first fix.
                EventBus.getDefault().post(new LocationEvent(LocationConnector.this.service.getLocation(), true));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LocationConnector.this.service = null;
            }
        };

        public void bind(Context context) {
            if (context == null) return;
            Intent intent = new Intent(context, LocationService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // Marked bound whatever bindService returns.
            bound = true;
        }

        /**
         * With a null context the connection stays marked bound, so a later call with a context
         * still unbinds.
         */
        public void unbind(Context context) {
            if (bound) {
                service = null;
                if (context != null) {
                    context.unbindService(connection);
                    bound = false;
                }
            }
        }


        public Location getLocation() {
            return service != null ? service.getLocation() : lastLocation;
        }

        public void requestPermission(Activity activity) {
            // The request code must match the one checked in onPermissionResult.
            ActivityCompat.requestPermissions(activity, permissions, 4242);
        }

        /**
         * Returns false only for request 4242 when permission is still missing, and true for any
         * other request code. When permission is granted and updateListener is true, binding
         * starts or retries updates.
         */
        public boolean onPermissionResult(Context context, int requestCode, boolean updateListener) {
            if (requestCode == 4242) {
                if (hasLocationPermission(context)) {
                    if (updateListener) bind(context);
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

    }

    public static boolean hasLocationPermission(Context context) {
        return PermissionUtils.hasPermissions(context, permissions);
    }



}
