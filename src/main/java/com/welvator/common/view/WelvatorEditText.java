/*
 * Builds a titled input field with an error line and an optional help button, configured from XML
 * attributes in init. One TextWatcher is kept in a field so setNumberFormat can swap plain text
 * handling for number formatting. Either watcher hides the error, forwards the new text to the
 * registered TextChangeListener and restores the focused colour. Error, enabled and focus changes
 * each retint the edit text's background through AppUtils, with red used while the error view is
 * visible.
 */
package com.welvator.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvator.common.R;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.currency.MoneyFormat;
import com.welvator.common.utils.currency.NumberTextWatcher;

public class WelvatorEditText extends ConstraintLayout {

    private TextView titleView;
    private EditText editText;
    private TextView errorView;
    private HelpDialog.Builder helpPopup;
    /**
     * True hides the error with GONE, collapsing its space; false uses INVISIBLE, keeping the
     * space. It defaults to true when the attribute is absent.
     */
    private boolean goneErrorEnabled;
    private TextChangeListener textChangeListener;
    /**
     * The watcher currently attached to editText. setNumberFormat needs this reference to remove
     * it before adding a replacement, or both would run.
     */
    private TextWatcher textWatcher;

    public WelvatorEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WelvatorEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        String title;
        String text;
        String hint;
        String error;
        String helpTitle;
        String helpMessage;

        // With attachToRoot true the returned view is this layout itself, so the lookups below
        // search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_welvator_edit_text, this, true);

        titleView = view.findViewById(R.id.text_hint);
        editText = view.findViewById(R.id.edit_text);
        ImageButton helpButton = view.findViewById(R.id.button_help);
        errorView = view.findViewById(R.id.text_error);

