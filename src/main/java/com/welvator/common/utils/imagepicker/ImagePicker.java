/*
 * Lets an activity pick one or more images through a system chooser that merges camera and gallery
 * intents, asking for runtime permissions on the way. pickImage either starts the chooser or parks
 * its flag in pendingCamera. onActivityResult turns the chooser result into one URI or a list,
 * which deliverUri or deliverUris check against read-storage permission before calling the
 * Callback. The host activity must forward its onActivityResult and onRequestPermissionsResult
 * calls here, because parked requests resume only from onRequestPermissionsResult, keyed by codes
 * 9887, 9888 and 9889.
 */
package com.welvator.common.utils.imagepicker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.welvator.common.R;
import com.welvator.common.utils.PermissionUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    public interface Callback {
        void onImagePicked(Uri uri);
        void onImagesPicked(List<Uri> uris);
    }

    private final Activity activity;
    private final Callback callback;
    /**
     * Each pending field carries one request across a permission dialog and is reset once
     * onRequestPermissionsResult handles its code.
     */
    private boolean pendingCamera;
    private Uri pendingUri;
    private List<Uri> pendingUris;

    private final static String[] CAMERA_PERMISSIONS = { Manifest.permission.CAMERA };
    @SuppressLint("InlinedApi")
    private final static String[] STORAGE_PERMISSIONS =
            { Manifest.permission.READ_EXTERNAL_STORAGE };

    public ImagePicker(Activity activity,
                       Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The flag reaches createChooserIntent as allowMultiple, so it turns on multiple selection
     * rather than choosing the camera. If camera permission must be asked for and is missing, the
     * chooser starts only after the 9887 result arrives.
     */
    public void pickImage(boolean camera) {
        if (CropImage.isExplicitCameraPermissionRequired(activity)
                && !PermissionUtils.hasPermissions(activity, CAMERA_PERMISSIONS)) {
            pendingCamera = camera;
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 9887);
        } else {
            launchChooser(camera);
        }
    }

    /**
     * Holds back a single URI whose read needs storage permission until the 9888 result; otherwise
     * hands it to the callback at once.
     */
    private void deliverUri(Uri uri) {
        if (CropImage.isReadExternalStoragePermissionsRequired(activity, uri)
                && !PermissionUtils.hasPermissions(activity, STORAGE_PERMISSIONS)) {
            pendingUri = uri;
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS,
                    9888);
        } else {
            callback.onImagePicked(uri);
        }
    }

    private void deliverUris(List<Uri> uris) {
        // When the permission is already held, every list goes straight through. Without it, one
        // URI that needs the permission is enough to park the whole list under 9889, while a list
        // where none needs it, an empty one included, is delivered unchanged.
        if (!PermissionUtils.hasPermissions(activity, STORAGE_PERMISSIONS)) {
            boolean needExternalStoragePermission = false;
            for(Uri uri: uris) {
                if (CropImage.isReadExternalStoragePermissionsRequired(activity, uri)) {
                    needExternalStoragePermission = true;
                    break;
                }
            }

            if (needExternalStoragePermission) {
                pendingUris = uris;
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS,
                        9889);
                return;
            }
        }

        callback.onImagesPicked(uris);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && intent != null) {
                // try multiple pick
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    final int count = clipData.getItemCount();
                    // A single clip item is treated as a single pick. Any other count, zero
                    // included, is delivered as a list, e.g. three items give a list of three and
                    // return before the single-pick path.
                    if (count == 1) {
                        uri = clipData.getItemAt(0).getUri();
                    } else {
                        List<Uri> uris = new ArrayList<>(count);
                        for(int i=0; i<count; ++i) {
                            uris.add(clipData.getItemAt(i).getUri());
                        }
                        deliverUris(uris);
                        return;
                    }
                }
            }

            // try single pick
            if (uri == null) {
                // Reached when there was no ClipData, when it held one item, or on older APIs; a
                // null intent is still passed on to getPickImageResultUri.
                uri = CropImage.getPickImageResultUri(activity, intent);
            }

            if (uri != null) {
                deliverUri(uri);
            }
        }
    }

    /**
     * Codes other than the three below are ignored. A denied storage request drops the held URI or
     * list after the toast, so nothing reaches the callback.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantPermissionResults) {
        switch (requestCode) {
            case 9887:
                if (!PermissionUtils.allGranted(grantPermissionResults)) {
                    Toast.makeText(activity, R.string.common_scan_code_camera_access_denied,
                            Toast.LENGTH_SHORT).show();
                }
                // The chooser still opens after a denial; createChooserIntent then leaves out
                // camera intents because its permission check fails.
                launchChooser(pendingCamera);
                pendingCamera = false;
                break;

            case 9888:
                if (PermissionUtils.allGranted(grantPermissionResults)) {
                    callback.onImagePicked(pendingUri);
                } else {
                    Toast.makeText(activity, R.string.common_android_internal_storage_access_denied,
                            Toast.LENGTH_SHORT).show();
                }
                pendingUri = null;
                break;

            case 9889:
                if (PermissionUtils.allGranted(grantPermissionResults)) {
                    callback.onImagesPicked(pendingUris);
                } else {
                    Toast.makeText(activity, R.string.common_android_internal_storage_access_denied,
                            Toast.LENGTH_SHORT).show();
                }
                pendingUris = null;
                break;
        }
    }

    private void launchChooser(boolean camera) {
        Intent chooserIntent = createChooserIntent(activity, camera);
        activity.startActivityForResult(chooserIntent, 200);
    }

    /**
     * Camera intents come first, added only when camera permission is not required or is held,
     * followed by gallery intents. The last intent becomes the chooser's main intent and the rest
     * go in EXTRA_INITIAL_INTENTS, e.g. camera [c1] with gallery [g1, g2] gives main g2 and
     * initial [c1, g1]. With no intents at all, a blank Intent and an empty array are used.
     */
    private static Intent createChooserIntent(Context context, boolean allowMultiple) {
        List<Intent> allIntents = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();


        if (!CropImage.isExplicitCameraPermissionRequired(context)
                || PermissionUtils.hasPermissions(context, CAMERA_PERMISSIONS)) {
            allIntents.addAll(CropImage.getCameraIntents(context, packageManager));
        }

        List<Intent> galleryIntents =
                CropImage.getGalleryIntents(packageManager, Intent.ACTION_GET_CONTENT, allowMultiple);
        // ACTION_PICK is tried only when no app answers ACTION_GET_CONTENT.
        if (galleryIntents.size() == 0) {
            galleryIntents = CropImage.getGalleryIntents(packageManager, Intent.ACTION_PICK, allowMultiple);
        }
        allIntents.addAll(galleryIntents);

        if (allIntents.size() > 0
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && allowMultiple) {
            for(Intent i: allIntents) {
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }

        Intent mainIntent;
        if (allIntents.isEmpty()) {
            mainIntent = new Intent();
        } else {
            mainIntent = allIntents.get(allIntents.size() - 1);
            allIntents.remove(allIntents.size() - 1);
        }

        Intent chooserIntent = Intent.createChooser(mainIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        return chooserIntent;
    }


}
