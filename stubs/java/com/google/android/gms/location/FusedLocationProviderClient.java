// Stand-in for Google Play services Location (not served here): answers from Android's LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<Object, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of the enabled providers; null when there is none. Throws SecurityException without permission. */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnown());
    }

    /** A null looper delivers on the calling thread's looper. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        register(callback, request, location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))), looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        unregister(callback);
        return Tasks.forResult(null);
    }

    Location lastKnown() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    void register(Object key, LocationRequest request, android.location.LocationListener listener, Looper looper) {
        unregister(key);
        android.location.LocationListener wrapper = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Looper deliverOn = looper != null ? looper : Looper.myLooper();
        boolean any = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Only PRIORITY_HIGH_ACCURACY brings in GPS, and every other priority value gets only
            // the network provider.
            if (request.priority != LocationRequest.PRIORITY_HIGH_ACCURACY && LocationManager.GPS_PROVIDER.equals(provider)) {
                continue;
            }
            if (locationManager.getAllProviders().contains(provider)) {
                // Updates are throttled by fastestInterval and smallestDisplacement alone, and
                // interval is never read, unlike Play services, which aims for interval and uses
                // fastestInterval only as a floor.
                locationManager.requestLocationUpdates(provider, request.fastestInterval, request.smallestDisplacement, wrapper, deliverOn);
                any = true;
            }
        }
        if (any) {
            listeners.put(key, wrapper);
        }
    }

    void unregister(Object key) {
        android.location.LocationListener wrapper = listeners.remove(key);
        if (wrapper != null) {
            locationManager.removeUpdates(wrapper);
        }
    }
}
