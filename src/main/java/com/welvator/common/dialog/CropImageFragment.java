/*
 * Shows the image at a given URI in a crop view and returns the cropped bitmap to the host
 * activity. newInstance stores the URI, aspect ratio and size limits as fragment arguments, and
 * onViewCreated reads them back to set up the view. It also registers the completion listener
 * before the image starts loading. The Done menu item starts the asynchronous crop, and the crop
 * view then calls that listener. The listener scales the bitmap down and passes it on through
 * CropResultListener, but only when the activity implements that interface.
 */
package com.welvator.common.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welvator.common.AppResources;
import com.welvator.common.utils.imagepicker.blur.BitmapResizer;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Fragment to crop images
 */
public class CropImageFragment extends Fragment {

    /**
     * Argument keys are prefixed with the class name so they cannot clash with other entries in
     * the same Bundle.
     */
    public static final String argImageUri = CropImageFragment.class.getName() + ".ARG_IMAGE_URI";
    public static final String argAspectX = CropImageFragment.class.getName() + ".ARG_ASPECT_X";
    public static final String argAspectY = CropImageFragment.class.getName() + ".ARG_ASPECT_Y";
    public static final String argMaxWidth = CropImageFragment.class.getName() + ".ARG_MAX_WIDTH";
    public static final String argMaxHeight = CropImageFragment.class.getName() + ".ARG_MAX_HEIGHT";

    private CropImageView cropImageView;

    /**
     * An aspect value of 0 on either axis gives a free-form crop; see onViewCreated.
     */
    public static Fragment newInstance(Uri imageUri, int aspectX, int aspectY, int maxWidth, int maxHeight) {
        final Bundle args = new Bundle();
        args.putParcelable(argImageUri, imageUri);
        args.putInt(argAspectX, aspectX);
        args.putInt(argAspectY, aspectY);
        args.putInt(argMaxWidth, maxWidth);
        args.putInt(argMaxHeight, maxHeight);

        final Fragment fragment = new CropImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, and the rotate and done actions would
        // not exist.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.fragment_crop_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        cropImageView = view.findViewById(AppResources.IdRes.crop_image_view);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON);
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);

        // Bundle.getInt returns 0 for a missing key, so a fragment created without newInstance
        // falls into the free-form branch.
        final int aspectX = getArguments().getInt(argAspectX);
        final int aspectY = getArguments().getInt(argAspectY);
        // With aspectX=16 and aspectY=9 the crop window is locked to 16:9; with 16 and 0 it can be
        // resized freely.
        if (aspectX != 0 && aspectY != 0) {
            cropImageView.setAspectRatio(aspectX, aspectY);
            cropImageView.setFixedAspectRatio(true);
        } else {
            cropImageView.setFixedAspectRatio(false);
        }

        cropImageView.setAutoZoomEnabled(true);
        cropImageView.setShowProgressBar(true);
        cropImageView.setBackgroundColor(Color.BLACK);

        // Fires when getCroppedImageAsync (from the Done action) finishes, whether it succeeded or
        // not.
        cropImageView.setOnCropImageCompleteListener((cropView, result) -> {
            final FragmentActivity activity = getActivity();
            // The host activity is looked up on each result, so a host that does not implement
            // CropResultListener silently gets nothing.
            if (activity instanceof CropResultListener) {
                final CropResultListener listener = (CropResultListener) activity;
                if (result.isSuccessful()) {
                    cropImageView.setShowProgressBar(true);
                    final int maxWidth = getArguments().getInt(argMaxWidth);
                    final int maxHeight = getArguments().getInt(argMaxHeight);

                    Bitmap bitmap = result.getBitmap();
                    // A null result keeps the original bitmap. A different bitmap replaces the
                    // original, which is recycled so its pixel memory is released before the host
                    // receives the smaller copy.
                    final Bitmap newBitmap = BitmapResizer.resize(getContext(), bitmap, maxWidth, maxHeight);
                    if (newBitmap != null) {
                        if (newBitmap != bitmap) {
                            bitmap.recycle();
                            System.gc();
                        }
                        bitmap = newBitmap;
                    }

                    // The listener receives either the resized bitmap or, when resizing returned
                    // null or the same object, the crop result's own bitmap.
                    listener.onCropped(bitmap);
                } else {
                    listener.onCropFailed(result.getError());
                }
            }
        });

        final Uri imageUri = getArguments().getParcelable(argImageUri);
        // The image is loaded asynchronously, which is why the progress bar was enabled above.
        cropImageView.setImageUriAsync(imageUri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(AppResources.ResMenu.fragment_crop_image, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == AppResources.IdRes.action_rotate) {
            // Each tap turns the image a further quarter turn clockwise, so four taps bring it
            // back to the start.
            cropImageView.rotateImage(90);
            return true;
        } else if (id == AppResources.IdRes.action_done) {
            // The bitmap is not returned here; it arrives later in the completion listener
            // registered in onViewCreated.
            cropImageView.getCroppedImageAsync();
            return true;
        }

        return false;
    }

    /**
     * To receive crop results, the hosting activity must implement this interface.
     */
    public interface CropResultListener {
        void onCropped(Bitmap imageBitmap);
        void onCropFailed(Throwable error);
    }
}
