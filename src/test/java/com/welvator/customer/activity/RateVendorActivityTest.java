/*
 * Tests the rating screen opened directly with a purchase id, as a push opens it. rate starts the
 * screen, and send sets the stars and presses the send button. Each test then checks the screen's
 * result and the toast shown, and, for a successful rating, the rating stored on the server.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.api.CustomerApiAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rating a purchase, opened as a purchase push opens it (the purchase id only; the route itself
 * is MainActivityPushesTest's), and the server's refusals 4024 and 4025 as the screen maps them.
 */
@RunWith(RobolectricTestRunner.class)
public class RateVendorActivityTest {

    private static Activity rate(String purchaseId) {
        Activity screen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), RateVendorActivity.class)
                .putExtra(RateVendorActivity.EXTRA_PURCHASE_ID, purchaseId));
        AppRun.settle();
        return screen;
    }

    private static void send(Activity screen, int stars) {
        ((MaterialRatingBar) screen.findViewById(R.id.rating_bar)).setRating(stars);
        // The send control is a compound view, so the click goes to the welvator_button view found
        // inside button_send_rate.
        screen.findViewById(R.id.button_send_rate).findViewById(R.id.welvator_button).performClick();
        AppRun.settle();
    }

    @Test
    public void purchaseIsShownAndItsRatingSent() throws Throwable {
        // Uses a new customer and a purchase recorded just now, so the purchase has no rating yet
        // and only this test rates it.
        String phone = SignedIn.newPhone();
        SignedIn.as(phone);
        String purchaseId = server.ApiServer.recordPurchase("v-coffee", phone, 500, 0);
        Activity screen = rate(purchaseId);
        List<String> texts = AppRun.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Кофейня «Зерно»"));

        ((EditText) screen.findViewById(R.id.edit_comment)).setText("  Быстро и вкусно ");
        // The comment has leading and trailing spaces, but the test asserts only the stars, not
        // the stored comment.
        send(screen, 4);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(4, shadowOf(screen).getResultIntent().getIntExtra(RateVendorActivity.RESULT_RATING, 0));
        // Reads the rating back through the app's customer API, confirming that 4 stars reached
        // the server.
        assertEquals(4, CustomerApiAccessor.getCustomerApi().getPurchase(purchaseId).execute().body().rating.rating);
    }

    @Test
    public void alreadyRatedAndRemovedPurchasesCloseWithTheirMessage() {
        SignedIn.as(SignedIn.ANNA);
        // pur-1 and pur-6 come from the server's data for this customer. Rating pur-1 is refused
        // as already rated, which must close the screen with RESULT_CANCELED; pur-6 is refused as
        // removed.
        Activity rated = rate("pur-1");
        send(rated, 5);
        assertEquals(rated.getString(R.string.rating_submit_error_rated), ShadowToast.getTextOfLatestToast());
        assertTrue(rated.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rated).getResultCode());

        Activity removed = rate("pur-6");
        send(removed, 5);
        assertEquals(removed.getString(R.string.action_log_object_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(removed.isFinishing());
    }
}
