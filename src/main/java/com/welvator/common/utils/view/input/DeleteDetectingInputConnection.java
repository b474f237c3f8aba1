/*
 * An input connection that tells its listener each time the input method asks to delete text
 * around the cursor, then performs the default deletion. It is created as a non-full editor, with
 * the selection starting at 0.
 */
package com.welvator.common.utils.view.input;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class DeleteDetectingInputConnection extends BaseInputConnection {
    private OnDeleteListener listener;

    public DeleteDetectingInputConnection(View targetView, OnDeleteListener listener) {
        super(targetView, false);
        this.listener = listener;
        setSelection(0, 0);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (listener != null) {
            listener.onTextDeleted();
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    public interface OnDeleteListener {
        void onTextDeleted();
    }
}
