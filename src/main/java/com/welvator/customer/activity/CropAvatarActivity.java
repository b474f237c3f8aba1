/*
 * Turns the bitmap cropped by CropPhotoActivity into the customer's avatar. onCropped resizes it
 * with ImageResizer, compresses it to JPEG at quality 70, Base64-encodes the bytes without line
 * breaks and hands the string to uploadAvatar. uploadAvatar sends that string in a
 * SaveCustomerRequest built from the stored customer. A successful upload stores the returned
 * customer with the local totalPurchases kept, sets RESULT_OK and finishes; a failed one shows a
 * persistent snackbar whose retry resends the same string.
 */
package com.welvator.customer.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Base64;

import com.welvator.common.activity.CropPhotoActivity;
import com.welvator.common.api.ApiCall;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.Customer;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.imagepicker.ImageResizer;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.model.api.request.SaveCustomerRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CropAvatarActivity extends CropPhotoActivity {
    private static final String TAG = CropAvatarActivity.class.getSimpleName();

    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    private Snackbar snackbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
    }

    /**
     * Dismisses a progress dialog that is still visible before finishing, so it does not outlive
     * the activity window.
     */
    @Override
    public void finish() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.finish();
    }

    @Override
    public void onCropped(Bitmap croppedBitmap) {
        Bitmap resized = ImageResizer.getInstance().resize(croppedBitmap);
        // The cropped bitmap is recycled right after resizing, freeing its memory before
        // compression fills the output buffer.
        croppedBitmap.recycle();
        ByteArrayOutputStream buffer = null;
        try {
            buffer = new ByteArrayOutputStream();
            // compress returns false when it cannot encode; that case becomes an IOException so
            // the shared catch reports it through onCropFailed.
            if (!resized.compress(Bitmap.CompressFormat.JPEG, 70, buffer)) {
                throw new IOException("Can't compress photo");
            }
            resized.recycle();
            buffer.flush();
            // NO_WRAP keeps the Base64 text on a single line; Base64 output is plain ASCII, so
            // reading the bytes as UTF-8 gives the same characters.
            final byte[] encoded = Base64.encode(buffer.toByteArray(), Base64.NO_WRAP);
            final String base64 = new String(encoded, "UTF-8");
            uploadAvatar(base64);
        } catch (IOException e) {
            onCropFailed(e);
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {/**/}
            }
        }
        System.gc();
    }

    private void uploadAvatar(String base64) {
        LoggerFacade.verbose(TAG, "Base64 image size: " + base64.length());

        final Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();

        // Without a stored customer there is nothing to build the request from, so the upload is
        // dropped with no error shown.
        if (customer == null) {
            return;
        }

        final SaveCustomerRequest body = new SaveCustomerRequest(customer);
        body.avatarImageString = base64;
        body.avatarImageExt = "jpg";

        final ApiCall<Customer> apiCall = CustomerApiAccessor.getCustomerApi().saveCustomer(body);
        progressDialog = new ProgressDialog(CropAvatarActivity.this);
        progressDialog.setMessage(getString(R.string.common_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Cancelling the progress dialog also cancels the pending save call.
        progressDialog.setOnCancelListener(dialog -> apiCall.cancel());
        progressDialog.show();
        apiCall.enqueue(new ApiCallback<Customer>(CropAvatarActivity.this) {
            @Override
            public void onStart() {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(final Call<Customer> call, final Response<Customer> response, final Customer customer) {

                if (ActivityUtils.isActivityDestroyed(CropAvatarActivity.this)) {
                    return;
                }

                Customer currentCustomer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
                if (currentCustomer != null) {
                    // The response's totalPurchases is replaced with the locally held value before
                    // the customer is stored.
                    customer.totalPurchases = currentCustomer.totalPurchases;
                }
                WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable t) {

                if (ActivityUtils.isActivityDestroyed(CropAvatarActivity.this)) {
                    return;
                }

                showUploadError(new IOException(t), base64);
            }
        });
    }

    private void showUploadError(Exception e, final String savedData) {
        e.printStackTrace();
        // Any earlier snackbar is dismissed so only one retry prompt is visible; the retry reuses
        // the already encoded string and skips recompression.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(coordinatorLayout, R.string.error_send_data_label, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.YELLOW)
                .setAction(R.string.common_retry, v -> uploadAvatar(savedData));
        snackbar.show();
    }
}
