package com.welvator.customer.activity;

import android.view.View;

import com.welvator.common.AppComponent;
import com.welvator.common.activity.BaseAboutActivity;
import com.welvator.common.utils.Analytics;

/**
 * Customer about screen. It gives the shared base screen the customer agreement and privacy policy
 * pages, on the app's web address.
 */
public class AboutActivity extends BaseAboutActivity {
    @Override
    public void onFeedbackButtonClicked(View view) {
        // The event is logged before the base class handles the click.
        Analytics.trackEvent("Other actions", "Feedback", "Click on feedback on about screen");
        super.onFeedbackButtonClicked(view);
    }

    @Override
    public String getUserAgreementUrl() {
        return AppComponent.getInstance().getWebUri().buildUpon().path("/about/customer-user-agreement/").build().toString();
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return AppComponent.getInstance().getWebUri().buildUpon().path("/about/privacy-policy/").build().toString();
    }
}
