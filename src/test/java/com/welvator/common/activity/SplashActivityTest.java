/*
 * Launches the splash through AppRun after preparing what each branch needs in the shared
 * AppComponent. That is nothing, a stored auth token and user, or a cached version record with a
 * lock. Each test then checks which views show, what activity was started next, and whether the
 * splash finishes.
 */
package com.welvator.common.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.auth.AuthToken;
import com.welvator.common.model.api.Customer;
import com.welvator.common.utils.version.model.Version;
import com.welvator.common.utils.version.model.VersionInfo;
import com.welvator.common.utils.version.model.VersionPlatform;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The routing branches of the splash: intro, stored user to the main screen, cached forced update. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void noTokenShowsTheIntroAndStartsNothing() {
        server.ApiServer.ensureRunning();
        Activity activity = AppRun.launch();
        AppRun.settle();

        // A visible layout_content and no started activity mean the splash stayed on its intro.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedUserGoesStraightToTheMainScreen() {
        server.ApiServer.ensureRunning();
        AuthSession session = AppComponent.getInstance().getAuthSession();
        // The token's expiry is an hour ahead (3,600,000 ms), so it is not yet past its expiry
        // time.
        session.setToken(AuthToken.TokenType.AUTH, new AuthToken("stored", System.currentTimeMillis() + 3_600_000L, false));
        Customer customer = new Customer();
        customer.id = "c-stored";
        session.setUser(customer);

        Activity activity = AppRun.launch();
        AppRun.settle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The splash must both start MainActivity and finish, which removes it from the back
        // stack.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cachedForcedUpdateShowsOnlyTheUpdateDialog() {
        server.ApiServer.ensureRunning();
        Version version = new Version();
        version.android = new VersionPlatform();
        version.android.lockLessOrEqual = new VersionInfo();
        // The test relies on the running version code being at or below 999.0, so that this
        // lockLessOrEqual entry applies.
        version.android.lockLessOrEqual.versionCode = "999.0";
        version.lastUpdateTime = System.currentTimeMillis();
        // commit() writes synchronously, so the record is stored before the splash reads it while
        // being created.
        AppComponent.getInstance().getSharedPreferences().edit()
                .putString("version_data", ApiServiceFactory.gson.toJson(version)).commit();

        // as the splash is created, before the version service's fresh answer
        Activity activity = AppRun.launch();

        // getLatestDialog returns the most recent dialog shown; it must be showing and contain the
        // store-link text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.common_visit_playmarket)));
        // A null layout_content means the splash never showed its content. With no started
        // activity, this means routing stopped at the dialog.
        assertNull(activity.findViewById(R.id.layout_content));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
