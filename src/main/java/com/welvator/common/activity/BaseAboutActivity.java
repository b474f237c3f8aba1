package com.welvator.common.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.FeedbackHelper;
import com.welvator.common.utils.LinkUtils;

import org.joda.time.DateTime;

public abstract class BaseAboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_about);

        Analytics.trackScreen("About_screen");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A zero inset places the title directly after the up arrow instead of at the default
        // keyline.
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        TextView versionTextView = findViewById(R.id.text_version);
        assert versionTextView != null;
        versionTextView.setText(getString(R.string.common_version, AppComponent.getInstance().getVersionName()));

        TextView copyrightTextView = findViewById(R.id.text_copyright);
        assert copyrightTextView != null;

        int currentYear = DateTime.now().getYear();
        String years = (currentYear == 2018) ? String.valueOf(currentYear) : String.valueOf(2018) + "-" + String.valueOf(currentYear);
        copyrightTextView.setText(getString(R.string.common_welvator_copyright, years) + "\n" + getString(R.string.common_all_rights_reserved));

        View feedbackReceiver = findViewById(R.id.button_feedback);
        // When the flag is off, the button is GONE, so it takes no layout space and gets no click
        // listener.
        if (this.isFeedbackEnabled()) {
            feedbackReceiver.setVisibility(View.VISIBLE);
            feedbackReceiver.setOnClickListener(this::onFeedbackButtonClicked);
        }
        else {
            feedbackReceiver.setVisibility(View.GONE);
        }

        View rateAppButton = findViewById(R.id.button_rate_app);
        if (this.isRateAppEnabled()) {
            rateAppButton.setVisibility(View.VISIBLE);
            rateAppButton.setOnClickListener(this::onRateAppButtonClicked);
        }
        else {
            rateAppButton.setVisibility(View.GONE);
        }

        View privacyPolicyButton = findViewById(R.id.button_privacy_policy);
        // The privacy policy button is hidden when the subclass returns null or an empty URL.
        privacyPolicyButton.setVisibility(TextUtils.isEmpty(getPrivacyPolicyUrl()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this screen and returns to whatever launched it, rather than going to a
        // declared parent.
        finish();
        return true;
    }

    public void onFeedbackButtonClicked(View view) {
        FeedbackHelper.sendFeedback(this, "feebdack", null, null);
    }

    public void onRateAppButtonClicked(View view) {
        String packageId = AppComponent.getInstance().getPackageName();
        try {
            // Tries the Play Store app through a market URI first. If no activity handles that
            // URI, startActivity throws ActivityNotFoundException, and the catch opens the same
            // listing on the web in a custom tab.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
            startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            LinkUtils.openCustomTab(this, "http://play.google.com/store/apps/details?id=" + packageId);
        }
    }

    public void onUserAgreementButtonClicked(View view) {
        LinkUtils.openCustomTab(this, getUserAgreementUrl());
    }

    public void onPrivacyPolicyButtonClicked(View view) {
        LinkUtils.openCustomTab(this, getPrivacyPolicyUrl());
    }

    public void onWebsiteClicked(View view) {
        String url = getString(R.string.common_welvator_site);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        LinkUtils.openCustomTab(this, url);
    }

    public void onEmailClicked(View view) {
        String email = getString(R.string.common_welvator_email);
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email,null));
        PackageManager packageManager = this.getPackageManager();
        // The intent starts only when some activity resolves it, which avoids
        // ActivityNotFoundException on devices without a mail app; on those devices the tap does
        // nothing.
        if (packageManager.resolveActivity(i, 0) != null) {
            startActivity(i);
        }
    }

    public abstract String getUserAgreementUrl();
    public abstract String getPrivacyPolicyUrl();

    /**
     * Both flags default to true. Subclasses override them to hide the matching button, and only
     * onCreate reads them.
     */
    protected boolean isFeedbackEnabled() {
        return true;
    }

    protected boolean isRateAppEnabled() {
        return  true;
    }
}
