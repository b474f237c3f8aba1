// Stand-in for Google Play services Location (not served here): the older client-based location calls, over FusedLocationProviderClient.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.WeakHashMap;

public class FusedLocationProviderApi {
    private final WeakHashMap<GoogleApiClient, FusedLocationProviderClient> clients = new WeakHashMap<>();

    FusedLocationProviderApi() {
    }

    private synchronized FusedLocationProviderClient clientFor(GoogleApiClient apiClient) {
        if (apiClient == null || !apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        FusedLocationProviderClient client = clients.get(apiClient);
        if (client == null) {
            client = new FusedLocationProviderClient(apiClient.getContext());
            clients.put(apiClient, client);
        }
        return client;
    }

    public Location getLastLocation(GoogleApiClient apiClient) {
        return clientFor(apiClient).lastKnown();
    }

    /**
     * Returns nothing, unlike Play services, whose call returns a PendingResult with the outcome.
     */
    public void requestLocationUpdates(GoogleApiClient apiClient, LocationRequest request, LocationListener listener) {
        clientFor(apiClient).register(listener, request, listener::onLocationChanged, null);
    }

    public void removeLocationUpdates(GoogleApiClient apiClient, LocationListener listener) {
        clientFor(apiClient).unregister(listener);
    }
}
