/*
 * Signs SignedIn.BORIS in and launches the app through to the main screen, then opens the About
 * screen from the navigation drawer's menu. It checks the version text and that the user-agreement
 * button opens a web page on the API server's host.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheUserAgreement() {
        SignedIn.as(SignedIn.BORIS);
        Activity main = AppRun.follow(AppRun.launch());
        AppRun.settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_item_about, 0);
        Activity about = AppRun.follow(main);

        assertTrue(about instanceof AboutActivity);
        assertTrue(AppRun.texts(about.getWindow().getDecorView()).contains(about.getString(R.string.common_version, "2.5.3.2")));
        about.findViewById(R.id.button_user_agreement).performClick();
        // The button starts no screen of the app itself. The shadow records the started intent,
        // which must be a VIEW of the agreement path on the server's host.
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.ApiServer.HOST, page.getData().getHost());
        assertEquals("/about/customer-user-agreement/", page.getData().getPath());
    }
}
