// Stand-in for Google Play services Auth (not served here; Facebook Account Kit calls it): what kinds of identifier the hint picker should offer.
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {
    private final boolean phoneNumberIdentifierSupported;
    private final boolean emailAddressIdentifierSupported;

    private HintRequest(Builder builder) {
        phoneNumberIdentifierSupported = builder.phone;
        emailAddressIdentifierSupported = builder.email;
    }

    public static final class Builder {
        private boolean phone;
        private boolean email;

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            phone = supported;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            email = supported;
            return this;
        }

        public HintRequest build() {
            return new HintRequest(this);
        }
    }
}
