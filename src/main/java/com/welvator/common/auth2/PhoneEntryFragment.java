/*
 * Collects a phone number and its country for log-in, adding a phone or changing a phone,
 * depending on the mode argument. onViewCreated wires the views, fills the set of known country
 * codes, then restores or picks the selected country and passes it through onCountrySelected, the
 * same method a picker choice goes through. submitPhone checks the trimmed length and the
 * country's number pattern before handing country code, calling code and digits to the host
 * activity through AuthCallbacks. setLoading lets a caller switch the next button into a busy
 * state, and selectedCountry is the only field saved across recreation.
 */
package com.welvator.common.auth2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvator.common.AppResources;
import com.welvator.common.AppComponent;
import com.welvator.common.activity.BaseSignInActivity;
import com.welvator.common.copy.AuthCallbacks;
import com.welvator.common.copy.Loadable;
import com.welvator.common.model.localization.Country;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.view.DebouncedClicks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Implements the picker's selection callback so both picker choices and the initial default
 * country set the label and button through onCountrySelected.
 */
public class PhoneEntryFragment extends Fragment implements CountryCodeDialogFragment.CountrySelectListener, Loadable {

    /**
     * Argument and state keys carry the class name as a prefix so they do not clash with other
     * keys in the same Bundle.
     */
    private static final String ARG_HINT_TEXT_RES_ID = PhoneEntryFragment.class.getName() + ".ARG_HINT_TEXT_RES_ID";
    private static final String ARG_COUNTRY_CODE = PhoneEntryFragment.class.getName() + ".ARG_COUNTRY_CODE";
    private static final String ARG_PHONE_NUMBER = PhoneEntryFragment.class.getName() + ".ARG_PHONE_NUMBER";
    private static final String ARG_EDIT_MODE = PhoneEntryFragment.class.getName() + ".ARG_EDIT_MODE";
    private static final String STATE_SELECTED_COUNTRY = PhoneEntryFragment.class.getName() + ".STATE_SELECTED_COUNTRY";

    private TextView callingCodeView;
    private EditText phoneInput;
    private TextView phoneErrorView;
    private View nextButton;
    private TextView nextButtonText;
    private ProgressBar nextProgress;

    private Country selectedCountry;
    /**
     * Set only from the arguments on a fresh start; after recreation it stays null.
     */
    private String phoneNumber;
    private BaseSignInActivity.SignInMode mode;
    /**
     * Holds the code of every country in the localization list. A selected code outside this set
     * makes onCountrySelected hand off to the host's startAccountKit instead of making next
     * clickable.
     */
    private final Set<String> enteredCodes = new HashSet<>();

