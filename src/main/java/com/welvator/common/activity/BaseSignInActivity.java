/*
 * Runs a phone-number screen that signs the user in, restores a PIN, or adds or changes the
 * account's phone, depending on the mode in the launching intent. A phone entry fragment collects
 * the number. Submitting it may first check whether the number is taken, then asks the subclass to
 * send an SMS code under a per-number cooldown and swaps in a verification-code fragment, whose
 * entered code goes to the subclass's verifyCode. Numbers from countries outside the localization
 * list go through Account Kit instead, and its authorization code goes to authorizeWithCode.
 * onSmsAuthResult and onFbAuthResult save tokens and user into the shared AuthSession and finish
 * with a result; in sign-in modes that finish waits on a version checker that runs between onStart
 * and onStop.
 */
package com.welvator.common.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.api.ApiCall;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.auth.AuthToken;
import com.welvator.common.auth.LastPhone;
import com.welvator.common.copy.AuthCallbacks;
import com.welvator.common.copy.Loadable;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.User;
import com.welvator.common.model.api.exception.BadRequestException;
import com.welvator.common.model.api.request.InternalSmsSendRequest;
import com.welvator.common.model.api.response.CheckPhoneResponse;
import com.welvator.common.model.localization.Country;
import com.welvator.common.auth2.PhoneEntryFragment;
import com.welvator.common.auth2.VerificationCodeFragment;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.Cooldown;
import com.welvator.common.utils.PermissionUtils;
import com.welvator.common.utils.PhoneUtils;
import com.welvator.common.utils.version.VersionChecker;

import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Abstract base for the sign-in flow. Subclasses supply the titles, the occupancy and SMS API
 * calls, code verification, Account Kit authorization and the current phone number.
 */
