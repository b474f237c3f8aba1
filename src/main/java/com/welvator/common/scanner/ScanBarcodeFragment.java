/*
 * Scans QR and CODE128 barcodes from a camera preview and reports each newly seen code to the host
 * activity through ItemActions. The detector is wrapped so that any frame with no hits is detected
 * again after its colors are inverted. onViewCreated in the base class calls startCamera, which
 * builds the CameraSource; onResume later calls checkPlayServices, which attaches that source to
 * the preview. Pause stops the preview, destroy releases it, and camera errors release the source.
 * Switching camera rebuilds the source and attaches it at once.
 */
package com.welvator.common.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.welvator.common.AppResources;
import com.welvator.common.copy.ItemActions;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.CameraHelper;
import com.welvator.common.view.CameraPreview;

import java.io.ByteArrayOutputStream;

public class ScanBarcodeFragment extends ScanFragment {

    /**
     * This is null before startCameraSource runs, when the detector is not operational, and after
     * a camera error; several methods check for null.
     */
    private CameraSource cameraSource;
    private CameraPreview cameraPreview;

    /**
     * A single tracker instance serves every barcode; the factory in startCameraSource returns it
     * each time, so onNewItem runs once for each newly tracked code.
     */
    private Tracker<Barcode> barcodeTracker = new Tracker<Barcode>() {
        @Override
        public void onNewItem(int id, Barcode item) {
            handleBarcode(id, item);
        }

        public void handleBarcode(int id, final Barcode barcode) {
            LoggerFacade.verbose(tag, "Barcode recognized: format="
                    + (barcode.format == Barcode.QR_CODE ? "QR" :
                    (barcode.format == Barcode.CODE_128 ? "CODE128" : String.valueOf(barcode.format)))
                    + " value=" + barcode.displayValue);

            // Only the two formats the detector is configured for are reported; any other format
            // is logged and then dropped.
            final ScanFormat scanFormat;
            if (barcode.format == Barcode.QR_CODE) {
                scanFormat = ScanFormat.QRCODE;
            } else if (barcode.format == Barcode.CODE_128) {
                scanFormat = ScanFormat.CODE128;
            } else {
                scanFormat = null;
            }

            if (scanFormat != null) {
                // The handler was created in the base class's onCreate, so the host callback runs
                // on that thread rather than on the detector's processing thread.
                handler.post(() -> {
                    final Activity activity = getActivity();
                    if (activity instanceof ItemActions) {
                        final ItemActions listener = (ItemActions) activity;
                        listener.onCodeScanned(scanFormat, barcode.displayValue);
                    }
                });
            }
        }
    };

