/*
 * Lists the kinds of scanned or typed codes. Each kind has a lookup path, an input mask, optional
 * regular expressions for QR, barcode and manual entry, and a target package name. byPath maps a
 * path back to its constant. A null pattern means that input method has no pattern for the kind.
 */
package com.welvator.common.model;

/**
 * Type of codes (QR, barcode or manual input) with their paths and patterns
 */
public enum CodeType {
    /**
     * The only constant with a barcode pattern; it captures a run of ten or more digits and then
     * six digits.
     */
    CUSTOMER("/code/customer", "###-###", null, "@(\\d{10,})\\-(\\d{6})", "\\d{3}-\\d{3}", "com.welvator.vendor"),
    VENDOR("/code/vendor", "###-###", null, null, "\\d{3}-\\d{3}", "com.welvator.customer"),
    AUTH_TOKEN_CUSTOMER("/code/auth_token_customer", "*", "Token [a-zA-Z0-9:]+?\\|[a-zA-Z0-9:]+", null, null, ""),
    AUTH_TOKEN_VENDOR_USER("/code/auth_token_vendor_user", "*", "Token [a-zA-Z0-9:]+?\\|[a-zA-Z0-9:]+", null, null, ""),
    PROMO_CODE("/invite", "*", null, null, null, "");

    public final String path;

    public final String mask;

    /**
     * Pattern for qr code
     */
    public final String qrPattern;

    /**
     * Pattern for bar code
     */
    public final String barcodePattern;

    /**
     * Pattern for manual input code
     */
    public final String manualPattern;

    /**
     * Empty for the token and promo kinds.
     */
    public final String targetPackageName;

    CodeType(String path, String mask, String qrPattern, String barcodePattern, String manualPattern, String targetPackageName) {
        this.path = path;
        this.mask = mask;
        this.qrPattern = qrPattern;
        this.barcodePattern = barcodePattern;
        this.manualPattern = manualPattern;
        this.targetPackageName = targetPackageName;
    }

    /**
     * Linear scan with an exact, case-sensitive match; a null or unknown path gives null, so
     * callers must check the result.
     */
    public static CodeType byPath(String path) {
        if (path == null) return null;
        for (CodeType code: CodeType.values()) {
            if (path.equals(code.path)) {
                return code;
            }
        }
        return null;
    }
}