public abstract class BaseSignInActivity extends AppCompatActivity
        implements AuthCallbacks {

    private static final String LOG_TAG = "BaseSignInActivity";

    /**
     * Read from EXTRA_MODE. AUTHORIZATION and RESTORE_PIN store the session and the last phone.
     * ADD_PHONE and CHANGE_PHONE return the new number as the activity result.
     */
    public enum SignInMode {
        AUTHORIZATION,
        ADD_PHONE,
        CHANGE_PHONE,
        RESTORE_PIN
    }

    /**
     * Must hold a SignInMode; without one onCreate finishes before building any UI.
     */
    public static final String EXTRA_MODE =
            BaseSignInActivity.class.getName() + ".EXT_MODE";

    // Result extra holding the new phone number.
    public static final String EXTRA_NEW_PHONE_NUMBER =
            BaseSignInActivity.class.getName() + ".RESULT_NEW_PHONE_NUMBER";

    /**
     * This and the following STATE_ keys are written in onSaveInstanceState and read back in
     * onCreate, so the entered phone and the half-typed code survive recreation.
     */
    private static final String STATE_COUNTRY_CODE =
            BaseSignInActivity.class.getName() + ".STATE_COUNTRY_CODE";

    private static final String STATE_COUNTRY_CALLING_CODE =
            BaseSignInActivity.class.getName() + ".STATE_COUNTRY_CALLING_CODE";

    private static final String STATE_RAW_PHONE_NUMBER =
            BaseSignInActivity.class.getName() + ".STATE_RAW_PHONE_NUMBER";

    private static final String STATE_CODE =
            BaseSignInActivity.class.getName() + ".STATE_CODE";

    private static final String STATE_CODE_PHONE_NUMBER =
            BaseSignInActivity.class.getName() + ".STATE_CODE_PHONE_NUMBER";

    protected AuthSession session;

    protected SignInMode mode;

    /**
     * When true, saveAuthResult takes both tokens from the response headers and reports failure if
     * either is empty. When false, only the user and user data are stored, and only in sign-in
     * modes.
     */
    protected boolean usesAuthHeaders;
    /**
     * Set by finish() and by finishIfAuthorized. It turns checkVersionAndFinish into a no-op, so
     * version events that arrive after the screen starts closing neither show dialogs nor schedule
     * a second finish.
     */
    protected boolean finishRequested;
    /**
     * Set once a sign-in result is saved; until then version events do not finish the screen.
     */
    private boolean signInSaved;

    private CoordinatorLayout coordinatorLayout;
    /**
     * The phone last passed to submitPhone. requestSmsCode joins calling code and raw number into
     * one string; all three are cleared after an Account Kit success.
     */
    private String countryCode, countryCallingCode, rawPhoneNumber;
    /**
     * The code typed so far and the full number it belongs to. showCodeEntry keeps the code only
     * while the number still matches.
     */
    private String stateCode, stateCodePhoneNumber;

    private VersionChecker versionChecker;

    /**
     * Made visible once Account Kit returns a code. finishIfAuthorized also uses it to post the
     * delayed finish.
     */
    private View splashView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_sign_in);
        // Any exit before an explicit success reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);

        session = AppComponent.getInstance().getAuthSession();

        mode = (SignInMode) getIntent().getSerializableExtra(EXTRA_MODE);
        if (mode == null) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        // AUTHORIZATION and RESTORE_PIN keep the toolbar's default title.
        if (mode == SignInMode.CHANGE_PHONE) {
            actionBar.setTitle(R.string.common_phone_change);
        } else if (mode == SignInMode.ADD_PHONE) {
            actionBar.setTitle(R.string.common_phone_adding);
        }

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        splashView = findViewById(R.id.layout_splash);

        // On recreation only the fields are restored; the fragment manager restores the fragments
        // itself, so no new fragment is added below.
        if (savedInstanceState != null) {
            countryCode =
                    savedInstanceState.getString(STATE_COUNTRY_CODE);
            countryCallingCode =
                    savedInstanceState.getString(STATE_COUNTRY_CALLING_CODE);
            rawPhoneNumber =
                    savedInstanceState.getString(STATE_RAW_PHONE_NUMBER);
            stateCode = savedInstanceState.getString(STATE_CODE);
            stateCodePhoneNumber =
                    savedInstanceState.getString(STATE_CODE_PHONE_NUMBER);
        }
        // On a fresh start the number is prefilled from the device's default country. Only in
        // AUTHORIZATION mode is it replaced with the last saved phone, if any.
        if (savedInstanceState == null) {
            String countryCode = PhoneUtils.getDefaultCountryCode();
            String rawPhoneNumber = "";
            if (mode == SignInMode.AUTHORIZATION) {
                LastPhone lastPhone = LastPhone.loadLastPhone();
                if (lastPhone != null) {
                    countryCode = lastPhone.country;
                    rawPhoneNumber = lastPhone.number;
                }
            }
            // Case-insensitive linear search of the supported countries; a country missing from
            // the list sends the user straight to Account Kit.
            boolean consists = false;
            for (Country country : AppComponent.getInstance().getLocalization().getCountries()) {
                if (country.code.equalsIgnoreCase(countryCode)) {
                    consists = true;
                    break;
                }
            }
            if (consists) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(
                                R.id.layout_content,
                                PhoneEntryFragment.createInstance(getTitleResId(), countryCode, rawPhoneNumber,
                                        mode))
                        .commit();
            } else {
                // Country not in the supported list: fall back to Account Kit.
                startAccountKit(countryCode, rawPhoneNumber);
            }
        }

        versionChecker = new VersionChecker(this);
    }

    @Override
    public void finish() {
        finishRequested = true;
        super.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting and receiving a result both route to checkVersionAndFinish. Cancelling a
        // version dialog goes to finishIfAuthorized, which still does nothing until a sign-in
        // result is saved.
        versionChecker.start(false, new VersionChecker.VersionCheckListener() {
            @Override
            public void onConnected() {
                checkVersionAndFinish();
            }

            @Override
            public void onResultReceived() {
                checkVersionAndFinish();
            }

            @Override
            public void onDialogCancelled(DialogInterface dialog) {
                finishIfAuthorized();
            }
        });
    }

    @Override
    public void onStop() {
        // Pairs with the start call in onStart, so version events are only handled while the
        // activity is visible.
        versionChecker.stop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_COUNTRY_CODE, countryCode);
        outState.putString(STATE_COUNTRY_CALLING_CODE, countryCallingCode);
        outState.putString(STATE_RAW_PHONE_NUMBER, rawPhoneNumber);
        outState.putString(STATE_CODE, stateCode);
        outState.putString(STATE_CODE_PHONE_NUMBER, stateCodePhoneNumber);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment visible = fm.findFragmentById(R.id.layout_content);
        // Back is ignored while the visible fragment is a Loadable that isn't ready; fragments
        // that don't implement Loadable count as ready. Popping the back stack returns from code
        // entry to phone entry, because showCodeEntry adds a back stack entry.
        boolean isReady = !(visible instanceof Loadable) || ((Loadable) visible).isReady();
        if (isReady) {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onPhoneSubmitted(String countryCode, String countryCallingCode,
                                 String rawPhoneNumber) {
        // Sign-in modes skip the occupancy check and go straight to sending the code.
        if (mode == SignInMode.AUTHORIZATION || mode == SignInMode.RESTORE_PIN) {
            submitPhone(countryCode, countryCallingCode, rawPhoneNumber);
        } else {
            // The full number is plain concatenation: calling code "44" and number "7700900123"
            // give "447700900123". The same-number rejection applies only in CHANGE_PHONE;
            // ADD_PHONE always runs the occupancy check.
            String enteredPhone = countryCallingCode + rawPhoneNumber;
            String currentPhone = getCurrentPhoneNumber();
            if (currentPhone != null && mode == SignInMode.CHANGE_PHONE &&
                    currentPhone.equalsIgnoreCase(enteredPhone)) {
                Toast.makeText(this, R.string.error_same_phone_number,
                        Toast.LENGTH_SHORT).show();
                Analytics.trackEvent("Other actions", "Edit AP",
                        "Enter edit AP phone error");
            } else {
                checkPhoneOccupied(enteredPhone)
                        .enqueue(new ApiCallback<CheckPhoneResponse>(this) {
                            @Override
                            public void onResponse(Call<CheckPhoneResponse> call, Response<CheckPhoneResponse> response, CheckPhoneResponse body) {
                                // The response may arrive after the activity is gone, so no toast
                                // or fragment change is attempted then.
                                if (ActivityUtils.isActivityDestroyed(BaseSignInActivity.this))
                                    return;
                                // A missing body is shown as a data error rather than treated as
                                // "not occupied".
                                if (body != null) {
                                    if (body.isOccupied) {
                                        Toast.makeText(BaseSignInActivity.this,
                                                R.string.error_phone_number_in_use,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        submitPhone(countryCode,
                                                countryCallingCode, rawPhoneNumber);
                                    }
                                } else {
                                    Toast.makeText(BaseSignInActivity.this,
                                            R.string.error_get_data_label,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                            @Override
                            public void onFailure(Call<CheckPhoneResponse> call, Throwable t) {
                                if (ActivityUtils.isActivityDestroyed(BaseSignInActivity.this))
                                    return;
                                Toast.makeText(BaseSignInActivity.this,
                                        R.string.error_send_data_label,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            }
        }
    }

    /**
     * Stores the phone for later steps. If Cooldown still disallows this number, no new SMS is
     * requested and the code entry screen opens directly, keeping any previously typed code for
     * the same number.
     */
    protected void submitPhone(String countryCode, String countryCallingCode, String rawPhoneNumber) {
        this.countryCode = countryCode;
        this.countryCallingCode = countryCallingCode;
        this.rawPhoneNumber = rawPhoneNumber;
        if (Cooldown.getInstance().isAllowed(countryCallingCode + rawPhoneNumber)) {
            restartVerification();
        } else {
            showCodeEntry(false);
        }
    }

    private void restartVerification() {
        stateCode = null;
        stateCodePhoneNumber = null;
        // A new send drops any saved code. Code entry opens only after a successful send, while
        // resendSms passes no callback so the user stays on the current code fragment.
        requestSmsCode(() -> showCodeEntry(false));
    }

    @Override
    public void resendSms() {
        requestSmsCode(null);
    }

    private void requestSmsCode(Runnable callback) {
        String phone = countryCallingCode + rawPhoneNumber;
        // The number is blocked in Cooldown before the request goes out. It is touched on success
        // and cleared on failure or on the SMS-limit error, so submitPhone's isAllowed check
        // reflects the latest attempt.
        Cooldown.getInstance().block(phone);
        setFragmentLoading(true);

        // AUTHORIZATION sends REGISTER, RESTORE_PIN sends a null type, and ADD_PHONE and
        // CHANGE_PHONE send CHANGE_NUMBER.
        InternalSmsSendRequest.Type smsType =
                mode == SignInMode.AUTHORIZATION ?
                        InternalSmsSendRequest.Type.REGISTER :
                        (mode == SignInMode.RESTORE_PIN ?
                                null : InternalSmsSendRequest.Type.CHANGE_NUMBER);
        sendSmsCode(phone, smsType)
                .enqueue(new ApiCallback<Void>(this) {
                    @Override
                    public void onStart() {
                        // This hook of the callback turns the fragment's loading flag back off,
                        // undoing the setFragmentLoading(true) above.
                        setFragmentLoading(false);
                    }

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response, Void body) {
                        if (ActivityUtils.isActivityDestroyed(BaseSignInActivity.this))
                            return;
                        Cooldown.getInstance().touch(phone);
                        Toast.makeText(BaseSignInActivity.this,
                                R.string.vendor_invite_sent,
                                Toast.LENGTH_SHORT).show();
                        if (callback != null)
                            callback.run();
                        if (BaseSignInActivity.this.mode == SignInMode.AUTHORIZATION) {
                            Analytics.trackEvent("Authorization", "SMS auth", "Send sms auth data");
                        } else {
                            Analytics.trackEvent("Other actions", "Edit AP", "Send SMS edit AP data");
                        }
                    }

                    @Override
                    public void onBadRequest(Call<Void> call, Response<Void> response, BadRequestException exception) {
                        if (ActivityUtils.isActivityDestroyed(BaseSignInActivity.this))
                            return;
                        LoggerFacade.warn(LOG_TAG,
                                "onBadRequest(): " + (exception != null ? exception.toString()
                                        : "null"));
                        // A bad request with internal error code 4006 shows the SMS-limit snackbar
                        // and stops here. Every other bad request falls through to onFailure, with
                        // an empty exception substituted when none was parsed.
                        if (exception != null && exception.internalErrorCode == 4006) {
                            Cooldown.getInstance().clear(phone);
                            Snackbar.make(coordinatorLayout, R.string.auth_sms_limit,
                                    Snackbar.LENGTH_LONG)
                                    .setActionTextColor(Color.YELLOW)
                                    .show();
                            if (BaseSignInActivity.this.mode == SignInMode.AUTHORIZATION) {
                                Analytics.trackEvent("Authorization", "SMS auth", "Send sms auth error");
                            } else {
                                Analytics.trackEvent("Other actions", "Edit AP", "Send SMS edit AP error");
                            }
                            return;
                        }
                        onFailure(call, exception != null ? exception : new BadRequestException());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (ActivityUtils.isActivityDestroyed(BaseSignInActivity.this))
                            return;
                        Cooldown.getInstance().clear(phone);
                        Snackbar.make(coordinatorLayout, R.string.error_send_data_label,
                                Snackbar.LENGTH_LONG)
                                .setActionTextColor(Color.YELLOW)
                                .show();
                        Analytics.trackEvent("Authorization", "SMS auth", "Send sms auth error");
                    }
                });
    }

    /**
     * Toggles the Loadable fragment's loading flag around SMS sends. setLoading below drives
     * onReadyChanged instead; that is the state onBackPressed checks through isReady. Both do
     * nothing when the visible fragment isn't Loadable.
     */
    private void setFragmentLoading(boolean loading) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_content);
        if (fragment instanceof Loadable) {
            ((Loadable) fragment).setLoading(loading);
        }
    }

    protected void setLoading(boolean loading) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_content);
        if (fragment instanceof Loadable) {
            ((Loadable) fragment).onReadyChanged(loading);
        }
    }

    /**
     * The saved code survives only when the number matches stateCodePhoneNumber. Returning to the
     * same number during cooldown restores the half-typed code, while a different or null number
     * clears it.
     */
    private void showCodeEntry(boolean maySkip) {
        String number = rawPhoneNumber != null ? (countryCallingCode + rawPhoneNumber) : null;
        if (number == null || !number.equals(stateCodePhoneNumber)) {
            stateCode = null;
            stateCodePhoneNumber = number;
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment visible = fm.findFragmentById(R.id.layout_content);
        FragmentTransaction transaction = fm.beginTransaction();
        // The back stack entry plus detach, rather than replace, keeps the phone fragment alive so
        // back restores it with its input.
        transaction.addToBackStack((String) null);
        if (visible != null) {
            transaction.detach(visible);
        }
        transaction.add(R.id.layout_content,
                VerificationCodeFragment.newInstance(number, stateCode, maySkip,
                        getSubtitleResId(), mode));
        // Allows state loss because this can run from a network callback after the activity's
        // state has been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void saveCodeAndPhone(String code, String phoneNumber) {
        stateCode = code;
        stateCodePhoneNumber = phoneNumber;
    }

    @Override
    public void onCodeEntered(String code) {
        this.stateCode = code;
        setLoading(true);
        verifyCode(code, stateCodePhoneNumber);
    }

    @Override
    public void startAccountKit(String countryCode, String rawPhoneNumber) {
        Analytics.trackEvent("Authorization", "FB auth", "Go to FAK");
        com.facebook.accountkit.AccountKit.logOut();
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE,
                        AccountKitActivity.ResponseType.CODE);
        configurationBuilder.setDefaultCountryCode(countryCode);
        if (!TextUtils.isEmpty(rawPhoneNumber)) {
            configurationBuilder.setInitialPhoneNumber(
                    new PhoneNumber(countryCode, "", countryCode));
        } else if (PermissionUtils.hasPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE})) {
            // The phone-state option is enabled only when no number was supplied and the
            // permission is already granted; no permission request is made here.
            configurationBuilder.setReadPhoneStateEnabled(true);
        }
        // The localization's whitelisted country codes become Account Kit's SMS whitelist.
        Set<String> codes = AppComponent.getInstance().getLocalization().getWhitelistedCountryCodes();
        String[] asArray = new String[codes.size()];
        codes.toArray(asArray);
        configurationBuilder.setSMSWhitelist(asArray);

        final Intent intent = new Intent(this, AccountKitActivity.class);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, 1);

        // Disable the default activity transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled here. A null result intent is ignored and leaves the
        // screen as it is.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (data != null) {
            AccountKitLoginResult loginResult =
                    (AccountKitLoginResult) data.getParcelableExtra("account_kit_log_in_result");
            if (loginResult.getError() != null) {
                final String toastMessage = loginResult.getError().getErrorType().getMessage();
                LoggerFacade.warn(LOG_TAG, "Facebook Account Kit error: " + toastMessage);
                Toast.makeText(this, toastMessage, Toast.LENGTH_LONG)
                        .show();
                // An Account Kit error or cancellation closes the screen with the RESULT_CANCELED
                // set in onCreate.
                finish();
            } else if (loginResult.wasCancelled()) {
                LoggerFacade.verbose(LOG_TAG, "Facebook Account Kit authorization canceled");
                finish();
            } else {
                splashView.setVisibility(View.VISIBLE);
                final String authorizationCode = loginResult.getAuthorizationCode();
                LoggerFacade.verbose(LOG_TAG, "Facebook Account Kit Authorization code received");
                // The number was entered inside Account Kit, so the fields from any earlier phone
                // entry are cleared before the code is handed on.
                countryCode = null;
                countryCallingCode = null;
                rawPhoneNumber = null;
                authorizeWithCode(authorizationCode);
            }
        }
    }

    /**
     * saveAuthResult returns false only when header tokens are required and missing. On success it
     * may already have finished or started the finish before the analytics below run. On failure
     * the code screen stays open for another try.
     */
    public boolean onSmsAuthResult(User user, Headers headers, Map<String, String> userData) {
        boolean result = saveAuthResult(user, headers, userData);
        switch (mode) {
            case RESTORE_PIN:
            case AUTHORIZATION:
                if (result) {
                    Analytics.setUserId(user != null ? user.id : null);
                    Analytics.trackEvent("Authorization", "SMS auth", "SMS auth data");
                } else {
                    Analytics.trackEvent("Authorization", "SMS auth", "SMS auth error");
                    showCodeIncorrect();
                }
                break;
            case ADD_PHONE:
            case CHANGE_PHONE:
                if (result) {
                    Analytics.trackEvent("Other actions", "Edit AP", "SMS edit AP data");
                } else {
                    Analytics.trackEvent("Other actions", "Edit AP", "SMS edit AP error");
                    showCodeIncorrect();
                }
                break;
            default:
                finish();
        }
        return result;
    }

    /**
     * Makes the code fragment ready again and keeps it open, so the user can retype the code.
     */
    public void showCodeIncorrect() {
        setLoading(false);
        Snackbar.make(coordinatorLayout, R.string.common_digit_code_incorrect,
                Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.YELLOW)
                .show();
    }

    /**
     * Unlike the SMS path, a failure here finishes the screen, since there is no code screen to
     * retry on.
     */
    public boolean onFbAuthResult(User user, Headers headers, Map<String, String> userData) {
        boolean result = saveAuthResult(user, headers, userData);
        switch (mode) {
            case RESTORE_PIN:
            case AUTHORIZATION:
                if (result) {
                    Analytics.setUserId(user != null ? user.id : null);
                    Analytics.trackEvent("Authorization", "FB auth", "FB auth data");
                } else {
                    Analytics.trackEvent("Authorization", "FB auth", "FB auth error");
                    showErrorAndFinish(R.string.auth_error);
                }
                break;
            case ADD_PHONE:
            case CHANGE_PHONE:
                if (!result) {
                    showErrorAndFinish(R.string.error_send_data_label);
                }
                break;
            default:
                finish();
        }
        return result;
    }

    /**
     * Resets the result to cancelled in case an earlier step set RESULT_OK.
     */
    public void showErrorAndFinish(int textRes) {
        Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Tokens and user are written before the mode branch. In sign-in modes signInSaved is set just
     * before checkVersionAndFinish, so finishIfAuthorized can act. ADD_PHONE and CHANGE_PHONE read
     * user.phoneNumber, so a user is required in those modes.
     */
    private boolean saveAuthResult(User user, Headers headers, Map<String, String> userData) {
        if (usesAuthHeaders) {
            AuthToken auth = new AuthToken(AuthToken.TokenType.AUTH, headers);
            AuthToken refresh = new AuthToken(AuthToken.TokenType.REFRESH, headers);
            if (TextUtils.isEmpty(auth.value) || TextUtils.isEmpty(refresh.value)) {
                LoggerFacade.warn(LOG_TAG, "Error: No auth tokens in server response headers");
                return false;
            }
            session.setToken(AuthToken.TokenType.AUTH, auth);
            session.setToken(AuthToken.TokenType.REFRESH, refresh);
            session.setUser(user);
            session.putUserData(userData);
        }

        if (mode == SignInMode.AUTHORIZATION || mode == SignInMode.RESTORE_PIN) {
            // Remember the entered phone for the next sign-in.
            LastPhone.saveLastPhone(countryCode, rawPhoneNumber);
            if (!usesAuthHeaders) {
                session.setUser(user);
                session.putUserData(userData);
            }
            session.setLoggedOut(false);
            signInSaved = true;
            checkVersionAndFinish();
        } else if (mode == SignInMode.ADD_PHONE || mode == SignInMode.CHANGE_PHONE) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_NEW_PHONE_NUMBER, user.phoneNumber);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
        return true;
    }

    /**
     * Result 2 shows the major version dialog and 3 the minor one. 1 finishes if authorized; 0
     * finishes only when no major dialog is showing. Any other value leaves the screen open until
     * the next version event.
     */
    private void checkVersionAndFinish() {
        if (finishRequested)
            return;
        int result = versionChecker.getVersionCheckResult();
        if (result == 2) {
            versionChecker.showMajorVersionDialog();
        } else if (result == 3) {
            versionChecker.showMinorVersionDialog();
        } else if (result == 1) {
            finishIfAuthorized();
        } else if (result == 0 &&
                !versionChecker.isMajorDialogShowing()) {
            finishIfAuthorized();
        }
    }

    protected void finishIfAuthorized() {
        // Nothing finishes before a sign-in result is saved, so the version checker connecting or
        // reporting early leaves the screen open. After that, AUTHORIZATION mode always finishes;
        // other modes need both an authorized session and a stored user.
        if (signInSaved && (session.isAuthorized() || mode == SignInMode.AUTHORIZATION) &&
                (session.getUser(User.class) != null || mode == SignInMode.AUTHORIZATION)) {
            // The flag is set at once so further version callbacks return early. RESULT_OK and
            // finish follow 500 ms later on the splash view's handler.
            finishRequested = true;
            splashView.postDelayed(() -> {
                setResult(RESULT_OK);
                finish();
            }, 500L);
        }
    }

    /**
     * Title resource passed to the phone entry fragment.
     */
    public abstract int getTitleResId();

    /**
     * Subtitle resource passed to each verification code fragment.
     */
    public abstract int getSubtitleResId();

    /**
     * Used only in ADD_PHONE and CHANGE_PHONE, with the concatenated calling code and number.
     */
    public abstract ApiCall<CheckPhoneResponse> checkPhoneOccupied(String number);

    /**
     * smsType is null in RESTORE_PIN mode; see the mapping in requestSmsCode.
     */
    public abstract ApiCall<Void> sendSmsCode(String number,
                                              InternalSmsSendRequest.Type smsType);

    /**
     * Receives the typed code and the number bound to it. The fragment has already been marked not
     * ready through setLoading(true), which showCodeIncorrect undoes.
     */
    public abstract void verifyCode(String code, String phoneNumber);

    /**
     * Receives the Account Kit authorization code after the splash view is shown and the phone
     * fields are cleared.
     */
    public abstract void authorizeWithCode(String code);

    /**
     * A null result skips the same-number check. Otherwise the value is compared, ignoring case,
     * with the concatenated calling code and number.
     */
    protected abstract String getCurrentPhoneNumber();
}
