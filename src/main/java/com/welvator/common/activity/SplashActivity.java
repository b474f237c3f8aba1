/*
 * Runs the launch screen: a splash image that fades out, a version check, and then one of three
 * paths. It either blocks on a forced-update dialog, shows an intro pager with sign-in and an
 * optional QR token scan, or starts the main activity for a stored user. Subclasses supply the
 * intro pages, the sign-in screen, token handling and the main activity through the abstract
 * methods, and report back through onLoggedIn, showLoadError and resetAuth. Both the splash timer
 * and the version-check result call continueAfterSplash, and startPending stops it once a start
 * has been posted.
 */
package com.welvator.common.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.EventTracker;
import com.welvator.common.pager.TabPagerAdapter;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.auth.AuthToken;
import com.welvator.common.model.api.User;
import com.welvator.common.utils.AgreementManager;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.version.VersionChecker;
import com.welvator.common.utils.view.DebouncedClicks.ClickCallback;
import com.welvator.common.view.CirclePageIndicator;
import com.welvator.common.view.WavesAnimView;

import java.util.Map;

import org.joda.time.DateTime;

import static com.welvator.common.logging.LoggerFacade.verbose;
import static com.welvator.common.utils.view.DebouncedClicks.setOnDebouncedClickListener;

public abstract class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * The splash stays visible for 800 ms before a 300 ms fade, so the image is gone about 1100 ms
     * after onCreate; waitForSplashAndStart waits on that sum.
     */
    private static final long SPLASH_SHOW_DURATION = 800L;
    private static final long SPLASH_FADE_OUT_DURATION = 300L;

    private static final int REQ_SCAN_AUTH_TOKEN = 1;
    private static final int REQ_SIGN_IN = 2;

    private TextView errorText;
    private Button retryButton;
    private ProgressBar progressBar;
    private ImageView splashImage;

    private View splashLayout;
    private View contentLayout;
    private View errorLayout;

    private VersionChecker versionCheck;
    private long splashStartTime;
    
    /**
     * This is set when startMainActivity is posted, and continueAfterSplash returns early from
     * then on.
     */
    protected boolean startPending;
    
    protected AuthSession session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_base_start);

        EventTracker.log(TAG, "onCreate", "создание сплэш-скрина");

        // This placeholder crash identity stays until a stored user below, or onLoggedIn, replaces
        // it.
        Crashlytics.setUserIdentifier("unauthorized");
        Crashlytics.setUserName("user");
        Analytics.trackScreen("Splash_screen", savedInstanceState == null);

        session = AppComponent.getInstance().getAuthSession();

        splashLayout = findViewById(AppResources.IdRes.layout_splash);
        splashImage = findViewById(AppResources.IdRes.image_splash);
        assert splashLayout != null;

        splashLayout.setVisibility(View.VISIBLE);
        //запоминаем время показа сплэша
        splashStartTime = SystemClock.uptimeMillis();
        // The fade begins after SPLASH_SHOW_DURATION. The start time recorded above lets
        // waitForSplashAndStart wait only for what remains of the show and the fade.
        splashImage.postDelayed(() -> splashImage.animate()
                .alpha(0)
                .setDuration(SPLASH_FADE_OUT_DURATION)
                .start(), SPLASH_SHOW_DURATION);

        versionCheck = new VersionChecker(this);
        // Order matters: a cached forced update blocks everything else behind the dialog. Next,
        // needsSignIn() shows the intro content at once. A stored user waits out the splash. With
        // no user, progress is shown while the subclass is handed no token.
        if(versionCheck.isUpdateRequiredCached()) {
            splashImage.setVisibility(View.GONE);
            splashLayout.setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.color_primary));
            versionCheck.showMajorVersionDialog();
        } else if(needsSignIn()) {
            splashImage.setVisibility(View.GONE);
            splashLayout.setBackgroundColor(Color.TRANSPARENT);
            setupIntroViews();
            showContent();
        } else {
            User user = session.getUser(User.class);
            if(user != null) {
                Crashlytics.setUserIdentifier(user.id);
                Crashlytics.setUserName(user.getFullName());
                splashImage.setVisibility(View.VISIBLE);
                splashLayout.setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.color_primary));
                
                waitForSplashAndStart();
            } else {
                splashImage.setVisibility(View.GONE);
                splashLayout.setBackgroundColor(Color.TRANSPARENT);
                setupIntroViews();
                showProgress();

                // With no user and no sign-in needed, the subclass is handed a null token and null
                // headers. Progress stays visible until showLoadError, resetAuth or showContent
                // switches the view.
                setAuthToken(null, null);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check is started on every onStart and stopped in onStop, so coming back to the
        // screen runs it again. A received result goes through continueAfterSplash, before or
        // after the splash timer. Cancelling an update dialog goes straight to proceedToApp.
        versionCheck.start(true, new VersionChecker.VersionCheckListener() {
            @Override
            public void onResultReceived() {
                continueAfterSplash();
            }

            @Override
            public void onDialogCancelled(DialogInterface dialog) {
                proceedToApp();
            }

            @Override
            public void onConnected() { }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        versionCheck.stop();
    }

    private void setupIntroViews() {
        FrameLayout container = findViewById(AppResources.IdRes.layout_start);
        //защищаемся от повторного вызова
        if(container.getChildCount() > 0) return;

        View content = getLayoutInflater().inflate(AppResources.LayoutRes.content_base_start, container, false);
        container.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // These fields stay null until the intro layout has been inflated, so showProgress,
        // showErrorState and showContent must not run before this method has.
        progressBar = content.findViewById(AppResources.IdRes.progress);
        errorLayout = content.findViewById(AppResources.IdRes.layout_error);
        errorText = content.findViewById(AppResources.IdRes.text_error);
        retryButton = content.findViewById(AppResources.IdRes.button_retry);
        contentLayout = content.findViewById(AppResources.IdRes.layout_content);

        WavesAnimView wavesAnimView = content.findViewById(AppResources.IdRes.waves_anim_view);
        assert wavesAnimView != null;

        final TextSwitcher textSwitcher = content.findViewById(AppResources.IdRes.text_switcher);
        // The switcher calls this factory to build the views it alternates between when the page
        // title changes.
        textSwitcher.setFactory(() -> {
            TextView textView = new TextView(this);
            textView.setTextSize(16);
            textView.setTextColor(ContextCompat.getColor(this, AppResources.ColorRes.text_primary));
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return textView;
        });

        TabPagerAdapter.TabItem[] intoPages = getIntroPages();
        final TabPagerAdapter pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), intoPages);
        final ViewPager viewPager = content.findViewById(AppResources.IdRes.pager);
        assert viewPager != null;
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager position becomes a total scroll distance in pixels. For example, page
                // 1 on a 1080 px wide pager scrolled 200 px further gives 1280, and the waves move
                // to -1280, drifting with the pages.
                float offset = positionOffsetPixels + position * viewPager.getWidth();
                wavesAnimView.setOffset(-offset);
            }

            @Override
            public void onPageSelected(int position) {
                CharSequence title = pagerAdapter.getPageTitle(position);
                textSwitcher.setText(title);

                // Screen names are 1-based, matching the Intro-1 tracked below for page 0.
                Analytics.trackScreen("Intro-" + String.valueOf(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        // onPageSelected does not fire for the initial page, so the first intro page is tracked
        // here instead.
        Analytics.trackScreen("Intro-1");

        CirclePageIndicator pageIndicator = content.findViewById(AppResources.IdRes.indicator);
        assert pageIndicator != null;
        pageIndicator.setViewPager(viewPager);

        // For the same reason, the first title is set here; otherwise the switcher would stay
        // empty until the first page change.
        textSwitcher.setCurrentText(pagerAdapter.getPageTitle(0));

        Button signInButton = content.findViewById(AppResources.IdRes.button_sign_in);
        assert signInButton != null;
        setOnDebouncedClickListener(signInButton, v -> openPage(REQ_SIGN_IN));

        ImageButton scanButton = content.findViewById(AppResources.IdRes.button_scan_token);
        assert scanButton != null;
        // The scan button appears when the app component's debug flag is set or the
        // enable_scan_auth_token resource is true; otherwise it is hidden and gets no listener.
        boolean scanSupported = AppComponent.getInstance().getDebugFlag() || getResources().getBoolean(AppResources.BoolRes.enable_scan_auth_token);
        if (scanSupported) {
            scanButton.setVisibility(View.VISIBLE);
            setOnDebouncedClickListener(scanButton, v -> openAuthScanner());
        } else {
            scanButton.setVisibility(View.GONE);
        }
    }

    protected void onLoggedIn(User user, AuthToken authToken, Map<String, String> headers) {
        Crashlytics.setUserIdentifier(user.id);
        Crashlytics.setUserName(user.getFullName());

        // The user and headers are always stored. Only a non-null token is saved and leads on to
        // the splash wait and the main activity; a null token leaves the screen as it is. The
        // refresh token is cleared so no old one stays paired with the new auth token.
        session.setUser(user);
        session.putUserData(headers);

        if (authToken != null) {
            session.setToken(AuthToken.TokenType.AUTH, authToken);
            session.setToken(AuthToken.TokenType.REFRESH, null);
            waitForSplashAndStart();
        }
    }

    protected void showLoadError(String errorMessage, ClickCallback retryCallback) {
        verbose(TAG, "onUserLoadError(): " + errorMessage);
        // The passed message is only logged. The user always sees the generic auth_error text, and
        // retry runs the given callback.
        showErrorState(getString(AppResources.StringRes.auth_error), retryCallback);
    }

    protected void resetAuth() {
        // Both tokens are cleared and the intro content with its sign-in button comes back, which
        // needs setupIntroViews to have run.
        session.setToken(AuthToken.TokenType.AUTH, null);
        session.setToken(AuthToken.TokenType.REFRESH, null);
        showContent();
        Toast.makeText(this, AppResources.StringRes.auth_error, Toast.LENGTH_SHORT).show();
    }

    private void waitForSplashAndStart() {
        EventTracker.log(TAG, "waitForSplashAndStartMainActivity", "запуск анимации сплэш-скрина");

        long uptime = SystemClock.uptimeMillis();
        long timeElapsed = uptime - splashStartTime;
        long animationEstimatedEnd = SPLASH_SHOW_DURATION + SPLASH_FADE_OUT_DURATION;
        // For example, 400 ms after onCreate the remaining time is 1100 - 400 = 700, so the start
        // is delayed 700 ms. At 1500 ms the value is negative, and the start is posted to run on
        // the next pass of the message loop.
        long remainingTime = animationEstimatedEnd - timeElapsed;
        if (remainingTime > 0) {
            splashImage.postDelayed(this::continueAfterSplash, remainingTime);
        } else {
            splashImage.post(this::continueAfterSplash);
        }
    }

    private void continueAfterSplash() {
        // The splash timer and the version check both call this, and the guard stops any call
        // after a start is pending.
        if (startPending) return;

        // Results are compared as raw ints: 2 shows the major version dialog and 3 the minor one.
        // 1 proceeds, and 0 proceeds only while no major dialog is showing. Any other value does
        // nothing and waits for the next call.
        int result = versionCheck.getVersionCheckResult();

        if(result == 2) {
            versionCheck.showMajorVersionDialog();
        } else if(result == 3) {
            versionCheck.showMinorVersionDialog();
        } else if(result == 1) {
            proceedToApp();
        } else if(result == 0 && !versionCheck.isMajorDialogShowing()) {
            proceedToApp();
        }
    }

    /**
     * Does nothing when neither needsSignIn() holds nor a user is stored. On the agreement path
     * startPending stays false, so a later continueAfterSplash can still start the app.
     */
    private void proceedToApp() {
        if(needsSignIn()) {
            splashLayout.setBackgroundColor(Color.TRANSPARENT);
            setupIntroViews();
            showContent();
        } else {
            User user = session.getUser(User.class);
            if(user != null) {
                Analytics.setUserId(user.id);
                Analytics.trackEvent("Other actions", "Log in", "Log in data");
                splashLayout.setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.color_primary));
                
                // The null checks cover the stored-user path in onCreate, where setupIntroViews
                // never ran.
                if(contentLayout != null) contentLayout.setVisibility(View.GONE);
                if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
                
                AgreementManager agreementManager = AppComponent.getInstance().getAgreementManager();
                if(agreementManager.isAgreementRequired()) {
                    agreementManager.onAgreementShown(this);
                } else {
                    startPending = true;
                    // This is posted rather than called, so startMainActivity runs after the
                    // current callback has returned.
                    splashImage.post(this::startMainActivity);
                }
            }
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    private void showErrorState(String message, ClickCallback retryCallback) {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        errorText.setText(message);
        // Each call replaces the retry listener, so only the latest callback runs.
        setOnDebouncedClickListener(retryButton, retryCallback);
    }

    protected void showContent() {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The intro's sign-in button calls this with REQ_SIGN_IN. A RESULT_OK for that request leads
     * to startMainActivity in onActivityResult.
     */
    public abstract void openPage(int requestCode);

    /**
     * This is called with null values when no user is stored, and with the scanned token and
     * header text after a QR scan.
     */
    public abstract void setAuthToken(AuthToken token, String headers);

    public abstract boolean needsSignIn();
    public abstract TabPagerAdapter.TabItem[] getIntroPages();

    public abstract void startMainActivity();
    
    // --- Auth scanner

    protected void openAuthScanner() {
        User.Type userType = AppComponent.getInstance().getUserType();
        Intent intent = new Intent(this, PreReceiveCodeActivity.class);
        // The code type to scan is the current user type's auth code type, passed by its path; the
        // title names the user type.
        intent.putExtra(ReceiveCodeActivity.EXTRA_CODE_TYPE_PATH, userType.authCodeType.path);
        intent.putExtra(ReceiveCodeActivity.EXTRA_TITLE, "Auth QR - " + userType.name());
        startActivityForResult(intent, REQ_SCAN_AUTH_TOKEN);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQ_SCAN_AUTH_TOKEN: {
                if (resultCode == RESULT_OK) {
                    String codeValue = intent.getStringExtra(ReceiveCodeActivity.RESULT_CODE_VALUE);
                    // Scanned text is a token, optionally followed by '|' and header text. Without
                    // '|', the divider index becomes the length, so the whole value is the token.
                    int headersDividerIndex = codeValue.indexOf("|");
                    if (headersDividerIndex == -1) {
                        headersDividerIndex = codeValue.length();
                    }
                    String tokenValue = codeValue.substring(0, headersDividerIndex);
                    verbose(TAG, "Auth token scanned");
                    String tokenPrefix = "Token ";
                    // An optional 'Token ' prefix is stripped. 'Token abc|h=1' yields token 'abc'
                    // and headers 'h=1', 'abc' alone yields null headers, and 'abc|' yields empty
                    // headers.
                    if (tokenValue.startsWith(tokenPrefix)) {
                        tokenValue = tokenValue.substring(tokenPrefix.length());
                    }
                    // The scanned token gets an expiry one year from now, in epoch milliseconds.
                    final String AUTH_TOKEN_TEMP_EXPIRATION_DATE = String.valueOf(DateTime.now().plusYears(1).getMillis());
                    AuthToken authToken = new AuthToken(tokenValue, Long.parseLong(AUTH_TOKEN_TEMP_EXPIRATION_DATE), false);

                    String headers = headersDividerIndex < codeValue.length() ? codeValue.substring(headersDividerIndex + 1) : null;

                    // Progress is shown first, so the screen stays in a loading state while the
                    // subclass handles the token.
                    showProgress();
                    setAuthToken(authToken, headers);

                    Toast.makeText(this, "Auth-Token updated", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQ_SIGN_IN: {
                if (resultCode == RESULT_OK) {
                    // A successful sign-in goes straight to the main activity, without the version
                    // check and agreement steps of proceedToApp.
                    startMainActivity();
                }
                break;
            }
            default: {
                // Request codes other than the two above go to the default handling.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
            }
        }
    }

}
