/*
 * Hosts the customer settings fragment below a toolbar with an up button, and sets RESULT_OK for
 * the caller as soon as it is created. The fragment is added only on first creation, because a
 * recreated activity restores it from saved state. The fragment side can show a toolbar progress
 * bar through setProgressVisible, and while that bar is visible both back and up presses are
 * ignored.
 */
package com.welvator.customer.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.welvator.common.utils.Analytics;
import com.welvator.customer.R;
import com.welvator.customer.fragments.CustomerSettingsFragment;

public class SettingsActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Analytics.trackScreen("Settings");
        setResult(RESULT_OK);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar appBar = getSupportActionBar();
        assert appBar != null;
        appBar.setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.toolbar_progress);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_container, new CustomerSettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is blocked while an operation shows progress; up navigation routes
        // through here too.
        if (progressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
        }
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
