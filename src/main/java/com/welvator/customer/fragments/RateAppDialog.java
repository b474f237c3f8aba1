/*
 * Decides when to offer an app rating prompt and runs it as a two-step dialog.
 * shouldShowRateDialog is called for each rating the user gives, counts those ratings in shared
 * preferences, and returns true for a 5 once enough have been counted, unless the prompt is
 * disabled. The dialog first asks whether the user enjoys the app: yes leads to the store rating
 * step and no leads to the feedback step. Accepting a later step, or closing one with the
 * never-ask box ticked, writes the disable flag that shouldShowRateDialog checks.
 */
package com.welvator.customer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvator.common.AppComponent;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.FeedbackHelper;
import com.welvator.common.utils.LinkUtils;
import com.welvator.customer.R;

public class RateAppDialog extends DialogFragment  {

    private static final String DISABLE_RATE_DIALOG_KEY = "disable_rate_dialog";
    private static final String RATES_COUNT_KEY = "rates_count";
    private static final int SHOW_RATE_APP_DIALOG_AFTER_RATES_COUNT = 2;

    private enum Step {FIRST_QUESTION, FEEDBACK, RATE}

    /**
     * The stored count only grows when the prompt is not shown, and ratings other than 5 count
     * too. With empty preferences, a first rating of 3 gives ratesCount 1, stores 1 and returns
     * false. A following 5 gives ratesCount 2, which meets the threshold, so it returns true and
     * the stored count stays 1. Every later 5 then returns true until the disable flag is set or
     * the counters are reset.
     */
    public static boolean shouldShowRateDialog(int newRate) {
        SharedPreferences sharedPreferences = AppComponent.getInstance().getSharedPreferences();
        if (sharedPreferences.getBoolean(DISABLE_RATE_DIALOG_KEY, false)) {
            return false;
        }
        int ratesCount = sharedPreferences.getInt(RATES_COUNT_KEY, 0) + 1;
        if (newRate == 5 && ratesCount >= SHOW_RATE_APP_DIALOG_AFTER_RATES_COUNT) {
            return true;
        } else {
            sharedPreferences.edit().putInt(RATES_COUNT_KEY, ratesCount).apply();
        }
        return false;
    }

    /**
     * Removing both keys makes shouldShowRateDialog start over, with the count back at 0 and the
     * prompt enabled.
     */
    public static void resetRateCounters() {
        AppComponent.getInstance().getSharedPreferences()
                .edit()
                .remove(RATES_COUNT_KEY)
                .remove(DISABLE_RATE_DIALOG_KEY)
                .apply();
    }

    /**
     * Both button handlers branch on this value, and dismiss honours the checkbox only after it
     * has left FIRST_QUESTION.
     */
    private Step step = Step.FIRST_QUESTION;
    private TextView titleView;
    private CheckBox neverAskCheckBox;
    private Button positiveButton;
    private Button negativeButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View layout = View.inflate(getContext(), R.layout.dialog_rate_app, null);

        titleView = layout.findViewById(R.id.text_title);
        neverAskCheckBox = layout.findViewById(R.id.check_never_ask);
        positiveButton = layout.findViewById(R.id.button_positive);
        negativeButton = layout.findViewById(R.id.button_negative);

        titleView.setText(R.string.customer_rate_app_general_title);

        // The never-ask option stays hidden on the first question; showStep makes it visible for
        // the later steps.
        neverAskCheckBox.setVisibility(View.GONE);

        // Means yes on the first question and accept on the later steps; each accept action
        // disables the prompt itself before the dialog closes.
        positiveButton.setOnClickListener(view -> {
            switch (step) {
                case FIRST_QUESTION:
                    Analytics.trackEvent("App rating", "Enjoying app request", "Click on yes in enjoying app request");
                    showStep(Step.RATE);
                    break;
                case FEEDBACK:
                    Analytics.trackEvent("App rating", "App feedback request", "App feedback request accepted");
                    sendFeedback();
                    dismiss();
                    break;
                case RATE:
                    Analytics.trackEvent("App rating", "App rating request", "App rating request accepted");
                    openPlayStore();
                    dismiss();
                    break;
            }
        });

        // On the later steps declining only closes the dialog; dismiss decides from the checkbox
        // whether to disable the prompt, and the event here records only the ticked case.
        negativeButton.setOnClickListener(view -> {
            switch (step) {
                case FIRST_QUESTION:
                    Analytics.trackEvent("App rating", "Enjoying app request", "Click on no in enjoying app request");
                    showStep(Step.FEEDBACK);
                    break;
                case FEEDBACK:
                    if (neverAskCheckBox.isChecked()) {
                        Analytics.trackEvent("App rating", "App feedback request", "App feedback request declined with never ask again");
                    }
                    dismiss();
                    break;
                case RATE:
                    if (neverAskCheckBox.isChecked()) {
                        Analytics.trackEvent("App rating", "App rating request", "App rating request declined with never ask again");
                    }
                    dismiss();
                    break;
            }
        });

        Context context = getContext();
        assert context != null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setCancelable(true);
        return builder.create();
    }

    @Override
    public void dismiss() {
        // Both button paths end here, so the never-ask choice is applied in one place. On
        // FIRST_QUESTION the box is hidden and is ignored.
        if (step != Step.FIRST_QUESTION && neverAskCheckBox.isChecked()) {
            disableRateDialog();
        }
        super.dismiss();
    }

    /**
     * Called only with FEEDBACK or RATE. The checkbox is unticked on every change so that a choice
     * does not carry over into the next step.
     */
    private void showStep(Step step) {
        this.step = step;
        negativeButton.setText(R.string.customer_rate_app_negative);
        positiveButton.setText(R.string.common_ok);
        neverAskCheckBox.setVisibility(View.VISIBLE);
        neverAskCheckBox.setChecked(false);
        switch (step) {
            case FEEDBACK:
                Analytics.trackEvent("App rating", "App feedback request", "App feedback request display");
                titleView.setText(R.string.customer_rate_app_leave_feedback);
                break;
            case RATE:
                Analytics.trackEvent("App rating", "App rating request", "App rating request display");
                titleView.setText(R.string.customer_rate_app_rate_android);
                break;
        }
    }

    private void sendFeedback() {
        disableRateDialog();
        FeedbackHelper.sendFeedback(getActivity(), "feebdack", null, null);
    }

    /**
     * The prompt is disabled before opening, so the flag is set even if no app can show the
     * listing. The market URI needs a store app; without one startActivity throws
     * ActivityNotFoundException and the web listing opens in a custom tab instead.
     */
    private void openPlayStore() {
        disableRateDialog();
        String appPackageName = AppComponent.getInstance().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            LinkUtils.openCustomTab(getContext(), "http://play.google.com/store/apps/details?id=" + appPackageName);
        }
    }

    private void disableRateDialog() {
        AppComponent.getInstance().getSharedPreferences()
                .edit()
                .putBoolean(DISABLE_RATE_DIALOG_KEY, true)
                .apply();
    }
}
