/*
 * Drives the settings screen of a signed-in customer. The push switch writes the push preference,
 * and changing the phone number goes through a confirmation and then a sign-in screen started for
 * a result. Hiding the purchase history asks first and changes the customer's setting only on
 * confirmation. The sign-in screen's result is handed back to settings by hand, and the local
 * customer repository shows the outcome.
 */
package com.welvator.customer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welvator.common.view.EnterCodeView;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.activity.SettingsActivity;
import com.welvator.customer.activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerSettingsFragmentTest {

    /**
     * 79 plus nine zero-padded random digits, so each run signs up a new customer and gets a
     * different new number.
     */
    private static String newPhone() {
        return "79" + String.format("%09d", (long) (Math.random() * 1_000_000_000L));
    }

    @Test
    public void settingsSwitchPushesOffAndChangeThePhoneNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // The network country is set to ru before the sign-in screen, whose phone field is then
        // given a number without its leading 7.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ru");
        SignedIn.as(newPhone());
        String newPhone = newPhone();
        Activity main = AppRun.follow(AppRun.launch());
        AppRun.settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        AppCompatActivity settings = (AppCompatActivity) AppRun.follow(main);
        assertTrue(settings instanceof SettingsActivity);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.layout_container);

        fragment.findPreference("is_push_active").performClick();
        // The default passed is true, so false can only come from the click having switched the
        // preference off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("is_push_active", true));

        fragment.findPreference("edit_phone_number").performClick();
        // Confirming the dialog starts the sign-in screen for the new number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        Intent changePhone = shadowOf(settings).getNextStartedActivity();
        Activity signIn = AppRun.start(changePhone);
        assertTrue(signIn instanceof SignInActivity);
        EditText phoneInput = signIn.findViewById(R.id.edit_phone);
        // The number is typed without its leading 7, so 79001234567 becomes 9001234567.
        phoneInput.setText(newPhone.substring(1));
        phoneInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.settle();
        assertTrue(signIn.findViewById(R.id.enter_code_view).isShown());
        ((EnterCodeView) signIn.findViewById(R.id.enter_code_view)).setValue(server.ApiServer.lastSmsCode(newPhone));
        signIn.findViewById(R.id.button_continue).performClick();
        AppRun.settle();
        // The sign-in screen's result is passed to settings by hand through the shadow, the way
        // the system would deliver it.
        shadowOf(settings).receiveResult(changePhone, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        AppRun.settle();
        // The local customer now carries the new number.
        assertEquals(newPhone, WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer().phoneNumber);
    }

    @Test
    public void hidingThePurchaseHistoryAsksFirstAndIsSavedOnlyWhenConfirmed() {
        SignedIn.as(newPhone());
        AppCompatActivity settings = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        SwitchPreferenceCompat hide = (SwitchPreferenceCompat) fragment.findPreference("is_hide_purchase_history");

        hide.performClick();
        // Cancelling leaves the switch off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertFalse(hide.isChecked());

        hide.performClick();
        // Confirming turns the switch on and writes the setting into the cached customer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertTrue(hide.isChecked());
        assertTrue(WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer().settings.isHidePurchaseHistory);
    }
}
