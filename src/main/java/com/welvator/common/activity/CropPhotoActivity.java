/*
 * Hosts a CropImageFragment that crops the image at the URI passed in the intent, forwarding the
 * aspect-ratio and maximum-size extras to it. The activity finishes at once when no image URI is
 * given. It also finishes on up navigation or a crop failure, leaving the canceled result set in
 * onCreate.
 */
package com.welvator.common.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.welvator.common.AppResources;
import com.welvator.common.dialog.CropImageFragment;
import com.welvator.common.utils.Analytics;

public abstract class CropPhotoActivity extends AppCompatActivity implements CropImageFragment.CropResultListener {

    public static final String EXTRA_IMAGE_URI = CropPhotoActivity.class.getName() + ".EXT_IMAGE_URI";

    /**
     * These keys are prefixed with the fragment's class name, unlike EXTRA_IMAGE_URI, so callers
     * must use the constants rather than building the strings themselves.
     */
    public static final String EXTRA_ASPECT_X = CropImageFragment.class.getName() + ".EXT_ASPECT_X";
    public static final String EXTRA_ASPECT_Y = CropImageFragment.class.getName() + ".EXT_ASPECT_Y";
    public static final String EXTRA_MAX_WIDTH = CropImageFragment.class.getName() + ".EXT_MAX_WIDTH";
    public static final String EXTRA_MAX_HEIGHT = CropImageFragment.class.getName() + ".EXT_MAX_HEIGHT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_base_crop_photo);

        Analytics.trackScreen("Crop_photo");

        // Canceled is the default result, so leaving by back, by up, with a missing URI or after a
        // failed crop reports cancellation unless a later step sets another result.
        setResult(RESULT_CANCELED);

        Toolbar toolbar = findViewById(AppResources.IdRes.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        Uri photoUri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        if (photoUri == null) {
            finish();
            return;
        }

        // Missing extras arrive as 0 and are passed to the fragment unchanged.
        int keepAspectX = getIntent().getIntExtra(EXTRA_ASPECT_X, 0);
        int keepAspectY = getIntent().getIntExtra(EXTRA_ASPECT_Y, 0);

        int maxWidth = getIntent().getIntExtra(EXTRA_MAX_WIDTH, 0);
        int maxHeight = getIntent().getIntExtra(EXTRA_MAX_HEIGHT, 0);

        // After recreation the fragment manager restores the existing fragment, and adding another
        // here would put a second cropper over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.IdRes.layout_container, CropImageFragment.newInstance(photoUri, keepAspectX, keepAspectY, maxWidth, maxHeight))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCropFailed(Throwable error) {
        error.printStackTrace();
        Toast.makeText(this, AppResources.StringRes.common_error_title, Toast.LENGTH_SHORT).show();
        finish();
    }

}
