/*
 * Runs the SMS-code entry step of sign-in: it collects a six-character code and passes it to the
 * hosting activity's AuthCallbacks, which runs the verification. The phone number, a prefilled
 * code, an auto-validate flag, a hint resource and the sign-in mode arrive as arguments. The
 * activity reports progress back through Loadable: setLoading drives the resend spinner, and
 * onReadyChanged locks or unlocks input while a verification runs. A self-rescheduling runnable on
 * the handler polls Cooldown every 500 ms to show the resend countdown. It is started in
 * onViewCreated and removed in onDestroyView. The typed code is kept in saved state across
 * recreation.
 */
package com.welvator.common.auth2;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.activity.BaseSignInActivity;
import com.welvator.common.copy.AuthCallbacks;
import com.welvator.common.copy.Loadable;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.Cooldown;
import com.welvator.common.utils.PhoneUtils;
import com.welvator.common.utils.LinkUtils.CustomTabUrlSpan;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.EnterCodeView;

import java.util.Locale;

public class VerificationCodeFragment extends Fragment implements Loadable, EnterCodeView.CodeListener {

    private static final String argPhone =
            VerificationCodeFragment.class.getName() + ".ARG_PHONE";

    private static final String argCode =
            VerificationCodeFragment.class.getName() + ".ARG_CODE";

    private static final String argValidate =
            VerificationCodeFragment.class.getName() + ".ARG_VALIDATE";

    private static final String argHintTextResId =
            VerificationCodeFragment.class.getName() + ".ARG_HINT_TEXT_RES_ID";

    private static final String argMode =
            VerificationCodeFragment.class.getName() + ".ARG_MODE";

    private static final String stateCode =
            VerificationCodeFragment.class.getName() + ".STATE_CODE";

