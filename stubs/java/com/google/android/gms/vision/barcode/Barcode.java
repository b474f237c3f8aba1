// Stand-in for Google Play services Vision barcode (not served here): one recognised barcode.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int CODE_128 = 1;
    public static final int QR_CODE = 256;

    public int format;
    public String rawValue;
    public String displayValue;
}
