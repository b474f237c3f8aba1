/*
 * Lets the customer edit first and last name, sex, birthdate and country, then sends the result to
 * the server. onCreate works on a Parcel-made copy of the repository customer, or on the one
 * restored from saved state, and records the loaded sex, country code and birthdate in separate
 * fields. The sex buttons, the birthdate picker and the country picker write straight into that
 * copy, while the names stay in their text fields until save. The save menu item runs
 * hasUnsavedChanges, then validateInput, then saveCustomer, whose success stores the server's
 * customer in the repository and finishes with RESULT_OK.
 */
package com.welvator.customer.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiCall;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.dialog.CountryPickerDialog;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.localization.Country;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.DateFormatUtils;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.utils.view.input.ClearErrorWatcher;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.cache.vendors.VendorSyncJob;
import com.welvator.customer.model.api.request.SaveCustomerRequest;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives the chosen country from CountryPickerDialog through onCountrySelected.
 */
public class EditPersonalInfoActivity extends AppCompatActivity implements CountryPickerDialog.OnCountrySelectedListener{

    /**
     * Keys carry the class name as a prefix to keep them apart from other keys in the same Bundle.
     */
    private static final String STATE_CUSTOMER_KEY = EditPersonalInfoActivity.class.getName() + ".STATE_CUSTOMER";
    private static final String STATE_SEX_KEY = EditPersonalInfoActivity.class.getName() + ".STATE_SEX";
    private static final String STATE_COUNTRY_CODE_KEY = EditPersonalInfoActivity.class.getName() + ".STATE_COUNTRY_CODE";
    private static final String STATE_BIRTHDATE_KEY = EditPersonalInfoActivity.class.getName() + ".STATE_BIRTHDATE";

    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout firstNameLayout;

    private TextInputEditText firstNameEdit;
    private TextInputEditText lastNameEdit;

    /**
     * Working copy of the customer that every picker edits; the repository's instance is only
     * replaced after a successful save.
     */
    private Customer customer;
    /**
     * Loaded values, not edited ones: hasUnsavedChanges compares the copy against these three
     * fields, and they are saved and restored with it across recreation.
     */
    private Customer.Sex sex;
    private DateTime birthdate;
    private String countryCode;

    private TextView birthdateText;

    private ImageView maleImage;
    private ImageView femaleImage;
    private TextView countryText;

    private TextView birthErrorText;
    private TextView sexErrorText;

