/*
 * Drives MainActivity through the app's own entry points: the launcher, a sign-in by SMS code, an
 * invite link and an intent with no session. signInAsAnna goes through the start and sign-in
 * screens as a user would. open starts a screen from an intent and follows it, and fragment looks
 * up a shown fragment by type so its views can be checked. Most tests sign in with SignedIn first,
 * then check the tabs, the drawer items, the promo-code dialog, the location request and the
 * offline bar.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.roughike.bottombar.BottomBar;
import com.welvator.common.AppComponent;
import com.welvator.common.view.EnterCodeView;
import com.welvator.common.view.WelvatorEditText;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.arch.news.all.AllNewsFragment;
import com.welvator.customer.fragments.EnterPromoCodeDialog;
import com.welvator.customer.fragments.MyVendorsFragment;
import com.welvator.customer.fragments.VendorsRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Signs the data file's customer in from the launcher, as a user in Russia does; returns the screen shown then. */
    private static Activity signInAsAnna() {
        server.ApiServer.ensureRunning();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // With the network country set to ru, the phone field gets the stored number minus its
        // first character. lastSmsCode below is still asked with the full number.
        shadowOf(telephony).setNetworkCountryIso("ru");
        Activity start = AppRun.launch();
        AppRun.settle();
        // The start screen answers the sign-in button by starting the sign-in screen for a result.
        // That starting intent is needed later to hand the result back.
        start.findViewById(R.id.button_sign_in).performClick();
        AppRun.settle();
        Intent started = shadowOf(start).getNextStartedActivity();
        Activity signIn = AppRun.start(started);
        ((EditText) signIn.findViewById(R.id.edit_phone)).setText(SignedIn.ANNA.substring(1));
        signIn.findViewById(R.id.button_next).performClick();
        AppRun.settle();
        EnterCodeView codeView = signIn.findViewById(R.id.enter_code_view);
        for (char digit : server.ApiServer.lastSmsCode(SignedIn.ANNA).toCharArray()) {
            // Types each SMS digit as a key press. KEYCODE_0 to KEYCODE_9 are consecutive, so the
            // digit '7' gives KEYCODE_0 + 7, which is KEYCODE_7.
            codeView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        }
        AppRun.settle();
        // Passes the sign-in screen's result code and data to the start screen under the intent
        // that started it. The start screen can then react and open the screen that follow
        // returns.
        shadowOf(start).receiveResult(started, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        return AppRun.follow(start);
    }

    /** Starts the app's screen for this intent, follows it to the screen it starts, and settles. */
    private static Activity open(Intent intent) {
        AppRun.bindServices();
        Activity next = AppRun.follow(AppRun.start(intent));
        AppRun.settle();
        return next;
    }

    /**
     * Returns the first fragment of the given type in the activity's fragment manager. If there is
     * none, it fails the test with an AssertionError that lists every fragment present, so a wrong
     * tab gives a readable failure.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " in " + main.getSupportFragmentManager().getFragments());
    }

    @Test
    public void afterSignInTheTabsAndDrawerShowTheCustomersData() throws Exception {
        Activity activity = signInAsAnna();
        assertTrue(activity instanceof MainActivity);
        AppRun.settle();
        MainActivity main = (MainActivity) activity;
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer header must show the signed-in customer's full name from the server data.
        assertEquals("Анна Смирнова", ((TextView) nav.getHeaderView(0).findViewById(R.id.text_header_title)).getText().toString());

        BottomBar bar = main.findViewById(R.id.bottom_navigation);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // Selecting bottom tab 1 must move the pager to page 1, the news page, whose list must
        // contain a known news text.
        bar.selectTabAtPosition(1, false);
        AppRun.settle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppRun.texts(fragment(main, AllNewsFragment.class).getView()).contains("С понедельника — ржаной хлеб с тмином."));

        bar.selectTabAtPosition(2, false);
        AppRun.settle();
        // Vendor loading is run through VendorsRun.runSync before the vendors page's texts are
        // read.
        VendorsRun.runSync();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(AppRun.texts(fragment(main, MyVendorsFragment.class).getView()).contains("Кофейня «Зерно»"));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        SignedIn.as(SignedIn.ANNA);
        MainActivity main = (MainActivity) open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // items and screens are parallel arrays: drawer item i must start screens[i], so both must
        // keep the same length and order.
        int[] items = {R.id.nav_my_profile, R.id.nav_purchases_history, R.id.nav_settings, R.id.menu_item_about};
        Class<?>[] screens = {EditCustomerActivity.class, PurchaseHistoryActivity.class, SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anInviteLinkOpensTheMainScreenWithThePromoCodeDialogFilledInOrEmpty() {
        SignedIn.as(SignedIn.ANNA);
        Uri web = AppComponent.getInstance().getWebUri();
        // The invite URL takes the scheme and authority of the app's web URI and appends
        // /invite/PROMO42, so it matches whatever host the app is configured for.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(web.getScheme() + "://" + web.getEncodedAuthority() + "/invite/PROMO42"));
        // The component is the one the package manager resolves for this VIEW intent, so the
        // manifest's link filter decides which screen opens. The later cast to MainActivity checks
        // that it is the main screen.
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());

        MainActivity main = (MainActivity) open(link);

        DialogFragment dialog = fragment(main, EnterPromoCodeDialog.class);
        assertEquals("PROMO42", ((WelvatorEditText) dialog.getDialog().findViewById(R.id.edit_promo_code)).getText());

        // A link without a code opens the dialog empty.
        Intent bare = new Intent(Intent.ACTION_VIEW, Uri.parse(web.getScheme() + "://" + web.getEncodedAuthority() + "/invite/")).setComponent(link.getComponent());
        // The bare link reuses the resolved component. With nothing after /invite/, the dialog's
        // field must be the empty string.
        dialog = fragment((MainActivity) open(bare), EnterPromoCodeDialog.class);
        assertEquals("", ((WelvatorEditText) dialog.getDialog().findViewById(R.id.edit_promo_code)).getText());
    }

    @Test
    public void asksForLocationAndShowsTheOfflineBarWhileTheConnectionIsLost() {
        SignedIn.as(SignedIn.ANNA);
        MainActivity main = (MainActivity) open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // The prefix accepts either location permission, fine or coarse.
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions[0].startsWith("android.permission.ACCESS_"));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored. Setting it to null and broadcasting
        // CONNECTIVITY_ACTION must make the screen show the offline label.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.settle();
        assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.error_connection_label)));

        // Restoring the saved network and broadcasting again must hide the label.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.settle();
        assertFalse(AppRun.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.error_connection_label)));
    }

    @Test
    public void withoutASessionTheMainScreenGoesBackToTheStart() {
        server.ApiServer.ensureRunning();
        // There is no SignedIn call here, so no session exists: the main screen must finish at
        // once and start StartActivity.
        Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(main.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
