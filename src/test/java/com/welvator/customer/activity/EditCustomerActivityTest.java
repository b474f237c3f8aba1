/*
 * Robolectric test of changing the avatar. A fresh customer opens the profile from the drawer,
 * taps the avatar and is granted the camera permission. A generated red PNG is returned from the
 * chooser, and the crop is confirmed. Every started-for-result intent is passed along by hand, and
 * the test checks that the upload reached the server and that the profile shows a bitmap.
 */
package com.welvator.customer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;

import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.Photo;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile from the drawer, and a picked image cropped and uploaded as my avatar. */
@RunWith(RobolectricTestRunner.class)
public class EditCustomerActivityTest {

    @Test
    public void aPickedImageIsCroppedAndUploadedAsMyAvatar() throws Throwable {
        String phone = SignedIn.newPhone();
        SignedIn.as(phone);
        Activity main = AppRun.follow(AppRun.launch());
        AppRun.settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_profile, 0);
        Activity profile = AppRun.follow(main);
        assertTrue(profile instanceof EditCustomerActivity);

        profile.findViewById(R.id.image_avatar).performClick();
        // the system's camera permission dialog, answered "allow"
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.onRequestPermissionsResult(9887, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        // A 64×48 red PNG written to the cache directory serves as the picked image. Its file URI
        // is the chooser's result.
        File picked = new File(profile.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult cropping = shadowOf(profile).getNextStartedActivityForResult();
        Activity crop = AppRun.start(cropping.intent);
        AppRun.settle();
        shadowOf(crop).clickMenuItem(R.id.action_done);
        AppRun.settle();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The server is asked as the same phone through a separate API, leaving the app's session
        // alone. An upload gives the customer an original-size logo URL.
        Customer onServer = SignedIn.api(phone).getCustomer().execute().body();
        assertNotNull(onServer.getLogoUrl(Photo.Size.ORIGINAL));
        // The crop result carries no data, yet the profile must end up showing a bitmap avatar.
        shadowOf(profile).receiveResult(cropping.intent, Activity.RESULT_OK, null);
        AppRun.settle();
        assertTrue(((ImageView) profile.findViewById(R.id.image_avatar)).getDrawable() instanceof BitmapDrawable);
    }
}