    public static Fragment newInstance(String phone, String code, boolean validate,
                                       int hintTextResId,
                                       BaseSignInActivity.SignInMode mode) {
        Bundle args = new Bundle();
        args.putString(argPhone, phone);
        args.putString(argCode, code);
        args.putBoolean(argValidate, validate);
        args.putInt(argHintTextResId, hintTextResId);
        args.putSerializable(argMode, mode);
        Fragment fragment = new VerificationCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stored without a leading '+'; the '+' is added only to build formattedPhone.
     */
    private String phone;
    private String formattedPhone;
    /**
     * True while no verification is running; isReady returns it and verifyCode refuses to send
     * while it is false.
     */
    private boolean inputEnabled = true;

    /**
     * Bound to the thread that creates the fragment, so resendTimerTask runs there as well.
     */
    private Handler handler = new Handler();

    private EnterCodeView codeView;

    private View continueButton;
    private TextView continueText;
    private ProgressBar continueProgress;

    private View resendButton;
    private TextView resendText;
    private ProgressBar resendProgress;

    /**
     * Each tick reads the cooldown for this phone and reschedules itself 500 ms later. For
     * example, 75500 ms remaining gives 75 s, which becomes "01:15", and resend is disabled. -1
     * means the cooldown is not known yet and the spinner is shown; any other value enables
     * resend.
     */
    private Runnable resendTimerTask = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            // getString needs an attached fragment, so a tick that fires after detach stops here
            // and does not repost.
            if (!isAdded()) {
                return;
            }

            long remaining = Cooldown.getInstance().getRemainingTime(phone);
            if (remaining > 0) {
                long seconds = remaining / 1000;
                long minutes = seconds / 60;
                seconds = seconds % 60;
                String timerString = String.format(Locale.US, "%02d:%02d", minutes, seconds);
                resendText.setText(getString(AppResources.StringRes.auth_resend_sms, formattedPhone)
                        + " " + getString(AppResources.StringRes.auth_resend_sms_timer, timerString));
                resendButton.setEnabled(false);
            } else if (remaining == -1) {
                //cooldown information hasn't been retrieved yet
                setLoading(true);
            } else {
                resendText.setText(
                        getString(AppResources.StringRes.auth_resend_sms, formattedPhone));
                resendButton.setEnabled(true);
            }
            // Removing before posting keeps at most one pending copy, even when run() was also
            // posted from onViewCreated.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.fragment_sign_in_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the mode is AUTHORIZATION. If the arguments lack a mode, the cast
        // gives null, and the analytics call below then takes the non-authorization branch.
        BaseSignInActivity.SignInMode mode = args != null ? (BaseSignInActivity.SignInMode) args.getSerializable(argMode) : BaseSignInActivity.SignInMode.AUTHORIZATION;
        phone = args != null ? args.getString(argPhone) : "";
        formattedPhone = PhoneUtils.formatPhoneNumber("+" + phone);

        codeView = view.findViewById(AppResources.IdRes.enter_code_view);
        // The mask has six # slots, matching the length-6 checks used throughout this class.
        codeView.setMask("###-###");
        codeView.setListener(this);

        continueButton = view.findViewById(AppResources.IdRes.button_continue);
        DebouncedClicks.setOnDebouncedClickListener(continueButton, v -> submitCode());

        continueText = view.findViewById(AppResources.IdRes.button_continue_text);
        continueProgress = view.findViewById(AppResources.IdRes.button_continue_progress);
        continueProgress.setVisibility(View.GONE);

        resendText = view.findViewById(AppResources.IdRes.text_resend_code);
        // A placeholder "01:00" is shown until the first timer tick replaces the text.
        resendText.setText(
                getString(AppResources.StringRes.auth_resend_sms, formattedPhone, "01:00"));
        resendProgress = view.findViewById(AppResources.IdRes.progress_resend);
        resendProgress.setVisibility(View.GONE);
        resendButton = view.findViewById(AppResources.IdRes.button_resend_code);
        DebouncedClicks.setOnDebouncedClickListener(resendButton, v -> requestResendCode());

        TextView hintText = view.findViewById(AppResources.IdRes.text_hint);
        int hintTextResId = getArguments().getInt(argHintTextResId);
        if (hintTextResId != 0) {
            hintText.setVisibility(View.VISIBLE);

            String hintString = getString(hintTextResId);
            // The hint is parsed as HTML only when it contains '<'; otherwise it is shown as plain
            // text.
            if (hintString.contains("<")) {
                Spanned spanned;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(hintString, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    @SuppressWarnings("deprecation") Spanned direct = Html.fromHtml(hintString);
                    spanned = direct;
                }

                // Each URLSpan is replaced with a CustomTabUrlSpan over the same range. One
                // leading and one trailing backslash are stripped from the URL first, so a link
                // written as \target\ becomes target.
                SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
                URLSpan[] urls = ssb.getSpans(0, ssb.length(), URLSpan.class);
                for (URLSpan span : urls) {
                    int start = ssb.getSpanStart(span);
                    int end = ssb.getSpanEnd(span);
                    String link = span.getURL();
                    if (link.startsWith("\\")) {
                        link = link.substring(1);
                    }
                    if (link.endsWith("\\")) {
                        link = link.substring(0, link.length() - 1);
                    }
                    ssb.removeSpan(span);
                    ssb.setSpan(new CustomTabUrlSpan(link), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                hintText.setText(ssb, TextView.BufferType.SPANNABLE);
                // Without LinkMovementMethod, taps on the spans would not open the links.
                hintText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                hintText.setText(hintString);
            }
        } else {
            hintText.setVisibility(View.GONE);
        }

        String code;
        // Saved state takes priority over the argument, so user edits survive recreation and the
        // prefilled code is used only on first creation.
        if (savedInstanceState != null) {
            code = savedInstanceState.getString(stateCode);
        } else {
            code = getArguments().getString(argCode);
        }
        codeView.setValue(code);
        continueButton.setEnabled(code != null && code.length() == 6);

        // Removing before posting means a repeat call of onViewCreated still leaves only one timer
        // running.
        handler.removeCallbacks(resendTimerTask);
        handler.post(resendTimerTask);

        // Auto-verify runs only on first creation, so a restored screen does not resend the same
        // code on its own.
        boolean validate = savedInstanceState == null && getArguments().getBoolean(argValidate);
        if (validate && !TextUtils.isEmpty(code)) {
            verifyCode(code);
        }

        /*Analytics
         */
        if (mode == BaseSignInActivity.SignInMode.AUTHORIZATION) {
            Analytics.trackScreen("Authorization_code");
        } else {
            Analytics.trackScreen("Edit_AP_code");
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the timer before the views go away; otherwise the next tick could still find the
        // fragment added and touch destroyed views.
        handler.removeCallbacks(resendTimerTask);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(stateCode, codeView.getValue());
    }

    @Override
    public void onCodeChanged(String code) {
        // Every change is kept by the activity together with the phone; a complete code is
        // verified at once.
        continueButton.setEnabled(code.length() == 6);
        FragmentActivity activity = getActivity();
        if (activity instanceof AuthCallbacks) {
            AuthCallbacks authCallbacks = (AuthCallbacks) activity;
            authCallbacks.saveCodeAndPhone(code, phone);
        }
        if (code.length() == 6) {
            verifyCode(code);
        }
    }

    @Override
    public void onCodeSubmitted(String code) {
        // An incomplete code submitted from the keyboard is ignored. submitCode then reads the
        // value from the view again rather than using this argument.
        if (code.length() != 6) {
            return;
        }
        submitCode();
    }

    /**
     * The continue button reaches this method with no length check; only the button's enabled
     * state, set for six characters, gates it.
     */
    private void submitCode() {
        verifyCode(codeView.getValue());
    }

    private void verifyCode(String code) {
        // While a verification runs (not ready), the same code is not sent again.
        if (!isReady()) {
            return;
        }
        // The keyboard is hidden before the activity is told, so it does not cover whatever the
        // activity shows next.
        AppComponent.getInstance().getInputMethodManager().hideSoftInputFromWindow(codeView.getWindowToken(), 0);

        FragmentActivity activity = getActivity();
        if (activity instanceof AuthCallbacks) {
            AuthCallbacks authCallbacks = (AuthCallbacks) activity;
            authCallbacks.onCodeEntered(code);
        }
    }

    private void requestResendCode() {
        // When the cooldown does not allow a resend, the tap is silently ignored.
        if (Cooldown.getInstance().isAllowed(phone)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AuthCallbacks) {
                AuthCallbacks authCallbacks = (AuthCallbacks) activity;
                authCallbacks.resendSms();
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Affects only the resend controls; the continue button and code input are handled by
        // onReadyChanged.
        resendButton.setEnabled(!loading);
        resendProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReadyChanged(boolean ready) {
        // A value of true locks input and shows "verifying", so isReady becomes false; false
        // restores input and makes isReady true again.
        if (ready) {
            inputEnabled = false;
            continueText.setText(AppResources.StringRes.common_verifying_process);
            continueProgress.setVisibility(View.VISIBLE);
            codeView.setEnabled(false);
            resendButton.setEnabled(false);
        } else {
            inputEnabled = true;
            continueText.setText(AppResources.StringRes.common_continue);
            continueProgress.setVisibility(View.GONE);
            codeView.setEnabled(true);
            resendButton.setEnabled(true);
        }
    }

    @Override
    public boolean isReady() {
        return inputEnabled;
    }
}
