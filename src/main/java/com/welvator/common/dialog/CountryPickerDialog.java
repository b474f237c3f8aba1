/*
 * Shows a single-choice list of countries sorted by localized name, optionally ending with an
 * other entry. The row whose code matches the given country code is highlighted. Picking a row
 * passes its code and name resource to the host activity when that activity implements
 * OnCountrySelectedListener, and the negative button only cancels. The arguments set by
 * newInstance carry the preselected code and the flag for the extra entry.
 */
package com.welvator.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.model.localization.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryPickerDialog extends DialogFragment {

    private static final String ARG_COUNTRY = CountryPickerDialog.class.getName() + ".ARG_COUNTRY";
    private static final String ARG_SHOW_OTHER_COUNTRY = CountryPickerDialog.class.getName() + ".ARG_SHOW_OTHER_COUNTRY";


    /**
     * A null countryCode leaves every row unhighlighted.
     */
    public static DialogFragment newInstance(String countryCode, boolean showOtherCountry) {
        Bundle args = new Bundle();
        args.putString(ARG_COUNTRY, countryCode);
        args.putBoolean(ARG_SHOW_OTHER_COUNTRY, showOtherCountry);

        DialogFragment f = new CountryPickerDialog();
        f.setArguments(args);
        return f;
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppComponent appComponent = AppComponent.getInstance();

        List<Country> countries = appComponent.getLocalization().getCountries();
        // Compares the localized display strings without regard to case, e.g. albania sorts before
        // Algeria because b comes before g.
        Collections.sort(countries, (country1, country2) -> {
            String lhs = getString(country1.nameResId);
            String rhs = getString(country2.nameResId);
            return lhs.compareToIgnoreCase(rhs);
        });

        boolean showOtherCountry = getArguments() != null && getArguments().getBoolean(ARG_SHOW_OTHER_COUNTRY);
        // The entry is added after sorting, so it always stays at the end of the list.
        if (showOtherCountry)
            countries.add(new Country(R.string.country_other));

        final String countryCode = getArguments() != null ? getArguments().getString(ARG_COUNTRY) : null;

        // -1 means no row is highlighted; the loop stops at the first row whose code equals
        // countryCode.
        int selectedPosition = -1;
        if (countryCode != null) {
            int count = countries.size();
            for (int i = 0; i < count; i++) {
                Country country = countries.get(i);
                // Rows without a code can never match, so they are skipped.
                if (country.code == null)
                    continue;
                String code = country.code;
                if (countryCode.equals(code)) {
                    selectedPosition = i;
                    break;
                }
            }
        }

        CountryAdapter adapter = new CountryAdapter(getActivity(), countries, selectedPosition);
        AlertDialog dialog = new AlertDialog
                .Builder(getActivity(), R.style.AlertDialogCustom)
                .setCancelable(true)
                .setAdapter(adapter, (d, which) -> {
                    // which indexes the same list the adapter copied, so positions line up with
                    // the rows shown.
                    Country country = countries.get(which);
                    selectCountry(country.code, country.nameResId);
                })
                .setNegativeButton(getString(R.string.common_cancel), null)
                .create();

        // The button colour is set in the show listener because AlertDialog creates its buttons
        // only when the dialog is shown, and getButton returns null before that.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        });

        return dialog;
    }

    private void selectCountry(final String countryCode, @StringRes final int countryNameResId) {
        FragmentActivity activity = getActivity();
        // No callback is made when the host activity does not implement the listener.
        if (activity instanceof OnCountrySelectedListener) {
            ((OnCountrySelectedListener) activity).onCountrySelected(countryCode, countryNameResId);
        }
    }


    public interface OnCountrySelectedListener {

        void onCountrySelected(final String countryCode, @StringRes final int countryNameResId);

    }


    /**
     * Keeps its own copy of the country list along with the highlighted position.
     */
    private static class CountryAdapter extends BaseAdapter {

        private final List<Country> countries = new ArrayList<>();
        private final LayoutInflater inflater;
        private final int selectedPosition;

        private CountryAdapter(Context context, List<Country> countries, int selectedPosition) {
            inflater = LayoutInflater.from(context);
            // A null list gives an empty adapter.
            if (countries != null)
                this.countries.addAll(countries);
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        public Country getCountry(int position) {
            return countries.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getCountry(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A new row gets a ViewHolder stored in its tag; a recycled row reuses the holder from
            // its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_country, parent, false);
                if (convertView != null) {
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Country country = getCountry(position);

            if (country != null && holder != null) {
                holder.nameText.setText(convertView.getContext().getString(country.nameResId));
                // The background is set in both cases because a recycled row may still carry the
                // highlight from an earlier position.
                holder.nameText.setBackgroundResource(position == selectedPosition ? R.color.color_primary : android.R.color.white);
            }

            return convertView;
        }


        private static class ViewHolder {

            private TextView nameText;

            private ViewHolder(View view) {
                nameText = view.findViewById(R.id.text_name);
            }

        }

    }


}
