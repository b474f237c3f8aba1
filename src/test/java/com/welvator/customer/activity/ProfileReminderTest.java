package com.welvator.customer.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer with an unfilled profile is reminded in the drawer, and the reminder opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileReminderTest {

    @Test
    public void drawerRemindsOfTheDiscountAndOpensTheProfile() {
        SignedIn.as(SignedIn.VERA);
        Activity main = AppRun.follow(AppRun.launch());
        AppRun.settle();

        TextView title = main.getWindow().getDecorView().findViewById(R.id.text_block_title);
        // Vera's one reminder: the coffee shop's 3 % stage waits for her profile
        assertEquals(main.getString(R.string.block_customer_single_reach, "3", "Кофейня «Зерно»"), title.getText().toString());
        View block = (View) title.getParent();
        while (!block.hasOnClickListeners()) {
            block = (View) block.getParent();
        }
        block.performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("EditPersonalInfoActivity"));
    }
}
