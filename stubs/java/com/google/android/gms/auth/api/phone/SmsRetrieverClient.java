// Stand-in for Google Play services Auth (not served here; Facebook Account Kit calls it): the SMS code reader; there is no SMS source here, so starting succeeds and no message ever arrives (the code is typed in).
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
