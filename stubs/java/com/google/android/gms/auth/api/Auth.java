// Stand-in for Google Play services Auth (not served here; Facebook Account Kit calls it): entry points of the credentials (hint picker) API.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<Void> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API");
    public static final CredentialsApi CredentialsApi = new com.google.android.gms.auth.api.credentials.LocalCredentialsApi();

    private Auth() {
    }
}
