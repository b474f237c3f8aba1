/*
 * Opens a vendor page for the BORIS customer and checks the referral program fragment's list. The
 * invite he accepted comes first, followed by the card for sending his own. Tapping the invite's
 * card opens InviteAcceptActivity, showing the inviter and the accepted state. The main screen is
 * launched first, so the vendor page starts from it with a plain intent.
 */
package com.welvator.customer.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.activity.InviteAcceptActivity;
import com.welvator.customer.activity.ViewVendorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** On a vendor's page, the invite I accepted and the card to invite others. */
@RunWith(RobolectricTestRunner.class)
public class ReferralInvitesFragmentTest {

    @Test
    public void acceptedInviteOpensItsOffer() {
        SignedIn.as(SignedIn.BORIS);
        Activity main = AppRun.follow(AppRun.launch());
        // The vendor id extra selects v-bakery, the vendor whose referral list is checked.
        Activity vendorPage = AppRun.start(new Intent(main, ViewVendorActivity.class)
                .putExtra(ViewVendorActivity.EXTRA_VENDOR_ID, "v-bakery"));
        AppRun.settle();

        RecyclerView invites = vendorPage.findViewById(R.id.fragment_referral_program).findViewById(R.id.recyclerview);
        // Boris came by Anna's invite and bought since: her invite, then the card to send his own
        assertEquals(2, invites.getAdapter().getItemCount());
        // getChildAt(0) is the first laid-out row, the accepted invite; its layout_card view
        // receives the click.
        invites.getChildAt(0).findViewById(R.id.layout_card).performClick();
        // follow picks up the activity that the card tap started from the vendor page.
        Activity offer = AppRun.follow(vendorPage);

        assertTrue(offer instanceof InviteAcceptActivity);
        List<String> texts = AppRun.texts(offer.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Анна") && texts.contains(offer.getString(R.string.referral_program_recommendation_accepted)));
    }
}
