/*
 * Signs a new customer in through the app's screens: intro, phone entry, then the SMS code typed
 * key by key. It then logs out from the navigation drawer and checks that the intro returns and
 * the session is empty. The sign-in result is handed to the intro by hand, as Android does on
 * return. A rates_count value is stored before logout to show that logout removes it as well.
 */
package com.welvator.customer.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.welvator.common.AppComponent;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.auth.AuthToken;
import com.welvator.common.model.api.Customer;
import com.welvator.common.view.EnterCodeView;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in through the app, the drawer's logout, confirmed, clears the session and goes back to the intro. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSessionManagerTest {

    @Test
    public void drawerLogoutClearsTheSessionAndShowsTheIntro() {
        server.ApiServer.ensureRunning();
        // nextInt(9_000_000) gives 0 to 8,999,999. Adding 1,000,000 makes a seven-digit suffix, so
        // each run uses a new phone.
        String phone = "555" + (1_000_000 + new java.util.Random().nextInt(9_000_000)); // the default country's
        Activity start = AppRun.launch();
        AppRun.settle();
        start.findViewById(R.id.button_sign_in).performClick();
        AppRun.settle();
        Intent signInIntent = shadowOf(start).getNextStartedActivity();
        Activity signIn = AppRun.start(signInIntent);
        ((EditText) signIn.findViewById(R.id.edit_phone)).setText(phone);
        signIn.findViewById(R.id.button_next).performClick();
        AppRun.settle();
        EnterCodeView codeView = signIn.findViewById(R.id.enter_code_view);
        // The server keys the code by the number with the country prefix 1 in front, so that form
        // is used for the lookup.
        for (char digit : server.ApiServer.lastSmsCode("1" + phone).toCharArray()) {
            // The digit keycodes are consecutive, so KEYCODE_0 + digit - '0' turns the character
            // '7' into KEYCODE_7.
            codeView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        }
        AppRun.settle();
        // Gives the intro the sign-in screen's result, which is what moves it on to the main
        // screen.
        shadowOf(start).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        Activity main = AppRun.follow(start);
        assertTrue(main instanceof MainActivity);
        // Stores a value that logout is expected to remove.
        AppComponent.getInstance().getSharedPreferences().edit().putInt("rates_count", 3).apply();
        AppRun.settle();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // Started intents without a component are the permission requests; the loop below skips
        // them until it reaches the intent naming the intro.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(main).getNextStartedActivity(); // permission requests
        Activity intro = AppRun.start(next);
        AppRun.settle();

        assertTrue(intro instanceof StartActivity);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.button_sign_in).getVisibility());
        AuthSession session = AppComponent.getInstance().getAuthSession();
        // Auth and refresh tokens, the customer, the secure code and rates_count must all be
        // cleared.
        assertNull(session.getToken(AuthToken.TokenType.AUTH));
        assertNull(session.getToken(AuthToken.TokenType.REFRESH));
        assertNull(session.getUser(Customer.class));
        assertNull(CustomerSessionManager.getSecureCode());
        assertFalse(AppComponent.getInstance().getSharedPreferences().contains("rates_count"));
    }
}
