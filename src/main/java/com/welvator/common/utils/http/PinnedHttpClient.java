/*
 * Wraps a base OkHttp client into a derived client whose TLS can trust a bundled keystore instead
 * of the system defaults, with an option to replace its hostname verifier. The SSL socket factory
 * is built once from a raw resource and shared by all instances through a static field. Callers
 * use getClient for the configured client.
 */
package com.welvator.common.utils.http;

import android.content.Context;

import com.welvator.common.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

public class PinnedHttpClient extends OkHttpClient {

    private static SSLSocketFactory sslSocketFactory;

    private static HostnameVerifier hostnameVerifier = (s, sslSession) -> true;

    private final OkHttpClient client;


    public PinnedHttpClient(Context context, OkHttpClient baseClient, boolean pinning, boolean any) {
        // newBuilder copies the base client's settings, such as timeouts and interceptors, so only
        // the TLS settings differ.
        Builder builder = baseClient.newBuilder();
        if (pinning) {
            try {
                builder.sslSocketFactory(PinnedHttpClient.createSslSocketFactory(context));
            } catch (IOException | GeneralSecurityException ex) {
                ex.printStackTrace();
            }
        }
        if (any)
            builder.hostnameVerifier(hostnameVerifier);
        client = builder.build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    private static SSLSocketFactory createSslSocketFactory(Context context) throws GeneralSecurityException, IOException {
       // Built lazily on first use and then reused by every later instance.
       if (PinnedHttpClient.sslSocketFactory == null) {
            KeyStore trusted = KeyStore.getInstance("BKS");
            String password = "testpass";
            try (InputStream in = context.getResources().openRawResource(R.raw.feedbee_ca)) {
                trusted.load(in, password.toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The keystore's certificates become the trust anchors, so server certificates are
            // checked against them rather than the system store.
            tmf.init(trusted);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
           PinnedHttpClient.sslSocketFactory = sslContext.getSocketFactory();
        }
        return PinnedHttpClient.sslSocketFactory;

    }
}
