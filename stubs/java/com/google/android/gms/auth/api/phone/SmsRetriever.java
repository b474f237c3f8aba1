// Stand-in for Google Play services Auth (not served here; Facebook Account Kit calls it): hands out the SMS code reader.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
