// Stand-in for Google Analytics for Play services (not served here): nothing is sent anywhere; a Tracker keeps its settings and every hit it is given.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final int configResId;
    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /** Kept and added to every later hit ("&uid" is the user id). */
    public void set(String key, String value) {
        synchronized (params) {
            params.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** Keeps the hit together with the tracker's own parameters. */
    public void send(Map<String, String> hit) {
        Map<String, String> full;
        synchronized (params) {
            full = new HashMap<>(params);
        }
        full.putAll(hit);
        synchronized (hits) {
            hits.add(Collections.unmodifiableMap(full));
        }
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
