package com.welvator.common.utils.view.input;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the error of the given input layout as soon as its text is edited.
 */
public class ClearErrorWatcher implements TextWatcher {

    private final TextInputLayout layout;

    public ClearErrorWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        layout.setError(null);
    }
}