    public static Fragment newInstance(boolean manualEnterEnabled,
                                       String aboutActivityClassName,
                                       String analyticsScreenName) {
        final Bundle args = new Bundle();
        args.putBoolean(argManualEnterEnabled, manualEnterEnabled);
        args.putString(argAboutQrCodeActivityClass, aboutActivityClassName);
        args.putString(argAnalyticsScreenName, analyticsScreenName);

        final Fragment fragment = new ScanBarcodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createPreviewView(Context context) {
        cameraPreview = new CameraPreview(context);
        cameraPreview.setBackgroundColor(Color.BLACK);
        return cameraPreview;
    }

    @Override
    protected void startCamera() {
        // A preview failure releases the source and falls back to manual entry or closes the
        // screen; see showCameraError.
        cameraPreview.setOnCameraExceptionListener(exc -> {
            showCameraError(exc, AppResources.StringRes.common_scan_code_camera_access_denied);
        });
        // -1 lets the default camera be picked
        startCameraSource(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after onViewCreated has built the source, and it attaches the source to the
        // preview; after a pause it reattaches the stopped preview.
        checkPlayServices();
    }

    @Override
    public void onPause() {
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (cameraPreview != null) {
            cameraPreview.release();
        }
        super.onDestroy();
    }

    @Override
    protected void showCameraError(Exception e, int errorTextRes) {
        // Setting the source to null makes hasCameraToSwitch return false, so the toggle item
        // disappears the next time the menu is prepared.
        if (cameraSource != null) {
            cameraSource.release();
        }
        cameraSource = null;

        super.showCameraError(e, errorTextRes);
    }

    @Override
    protected boolean hasCameraToSwitch() {
        if (cameraSource == null) {
            return false;
        }

        // Only back and front facings are recognized; any other value means nothing to switch to.
        final int currentCameraId = cameraSource.getCameraFacing();

        if (currentCameraId == CameraSource.CAMERA_FACING_BACK) {
            return CameraHelper.hasFrontCamera(getContext());
        } else if (currentCameraId == CameraSource.CAMERA_FACING_FRONT) {
            // From the front camera, switching is allowed when CameraHelper.hasCamera reports a
            // camera for the back facing to open.
            return CameraHelper.hasCamera(getContext());
        } else {
            return false;
        }
    }

    @Override
    protected void switchCamera() {
        if (!hasCameraToSwitch()) {
            return;
        }

        // The facing checks from hasCameraToSwitch are repeated here to choose the target camera;
        // if no target is found the method returns before touching the running source.
        final int currentCameraId = cameraSource.getCameraFacing();
        final int nextCamId;
        if (currentCameraId == CameraSource.CAMERA_FACING_BACK) {
            nextCamId = CameraHelper.hasFrontCamera(getContext()) ? CameraSource.CAMERA_FACING_FRONT : -1;
        } else if (currentCameraId == CameraSource.CAMERA_FACING_FRONT) {
            nextCamId = CameraHelper.hasCamera(getContext()) ? CameraSource.CAMERA_FACING_BACK : -1;
        } else {
            nextCamId = -1;
        }

        if (nextCamId < 0) {
            return;
        }

        Analytics.trackEvent("Purchase", "Add purchase and customer", "Click on change camera");

        // The preview and the old source are stopped and released before a new source is built for
        // the other facing.
        if (cameraPreview != null) {
            cameraPreview.stop();
        }

        if (cameraSource != null) {
            cameraSource.release();
        }
        startCameraSource(nextCamId);
        // onResume will not run again here, so the new source is attached right away.
        checkPlayServices();
    }

    private void startCameraSource(int camId) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The detector is set up to recognize QR and CODE128 barcodes.
        final BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(activity)
                        .setBarcodeFormats(Barcode.QR_CODE | Barcode.CODE_128)
                        .build();
        final Detector<Barcode> wrapperDetector = new BarcodeDetectorWrapper(barcodeDetector);

        // The factory ignores the barcode and always returns the shared tracker.
        final MultiProcessor.Factory<Barcode> barcodeFactory = barcode -> barcodeTracker;
        final Detector.Processor<Barcode> multiProcessor = new MultiProcessor.Builder<>(barcodeFactory).build();
        wrapperDetector.setProcessor(multiProcessor);

        // While this is false no source is built, and the host is told through
        // showScanner.
        if (!wrapperDetector.isOperational()) {
            // The detector's native dependencies are not available yet.
            LoggerFacade.warn(tag, "Detector dependencies are not yet available.");
            // The wrapper's release also releases the inner BarcodeDetector.
            wrapperDetector.release();
            notifyCameraUnavailable();
            return;
        }

        // For the default camera (-1), the back camera is used unless the device lacks
        // FEATURE_CAMERA but has FEATURE_CAMERA_FRONT.
        if (camId == -1) {
            camId = CameraSource.CAMERA_FACING_BACK;
            final PackageManager pm = activity.getPackageManager();
            if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                    pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                camId = CameraSource.CAMERA_FACING_FRONT;
            }
        }

        // Creates the camera source; it is attached to the preview in checkPlayServices().
        final CameraSource.Builder builder = new CameraSource.Builder(activity, wrapperDetector)
                .setFacing(camId)
                .setRequestedPreviewSize(1024, 768)
                .setRequestedFps(30.0f)
                .setAutoFocusEnabled(true);
        cameraSource = builder.build();
        // The source is only built here, not started; requestLayout asks the preview to lay itself
        // out again before checkPlayServices attaches the source.
        cameraPreview.requestLayout();

        // The menu is refreshed so onPrepareOptionsMenu re-checks hasCameraToSwitch against the
        // new source.
        activity.invalidateOptionsMenu();
    }

