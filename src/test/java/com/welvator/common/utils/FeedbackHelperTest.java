/*
 * Launches the app as a signed-in customer and picks feedback from the drawer menu. It then reads
 * the support screen's visible texts.
 */
package com.welvator.common.utils;

import android.app.Activity;
import android.support.design.widget.NavigationView;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackHelperTest {

    @Test
    public void feedbackFromTheDrawerOpensSupportWithTheCustomerFilledIn() {
        // The fixture account whose name, email and phone the assertions below expect.
        SignedIn.as(SignedIn.ANNA);
        Activity main = AppRun.follow(AppRun.launch());
        // Lets the main screen's background loads finish so the drawer menu is ready.
        AppRun.settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_item_feedback, 0);
        // Moves on to the screen that the menu action started.
        Activity support = AppRun.follow(main);

        assertTrue(support instanceof ContactZendeskActivity);
        // The same joined text serves as the failure message, so a mismatch shows everything that
        // was on screen.
        String shown = String.join("\n", AppRun.texts(support.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("От: Анна Смирнова <anna.smirnova@example.ru>"));
        assertTrue(shown, shown.contains("User phone: 79001112233"));
    }
}
