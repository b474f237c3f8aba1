package com.welvator.common.utils.http;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welvator.common.AppComponent;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.auth.AuthToken;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A session whose tokens the server no longer accepts (both expired there) is refreshed in
 * vain during the main screen's calls, and the app goes back to the intro.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthInterceptorTest {

    @Test
    public void sessionTheServerNoLongerAcceptsEndsAtTheIntro() throws Throwable {
        SignedIn.as(SignedIn.newPhone());
        AuthSession session = AppComponent.getInstance().getAuthSession();
        session.setToken(AuthToken.TokenType.AUTH, new AuthToken("expired-auth", 0, false));
        session.setToken(AuthToken.TokenType.REFRESH, new AuthToken("expired-refresh", 0, false));

        Activity main = AppRun.follow(AppRun.launch());
        assertTrue(main instanceof MainActivity);
        Intent next = null;
        // the refused requests end on other threads; a loaded machine may need more than one settle
        for (int i = 0; i < 5 && next == null; i++) {
            AppRun.settle();
            next = shadowOf(main).getNextStartedActivity();
            while (next != null && next.getComponent() == null) next = shadowOf(main).getNextStartedActivity(); // permission requests
        }
        Activity start = AppRun.start(next);
        AppRun.settle();

        assertTrue(start instanceof StartActivity);
        assertEquals(View.VISIBLE, start.findViewById(R.id.button_sign_in).getVisibility());
        assertNull(session.getToken(AuthToken.TokenType.AUTH));
        assertNull(session.getToken(AuthToken.TokenType.REFRESH));
    }
}
