// Stand-in for Google Play services Auth (not served here; Facebook Account Kit calls it): with no account store on the device, the hint picker is HintPickerActivity, which offers no hints.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocalCredentialsApi implements CredentialsApi {
    @Override
    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        Context context = client.getContext();
        Intent intent = new Intent(context, HintPickerActivity.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
