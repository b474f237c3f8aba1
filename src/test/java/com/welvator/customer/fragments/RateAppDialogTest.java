/*
 * Drives RateAppDialog.shouldShowRateDialog through a sequence of ratings, then the dialog's
 * never-ask path. It checks the rates_count counter and the disable_rate_dialog flag in shared
 * preferences. Each call counts a rating, so the calls must run in this order.
 */
package com.welvator.customer.fragments;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import com.welvator.common.AppComponent;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** After rating a purchase: the app-rating prompt comes on a 5 from the second rating on, and "never ask" turns it off. */
@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

    @Test
    public void promptFollowsTheRatesCountAndNeverAsk() {
        assertFalse(RateAppDialog.shouldShowRateDialog(5));
        assertFalse(RateAppDialog.shouldShowRateDialog(4));
        // Both earlier calls counted, whatever their rating, so the next 5 is the second-or-later
        // one that prompts.
        assertEquals(2, AppComponent.getInstance().getSharedPreferences().getInt("rates_count", 0));
        assertTrue(RateAppDialog.shouldShowRateDialog(5));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RateAppDialog dialog = new RateAppDialog();
        dialog.show(host.getSupportFragmentManager(), null);
        AppRun.settle();
        Dialog shown = dialog.getDialog();
        // The first tap comes with the box unchecked. The box is checked before the second tap,
        // and after that tap disable_rate_dialog must be set.
        shown.findViewById(R.id.button_negative).performClick();
        ((CheckBox) shown.findViewById(R.id.check_never_ask)).setChecked(true);
        shown.findViewById(R.id.button_negative).performClick();
        AppRun.settle();

        assertTrue(AppComponent.getInstance().getSharedPreferences().getBoolean("disable_rate_dialog", false));
        // With the flag set, even a 5 after several ratings no longer prompts.
        assertFalse(RateAppDialog.shouldShowRateDialog(5));
    }
}
