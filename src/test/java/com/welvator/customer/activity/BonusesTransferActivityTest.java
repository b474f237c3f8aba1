/*
 * Robolectric tests of the bonus transfer form: sending to another customer, the server's refusals
 * shown under the field they concern, recovery after a failed load, and the profile prompt for a
 * customer whose data is unfilled. The send helper fills phone and amount, taps send and settles,
 * so each assertion sees the form after the server's answer. Tests other than the first start the
 * form directly, with the vendor id under an extra key built from the class's simple name.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Transferring bonuses of a bonus program to another customer. */
@RunWith(RobolectricTestRunner.class)
public class BonusesTransferActivityTest {

    /**
     * Fills the number and amount fields, taps send and settles. It can be called again on the
     * same form, as the refusal test does three times.
     */
    private static void send(Activity transfer, String phone, String amount) {
        ((EditText) transfer.findViewById(R.id.edit_number)).setText(phone);
        ((EditText) transfer.findViewById(R.id.edit_granted_bonuses)).setText(amount);
        transfer.findViewById(R.id.layout_send).performClick();
        AppRun.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bonusesGoFromMyProgramToAFriend() {
        SignedIn.as(SignedIn.ANNA);
        Activity main = AppRun.follow(AppRun.launch());
        Activity vendorPage = AppRun.start(new Intent(main, ViewVendorActivity.class)
                .putExtra(ViewVendorActivity.EXTRA_VENDOR_ID, "v-bakery"));
        AppRun.settle();
        // view_clickable opens the program screen, whose transfer button then opens the form.
        vendorPage.findViewById(R.id.view_clickable).performClick();
        Activity program = AppRun.follow(vendorPage);
        program.findViewById(R.id.button_transfer_bonus).performClick();
        Activity transfer = AppRun.follow(program);
        assertTrue(transfer instanceof BonusesTransferActivity);

        // +7 900 444-55-66 is SignedIn.BORIS's 79004445566 in display form, so sending must
        // succeed from the formatted text.
        send(transfer, "+7 900 444-55-66", "10");

        assertTrue(transfer.isFinishing());
        // Only the start of the toast is compared, as more text may follow the success message.
        // The toast itself is the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(transfer.getString(R.string.bonus_gift_send_bonuses_success)));
    }

    @Test
    public void refusalsLandOnTheirFields() {
        SignedIn.as(SignedIn.ANNA);
        // The extra key comes out as BonusesTransferActivity.EXT_VENDOR_ID.
        Activity transfer = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), BonusesTransferActivity.class)
                .putExtra(BonusesTransferActivity.class.getSimpleName() + ".EXT_VENDOR_ID", "v-bakery"));
        AppRun.settle();

        send(transfer, "+7 900 111-22-33", "10");   // 4009: my own number
        assertEquals(transfer.getString(R.string.bonus_gift_current_phone_entered_error), text(transfer, R.id.text_phone_error));
        send(transfer, "+7 900 000-00-01", "10");   // 4007: nobody has this number
        assertEquals(transfer.getString(R.string.purchase_clients_phone_error), text(transfer, R.id.text_phone_error));
        // 4201: more than I have; below 1000, so that no grouping separator is typed in (the
        // currency's number format keeps the locale of the test that first loaded it)
        send(transfer, "+7 900 444-55-66", "999");
        assertEquals(transfer.getString(R.string.purchase_bonus_payment_not_enough_error), text(transfer, R.id.text_granted_bonuses_error));
        // After refusals the form stays open for correction.
        assertTrue(!transfer.isFinishing());
    }

    @Test
    public void aFailedLoadOffersARetryThatBringsTheFormBack() {
        SignedIn.as(SignedIn.ANNA);
        Activity transfer;
        // With the server stopped, the form's load fails and its container stays hidden. Signing
        // in again in finally goes through ApiServer.ensureRunning, so a running server is back
        // even if the assertion fails.
        server.ApiServer.stop();
        try {
            transfer = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), BonusesTransferActivity.class)
                    .putExtra(BonusesTransferActivity.class.getSimpleName() + ".EXT_VENDOR_ID", "v-bakery"));
            AppRun.settle();
            assertEquals(View.GONE, transfer.findViewById(R.id.container).getVisibility());
        } finally {
            // a fresh server, where I sign in again
            SignedIn.as(SignedIn.ANNA);
        }

        // The full-screen retry must load again, show the container and hide the error layout.
        transfer.findViewById(R.id.button_retry_full).performClick();
        AppRun.settle();
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, transfer.findViewById(R.id.layout_error_full).getVisibility());
    }

    @Test
    public void unfilledProfileIsAskedToFillItFirst() {
        // SignedIn.VERA's profile is unfilled, so opening the form shows a dialog with the
        // compulsion title.
        SignedIn.as(SignedIn.VERA);
        Activity transfer = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), BonusesTransferActivity.class)
                .putExtra(BonusesTransferActivity.class.getSimpleName() + ".EXT_VENDOR_ID", "v-bakery"));

        Dialog compulsion = ShadowDialog.getLatestDialog();
        assertTrue(compulsion.isShowing());
        assertTrue(AppRun.texts(compulsion.getWindow().getDecorView()).contains(transfer.getString(R.string.bonus_gift_compulsion_title)));
    }
}
