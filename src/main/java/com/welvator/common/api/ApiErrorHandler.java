/*
 * App-wide reactions to blocking API outcomes, called by ApiCallback defaults: forced update, lost
 * authorization, and newer agreement dates to accept.
 */
package com.welvator.common.api;

import android.content.Context;
import android.support.annotation.Nullable;

import org.joda.time.DateTime;

public interface ApiErrorHandler {

    void handleUpdateRequired(@Nullable Context context, @Nullable String version);

    void handleUnauthorized(@Nullable Context context);

    void handleUserAgreement(@Nullable Context context, @Nullable DateTime userAgreement, @Nullable DateTime privacyPolicy);

}
