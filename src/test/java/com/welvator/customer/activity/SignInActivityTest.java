/*
 * Drives sign-in end to end against the test server. The start screen starts the sign-in screen
 * for a result, and the phone is entered. Either an SMS code typed key by key or a returned
 * Account Kit result then completes sign-in. The field started keeps the intent that started the
 * sign-in screen, so returnResult can hand the sign-in screen's result to the start screen, which
 * then opens the main screen. The tests cover a new number signing in and surviving a restart, the
 * SMS limit, and a number from a country outside the list.
 */
package com.welvator.customer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.internal.AccountKitInitProvider;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.welvator.common.AppComponent;
import com.welvator.common.view.EnterCodeView;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.session.CustomerSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /** A new US number (the default country here), without the calling code. */
    private static String newPhone() {
        // Adds a seven-digit part from 1000000 to 9999999 after 555, so the result always has ten
        // digits. For example, nextInt returning 234567 gives 5551234567.
        return "555" + (1_000_000 + new Random().nextInt(9_000_000));
    }

    /** The intent of the screen the activity started. */
    private static Intent nextStarted(Activity activity) {
        AppRun.settle();
        // Settles first, so a start caused by the preceding click has been recorded before the
        // queue is read.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    private static void returnResult(Activity child, Activity parent, Intent started) {
        // The child must already be finishing. Its result code and data are then given to the
        // parent under the original request intent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Lets the server answer, without running the clock past a message shown for a few seconds. */
    private static void waitForAnswer() {
        // Runs twenty rounds of 50 ms each, one second of real time in total, giving the server's
        // thread time to answer. The main looper's clock advances by the same 50 ms each round,
        // also one second in all.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The intent that started the sign-in screen for a result. */
    private Intent started;

    private Activity enterPhone(Activity start, String phone) {
        start.findViewById(R.id.button_sign_in).performClick();
        // Kept in the field so that returnResult can later match the start screen's request.
        started = nextStarted(start);
        SignInActivity signIn = AppRun.start(started);
        ((EditText) signIn.findViewById(R.id.edit_phone)).setText(phone);
        signIn.findViewById(R.id.button_next).performClick();
        AppRun.settle();
        return signIn;
    }

    @Test
    public void newUserSignsInWithTheSmsCodeThenARestartGoesStraightToTheMainScreen() {
        server.ApiServer.ensureRunning();
        String phone = newPhone();
        Activity start = AppRun.launch();
        AppRun.settle();
        Activity signIn = enterPhone(start, phone);

        // SMS codes are looked up by the full number, so the calling code 1 is prefixed:
        // 5551234567 is looked up as 15551234567.
        String code = server.ApiServer.lastSmsCode("1" + phone);
        EnterCodeView codeView = signIn.findViewById(R.id.enter_code_view);
        for (char digit : code.toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so the digit '3' maps to KEYCODE_3.
            codeView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        }
        AppRun.settle();

        assertTrue(AppComponent.getInstance().getAuthSession().isAuthorized());
        assertNotNull(CustomerSessionManager.getSecureCode());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        returnResult(signIn, start, started);
        Activity main = AppRun.follow(start);
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());

        // A second launch with the stored session must go straight to the main screen, and that
        // screen must stay open.
        Activity restarted = AppRun.launch();
        main = AppRun.follow(restarted);
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
    }

    @Test
    public void theFourthSmsInTheWindowShowsTheLimitMessage() {
        server.ApiServer.ensureRunning();
        Activity start = AppRun.launch();
        AppRun.settle();
        Activity signIn = enterPhone(start, newPhone());

        // The server sends at most three SMS to a number in ten minutes; the app waits 60 s between them.
        for (int i = 0; i < 3; i++) {
            // Each round first advances the clock 61 seconds, just past the app's 60-second wait,
            // so the resend is accepted. Three resends after the first SMS make four SMS, and
            // three rounds take 183 seconds, well within ten minutes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            signIn.findViewById(R.id.button_resend_code).performClick();
            waitForAnswer();
        }

        assertTrue(AppRun.texts(signIn.getWindow().getDecorView()).contains(signIn.getString(R.string.auth_sms_limit)));
    }

    @Test
    public void accountKitResultSignsInForACountryOutsideTheList() throws Throwable {
        server.ApiServer.ensureRunning();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // fr is a country outside the list, so the sign-in screen hands the phone step to Account
        // Kit.
        shadowOf(telephony).setNetworkCountryIso("fr");
        // Android grants the manifest's INTERNET permission at install and creates the manifest's
        // providers at start; Account Kit initialises itself in its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(AccountKitInitProvider.class, "com.welvator.customer.AccountKitInitialization");
        Activity start = AppRun.launch();
        AppRun.settle();
        start.findViewById(R.id.button_sign_in).performClick();
        started = nextStarted(start);
        SignInActivity signIn = AppRun.start(started);

        // The sign-in screen starts AccountKitActivity for a result by itself, before any phone is
        // typed.
        Intent accountKit = nextStarted(signIn);
        assertEquals(AccountKitActivity.class.getName(), accountKit.getComponent().getClassName());
        // What AccountKitActivity returns once the user confirmed a French number: the served SDK's
        // login result, whose authorization code the server exchanges for that number.
        Constructor<?> impl = Class.forName("com.facebook.accountkit.ui.AccountKitLoginResultImpl").getConstructor(
                AccessToken.class, String.class, String.class, long.class, AccountKitError.class, boolean.class);
        // setAccessible(true) turns off Java access checks for this constructor, so newInstance
        // works even though the class is reached only by its name.
        impl.setAccessible(true);
        // The string built here is 336 followed by eight digits from 10000000 to 99999999, such as
        // 33612345678. The other arguments are null, null, 0, null and false.
        AccountKitLoginResult result = (AccountKitLoginResult) impl.newInstance(null, "336" + (10_000_000 + new Random().nextInt(90_000_000)), null, 0L, null, false);
        // The result is delivered under the Account Kit intent itself, so the sign-in screen sees
        // the answer to its own request, with the login result under
        // AccountKitLoginResult.RESULT_KEY.
        shadowOf(signIn).receiveResult(accountKit, Activity.RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result));
        AppRun.settle();

        assertTrue(AppComponent.getInstance().getAuthSession().isAuthorized());
        returnResult(signIn, start, started);
        assertTrue(AppRun.follow(start) instanceof MainActivity);
    }
}
