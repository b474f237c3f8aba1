// Stand-in for Crashlytics (crash-report service, not served here): keeps the user values set; nothing is reported.
package com.crashlytics.android;

public class Crashlytics {
    private static volatile String userIdentifier;
    private static volatile String userName;

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
