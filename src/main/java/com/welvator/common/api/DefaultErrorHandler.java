/*
 * ApiErrorHandler that passes each case to app components: an update requirement to
 * VersionChecker.lockWithVersion, loss of authorization to a forced logout of the AuthSession, and
 * newer agreement dates to the AgreementManager's acceptAgreements.
 */
package com.welvator.common.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welvator.common.AppComponent;
import com.welvator.common.utils.version.VersionChecker;

import org.joda.time.DateTime;

public class DefaultErrorHandler implements ApiErrorHandler {

    @Override
    public void handleUpdateRequired(@Nullable Context context, @Nullable String version) {
        VersionChecker.lockWithVersion(context, version);
    }

    @Override
    public void handleUnauthorized(@Nullable Context context) {
        AppComponent.getInstance().getAuthSession().forceLogout(context, true, false);
    }

    @Override
    public void handleUserAgreement(@Nullable Context context, @Nullable DateTime userAgreement, @Nullable DateTime privacyPolicy) {
        AppComponent.getInstance().getAgreementManager().acceptAgreements(context, userAgreement, privacyPolicy);
    }

}
