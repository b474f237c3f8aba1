/*
 * Robolectric tests of bonuses sent from one customer to another. A sender sends them through the
 * server API, the resulting push is taken from the server's queue, and the receiver opens
 * BonusReceivedActivity, either from the push's tap or from the action centre on the main screen.
 * Thanking the sender must make the server push a gratitude message. The first test also checks
 * that the finished screen's result leads main to the vendor's page.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.db.push.Push;
import com.welvator.customer.model.api.request.SendBonusRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push of bonuses from a friend opens them, and thanking the friend leads to the vendor. */
@RunWith(RobolectricTestRunner.class)
public class BonusReceivedActivityTest {

    private static Map<String, String> push(String type) {
        // Takes the server's pushes and returns the last one whose custom JSON holds the given
        // type: reduce((a, b) -> b) keeps the later of each pair. If none matches, it returns
        // null.
        return server.ApiServer.takePushes().stream()
                .filter(p -> p.get("custom").contains("\"type\":\"" + type + "\"")).reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void receivedBonusesAreShownAndTheSenderThanked() throws Throwable {
        // SignedIn.api sends as SignedIn.BORIS without touching the app's session, which
        // SignedIn.as then gives to the receiver.
        SignedIn.api(SignedIn.BORIS).sendBonus(new SendBonusRequest(SignedIn.ANNA, 10, "v-bakery")).execute();
        Map<String, String> data = push("bonus_fixed_bonus_received");
        SignedIn.as(SignedIn.ANNA);

        // the notification's tap, as NotificationsService.createContentIntent builds it
        ArrayList<Push> pushes = new ArrayList<>();
        // The push is rebuilt from the fields of the server's push data, in the argument order
        // Push.create takes.
        pushes.add(Push.create(data.get("title_loc_key"), data.get("title_loc_args"), data.get("body_loc_key"),
                data.get("body_loc_args"), data.get("custom")));
        AppRun.bindServices();
        Activity main = AppRun.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)
                .putParcelableArrayListExtra(MainActivity.EXTRA_PUSHES, pushes));
        AppRun.settle();
        // MainActivity opens the bonus screen for a result. The test starts that screen itself
        // from the recorded intent, so it can hand the result back later.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        Activity received = AppRun.start(opened.intent);

        assertTrue(received instanceof BonusReceivedActivity);
        List<String> texts = AppRun.texts(received.getWindow().getDecorView());
        // The amount is matched by its leading 10 and the word stem, so any decimal format or word
        // ending passes. The list is the failure message.
        assertTrue(texts.toString(), texts.contains("Борис") && texts.contains("Пекарня «Колосок»") && texts.stream().anyMatch(t -> t.startsWith("10") && t.contains("бонус")));

        received.findViewById(R.id.layout_thank).performClick();
        AppRun.settle();

        assertTrue(push("bonus_fixed_bonuses_sent_gratitude") != null);
        assertTrue(received.isFinishing());
        // The received screen's result is fed back to main by hand. main must then start
        // ViewVendorActivity.
        shadowOf(main).receiveResult(opened.intent, shadowOf(received).getResultCode(), shadowOf(received).getResultIntent());
        assertEquals(ViewVendorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receivedBonusesOpenFromTheActionCentreWithTheVendorsCurrency() throws Throwable {
        String phone = SignedIn.newPhone();
        // Signing the new phone in once makes the server know it before bonuses are sent to it.
        SignedIn.api(phone);
        SignedIn.api(SignedIn.BORIS).sendBonus(new SendBonusRequest(phone, 15, "v-bakery")).execute();
        // The pushes from the send are taken off, so only pushes made after the thanks are left
        // for the final check.
        server.ApiServer.takePushes();
        SignedIn.as(phone);

        AppCompatActivity main = (AppCompatActivity) AppRun.follow(AppRun.launch());
        AppRun.settle();
        // The action centre is the fragment tagged bottom_sheet. Its first view with the text
        // Поблагодарить opens the received bonuses.
        Fragment centre = main.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
        ArrayList<View> thank = new ArrayList<>();
        centre.getView().findViewsWithText(thank, "Поблагодарить", View.FIND_VIEWS_WITH_TEXT);
        thank.get(0).performClick();
        Activity received = AppRun.follow(main);

        assertTrue(received instanceof BonusReceivedActivity);
        List<String> texts = AppRun.texts(received.getWindow().getDecorView());
        // 15[.,]00 accepts either decimal separator. The two decimals are expected from the
        // vendor's currency format.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("15[.,]00 бонуса")));
        received.findViewById(R.id.layout_thank).performClick();
        AppRun.settle();
        assertTrue(push("bonus_fixed_bonuses_sent_gratitude") != null);
    }
}
