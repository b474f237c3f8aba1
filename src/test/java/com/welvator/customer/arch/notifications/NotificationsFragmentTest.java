/*
 * Robolectric test of the action centre, the fragment tagged bottom_sheet on the main screen. A
 * purchase recorded on the server for a new phone must give the centre a row for the bakery.
 * Acting on the referral row must start SendRecommendationActivity and take the row away.
 */
package com.welvator.customer.arch.notifications;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.activity.SendRecommendationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    @Test
    public void theActionCentreListsAnActionAndActingOnItOpensItsScreenAndClearsIt() {
        // 79 followed by nine random digits gives a phone with no history. For example a random
        // value of 0.123 gives 123000000, and so 79123000000.
        String phone = "79" + String.format("%09d", (long) (Math.random() * 1_000_000_000L));
        SignedIn.as(phone);
        // a first purchase at the bakery subscribes to its referral programme: an action for the centre
        server.ApiServer.recordPurchase("v-bakery", phone, 300, 0);
        // The purchase's pushes are drained without being delivered to the app.
        server.ApiServer.takePushes();

        // Follows the one activity the launcher starts, which must be the main screen.
        AppCompatActivity main = (AppCompatActivity) AppRun.follow(AppRun.launch());
        AppRun.settle();
        assertTrue(main instanceof MainActivity);
        // The centre is found by its tag; if it is not there, getView below throws and the test
        // fails.
        Fragment centre = main.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
        assertTrue(AppRun.texts(centre.getView()).toString(), AppRun.texts(centre.getView()).toString().contains("Пекарня «Колосок»"));

        // the referral programme's row (the purchase's rating row stands beside it)
        ArrayList<View> recommend = new ArrayList<>();
        centre.getView().findViewsWithText(recommend, main.getString(R.string.referral_program_recommend_store), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view showing the recommend text.
        recommend.get(0).performClick();
        AppRun.settle();

        List<String> started = new ArrayList<>();
        // Drains every started intent, since acting on the row may start more than one; an intent
        // without a component is kept as text so the failure message shows it.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            started.add(i.getComponent() != null ? i.getComponent().getClassName() : i.toString());
        }
        assertTrue(started.toString(), started.contains(SendRecommendationActivity.class.getName()));
        assertFalse(AppRun.texts(centre.getView()).contains(main.getString(R.string.referral_program_recommend_store)));
    }
}
