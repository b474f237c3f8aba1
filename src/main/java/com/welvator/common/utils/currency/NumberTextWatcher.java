/*
 * Keeps an EditText's text a well-formed, grouped number for a MoneyFormat while the user types.
 * attach installs a key listener that limits which characters can be typed, and remembers the
 * field's previous input type and key listener so that switching fields restores them. After each
 * edit, afterTextChanged rebuilds the text: the integer digits are regrouped, the decimal
 * separator is normalised, and the fraction is cut to the allowed digits. It then checks the upper
 * limit, restores the last valid text if the limit is reached, and moves the cursor to match. The
 * watcher must also be registered on the field as a TextWatcher, because attach does not add it.
 */
package com.welvator.common.utils.currency;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NumberTextWatcher implements TextWatcher {

    private EditText editText;

    private int originalInputType;

    private KeyListener originalKeyListener;

    protected final MoneyFormat format;

    /**
     * The last text that passed every check. It is restored when the limit is exceeded, and it
     * stays null until the first successful edit.
     */
    private String lastValidText;

    private final List<OnValueChangedListener> listeners = new ArrayList<>();


    public NumberTextWatcher(MoneyFormat format) {
        this.format = format;
    }

    public NumberTextWatcher(EditText editText, MoneyFormat format) {
        this(format);
        attach(editText);
    }

    /**
     * Passing null just detaches from the current field after restoring its input type and key
     * listener.
     */
    public void attach(EditText editText) {
        if (this.editText != null) {
            this.editText.setInputType(originalInputType);
            this.editText.setKeyListener(originalKeyListener);
        }
        this.editText = editText;
        if (this.editText != null) {
            originalInputType = this.editText.getInputType();
            originalKeyListener = this.editText.getKeyListener();
            this.editText.setKeyListener(new CurrencyKeyListener(format));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Does nothing until a field is attached.
        if (editText == null)
            return;
        // An emptied field is treated as valid and reported right away, without rewriting.
        if (editable.length() == 0) {
            lastValidText = "";
            notifyListeners(lastValidText);
            return;
        }
        // The steps below edit the Editable, which would fire this callback again, so the watcher
        // unregisters itself until the rewrite is done.
        editText.removeTextChangedListener(this);
        try {
            // Length and cursor position are taken before any rewrite, so the cursor can be
            // shifted later by however much the text grew or shrank.
            final int length = editText.getText().length();
            int position = editText.getSelectionStart();

            final char mainDigitSep = format.getDecimalSeparator();
            final int anotherDigitSep = mainDigitSep == '.' ? ',' : '.';

            int last = editable.length() - 1;
            // A trailing separator of the other kind is turned into the format's decimal
            // separator. With '.' as the decimal separator, typing "12," becomes "12.".
            if (editable.charAt(last) == anotherDigitSep)
                editable.replace(last, editable.length(), String.valueOf(mainDigitSep), 0, 1);

            // The index of the first decimal separator, or the text length when there is none;
            // only this first one splits the integer and fraction parts.
            int mainSepIndex = editable.length();
            for (int i = 0; i < editable.length(); i++) {
                if (editable.charAt(i) == mainDigitSep) {
                    mainSepIndex = i;
                    break;
                }
            }

            // Grouping separators and any other non-digits are dropped, so they can be rebuilt in
            // the right places.
            CharSequence before = digitsOnly(editable.subSequence(0, mainSepIndex));
            CharSequence after = mainSepIndex < editable.length()
                    ? editable.subSequence(mainSepIndex, editable.length())
                    : null;

            editable.clear();

            if (before.length() > 0) {
                BigDecimal num = new BigDecimal(before.toString());
                // A zero-fraction, unlimited format, used only to regroup the integer digits:
                // "1234567" becomes "1,234,567" when ',' is the grouping separator.
                MoneyFormat g = new MoneyFormat(0, 0, 1, null);
                editable.append(g.formatDecimal(num));
            }

            int fractionDigits = this.format.getFractionDigits();
            if (fractionDigits > 0 && after != null) {
                // A fraction typed with no integer part gets a leading zero: ".5" becomes "0.5".
                if (before.length() == 0)
                    editable.append('0');
                editable.append(mainDigitSep);
                int secondMainSepIndex = after.length();
                // The scan starts at 1 because index 0 is the separator already found. Any later
                // separator cuts off the rest, so "1.2.3" keeps "1.2".
                for (int i = 1; i < after.length(); i++) {
                    if (after.charAt(i) == mainDigitSep) {
                        secondMainSepIndex = i;
                        break;
                    }
                }
                after = digitsOnly(after.subSequence(0, secondMainSepIndex));
                // Extra fraction digits are dropped. With two digits, "1.2345" becomes "1.23".
                if (after.length() > fractionDigits) {
                    after = after.subSequence(0, fractionDigits);
                }
                editable.append(after);
            }

            BigDecimal maxValue = format.getMaxValue();
            if (maxValue != null) {
                BigDecimal amount = format.parse(editable.toString());
                // Reaching the limit itself, not only going past it, counts as too large. The
                // exception jumps to the catch block, which puts back the last valid text.
                if (amount != null && amount.compareTo(maxValue) >= 0)
                    throw new NumberFormatException("Max value reached: max=" + maxValue.doubleValue());
            }

            lastValidText = editable.toString();

            int newLength = editable.length();

            // Shifts the cursor by the change in length and clamps it to the text. For example,
            // "1234" with the cursor at 4 becomes "1,234", and the cursor moves to 5.
            int newPosition = position + (newLength - length);
            if (newPosition < 0 || newPosition > newLength) {
                if (newPosition < 0)
                    editText.setSelection(0);
                else
                    editText.setSelection(newLength);
            } else
                editText.setSelection(newPosition);
        } catch (NumberFormatException e) {
            // The rewrite happens while the watcher is still unregistered, so it does not cause
            // another callback. The cursor is not repositioned here.
            editable.clear();
            editable.append(lastValidText != null ? lastValidText : "");
        }
        editText.addTextChangedListener(this);
        // Listeners receive the final text, which is either the rewritten text or the restored
        // text.
        notifyListeners(editable.toString());
    }

    private void notifyListeners(String text) {
        for (OnValueChangedListener listener : listeners)
            if (listener != null)
                listener.onValueChanged(text, format);
    }

    private static String digitsOnly(CharSequence cs) {
        if (cs == null || cs.length() == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cs.length(); i++) {
            char chr = cs.charAt(i);
            if (Character.isDigit(chr))
                sb.append(chr);
        }
        return sb.toString();
    }

    public interface OnValueChangedListener {

        void onValueChanged(String amountStr, MoneyFormat format);

    }

    /**
     * Allows digits and the grouping separator. For formats with fraction digits it also allows
     * both ',' and '.', so either can be typed and afterTextChanged converts it.
     */
    private static class CurrencyKeyListener extends NumberKeyListener {

        private final char[] acceptedChars;

        private final int inputType;

        private CurrencyKeyListener(MoneyFormat format) {
            boolean decimal = format.getFractionDigits() > 0;
            String symbols = "0123456789" + format.getGroupingSeparator();
            if (decimal)
                symbols += ",.";
            acceptedChars = new char[symbols.length()];
            symbols.getChars(0, symbols.length(), acceptedChars, 0);
            // The decimal flag is only requested when fractions are allowed, so the soft keyboard
            // can offer a separator key.
            inputType = decimal
                    ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    : InputType.TYPE_CLASS_NUMBER;
        }

        @Override
        protected char[] getAcceptedChars() {
            return acceptedChars;
        }

        @Override
        public int getInputType() {
            return inputType;
        }
    }

}
