/*
 * Sends screen views, events and the user ID to the Google Analytics tracker held by AppComponent,
 * after logging each call at warn level. When AppComponent returns no tracker, the hit is skipped
 * without an error, though the log line is still written. Screen and event hits both carry a
 * user-type label in custom dimension 1, built by getUserTypeName from the current session.
 */
package com.welvator.common.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvator.common.AppComponent;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.User;
import com.welvator.common.model.api.VendorUser;

public class Analytics {

    public static void trackScreen(String screenName) {
        // Continues the current analytics session rather than forcing a new one.
        trackScreen(screenName, false);
    }

    public static void trackScreen(String screenName, boolean startsNewSession) {
        LoggerFacade.warn("ANALYTICS", "Screen name: " + screenName);

        Tracker t = AppComponent.getInstance().getTracker();
        if (t != null) {
            // The screen name is set on the tracker itself, so it also stays attached to hits sent
            // later through the same tracker, not just this one.
            t.setScreenName(screenName);
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            if (startsNewSession) {
                builder.setNewSession();
            }
            builder.setCustomDimension(1, getUserTypeName());
            t.send(builder.build());
        }
    }

    public static void trackEvent(String category, String action, String label) {
        LoggerFacade.warn("ANALYTICS", "Event: " + category + " / " + action + " / " + label);

        Tracker t = AppComponent.getInstance().getTracker();
        if (t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setCustomDimension(1, getUserTypeName())
                    .build()
            );
        }
    }

    public static void setUserId(String userId) {
        LoggerFacade.warn("ANALYTICS", "UserID: " + userId);

        Tracker t = AppComponent.getInstance().getTracker();
        if (t != null) {
            // Setting the user ID on the tracker tags only the hits sent after this call; earlier
            // hits keep whatever ID they were sent with.
            t.set("&uid", userId);
        }
    }

    /**
     * Turns the session's user type into a label. Customers become Customer, and vendor users get
     * their role as Manager, Owner or Seller. Any other type, a vendor user with no user object,
     * or one with no role falls through to Unspecified.
     */
    private static String getUserTypeName() {
        User.Type userType = AppComponent.getInstance().getUserType();
        switch (userType) {
            case CUSTOMER:
                return "Customer";
            case VENDOR_USER:
                VendorUser user = AppComponent.getInstance().getAuthSession().getUser(VendorUser.class);
                if (user != null && user.role != null) {
                    switch (user.role) {
                        case VENDOR_MANAGER:
                            return "Manager";
                        case VENDOR_OWNER:
                            return "Owner";
                        case VENDOR_SELLER:
                            return "Seller";
                    }
                }
                break;
        }
        return "Unspecified";
    }

}
