// Stand-in for Google Play services Auth (not served here; Facebook Account Kit calls it): the hint picker screen; the device has no saved phone numbers or e-mails to offer, so it closes at once with RESULT_CANCELED.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.os.Bundle;

public class HintPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
