// Stand-in for Google Play services Vision barcode (not served here): reports not operational, as the detector's native part is missing, so callers take their zxing path.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public final class BarcodeDetector extends Detector<Barcode> {

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }

    private BarcodeDetector() {
    }

    @Override
    public boolean isOperational() {
        return false;
    }

    /** Finds nothing while not operational. */
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        return new SparseArray<>();
    }
}
