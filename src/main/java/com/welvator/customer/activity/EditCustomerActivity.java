/*
 * Shows the stored customer's name, formatted phone and avatar, and finishes at once if no
 * customer is stored. The avatar tap runs an ImagePicker, and its result starts a square crop
 * under request code 1; the personal info link starts its editor under request code 2. All
 * activity and permission results go to the picker first. A successful result for code 1 or 2
 * rebinds the views from the repository.
 */
package com.welvator.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvator.common.activity.CropPhotoActivity;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.Photo;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.PhoneUtils;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.utils.imagepicker.ImagePicker;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;

import java.util.List;

/**
 * The customer's profile as the drawer header shows it. A tap on the avatar picks an image, which
 * CropAvatarActivity crops and uploads; the personal info opens EditPersonalInfoActivity.
 */
public class EditCustomerActivity extends AppCompatActivity implements ImagePicker.Callback {

    /**
     * Created in onCreate; it needs the activity and permission results forwarded to it below.
     */
    private ImagePicker imagePicker;

    private ImageView avatarImage;
    private TextView nameText;
    private TextView phoneText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EditCustomerActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer);
        Analytics.trackScreen("Profile");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just run, so the action bar is expected to exist here.
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.common_my_profile);

        // The activity is both host and callback, so picks arrive in onImagePicked or
        // onImagesPicked.
        imagePicker = new ImagePicker(this, this);

        avatarImage = findViewById(R.id.image_avatar);
        nameText = findViewById(R.id.text_name);
        phoneText = findViewById(R.id.text_phone);

        DebouncedClicks.setOnDebouncedClickListener(avatarImage, v -> imagePicker.pickImage(false));
        DebouncedClicks.setOnDebouncedClickListenerById(this, R.id.text_personal_info,
                v -> startActivityForResult(new Intent(this, EditPersonalInfoActivity.class), 2));

        bindCustomer();
    }

    /**
     * Reads the repository each time, so calling it again after an edit shows the saved values.
     */
    private void bindCustomer() {
        Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        // With no stored customer there is nothing to edit, so the screen closes.
        if (customer == null) {
            finish();
            return;
        }
        nameText.setText(customer.getFullName());
        phoneText.setText(PhoneUtils.formatPhoneNumber(customer.phoneNumber));
        // Loads the original-size photo into the avatar.
        LogoLoader.load(Glide.with(this), avatarImage, customer, Photo.Size.ORIGINAL, true, false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker sees every result, whatever its code, before the refresh check below.
        imagePicker.onActivityResult(requestCode, resultCode, data);
        // 1: the avatar was uploaded; 2: the personal info was saved
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
            bindCustomer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the picker can continue once a permission it asked for is answered.
        imagePicker.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onImagePicked(Uri uri) {
        // Aspect 1:1 asks the crop screen for a square; request code 1 brings the result back to
        // the refresh check.
        startActivityForResult(new Intent(this, CropAvatarActivity.class)
                .putExtra(CropPhotoActivity.EXTRA_IMAGE_URI, uri)
                .putExtra(CropPhotoActivity.EXTRA_ASPECT_X, 1)
                .putExtra(CropPhotoActivity.EXTRA_ASPECT_Y, 1), 1);
    }

    /** The avatar is one image: of several picked, the first is taken. */
    @Override
    public void onImagesPicked(List<Uri> uris) {
        // An empty selection does nothing.
        if (!uris.isEmpty()) {
            onImagePicked(uris.get(0));
        }
    }
}