        // Every instance inflates the same child id, so the inner EditText's own saved state,
        // keyed by that id, could restore into the wrong field; turning it off avoids that.
        editText.setSaveEnabled(false);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WelvatorEditText,
                defStyleAttr, 0);
        title = typedArray.getString(R.styleable.WelvatorEditText_welvator_edit_title);
        text = typedArray.getString(R.styleable.WelvatorEditText_welvator_edit_text);
        hint = typedArray.getString(R.styleable.WelvatorEditText_welvator_edit_hint);
        error = typedArray.getString(R.styleable.WelvatorEditText_welvator_edit_error);
        helpTitle = typedArray.getString(R.styleable.WelvatorEditText_welvator_edit_help_title);
        helpMessage = typedArray.getString(R.styleable.WelvatorEditText_welvator_edit_help_message);
        goneErrorEnabled = typedArray.getBoolean(R.styleable.WelvatorEditText_welvator_edit_enable_gone_error, true);
        typedArray.recycle();

        setEditTitle(title);
        setText(text);
        errorView.setText(error);
        // The help button shows when either a help title or a help message is given. For example,
        // a title alone still shows it.
        if (TextUtils.isEmpty(helpTitle) && TextUtils.isEmpty(helpMessage)) {
            helpButton.setVisibility(View.GONE);
        } else {
            helpButton.setVisibility(View.VISIBLE);
            helpPopup = HelpDialog.builder(helpButton)
                    .setTitle(helpTitle)
                    .setMessage(helpMessage);
        }

        // The watcher is attached only after setText above, so the initial text neither hides the
        // initial error nor reaches a listener.
        textWatcher = new ErrorClearingWatcher();
        editText.addTextChangedListener(textWatcher);
        editText.setHint(hint);
        // While the error is visible the red tint stays. Otherwise the primary colour marks
        // gaining focus and the tertiary colour marks losing it.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (errorView.getVisibility() == VISIBLE) {
                AppUtils.tintBackground(editText, R.color.app_red);
            } else {
                AppUtils.tintBackground(editText, hasFocus ? R.color.color_primary : R.color.text_tertiary);
            }
        });
    }

    public void focusEditText() {
        editText.requestFocus();
        editText.setSelection(editText.length());
        AppUtils.tintBackground(editText, R.color.color_primary);
    }

    public void setNumberFormat(MoneyFormat numberFormat) {
        // The old watcher is removed before its replacement is attached, so only one watcher
        // handles each edit.
        editText.removeTextChangedListener(textWatcher);
        if (numberFormat == null) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            textWatcher = new ErrorClearingWatcher();
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            textWatcher = new NumberFormatWatcher(numberFormat);
        }
        editText.addTextChangedListener(textWatcher);
    }

    public void setMaxLength(int maxLength) {
        // This replaces every filter already set, including any given through setFilters.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void moveCursorToEnd() {
        editText.setSelection(editText.length());
    }

    public void setEditTitle(String text) {
        titleView.setText(text);
        titleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        editText.setEnabled(enabled);
        // A field re-enabled while still focused gets its cursor moved to the end and the focused
        // tint restored.
        if (enabled) {
            if (editText.isFocused()) {
                editText.setSelection(editText.getText().length());
                AppUtils.tintBackground(editText, R.color.color_primary);
            }
        } else {
            // Disabling hides the error but keeps its text; a focused field loses focus and takes
            // the unfocused tint.
            errorView.setVisibility(goneErrorEnabled ? GONE : INVISIBLE);
            if (editText.isFocused()) {
                editText.clearFocus();
                AppUtils.tintBackground(editText, R.color.text_tertiary);
            }
        }
    }

    /**
     * Sets error text from a string resource. A resource id of 0 clears the error.
     */
    public void setError(@StringRes int errorTextRes) {
        if (errorTextRes != 0) {
            setError(getContext().getString(errorTextRes));
        } else {
            setError(null);
        }
    }

    /**
     * Sets text of error in error view. If the text is not empty, the error view becomes visible
     * and the edit text is tinted red.
     */
    public void setError(String error) {
        errorView.setText(error);
        // TextUtils.isEmpty treats null and "" alike, so both hide the view and apply the
        // unfocused tint even while the field has focus.
        if (TextUtils.isEmpty(error)) {
            errorView.setVisibility(goneErrorEnabled ? GONE : INVISIBLE);
            AppUtils.tintBackground(editText, R.color.text_tertiary);
        } else {
            errorView.setVisibility(VISIBLE);
            editText.setSelection(editText.length());
            AppUtils.tintBackground(editText, R.color.app_red);
        }
    }

    /**
     * Only one listener is held; a new call replaces the previous one, and null stops
     * notifications.
     */
    public void setTextChangedListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Handles plain text input. Only afterTextChanged does work, so the error hides after every
     * edit, including setText calls made after init.
     */
    private class ErrorClearingWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // empty realization
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // empty realization
        }

        @Override
        public void afterTextChanged(Editable s) {
            errorView.setVisibility(goneErrorEnabled ? GONE : INVISIBLE);
            if (textChangeListener != null) {
                textChangeListener.onTextChanged(s.toString());
            }
            if (editText.isFocused()) {
                AppUtils.tintBackground(editText, R.color.color_primary);
            }
        }
    }

    /**
     * Handles numeric input: NumberTextWatcher's own handling runs first, followed by the same
     * error hiding, listener call and tint as ErrorClearingWatcher.
     */
    private class NumberFormatWatcher extends NumberTextWatcher {

        NumberFormatWatcher(MoneyFormat numberFormat) {
            super(editText, numberFormat);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            errorView.setVisibility(goneErrorEnabled ? GONE : INVISIBLE);
            if (textChangeListener != null) {
                textChangeListener.onTextChanged(s.toString());
            }
            if (editText.isFocused()) {
                AppUtils.tintBackground(editText, R.color.color_primary);
            }
        }
    }

    /**
     * Receives the full current text after each edit, from whichever watcher is attached.
     */
    public interface TextChangeListener {
        void onTextChanged(String text);
    }
}
