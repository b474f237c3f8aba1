/*
 * Checks promo codes through the running app, using one referral code fetched for the ANNA
 * customer. As an invite deep link, the code must land on InviteAcceptActivity and be accepted.
 * Typed into EnterPromoCodeDialog, it must be refused with a distinct message for each signed-in
 * customer. annasCode feeds both tests. refusal shows the dialog, collects every text in its
 * window, dismisses it and maps those texts back to one of the four known error strings. Each test
 * switches the customer with SignedIn.as before the calls whose answer depends on who asks.
 */
package com.welvator.customer.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.activity.InviteAcceptActivity;
import com.welvator.customer.api.CustomerApiAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A promo code, here from an invite link, opens the vendor's offer, which I accept. */
@RunWith(RobolectricTestRunner.class)
public class EnterPromoCodeDialogTest {

    /**
     * Uses ANNA's own API client, so the code belongs to ANNA whoever is signed in at the time.
     * Both tests call it before SignedIn.as switches the session.
     */
    private static String annasCode() throws Throwable {
        return SignedIn.api(SignedIn.ANNA).getReferralPromoCode("rp-bakery").execute().body().code;
    }

    @Test
    public void inviteLinkOpensTheOfferToAccept() throws Throwable {
        String code = annasCode();
        // A fresh phone gives a customer with no history at the vendor, whose session the link is
        // then opened in.
        String phone = SignedIn.newPhone();
        SignedIn.as(phone);
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.web_url_scheme) + "://"
                + context.getString(R.string.web_url_host) + ":" + context.getString(R.string.web_url_port) + "/invite/" + code));
        link.setPackage(context.getPackageName());
        // Resolving the handler in this package lets start launch that activity directly. If no
        // activity resolves, resolveActivity returns null and this line throws.
        link.setComponent(context.getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());

        AppRun.bindServices();
        // The link's activity hands over to the main screen, which then opens the offer. Each
        // follow advances one step along that chain.
        Activity main = AppRun.follow(AppRun.start(link));
        Activity offer = AppRun.follow(main);

        assertTrue(offer instanceof InviteAcceptActivity);
        List<String> texts = AppRun.texts(offer.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Анна") && texts.contains("Пекарня «Колосок»"));
        offer.findViewById(R.id.layout_accept_recommendation).performClick();
        // Settling lets the accept request finish before the server is queried below.
        AppRun.settle();
        // Reads the invite back from the server and expects it now to record customer c-1.
        assertEquals("c-1", CustomerApiAccessor.getCustomerApi().getReferralInvite("rp-bakery").execute().body().customer.id);
    }

    @Test
    public void refusedCodesSayWhy() throws Throwable {
        String code = annasCode();
        SignedIn.as(SignedIn.ANNA);
        // This one main screen hosts every refusal dialog below, so only the signed-in session
        // changes between checks.
        FragmentActivity main = (FragmentActivity) AppRun.follow(AppRun.launch());

        assertEquals(main.getString(R.string.promo_code_error_own_code), refusal(main, code));          // 4016
        SignedIn.as(SignedIn.BORIS);
        assertEquals(main.getString(R.string.promo_code_error_violates_conditions), refusal(main, code)); // 4014: bought there
        SignedIn.as(SignedIn.newPhone());
        // Having a new customer accept the code first makes the following attempt hit the
        // already-activated case.
        CustomerApiAccessor.getCustomerApi().acceptReferralInvite(code).execute();
        assertEquals(main.getString(R.string.promo_code_error_activated), refusal(main, code));         // 4015
        assertEquals(main.getString(R.string.promo_code_error_not_found), refusal(main, "NOSUCH"));
    }

    private static String refusal(FragmentActivity host, String code) {
        // Shown with a null tag; settle below lets the lookup answer arrive before the texts are
        // read.
        EnterPromoCodeDialog.newInstance(code).show(host.getSupportFragmentManager(), null);
        AppRun.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AppRun.texts(dialog.getWindow().getDecorView());
        // Dismissing each dialog keeps earlier ones from staying open on the same host across
        // calls.
        dialog.dismiss();
        AppRun.settle();
        // Tries the four messages in a fixed order and returns the first one shown. If none
        // matches, it returns all the dialog's texts, so the failing assertion prints what was
        // actually said.
        for (String error : new String[]{host.getString(R.string.promo_code_error_own_code), host.getString(R.string.promo_code_error_violates_conditions),
                host.getString(R.string.promo_code_error_activated), host.getString(R.string.promo_code_error_not_found)}) {
            if (texts.contains(error)) {
                return error;
            }
        }
        return texts.toString();
    }
}