    /**
     * Stores every input in the arguments so it survives recreation. A hintTextResId of 0 hides
     * the hint, and countryCode picks the default country case-insensitively.
     */
    public static Fragment createInstance(int hintTextResId, String countryCode, String phoneNumber,
                                          BaseSignInActivity.SignInMode mode) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_HINT_TEXT_RES_ID, hintTextResId);
        arguments.putString(ARG_COUNTRY_CODE, countryCode);
        arguments.putString(ARG_PHONE_NUMBER, phoneNumber);
        arguments.putSerializable(ARG_EDIT_MODE, mode);
        Fragment f = new PhoneEntryFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.fragment_sign_in_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mode is read only from the arguments and decides the title, whether a prefilled number
        // is shown and which analytics screen is tracked.
        mode = (BaseSignInActivity.SignInMode) getArguments().getSerializable(ARG_EDIT_MODE);
        callingCodeView = view.findViewById(AppResources.IdRes.text_country_calling_code);
        phoneInput = view.findViewById(AppResources.IdRes.edit_phone);
        phoneErrorView = view.findViewById(AppResources.IdRes.text_phone_error);
        nextButton = view.findViewById(AppResources.IdRes.button_next);
        nextButtonText = view.findViewById(AppResources.IdRes.button_next_text);
        nextProgress = view.findViewById(AppResources.IdRes.button_next_progress);

        TextView title = view.findViewById(AppResources.IdRes.title);
        // ADD_PHONE and CHANGE_PHONE get their own titles; any other mode, null included, falls to
        // the log-in helper text.
        if (mode == BaseSignInActivity.SignInMode.ADD_PHONE) {
            title.setText(getString(AppResources.StringRes.common_enter_phone));
        } else if (mode == BaseSignInActivity.SignInMode.CHANGE_PHONE) {
            title.setText(getString(AppResources.StringRes.common_enter_new_phone));
        } else {
            title.setText(getString(AppResources.StringRes.auth_log_in_helper));
        }

        DebouncedClicks.setOnDebouncedClickListener(view.findViewById(AppResources.IdRes.button_select_country),
                v -> showCountryPicker());

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable editable) {
                phoneErrorView.setVisibility(View.INVISIBLE);
                // Any edit hides a shown format error. Next is enabled from 8 characters counted
                // before trimming, so submitPhone checks the trimmed length again.
                nextButton.setEnabled(editable.length() >= 8);
            }
        });
        // The keyboard action submits as well; returning false when validation fails leaves the
        // action to default handling.
        phoneInput.setOnEditorActionListener((v, actionId, event) -> submitPhone());
        // Numeric password input, paired with a transformation that returns the source unchanged,
        // so the digits stay visible despite the password variation.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        phoneInput.setTransformationMethod(new PasswordTransformationMethod() {
            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                return source;
            }
        });
        // The password variation can switch the field to a monospace font; this restores the
        // default typeface.
        phoneInput.setTypeface(Typeface.DEFAULT);
        phoneErrorView.setVisibility(View.INVISIBLE);

        DebouncedClicks.setOnDebouncedClickListener(nextButton, v -> submitPhone());
        nextProgress.setVisibility(View.GONE);

        TextView hint = view.findViewById(AppResources.IdRes.text_hint);
        int hintTextResId = getArguments().getInt(ARG_HINT_TEXT_RES_ID);
        if (hintTextResId != 0) {
            hint.setText(hintTextResId);
            hint.setVisibility(View.VISIBLE);
        } else {
            hint.setVisibility(View.GONE);
        }

        List<Country> countries = AppComponent.getInstance().getLocalization().getCountries();
        for (Country country : countries) {
            enteredCodes.add(country.code);
        }

        // After recreation only the country is restored. Otherwise the argument number is
        // prefilled, except in CHANGE_PHONE, with the cursor at its end.
        if (savedInstanceState != null) {
            selectedCountry = savedInstanceState.getParcelable(STATE_SELECTED_COUNTRY);
        } else {
            phoneNumber = getArguments().getString(ARG_PHONE_NUMBER);
            if (!TextUtils.isEmpty(phoneNumber) && mode != BaseSignInActivity.SignInMode.CHANGE_PHONE) {
                phoneInput.setText(phoneNumber);
                phoneInput.setSelection(phoneInput.getText().length());
            }
        }

        // Covers both a fresh start and a saved state that held null.
        if (selectedCountry == null) {
            selectedCountry = findDefaultCountry(countries);
        }

        // Routed through onCountrySelected so the calling-code label and the clickability of next
        // are set exactly as for a picker choice.
        if (selectedCountry != null) {
            onCountrySelected(selectedCountry.code, String.valueOf(selectedCountry.callingCode));
        }

        // setText above reaches the watcher only when a number was prefilled, so the enabled state
        // is computed here for every case; a blank field leaves next disabled.
        nextButton.setEnabled(phoneInput.getText().length() >= 8);

        if (mode == BaseSignInActivity.SignInMode.AUTHORIZATION) {
            Analytics.trackScreen("Authorization_phone");
        } else {
            Analytics.trackScreen("Edit_AP_phone");
        }
    }

    @Nullable
    private Country findDefaultCountry(List<Country> countries) {
        // Example: an argument of "gb" matches a country whose code is "GB". An empty or unmatched
        // code falls back to the first country.
        String countryCode = getArguments().getString(ARG_COUNTRY_CODE);
        if (!TextUtils.isEmpty(countryCode)) {
            for (Country country : countries) {
                if (countryCode.equalsIgnoreCase(country.code)) {
                    return country;
                }
            }
            // unsuitable default country, use the first country
        }

        // The country list must not be empty, or get(0) throws.
        return countries.get(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the Parcelable country is saved; the phoneNumber field is not.
        outState.putParcelable(STATE_SELECTED_COUNTRY, selectedCountry);
    }

    private void showCountryPicker() {
        try {
            // Passes the current code, or null when none is chosen. show() throws
            // IllegalStateException once the state is saved, and that is logged and ignored here.
            CountryCodeDialogFragment.newInstance(selectedCountry != null ? selectedCountry.code : null)
                    .show(getChildFragmentManager(), null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCountrySelected(String countryCode, String callingCode) {
        // The country is looked up again by code. The callingCode argument feeds only the label
        // text.
        selectedCountry = AppComponent.getInstance().getLocalization().getCountry(countryCode);

        String text;
        if (CountryCodeDialogFragment.CountryCode.isFlagSupported()) {
            String flag = CountryCodeDialogFragment.CountryCode.buildFlagEmoji(countryCode);
            // Example: for calling code "44" the label is "+44" when flags are unsupported or the
            // flag is empty, otherwise the flag, a space and "+44".
            text = flag.isEmpty() ? "+" + callingCode : String.format("%s +%s", flag, callingCode);
        } else {
            text = "+" + callingCode;
        }
        callingCodeView.setText(text);
        // An unknown code blocks clicks on next and sends the code and trimmed typed number to the
        // host's startAccountKit. setClickable leaves the enabled state from the length check
        // untouched.
        if (!enteredCodes.contains(countryCode)) {
            nextButton.setClickable(false);
            String phone = phoneInput.getText().toString().trim();
            FragmentActivity activity = getActivity();
            if (activity instanceof AuthCallbacks) {
                ((AuthCallbacks) activity).startAccountKit(countryCode, phone);
            }
        } else {
            nextButton.setClickable(true);
        }
    }

    private boolean submitPhone() {
        // With no country there is no pattern to check against, so submission stops silently.
        if (selectedCountry == null) {
            return false;
        }

        String phone = phoneInput.getText().toString().trim();
        boolean valid = phone.length() >= 8;
        if (valid) {
            String fullNumber = String.valueOf(selectedCountry.callingCode) + phone;
            // Example: calling code 44 and input "2071234567" give "442071234567". Pattern.matches
            // must match this whole string against phoneNumberFormat, or the error view is shown.
            if (!Pattern.matches(selectedCountry.phoneNumberFormat, fullNumber)) {
                phoneErrorView.setVisibility(View.VISIBLE);
                valid = false;
            }
        }

        // Too-short input and pattern failures log the same analytics event, but only the pattern
        // failure shows the error view.
        if (!valid) {
            Analytics.trackEvent("Other actions", "Edit AP", "Enter edit AP phone error");
            return false;
        }

        FragmentActivity activity = getActivity();
        // The host gets the digits without the calling code, with the country code and calling
        // code passed separately.
        if (activity instanceof AuthCallbacks) {
            ((AuthCallbacks) activity).onPhoneSubmitted(selectedCountry.code,
                    String.valueOf(selectedCountry.callingCode), phone);
        }
        // True consumes the editor action.
        return true;
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Loading disables next and swaps its label for the sending text and a progress bar.
        // Clearing it enables next whatever the input length.
        if (isLoading) {
            nextButton.setEnabled(false);
            nextButtonText.setText(AppResources.StringRes.vendor_invite_sending);
            nextProgress.setVisibility(View.VISIBLE);
        } else {
            nextButton.setEnabled(true);
            nextButtonText.setText(AppResources.StringRes.common_next);
            nextProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isReady() {
        // Always ready, so onReadyChanged has nothing to react to.
        return true;
    }

    @Override
    public void onReadyChanged(boolean loadableIsReady) {
        // no-op
    }
}