    /**
     * Check to see if Google Play services is available, and if not, give the user a dialog to
     * install it. Then attaches the camera source to the preview.
     */
    private void checkPlayServices() throws SecurityException {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (code != ConnectionResult.SUCCESS) {
            // The dialog only informs the user; the method goes on to attach the source whatever
            // the availability result is.
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 9001).show();
        }

        if (cameraSource != null) {
            cameraPreview.setCameraSource(cameraSource);
        }
    }

    /**
     * Called when the barcode detector cannot run, so the host can show its own scanner through
     * ItemActions.showScanner.
     */
    private void notifyCameraUnavailable() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof ItemActions) {
            final ItemActions listener = (ItemActions) activity;
            listener.showScanner();
        }
    }

    /**
     * Forwards every call to the real detector. The exception is detect, which adds a second pass
     * on inverted colors so light codes on a dark background can also be read.
     */
    private class BarcodeDetectorWrapper extends Detector<Barcode> {
        private Detector<Barcode> delegate;

        BarcodeDetectorWrapper(Detector<Barcode> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean isOperational() {
            return delegate.isOperational();
        }

        @Override
        public boolean setFocus(int id) {
            return delegate.setFocus(id);
        }

        @Override
        public void release() {
            delegate.release();
            // The inner detector is released first, then the wrapper's own Detector state.
            super.release();
        }

        @Override
        public SparseArray<Barcode> detect(Frame frame) {
            SparseArray<Barcode> detected = delegate.detect(frame);
            // The second pass runs only when the normal pass finds nothing, so frames that already
            // produce a result are not slowed down.
            if (detected.size() == 0) {
                // The frame's grayscale bytes are wrapped as an NV21 image of the frame's width
                // and height, then encoded to JPEG at quality 100 so BitmapFactory can decode them
                // into a Bitmap.
                YuvImage yuv = new YuvImage(frame.getGrayscaleImageData().array(), ImageFormat.NV21, frame.getMetadata().getWidth(), frame.getMetadata().getHeight(), null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                yuv.compressToJpeg(new Rect(0, 0, frame.getMetadata().getWidth(), frame.getMetadata().getHeight()), 100, out);
                byte[] bytes = out.toByteArray();
                Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (source != null) {
                    Bitmap inverted = invertGrayscale(source);
                    source.recycle();
                    // The new frame copies rotation, id and timestamp from the original, so
                    // results match the camera frame they came from.
                    Frame newframe = new Frame.Builder().setBitmap(inverted).setRotation(frame.getMetadata().getRotation()).setId(frame.getMetadata().getId()).setTimestampMillis(frame.getMetadata().getTimestampMillis()).build();
                    detected = delegate.detect(newframe);
                }
            }
            return detected;
        }

        private Bitmap invertGrayscale(Bitmap bmpOriginal) {
            // Each color channel c becomes 255 - c and alpha is kept, so a gray level of 40
            // becomes 215.
            ColorMatrix matrix = new ColorMatrix();
            matrix.set(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0
            });
            ColorMatrix mat = new ColorMatrix();
            mat.setSaturation(0);
            // preConcat makes desaturation run before the inversion, so colored pixels are turned
            // to gray and then inverted.
            matrix.preConcat(mat);

            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));

            Bitmap result = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bmpOriginal, 0, 0, paint);
            return result;
        }
    }
}
