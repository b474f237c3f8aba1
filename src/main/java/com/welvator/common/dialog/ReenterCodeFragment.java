/*
 * Abstract base for code re-entry screens used with ReceiveCodeActivity, sharing one argument key
 * and back-press handling that never consumes the press.
 */
package com.welvator.common.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welvator.common.activity.ReceiveCodeActivity;

public abstract class ReenterCodeFragment extends Fragment implements ReceiveCodeActivity.BackPressHandler {
    public static final String argReenterCode = ReenterCodeFragment.class.getName() + ".ARG_REENTER_CODE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean consumeBackPress() {
        // Returning false lets the activity handle back presses normally unless a subclass
        // overrides this.
        return false;
    }
}
