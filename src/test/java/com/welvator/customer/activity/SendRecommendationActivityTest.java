/*
 * Follows the path from a vendor page's referral cards to the recommendation screen, checking the
 * promo code shown, its QR dialog and the text to share. The share text is found by skipping
 * started intents until the chooser appears, then reading the intent wrapped inside it.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recommending a vendor: my promo code, its QR and the text to share. */
@RunWith(RobolectricTestRunner.class)
public class SendRecommendationActivityTest {

    @Test
    public void sendCardGivesMyCodeToShare() {
        SignedIn.as(SignedIn.ANNA);
        Activity main = AppRun.follow(AppRun.launch());
        Activity vendorPage = AppRun.start(new Intent(main, ViewVendorActivity.class)
                .putExtra(ViewVendorActivity.EXTRA_VENDOR_ID, "v-bakery"));
        AppRun.settle();
        // The referral list sits inside the vendor page's referral fragment, and the card clicked
        // is its last child.
        RecyclerView invites = vendorPage.findViewById(R.id.fragment_referral_program).findViewById(R.id.recyclerview);
        // Anna was invited by nobody: the one card is "send"
        invites.getChildAt(invites.getChildCount() - 1).findViewById(R.id.layout_card).performClick();
        Activity recommend = AppRun.follow(vendorPage);
        AppRun.settle();
        assertTrue(recommend instanceof SendRecommendationActivity);
        String code = ((TextView) recommend.findViewById(R.id.text_code)).getText().toString();
        // The code must be six characters, each an uppercase Latin letter or a digit, such as
        // AB12CD.
        assertTrue(code, code.matches("[A-Z0-9]{6}"));

        recommend.findViewById(R.id.button_qrcode).performClick();
        AppRun.settle();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        qr.dismiss();

        // WelvatorButton hands its listener to the button inside it
        ViewGroup send = recommend.findViewById(R.id.button_send_code);
        // Clicks every direct child that has a click listener, since the outer view does not take
        // the click itself.
        for (int i = 0; i < send.getChildCount(); i++) {
            if (send.getChildAt(i).hasOnClickListeners()) {
                send.getChildAt(i).performClick();
            }
        }
        Intent chooser = shadowOf(recommend).getNextStartedActivity();
        // Loops until a chooser intent turns up or the queue runs empty. If none came, chooser is
        // null and the next line fails the test.
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(recommend).getNextStartedActivity(); // the main screen's permission request came first
        }
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must contain the bare code, the invite path with that code and the
        // vendor's name.
        assertTrue(text, text.contains(code) && text.contains("/invite/" + code) && text.contains("Пекарня «Колосок»"));
    }
}
