/*
 * Robolectric tests of the personal-info form. They cover showing a customer's saved data,
 * dropping a sex choice left by back but saving one that survives recreation, and a new customer
 * filling the form from the drawer's reminder header. Each test signs in, launches to the main
 * screen and settles before reaching the form. Saved values are read back from the customer
 * repository.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.localization.Country;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.WelvatorCustomerApp;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditPersonalInfoActivityTest {

    @Test
    public void myProfileInTheDrawerShowsMyPersonalInfo() {
        // west of UTC, where the server's midnight birth time falls on the day before
        TimeZone zone = TimeZone.getDefault();
        // Both the JVM's and Joda's default zones are switched and restored in finally, so the
        // dates are read in New York time and later tests keep their zone.
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        try {
            showsMyPersonalInfo();
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    private void showsMyPersonalInfo() {
        SignedIn.as(SignedIn.ANNA);
        Activity main = AppRun.follow(AppRun.launch());
        AppRun.settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_profile, 0);

        Activity myProfile = AppRun.follow(main);
        myProfile.findViewById(R.id.text_personal_info).performClick();
        Activity profile = AppRun.follow(myProfile);

        assertTrue(profile instanceof EditPersonalInfoActivity);
        assertEquals("Анна", ((EditText) profile.findViewById(R.id.edit_first_name)).getText().toString());
        assertEquals("Смирнова", ((EditText) profile.findViewById(R.id.edit_last_name)).getText().toString());
        assertEquals(profile.getString(R.string.country_ru), ((TextView) profile.findViewById(R.id.text_country)).getText().toString());
        String birthdate = ((TextView) profile.findViewById(R.id.text_birthdate)).getText().toString();
        // At UTC−5, a 12th at 00:00 UTC would read as the 11th in local time, so a leading "12 "
        // shows the date is taken in UTC. The month name is not checked.
        assertTrue(birthdate, birthdate.startsWith("12 ") && birthdate.endsWith(" 1991"));

        // untouched, "Сохранить" closes the form without saving
        shadowOf(profile).clickMenuItem(R.id.action_save_profile);
        assertTrue(profile.isFinishing());
        // With nothing changed, the result is RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(profile).getResultCode());
    }

    @Test
    public void aSexLeftUnsavedIsNotKeptAndOnePickedBeforeTheScreenTurnsIsSaved() {
        SignedIn.as(SignedIn.BORIS);
        AppRun.follow(AppRun.launch());
        AppRun.settle();
        // setup runs the activity through create, start and resume with no extras, so the form
        // loads the stored customer.
        ActivityController<EditPersonalInfoActivity> left = Robolectric.buildActivity(EditPersonalInfoActivity.class).setup();
        left.get().findViewById(R.id.layout_female).performClick();
        left.get().onBackPressed();
        // SignedIn.BORIS is stored as MALE, and leaving by back must not keep the FEMALE pick.
        assertEquals(Customer.Sex.MALE, WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer().sex);

        ActivityController<EditPersonalInfoActivity> screen = Robolectric.buildActivity(EditPersonalInfoActivity.class).setup();
        screen.get().findViewById(R.id.layout_female).performClick();
        // recreate destroys and rebuilds the activity as a screen turn does. The FEMALE pick must
        // come through it to be saved.
        screen.recreate();
        shadowOf(screen.get()).clickMenuItem(R.id.action_save_profile);
        AppRun.settle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals(Customer.Sex.FEMALE, WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer().sex);
    }

    @Test
    public void aNewCustomerFillsInThePersonalInfoFromTheDrawerReminder() {
        // A random 79 phone, for example 12345678 padded to 012345678 giving 79012345678, yields a
        // customer with no personal info.
        String phone = "79" + String.format("%09d", (long) (Math.random() * 1_000_000_000L));
        SignedIn.as(phone);
        Activity main = AppRun.follow(AppRun.launch());
        AppRun.settle();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Header view 1 is the reminder that opens the form. Header 0 holds the name title checked
        // at the end.
        nav.getHeaderView(1).performClick();
        Activity edit = AppRun.follow(main);
        assertTrue(edit instanceof EditPersonalInfoActivity);

        ((EditText) edit.findViewById(R.id.edit_first_name)).setText("Глеб");
        ((EditText) edit.findViewById(R.id.edit_last_name)).setText("Орлов");
        edit.findViewById(R.id.layout_male).performClick();
        edit.findViewById(R.id.layout_birthdate).performClick();
        AlertDialog datePicker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(datePicker).getView()).updateDate(1990, 4, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.layout_country).performClick();
        AppRun.settle();
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        // The first country is picked, and its code is kept to compare with the saved one.
        Country first = (Country) countries.getListView().getAdapter().getItem(0);
        shadowOf(countries).clickOnItem(0);
        shadowOf(edit).clickMenuItem(R.id.action_save_profile);
        AppRun.settle();

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Customer saved = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        assertEquals("Глеб", saved.firstName);
        assertEquals(Customer.Sex.MALE, saved.sex);
        assertEquals(first.code, saved.countryCode);
        assertEquals("1990-05-15", saved.getBirthdateUTC().toLocalDate().toString());
        // Saving must schedule a sync_my_vendors job with JobManager.
        assertFalse(JobManager.instance().getAllJobRequestsForTag("sync_my_vendors").isEmpty());
        // The drawer header's title shows the first and last name joined by a space.
        assertEquals("Глеб Орлов", ((TextView) nav.getHeaderView(0).findViewById(R.id.text_header_title)).getText().toString());
    }
}
