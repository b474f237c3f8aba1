package com.welvator.common.copy;

import com.welvator.common.scanner.ScanFragment;

/**
 * Actions on a list of items, including scanned codes and a busy flag.
 */
public interface ItemActions {

    void add();

    void onItemSelected(String id);

    void onScanned(ScanFragment.ScanFormat type, String code);

    void setBusy(boolean isBusy);
}
