/*
 * Shows a camera preview on top of ScanFragment and decodes QR codes and Code 128 barcodes
 * continuously through a BarcodeView. The back camera is preferred, with the front camera used
 * when no back camera is reported, and the user can switch between them when both exist. Each
 * recognized code is posted on the inherited handler to the activity if it implements ItemActions.
 * The preview is paused and resumed with the fragment lifecycle, the user-visible hint and camera
 * errors. The decoder alternates between an inverted and the normal image on each frame, so
 * dark-on-light and light-on-dark codes are both found.
 */
package com.welvator.common.scanner;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.Decoder;
import com.journeyapps.barcodescanner.DecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.welvator.common.copy.ItemActions;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.CameraHelper;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScannerFragment extends ScanFragment implements BarcodeCallback {

    private BarcodeView barcodeView;

    /**
     * Id of the camera in use, or -1 when none was found; with -1 the BarcodeView keeps its
     * default camera settings.
     */
    private int cameraId;

    /**
     * The argument keys are inherited from ScanFragment, which reads them back.
     */
    public static Fragment newInstance(boolean manualEnterEnabled, String aboutQrCodeActivityClass,
                                       String analyticsScreenName) {
        Bundle args = new Bundle();
        args.putBoolean(argManualEnterEnabled, manualEnterEnabled);
        args.putString(argAboutQrCodeActivityClass, aboutQrCodeActivityClass);
        args.putString(argAnalyticsScreenName, analyticsScreenName);

        Fragment fragment = new BarcodeScannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createPreviewView(Context context) {
        barcodeView = new BarcodeView(context);
        return barcodeView;
    }

    @Override
    protected void startCamera() {
        cameraId = -1;
        // Back camera first; the front camera is used only when hasCamera reports none.
        if (CameraHelper.hasCamera(getContext())) {
            cameraId = CameraHelper.getBackCameraId(getContext());
        } else if (CameraHelper.hasFrontCamera(getContext())) {
            cameraId = CameraHelper.getFrontCameraId(getContext());
        }

        if (cameraId != -1) {
            CameraSettings cameraSettings = new CameraSettings();
            cameraSettings.setRequestedCameraId(cameraId);
            barcodeView.setCameraSettings(cameraSettings);
        }

        barcodeView.setDecoderFactory(new BarcodeDecoderFactory());
        // decodeContinuous keeps decoding after a hit, so the same code can be reported several
        // times while it stays in view.
        barcodeView.decodeContinuous(this);
    }

    @Override
    protected boolean hasCameraToSwitch() {
        // False before the preview exists or when no camera was found at start.
        if (barcodeView == null || cameraId == -1) {
            return false;
        }

        // From the front camera a back camera is needed, and from any other camera a front camera
        // is needed.
        if (CameraHelper.isFrontCamera(getContext(), cameraId)) {
            return CameraHelper.hasCamera(getContext());
        } else {
            return CameraHelper.hasFrontCamera(getContext());
        }
    }

    @Override
    protected void switchCamera() {
        if (!hasCameraToSwitch()) {
            return;
        }

        int newCameraId = -1;
        if (CameraHelper.isFrontCamera(getContext(), cameraId)) {
            if (CameraHelper.hasCamera(getContext())) {
                newCameraId = CameraHelper.getBackCameraId(getContext());
            }
        } else {
            if (CameraHelper.hasFrontCamera(getContext())) {
                newCameraId = CameraHelper.getFrontCameraId(getContext());
            }
        }

        // The camera changes and the event is logged only when a target camera id was actually
        // found.
        if (newCameraId != -1) {
            cameraId = newCameraId;
            Analytics.trackEvent("Purchase", "Add purchase and customer", "Click on change camera");
            CameraSettings cameraSettings = new CameraSettings();
            cameraSettings.setRequestedCameraId(cameraId);
            // The new settings are applied between pause() and resume(), the same pair that onPause and
            // onResume call.
            barcodeView.pause();
            barcodeView.setCameraSettings(cameraSettings);
            barcodeView.resume();
        }
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        BarcodeFormat format = result.getBarcodeFormat();
        String value = result.getText();
        LoggerFacade.verbose(tag, "Barcode recognized: format="
                + (format == BarcodeFormat.QR_CODE ? "QR" :
                format == BarcodeFormat.CODE_128 ? "CODE128" : format) + " value=" + value);
        // Only the two requested formats map to a ScanFormat; any other format is logged but not
        // delivered.
        ScanFormat scanFormat = null;
        if (format == BarcodeFormat.QR_CODE) {
            scanFormat = ScanFormat.QRCODE;
        } else if (format == BarcodeFormat.CODE_128) {
            scanFormat = ScanFormat.CODE128;
        }

        if (scanFormat != null) {
            final ScanFormat resultFormat = scanFormat;
            // Delivered through the handler, and the activity is fetched when the runnable
            // executes. A fragment detached by then has a null activity, which fails the
            // instanceof check.
            handler.post(() -> {
                FragmentActivity activity = getActivity();
                if (activity instanceof ItemActions) {
                    ((ItemActions) activity).onCodeScanned(resultFormat, value);
                }
            });
        }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> list) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (barcodeView != null) {
            if (isVisibleToUser) {
                barcodeView.resume();
            } else {
                barcodeView.pause();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    protected void showCameraError(Exception e, int messageId) {
        // pause() is called before the base class shows the error.
        if (barcodeView != null) {
            barcodeView.pause();
        }
        super.showCameraError(e, messageId);
    }

    public class BarcodeDecoderFactory implements DecoderFactory {

        @Override
        public Decoder createDecoder(Map<DecodeHintType, ?> baseHints) {
            // The base hints are copied into a new map, and then POSSIBLE_FORMATS is overwritten,
            // so only the two formats below are searched.
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.putAll(baseHints);

            // Only QR codes and Code 128 are decoded.
            List<BarcodeFormat> formats = Arrays.asList(
                    BarcodeFormat.QR_CODE,
                    BarcodeFormat.CODE_128);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);

            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);

            // Every decoder created by this factory gets its own reader and its own alternation
            // flag.
            return new AlternatingInvertDecoder(reader);
        }
    }

    /* Alternates between a transformed copy of the luminance source and the
       original source on every decoded frame.
        */

    public class AlternatingInvertDecoder extends Decoder {

        /**
         * Per-decoder flag that flips on every toBitmap call. The first frame uses source.invert(), and
         * later frames alternate between that and the unchanged source, so each form is tried on
         * every second frame.
         */
        private boolean invertNext = true;

        AlternatingInvertDecoder(Reader reader) {
            super(reader);
        }

        @Override
        protected BinaryBitmap toBitmap(LuminanceSource source) {
            // LuminanceSource.invert flips light and dark, so a light code on a dark background is
            // binarized like a normal dark-on-light code. Frames 1, 2 and 3 use inverted, normal
            // and inverted images.
            BinaryBitmap bitmap;
            if (invertNext) {
                invertNext = false;
                bitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source.invert()));
            } else {
                invertNext = true;
                bitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
            }
            return bitmap;
        }
    }
}
