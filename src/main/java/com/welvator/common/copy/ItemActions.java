package com.welvator.common.copy;

import com.welvator.common.scanner.ScanFragment;

/**
 * Implemented by the code-receiving host activity; the scanner and manual-entry fragments report
 * through it.
 */
public interface ItemActions {

    /**
     * Shows the manual entry form; disableCamera keeps the camera off afterwards.
     */
    void switchToManualEntry(boolean disableCamera);

    /**
     * Shows the scanner that does not need Play services.
     */
    void showScanner();

    void onManualCodeEntered(String code);

    void onCodeScanned(ScanFragment.ScanFormat format, String code);
}