    private int primaryTextColor;
    private int secondaryTextColor;

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_personal_info);

        Analytics.trackScreen("Profile-Edit_personal_info");

        // Default result, so leaving by Up, by back or by a save with nothing changed reports
        // cancellation; only a successful save replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        firstNameLayout = findViewById(R.id.input_first_name);
        // Hint animation stays off until the field first gains focus, so filling the text later in
        // onCreate does not animate the hint; the listener then removes itself.
        firstNameLayout.setHintAnimationEnabled(false);
        firstNameEdit = findViewById(R.id.edit_first_name);
        firstNameEdit.setOnFocusChangeListener((v, foc) -> {
            firstNameLayout.setHintAnimationEnabled(true);
            firstNameEdit.setOnFocusChangeListener(null);
        });
        TextInputLayout lastNameLayout = findViewById(R.id.input_last_name);
        lastNameLayout.setHintAnimationEnabled(false);
        lastNameEdit = findViewById(R.id.edit_last_name);
        lastNameEdit.setOnFocusChangeListener((v, foc) -> {
            lastNameLayout.setHintAnimationEnabled(true);
            lastNameEdit.setOnFocusChangeListener(null);
        });
        LinearLayout countryLayout = findViewById(R.id.layout_country);
        countryText = findViewById(R.id.text_country);
        DebouncedClicks.setOnDebouncedClickListener(countryLayout, v -> showCountryPicker());

        firstNameEdit.addTextChangedListener(new ClearErrorWatcher(firstNameLayout));
        lastNameEdit.addTextChangedListener(new ClearErrorWatcher(lastNameLayout));

        // The sex choice goes straight into the copy and redraws both images.
        findViewById(R.id.layout_male).setOnClickListener(v -> setSex(true));
        findViewById(R.id.layout_female).setOnClickListener(v -> setSex(false));
        maleImage = findViewById(R.id.image_male);
        femaleImage = findViewById(R.id.image_female);

        birthErrorText = findViewById(R.id.text_birth_error);
        sexErrorText = findViewById(R.id.text_sex_error);

        birthdateText = findViewById(R.id.text_birthdate);
        DebouncedClicks.setOnDebouncedClickListener(findViewById(R.id.layout_birthdate), v -> showBirthdatePicker());

        primaryTextColor = ContextCompat.getColor(this, R.color.text_primary);
        secondaryTextColor = ContextCompat.getColor(this, R.color.text_secondary);

        if(bundle != null){
            customer = bundle.getParcelable(STATE_CUSTOMER_KEY);
        }
        if(customer == null){
            // A copy, so that edits left unsaved do not stay in the repository's customer.
            Customer stored = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
            // A round trip through a Parcel copies the customer through its own Parcelable code;
            // the position must be rewound to 0 before reading, and the Parcel is recycled
            // afterwards. If the repository holds no customer, null is written and read back, and
            // the check below closes the screen before any view is filled.
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(stored, 0);
            parcel.setDataPosition(0);
            customer = parcel.readParcelable(Customer.class.getClassLoader());
            parcel.recycle();
        }

        if(customer == null){
            finish();
            return;
        }

        // Snapshot of the loaded values that hasUnsavedChanges compares against. A missing
        // birthdate becomes the UTC epoch here, matching the fallback used in that comparison, so
        // "no birthdate" counts as unchanged. A restored customer holds the edits, so the snapshot
        // is restored with it.
        sex = customer.sex;
        countryCode = customer.countryCode;
        birthdate = customer.getBirthdateUTC();
        if(birthdate == null) birthdate = new DateTime(0, DateTimeZone.UTC);
        if(bundle != null){
            sex = (Customer.Sex) bundle.getSerializable(STATE_SEX_KEY);
            countryCode = bundle.getString(STATE_COUNTRY_CODE_KEY);
            birthdate = (DateTime) bundle.getSerializable(STATE_BIRTHDATE_KEY);
        }

        firstNameEdit.setText(customer.firstName);
        lastNameEdit.setText(customer.lastName);

        // The label follows the copy's country code, so a restored edit shows the picked country;
        // an unknown code or a country with no name resource falls back to the "other" string.
        Country country = AppComponent.getInstance().getLocalization().getCountry(customer.countryCode);

        int countryNameResId = country != null ? country.nameResId : 0;

        if(countryNameResId != 0){
            countryText.setText(countryNameResId);
        }
        else{
            countryText.setText(getString(R.string.country_other));
        }


        // Both run after the copy is settled, so restored edits are shown as well as loaded
        // values.
        updateSexImages();
        updateBirthdateText();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CUSTOMER_KEY, customer);
        outState.putSerializable(STATE_SEX_KEY, sex);
        outState.putString(STATE_COUNTRY_CODE_KEY, countryCode);
        outState.putSerializable(STATE_BIRTHDATE_KEY, birthdate);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up behaves like back: the screen closes without a change check, and the result stays
        // RESULT_CANCELED.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.activity_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        if(item.getItemId() != R.id.action_save_profile){
            return super.onOptionsItemSelected(item);
        }

        // Saving with nothing changed just closes the screen; with changes, the request is sent
        // only once every required field passes, and on a validation error the screen stays open
        // showing that error.
        if(hasUnsavedChanges()){
            if(validateInput()){
                saveCustomer();
            }
        }
        else{
            finish();
        }

        return true;
    }

    private void setSex(boolean isMale){
        if(isMale){
            customer.sex = Customer.Sex.MALE;
            updateSexImages();
        }
        else{
            customer.sex = Customer.Sex.FEMALE;
            updateSexImages();
        }
    }

    /**
     * Opens a date picker seeded with the copy's birthdate, or with January 1, 1980 when none is
     * set, and limited to the range from the minimum date below up to today. Months are lowered by
     * one for both pickers, as the platform picker counts months from zero; a March birthdate,
     * month 3, is passed as 2. The spinner-style dialog is used from API level 17; older devices
     * get the platform DatePickerDialog, whose limits are set in milliseconds. Either callback
     * writes the choice into the copy and refreshes the label.
     */
    private void showBirthdatePicker(){
        DateTime minDate;
        DateTime selectedDate = customer.getBirthdateUTC();

        if(selectedDate == null){
            selectedDate = DateTime.now();
            selectedDate = selectedDate.withDate(1980, 1, 1);
        }

        DateTime now = DateTime.now();
        // Goes back a hundred years from now and snaps to the first of January at start of day; in
        // year Y the earliest selectable date is therefore January 1 of Y minus 100.
        minDate = now.minusYears(100).withMonthOfYear(1).withDayOfMonth(1).withTimeAtStartOfDay();

        if(Build.VERSION.SDK_INT >= 17){
            new SpinnerDatePickerDialogBuilder()
                .context(this)
                .callback((v, year, monthOfYear, dayOfMonth) -> {
                    customer.setBirthdateUTC(year, monthOfYear, dayOfMonth);
                    updateBirthdateText();
                })
                .spinnerTheme(R.style.AlertDialogCustom)
                .defaultDate(selectedDate.getYear(), selectedDate.getMonthOfYear() - 1,
                        selectedDate.getDayOfMonth())
                .maxDate(now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth())
                .minDate(minDate.getYear(), minDate.getMonthOfYear() - 1, minDate.getDayOfMonth())
                .build()
                .show();
        }
        else{
            DatePickerDialog pickerDialog = new DatePickerDialog(this,
                (v, year, monthOfYear, dayOfMonth) -> {
                    customer.setBirthdateUTC(year, monthOfYear, dayOfMonth);
                    updateBirthdateText();
                },
                selectedDate.getYear(), selectedDate.getMonthOfYear() - 1,
                selectedDate.getDayOfMonth());

            android.widget.DatePicker datePicker = pickerDialog.getDatePicker();

            datePicker.setMinDate(minDate.getMillis());
            datePicker.setMaxDate(now.getMillis());

            pickerDialog.show();
        }
    }

    /**
     * With no sex set, neither branch runs and both images keep their layout state.
     */
    private void updateSexImages(){
        if(customer.sex == Customer.Sex.MALE){
            maleImage.setImageResource(R.drawable.rb_enable);
            femaleImage.setImageResource(R.drawable.rb_disable);
        }
        else if(customer.sex == Customer.Sex.FEMALE){
            maleImage.setImageResource(R.drawable.rb_disable);
            femaleImage.setImageResource(R.drawable.rb_enable);
        }
    }

    /**
     * Shows the birthdate in the primary colour, or a placeholder in the secondary colour when the
     * copy has none. withZoneRetainFields keeps the UTC year, month and day and only moves the
     * value into the device zone, so the shown day is the stored calendar day.
     */
    private void updateBirthdateText(){
        if(customer.birthTime != null){
            birthdateText.setText(DateFormatUtils.formatDateOnly(customer.getBirthdateUTC().withZoneRetainFields(DateTimeZone.getDefault())));
            birthdateText.setTextColor(primaryTextColor);
        }
        else{
            birthdateText.setText(R.string.customer_birthdate_empty);
            birthdateText.setTextColor(secondaryTextColor);
        }
    }

    /**
     * Returns true at the first difference between the edited state and what was loaded. Names
     * compare trimmed field text with the stored value, with null read as empty, so a stored null
     * and a field of only spaces count as equal. Birthdates compare year, month and day only, with
     * an absent one taken as the UTC epoch on both sides, and sex compares enum identity.
     */
    private boolean hasUnsavedChanges(){

        String name = firstNameEdit.getText().toString().trim();
        if(!name.equals(customer.firstName != null ? customer.firstName : ""))
            return true;


        String lastName = lastNameEdit.getText().toString().trim();
        if(!lastName.equals(customer.lastName != null ? customer.lastName : ""))
            return true;

        // The picker sets customer.countryCode; the loaded one is kept in countryCode.
        if(!AppUtils.equalsNullSafe(customer.countryCode, countryCode)){
            return true;
        }

        DateTime bd = customer.getBirthdateUTC();
        if(bd == null) bd = new DateTime(0, DateTimeZone.UTC);
        if(birthdate.getYear() != bd.getYear() ||
                birthdate.getMonthOfYear() != bd.getMonthOfYear() ||
                birthdate.getDayOfMonth() != bd.getDayOfMonth())
            return true;

        return customer.sex != sex;

    }

    /**
     * Shows the picker with the copy's current code preselected. Committing a dialog fragment
     * after the activity has saved its state throws IllegalStateException; here it is printed and
     * no picker appears.
     */
    private void showCountryPicker(){
        try{
            String selectedCountryCode = customer.countryCode;
            CountryPickerDialog countryPickerDialog = (CountryPickerDialog) CountryPickerDialog
                .newInstance(selectedCountryCode, true);
            countryPickerDialog.show(getSupportFragmentManager(), null);
        }
        catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCountrySelected(String countryCode, int countryNameResId){
        // Only the copy changes; the loaded code in countryCode stays, which is what lets
        // hasUnsavedChanges notice the edit.
        customer.countryCode = countryCode;
        countryText.setText(countryNameResId);
        countryText.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
    }

    /**
     * Checks first name, then sex, then birthdate, and stops at the first failure, so at most one
     * new error appears per attempt; the last name is optional. Checks that pass clear their own
     * error before the next one runs, and each failure, like a full pass, sends its own analytics
     * event.
     */
    private boolean validateInput(){
        String name = firstNameEdit.getText().toString().trim();

        if(name.length() == 0){
            firstNameLayout.setError(getString(R.string.customer_name_empty));
            firstNameLayout.requestFocus();
            Analytics.trackEvent("Profile", "Edit profile", "Edit name error");
            return false;
        }
        else{
            firstNameLayout.setError(null);
            firstNameLayout.setErrorEnabled(false);
        }

        if(customer.sex == null){
            sexErrorText.setVisibility(View.VISIBLE);
            Analytics.trackEvent("Profile", "Edit profile", "Edit gender error");
            return false;
        }
        else{
            sexErrorText.setVisibility(View.GONE);
        }

        if(customer.birthTime == null){
            birthErrorText.setVisibility(View.VISIBLE);
            Analytics.trackEvent("Profile", "Edit profile", "Edit birthday error");
            return false;
        }
        else{
            birthErrorText.setVisibility(View.GONE);
        }

        Analytics.trackEvent("Profile", "Edit profile", "Edit personal info data");
        return true;
    }

    /**
     * Builds the request from the copy and overrides the names with the trimmed field text, since
     * typed names never reach the copy. A progress dialog stays up during the call, and cancelling
     * it cancels the request.
     */
    private void saveCustomer(){
        hideKeyboard();

        SaveCustomerRequest data = new SaveCustomerRequest(customer);
        data.firstName = firstNameEdit.getText().toString().trim();
        data.lastName = lastNameEdit.getText().toString().trim();

        ApiCall<Customer> saveCall = CustomerApiAccessor.getCustomerApi().saveCustomer(data);

        final ProgressDialog progressDialog = showProgressDialog(
            getString(R.string.common_saving), saveCall);

        saveCall.enqueue(new ApiCallback<Customer>(this){
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response,
                                   Customer data){

                // Drops the response if the activity was destroyed while the request ran, so no
                // views, repository or result are touched after that.
                if(ActivityUtils.isActivityDestroyed(EditPersonalInfoActivity.this)) return;

                // keep the locally known purchase count on the returned customer
                final int totalPurchases = customer.totalPurchases;

                // The server's customer replaces the copy and becomes the repository's customer; a
                // vendor sync is then scheduled and the screen closes with RESULT_OK.
                customer = data;
                customer.totalPurchases = totalPurchases;

                WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);
                VendorSyncJob.schedule();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable t){

                if(ActivityUtils.isActivityDestroyed(EditPersonalInfoActivity.this)) return;

                Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, R.string.error_send_data_label, Snackbar.LENGTH_LONG)
                    .setAction(R.string.common_retry, v -> saveCustomer())
                    .setActionTextColor(Color.YELLOW);
                snackbar.show();
            }

            @Override
            public void onFinish(){
                // Dismisses the progress dialog created for this call.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Shows an indeterminate, cancellable dialog; cancelling it, for example with back, cancels
     * the given call.
     */
    private ProgressDialog showProgressDialog(String message, ApiCall<?> call){

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(dialog -> call.cancel());
        progressDialog.show();

        return progressDialog;
    }

    /**
     * Hides the soft keyboard using the focused view's window token, falling back to the
     * first-name field when nothing has focus so that a token is still available.
     */
    private void hideKeyboard(){

        View view = getCurrentFocus();
        if(view == null) view = firstNameEdit;

        InputMethodManager keyboard = AppComponent.getInstance().getInputMethodManager();
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
