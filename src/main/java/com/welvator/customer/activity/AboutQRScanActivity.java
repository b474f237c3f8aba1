/*
 * Static help screen about scanning a vendor QR code: it shows a fixed layout, logs a screen view,
 * and offers only an up arrow that closes the screen.
 */
package com.welvator.customer.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.welvator.common.utils.Analytics;
import com.welvator.customer.R;

public class AboutQRScanActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_qr_code);
        Analytics.trackScreen("Add_vendor_help");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen with finish instead of navigating to a parent activity.
        finish();
        return true;
    }
}
