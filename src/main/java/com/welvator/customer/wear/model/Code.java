/*
 * Holds a phone number and secret key pair, builds it from a wearable data item or from shared
 * preferences, writes it back to preferences, and derives a time-based one-time code from the key.
 * Both factories return one shared empty instance unless both strings are non-empty, so callers
 * test isEmpty rather than null.
 */
package com.welvator.customer.wear.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.welvator.customer.wear.WearApp;
import com.welvator.customer.wear.DataKeys;
import com.welvator.customer.wear.util.TotpGenerator;

public final class Code {

    private static final String PREF_PHONE_NUMBER = "phone_number";

    private static final String PREF_SECURE_KEY = "secure_key";

    private final String phoneNumber;

    private final String secureKey;

    public Code(final String phoneNumber, final String secureKey) {
        this.phoneNumber = phoneNumber;
        this.secureKey = secureKey;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final String getSecureKey() {
        return secureKey;
    }

    /**
     * True when either field is null or empty; the shared empty instance from the companion always
     * reports true.
     */
    public final boolean isEmpty() {
        return phoneNumber == null || phoneNumber.isEmpty() || secureKey == null || secureKey.isEmpty();
    }

    /**
     * Passes the current Unix time in whole seconds to the generator; a null key yields an empty
     * string instead of a code.
     */
    public final String generateTotpCode() {
        return secureKey != null ? TotpGenerator.INSTANCE.generate(secureKey, System.currentTimeMillis() / 1000) : "";
    }

    /**
     * Uses the same emptiness test as isEmpty, so saving an incomplete pair clears both stored
     * keys instead of leaving one half behind; apply writes asynchronously.
     */
    public final void saveToPreferences() {
        final SharedPreferences.Editor editor = WearApp.accessor.getComponent().preferences().edit();

        if (phoneNumber == null || phoneNumber.isEmpty() || secureKey == null || secureKey.isEmpty()) {
            editor.remove(PREF_PHONE_NUMBER).remove(PREF_SECURE_KEY).apply();
        } else {
            editor.putString(PREF_PHONE_NUMBER, phoneNumber).putString(PREF_SECURE_KEY, secureKey).apply();
        }
    }

    public static final Companion Companion = new Companion();

    public static Code fromDataItem(final DataItem item) {
        return Companion.fromDataItem(item);
    }

    public static final class Companion {

        /**
         * Single shared instance with both fields null, returned by both factories whenever a
         * complete pair cannot be read.
         */
        private static final Code EMPTY = new Code(null, null);

        public final Code getEMPTY() {
            return EMPTY;
        }

        public final Code fromDataItem(final DataItem item) {
            // Only items on the expected path are read; the customer fields sit in a nested data
            // map under one key, and each level is checked before descending.
            if (TextUtils.equals(item.getUri().getPath(), DataKeys.INSTANCE.path())) {
                final DataMap map = DataMapItem.fromDataItem(item).getDataMap();
                if (map != null && map.containsKey(DataKeys.INSTANCE.dataMapKey())) {
                    final DataMap customerMap = map.getDataMap(DataKeys.INSTANCE.dataMapKey());
                    if (customerMap != null) {
                        final String phoneNumber = customerMap.getString(DataKeys.INSTANCE.phoneNumberKey());
                        final String secureKey = customerMap.getString(DataKeys.INSTANCE.secureKeyKey());
                        if (phoneNumber != null && !phoneNumber.isEmpty() && secureKey != null && !secureKey.isEmpty()) {
                            return new Code(phoneNumber, secureKey);
                        }
                    }
                }
            }

            return getEMPTY();
        }

        public final Code loadFromPreferences() {
            final SharedPreferences prefs = WearApp.accessor.getComponent().preferences();

            final String phoneNumber = prefs.getString(PREF_PHONE_NUMBER, null);
            final String secureKey = prefs.getString(PREF_SECURE_KEY, null);

            if (phoneNumber != null && !phoneNumber.isEmpty() && secureKey != null && !secureKey.isEmpty()) {
                return new Code(phoneNumber, secureKey);
            }

            return getEMPTY();
        }
    }

}
