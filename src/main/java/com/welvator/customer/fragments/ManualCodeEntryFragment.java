/*
 * Lets the user type a vendor code by hand into a field masked with the vendor format, and passes
 * it to the host activity once it is valid. Every edit re-runs validation to enable or dim the
 * verify button, and both the button and the field's submit action lead to onVerify. On first
 * creation the field may be prefilled from the reenter-code argument inherited from
 * ReenterCodeFragment, and the soft keyboard is opened once the field has been laid out.
 */
package com.welvator.customer.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvator.common.AppComponent;
import com.welvator.common.copy.ItemActions;
import com.welvator.common.dialog.ReenterCodeFragment;
import com.welvator.common.model.CodeType;
import com.welvator.common.model.api.Code;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.EnterCodeView;
import com.welvator.customer.R;

import java.util.regex.Pattern;

public class ManualCodeEntryFragment extends ReenterCodeFragment {

    private EnterCodeView enterCodeView;
    private View layoutContent;
    private Button verifyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manual_enter_vendor_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutContent = view.findViewById(R.id.layout_content);

        enterCodeView = view.findViewById(R.id.enter_code_view);
        enterCodeView.setMask(CodeType.VENDOR.mask);
        enterCodeView.setListener(new EnterCodeView.CodeListener() {
            @Override
            public void onCodeChanged(String code) {
                updateVerifyButton(code);
            }

            @Override
            public void onCodeSubmitted(String code) {
                onVerify();
            }
        });

        verifyButton = view.findViewById(R.id.button_verify);
        DebouncedClicks.setOnDebouncedClickListener(verifyButton, codeView -> onVerify());

        // The argument is applied only on first creation and is not re-applied after recreation;
        // an empty or missing argument leaves the field as it is.
        if (savedInstanceState == null) {
            String initialCode = null;
            Bundle args = getArguments();
            if (args != null) {
                initialCode = args.getString(argReenterCode);
            }
            if (!TextUtils.isEmpty(initialCode)) {
                enterCodeView.setValue(initialCode);
            }
        }

        // Focus and the keyboard are requested from a posted task, which runs after the view is
        // attached.
        enterCodeView.post(() -> {
            enterCodeView.requestFocus();
            AppComponent.getInstance().getInputMethodManager().showSoftInput(enterCodeView, 0);
        });
        // Matches the button to the current value, including any prefill, instead of waiting for
        // the first edit.
        updateVerifyButton(enterCodeView.getValue());

        Analytics.trackScreen("Add_vendor_manual");
    }

    /**
     * An empty value shows a snackbar, while a non-empty value that fails isValidCode is ignored
     * with no message. The text passed on is the value as entered, not the mask-formatted form
     * used for checking, and it is sent only when the host implements ItemActions.
     */
    private void onVerify() {
        String value = enterCodeView.getValue();
        if (!TextUtils.isEmpty(value)) {
            if (isValidCode(value)) {
                FragmentActivity activity = getActivity();
                if (activity instanceof ItemActions) {
                    ItemActions actions = (ItemActions) activity;
                    actions.onManualCodeEntered(value);
                }
            }
        } else {
            showError(getString(R.string.common_digit_code_empty));
        }
    }

    private void updateVerifyButton(String code) {
        boolean enable = isValidCode(code);
        verifyButton.setEnabled(enable);
        // An invalid code leaves the button disabled and at half opacity.
        verifyButton.setAlpha(enable ? 1f : 0.5f);
    }

    /**
     * The value is formatted with the vendor mask, then must match the whole vendor manual
     * pattern.
     */
    private boolean isValidCode(String code) {
        code = new Code(code).format(CodeType.VENDOR.mask);
        // The pattern is compiled on each call, which includes every keystroke through
        // updateVerifyButton.
        Pattern pattern = Pattern.compile(CodeType.VENDOR.manualPattern);
        return pattern.matcher(code).matches();
    }

    private void showError(String msg) {
        // Skips the message when there is no content view to attach the snackbar to.
        if (layoutContent == null) {
            return;
        }
        Snackbar.make(layoutContent, msg, Snackbar.LENGTH_SHORT)
                .setAction(R.string.common_ok, null)
                .setActionTextColor(0xFFFFFF00)
                .show();
    }
}
