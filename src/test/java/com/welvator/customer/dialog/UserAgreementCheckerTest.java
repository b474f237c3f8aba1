/*
 * Drives the customer app with a signed-in account whose accepted user agreement and privacy
 * policy are older than the server's. It checks that the start screen's dialog asks for each
 * document in turn, and that accepting them stores the newer dates on the server. Two further
 * tests isolate the decision: AgreementManager compares server dates kept in shared preferences
 * with the customer's accepted dates. The API layer compares the document-date headers of each
 * answer with the kept dates and throws UserAgreementRequiredException when a header is later.
 * Helpers follow started activities, find the visible agreement dialog and build an API that
 * answers with chosen headers without a network.
 */
package com.welvator.customer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.exception.UserAgreementRequiredException;
import com.welvator.common.utils.AgreementManager;
import com.welvator.common.utils.JodaTimeHelper;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.activity.StartActivity;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.fragments.UserAgreementDialog;
import com.welvator.customer.model.api.request.AcceptPrivacyPolicyRequest;
import com.welvator.customer.model.api.request.AcceptUserAgreementRequest;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Documents newer than the ones the customer accepted are asked for and accepted; and the
 * date comparisons that decide it (response headers against the known dates, the known server
 * dates against the accepted ones).
 */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementCheckerTest {

    /**
     * OLD is earlier than NEW; the first test expects the server's current documents to be dated
     * NEW, so a customer who accepted OLD is behind on both.
     */
    private static final DateTime OLD = JodaTimeHelper.parse("2025-06-01T00:00:00.000+0000");
    private static final DateTime NEW = JodaTimeHelper.parse("2026-01-15T00:00:00.000+0000");

    @Test
    public void newerDocumentsAreAskedForAndAccepted() throws Throwable {
        // Accepting OLD for both documents on the server, then caching that customer locally, sets
        // up the state that must bring up the dialog.
        SignedIn.as(SignedIn.newPhone());
        CustomerApi api = CustomerApiAccessor.getCustomerApi();
        api.acceptUserAgreement(new AcceptUserAgreementRequest(OLD)).execute();
        api.acceptPrivacyPolicy(new AcceptPrivacyPolicyRequest(OLD)).execute();
        WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(api.getCustomer().execute().body());

        Activity main = AppRun.follow(AppRun.launch());
        assertTrue(main instanceof MainActivity);
        // the main screen's calls hear of the newer documents and go back through the start
        Activity start = follow(main);
        // Settling lets the start screen's requests finish before the dialog is looked for, since
        // the test expects it to be showing only once they are done.
        AppRun.settle();

        assertTrue(start instanceof StartActivity);
        Dialog dialog = agreementDialog(start);
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains(start.getString(R.string.customer_user_agreement_updated)));
        // The user agreement is asked first; after it is accepted the same dialog is expected to
        // show the privacy policy text, so no second dialog is looked up.
        accept(dialog);
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains(start.getString(R.string.customer_privacy_policy_updated)));
        accept(dialog);
        // After both acceptances the start screen moves on, and one more follow reaches the main
        // screen.
        Activity again = follow(start);
        assertTrue(follow(again) instanceof MainActivity);

        // The server record, not the local cache, proves the acceptance was sent: both dates must
        // now equal NEW.
        Customer onServer = api.getCustomer().execute().body();
        assertEquals(NEW.getMillis(), onServer.lastUserAgreement.getMillis());
        assertEquals(NEW.getMillis(), onServer.lastPrivacyPolicy.getMillis());
    }

    /** AppRun.follow, past the screens the app asks the system for (permissions). */
    private static Activity follow(Activity activity) {
        AppRun.settle();
        // Intents without a component, such as the system's permission requests, are skipped; only
        // an explicit screen is started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
        // When nothing was started the same activity is returned, so callers can assert on where
        // the app stayed.
        return next == null ? activity : AppRun.start(next);
    }

    /**
     * Takes the first UserAgreementDialog fragment whose dialog is showing; one still held by the
     * fragment manager but not showing is passed over.
     */
    private static Dialog agreementDialog(Activity activity) {
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof UserAgreementDialog && ((UserAgreementDialog) f).getDialog().isShowing()) {
                return ((UserAgreementDialog) f).getDialog();
            }
        }
        throw new AssertionError("no agreement dialog");
    }

    /**
     * The accept box is ticked before the confirm button is pressed, as a user would do.
     */
    private static void accept(Dialog dialog) {
        ((CheckBox) dialog.findViewById(R.id.check_accept)).setChecked(true);
        dialog.findViewById(R.id.button_confirm).performClick();
        AppRun.settle();
    }

    @Test
    public void requiredWhenAKnownServerDateIsLaterThanTheAccepted() {
        AgreementManager agreements = AppComponent.getInstance().getAgreementManager();
        Customer customer = new Customer();
        customer.lastUserAgreement = OLD;
        customer.lastPrivacyPolicy = OLD;
        WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);

        // Nothing has been stored under the server date keys yet, so there is nothing to compare
        // and no agreement is required.
        assertFalse("no server date known yet", agreements.isAgreementRequired());
        store(NEW, OLD);
        assertTrue("newer agreement", agreements.isAgreementRequired());
        store(OLD, NEW);
        assertTrue("newer policy", agreements.isAgreementRequired());
        // The server dates are one day before and equal to the accepted OLD; neither is later, so
        // nothing is required.
        store(OLD.minusDays(1), OLD);
        assertFalse("older or equal", agreements.isAgreementRequired());
        // With no accepted user agreement, even a later server date of NEW does not require
        // acceptance.
        customer.lastUserAgreement = null;
        store(NEW, OLD);
        assertFalse("nothing accepted to compare with", agreements.isAgreementRequired());
    }

    private static void store(DateTime userAgreement, DateTime privacyPolicy) {
        // Writes the dates under the keys the manager reads, in JodaTimeHelper's format; commit
        // writes them synchronously, before the next assertion reads them.
        AppComponent.getInstance().getSharedPreferences().edit()
                .putString("server_user_agreement_date", JodaTimeHelper.format(userAgreement))
                .putString("server_privacy_policy_date", JodaTimeHelper.format(privacyPolicy))
                .commit();
    }

    @Test
    public void answerWithLaterDatesThanKnownAsksForAcceptance() throws Throwable {
        Customer customer = new Customer();
        customer.lastUserAgreement = OLD;
        customer.lastPrivacyPolicy = OLD;
        WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);

        // Headers equal to the accepted dates pass, and the JSON body parses into a customer.
        assertNotNull(answering(OLD, OLD).getCustomer().execute().body());
        try {
            answering(OLD, NEW).getCustomer().execute();
            fail("no exception");
        } catch (UserAgreementRequiredException expected) {
            // The exception carries the later header date, here the privacy policy's NEW.
            assertEquals(NEW.getMillis(), expected.newPrivacyPolicyVersion.getMillis());
        }
        // Storing NEW as known shows that headers are compared with the kept dates: NEW headers,
        // later than the customer's accepted OLD, now pass.
        store(NEW, NEW);
        assertNotNull("once known, the same dates pass", answering(NEW, NEW).getCustomer().execute().body());
    }

    /** A service whose every call answers with these document dates, without a network. */
    private static CustomerApi answering(DateTime userAgreement, DateTime privacyPolicy) {
        // The interceptor builds every response itself without calling proceed, so no request
        // leaves the client; each 200 answer carries both date headers and a minimal customer
        // body.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new okhttp3.Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header("X-Customer-User-Agreement", JodaTimeHelper.format(userAgreement))
                .header("X-Customer-Privacy-Policy", JodaTimeHelper.format(privacyPolicy))
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"id\":\"c-1\"}")).build()).build();
        // The unreachable base address is never contacted because the interceptor answers first;
        // the factory's Gson parses the answers.
        return ApiServiceFactory.buildRetrofit("http://127.0.0.1:1/api/", false, ApiServiceFactory.gson, client)
                .create(CustomerApi.class);
    }
}
