/*
 * Shows a cancelable dialog for picking a country calling code, with a one-letter header row
 * before each run of countries. loadCountryCodes reads encoded entries from a string-array
 * resource, keeps those whose ISO code is whitelisted, swaps in localized names and sorts the list
 * by name. onCreateDialog hands that list and the preselected country to CountryAdapter. The
 * adapter adds the header rows and records the row index of the preselected country. A tap on a
 * country row is passed to the parent fragment if it implements CountrySelectListener, and when
 * the dialog appears the list scrolls to the preselected row.
 */
package com.welvator.common.auth2;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.model.localization.Country;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class CountryCodeDialogFragment extends DialogFragment {

    /**
     * Key under which newInstance stores the preselected ISO code and onCreateDialog reads it
     * back; the class-name prefix keeps it apart from plain key names in the same Bundle.
     */
    private static final String argSelectedCountryCode =
            CountryCodeDialogFragment.class.getName() + ".ARG_SELECTED_COUNTRY_CODE";

    /**
     * selectedCountryIso may be null or absent from the list; then no row is highlighted or
     * scrolled to. onCreateDialog matches it case-insensitively.
     */
    public static DialogFragment newInstance(String selectedCountryIso) {
        Bundle args = new Bundle();
        args.putString(argSelectedCountryCode, selectedCountryIso);
        DialogFragment fragment = new CountryCodeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Never returns an empty list. A missing resource or entries that all fail to parse or filter
     * out leave the list empty, and the Belarus fallback is then added. CountryAdapter relies on
     * this because it reads element 0 without a size check.
     */
    public static List<CountryCode> loadCountryCodes(Context context) {
        Set<String> availableCountryCodes =
                AppComponent.getInstance().getLocalization().getWhitelistedCountryCodes();
        String[] countryCodeList = null;

        try {
            countryCodeList = context.getResources()
                    .getStringArray(AppResources.ArrayIds.com_accountkit_phone_country_codes);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        List<CountryCode> countryCodes = new ArrayList<>();
        if (countryCodeList != null && countryCodeList.length > 0) {
            for (String encodedCountryCode : countryCodeList) {
                try {
                    CountryCode countryCode = new CountryCode(encodedCountryCode);
                    // Exact, case-sensitive match between the ISO code as written in the resource
                    // and the whitelist set.
                    if (availableCountryCodes.contains(countryCode.isoCode)) {
                        countryCodes.add(countryCode);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // The fallback entry is added without the whitelist check, so it appears even if "BY" is
        // not whitelisted.
        if (countryCodes.size() == 0) {
            // fall back to Belarus when nothing was loaded
            countryCodes.add(new CountryCode("375", "BY", "Belarus"));
        }

         // now loading proper names for countries by country code
        Map<String, String> countryCodeToName = new HashMap<>();
        for (Country country : AppComponent.getInstance().getLocalization().getCountries()) {
            String localizedName = context.getString(country.nameResId);
            // Both the map keys and the lookups are uppercased with Locale.US, so the match
            // ignores case without locale-specific mappings such as the Turkish dotted/dotless i.
            countryCodeToName.put(country.code.toUpperCase(Locale.US), localizedName);
        }

        for (CountryCode country : countryCodes) {
            String countryName = countryCodeToName.get(country.isoCode.toUpperCase(Locale.US));
            // Countries without a localized name keep the name parsed from the resource entry.
            if (countryName != null) {
                country.name = countryName;
            }
        }

        // Sorting happens after the renaming because the order depends on the localized names;
        // String.compareTo orders by UTF-16 code units, not by locale collation.
        Collections.sort(countryCodes);
        return countryCodes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is rebuilt each time the dialog is created, including after recreation.
        final List<CountryCode> countryCodes = loadCountryCodes(requireContext());

        Bundle args = getArguments();
        String selectedCountryIso = args != null ? args.getString(argSelectedCountryCode) : null;
        CountryCode selectedCountry = null;
        for (CountryCode countryCode : countryCodes) {
            // equalsIgnoreCase(null) is false, so a missing argument leaves selectedCountry null.
            if (countryCode.isoCode.equalsIgnoreCase(selectedCountryIso)) {
                selectedCountry = countryCode;
                break;
            }
        }

        final CountryAdapter adapter = new CountryAdapter(getActivity(), countryCodes, selectedCountry);
        final AlertDialog dialog = new AlertDialog.Builder(requireContext(), AppResources.StyleRes.AlertDialogCustom)
                .setCancelable(true)
                .setAdapter(adapter, (dialog1, which) -> {
                    // which counts header rows too, so the entry must come from the adapter and
                    // not from countryCodes.
                    CountryListItem countryItem = adapter.getEntry(which);
                    Fragment fragment = getParentFragment();

                    // Header rows have no country and are disabled through isEnabled; the null
                    // check also keeps a header tap from reaching the listener. Nothing is
                    // reported when the parent fragment does not implement the listener.
                    if (fragment instanceof CountrySelectListener && countryItem.country != null) {
                        CountrySelectListener listener = (CountrySelectListener) fragment;
                        listener.onCountrySelected(countryItem.country.isoCode, countryItem.country.callingCode);
                    }
                })
                .setNegativeButton(AppResources.StringRes.common_cancel, null)
                .create();

        // Selection is applied once the dialog is showing, because the list view may not exist yet
        // straight after create(); the null check covers that case.
        dialog.setOnShowListener(dialog1 -> {
            ListView listView = dialog.getListView();
            int selectedPosition = adapter.getSelectedPosition();
            if (listView != null && selectedPosition != -1) {
                listView.setSelection(selectedPosition);
            }
        });

        return dialog;
    }

    /**
     * One adapter row: a header holds a non-zero symbol and a null country, and a country row
     * holds symbol 0. getView and isEnabled tell the two kinds apart by symbol == 0.
     */
    private static class CountryListItem {
        private final char symbol;
        private final CountryCode country;

        private CountryListItem(char symbol) {
            this.symbol = symbol;
            this.country = null;
        }

        private CountryListItem(CountryCode country) {
            this.symbol = 0;
            this.country = country;
        }
    }

    private static class CountryAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<CountryListItem> items = new ArrayList<>();

        /**
         * Index into items, which counts header rows, not into the country list; -1 when the
         * preselected country is null or absent.
         */
        private final int selectedPosition;

        private int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        public CountryListItem getEntry(int position) {
            return items.get(position);
        }

        /**
         * Example with sorted names Albania, Algeria, Belarus: items become [header A, Albania,
         * Algeria, header B, Belarus], and if Belarus is preselected, selectedPosition is 4.
         */
        private CountryAdapter(Context context, List<CountryCode> countryCodes, CountryCode selectedCountry) {
            this.inflater = LayoutInflater.from(context);
            Locale defaultLocale = Locale.getDefault();

            // Sorts a copy, so the caller's list keeps its own order even though both orders match
            // here.
            List<CountryCode> countrySortedList = new ArrayList<>(countryCodes);
            Collections.sort(countrySortedList);

            CountryCode firstCountry = countrySortedList.get(0);
            // Headers group by the first character after uppercasing with the default locale, so
            // the grouping is computed separately from the sort, which is by raw name.
            char prevSymbol = firstCountry.name.toUpperCase(defaultLocale).charAt(0);
            items.add(new CountryListItem(prevSymbol));
            items.add(new CountryListItem(firstCountry));

            int selectedPosition = -1;
            if (selectedCountry != null && selectedCountry.isoCode.equals(firstCountry.isoCode)) {
                // The first country always sits at index 1, right after its header at 0.
                selectedPosition = 1;
            }

            for (int i = 1, count = countrySortedList.size(); i < count; i++) {
                CountryCode country = countrySortedList.get(i);
                char newSymbol = country.name.toUpperCase(defaultLocale).charAt(0);
                if (newSymbol != prevSymbol) {
                    items.add(new CountryListItem(newSymbol));
                    prevSymbol = newSymbol;
                }

                items.add(new CountryListItem(country));
                if (selectedCountry != null && selectedCountry.isoCode.equals(country.isoCode)) {
                    // items.size() - 1 is the index of the country row just added.
                    selectedPosition = items.size() - 1;
                }
            }

            this.selectedPosition = selectedPosition;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only country rows can be clicked; header rows are disabled.
            return getEntry(position).symbol == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Headers and countries share one layout and are recycled through the holder stored in
            // the view tag. Each branch therefore sets both visibilities, since a reused view may
            // have last shown the other kind of row.
            CountryViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        AppResources.LayoutRes.listitem_country_and_code, parent, false);
                if (convertView != null) {
                    holder = new CountryViewHolder(convertView);
                    convertView.setTag(holder);
                }
            } else {
                holder = (CountryViewHolder) convertView.getTag();
            }

            CountryListItem item = getEntry(position);
            if (item != null && holder != null) {
                if (item.symbol != 0) {
                    holder.layoutCountry.setVisibility(View.GONE);
                    holder.headerText.setVisibility(View.VISIBLE);
                    holder.headerText.setText(String.valueOf(item.symbol));
                } else {
                    holder.layoutCountry.setVisibility(View.VISIBLE);
                    holder.headerText.setVisibility(View.GONE);

                    // flagEmoji is empty below API 23 or when no glyph exists, and then the plain
                    // name is shown; otherwise the flag and the name are separated by two spaces.
                    String countryName = item.country.flagEmoji.isEmpty() ?
                            item.country.name :
                            String.format("%s  %s", item.country.flagEmoji, item.country.name);

                    holder.nameText.setText(countryName);
                    holder.callingCodeText.setText("+" + item.country.callingCode);
                    // Both colours are set every time, so a recycled row does not keep the
                    // highlight of the preselected row.
                    holder.layoutCountry.setBackgroundColor(position == selectedPosition
                            ? ContextCompat.getColor(convertView.getContext(), AppResources.ColorRes.color_primary)
                            : Color.WHITE);
                }
            }

            return convertView;
        }

        private static class CountryViewHolder {

            private View layoutCountry;
            private TextView nameText;
            private TextView callingCodeText;
            private TextView headerText;

            private CountryViewHolder(View convertView) {
                layoutCountry = convertView.findViewById(AppResources.IdRes.layout_country);
                nameText = convertView.findViewById(AppResources.IdRes.text_name);
                callingCodeText = convertView.findViewById(AppResources.IdRes.text_calling_code);
                headerText = convertView.findViewById(AppResources.IdRes.text_header);
            }
        }
    }

    /**
     * Orders by name through the raw Comparable; compareTo casts its argument, so comparing
     * against any other type throws ClassCastException.
     */
    public static class CountryCode implements Parcelable, Comparable {

        public String name;
        public String isoCode;
        public String callingCode;
        public String flagEmoji;

        @Override
        public int compareTo(Object another) {
            return this.compareByName((CountryCode) another);
        }

        /**
         * Used for the fallback entry; it takes no validation path, unlike the parsing
         * constructor.
         */
        CountryCode(String callingCode, String isoCode, String name) {
            this.callingCode = callingCode;
            this.isoCode = isoCode;
            this.name = name;
            this.flagEmoji = isFlagSupported() ?
                    buildFlagEmoji(isoCode) :
                    "";
        }

        /**
         * Parses an entry encoded as "callingCode:isoCode:name".
         */
        CountryCode(String string) throws ParseException {
            if (TextUtils.isEmpty(string)) {
                throw new ParseException("Empty encoded string", 0);
            }

            // StringTokenizer merges consecutive colons and never returns empty tokens. An entry
            // with an empty field, or a name containing a colon, fails the count of 3. For example
            // "375:BY:Belarus" gives callingCode "375", isoCode "BY" and name "Belarus".
            StringTokenizer stringTokenizer = new StringTokenizer(string, ":");
            if (stringTokenizer.countTokens() != 3) {
                throw new ParseException("Invalid encoded string: " + string, 0);
            }

            this.callingCode = stringTokenizer.nextToken();
            this.isoCode = stringTokenizer.nextToken();
            this.name = stringTokenizer.nextToken();
            // Only the lengths are checked: 1 to 5 characters for the calling code and exactly 2
            // for the ISO code.
            if (this.callingCode.length() < 1 || this.callingCode.length() > 5) {
                throw new ParseException("Invalid calling country code: " + this.callingCode, 0);
            }

            if (this.isoCode.length() != 2) {
                throw new ParseException("Invalid country code: " + this.isoCode, 0);
            }

            if (this.name.length() < 1) {
                throw new ParseException("Empty country name for code: " + this.isoCode, 0);
            }

            this.flagEmoji = isFlagSupported() ? buildFlagEmoji(this.isoCode) : "";
        }

        // region Parcelable

        public static final Creator<CountryCode> CREATOR = new Creator<CountryCode>() {
            public CountryCode createFromParcel(Parcel parcel) {
                return new CountryCode(parcel);
            }

            public CountryCode[] newArray(int size) {
                return new CountryCode[size];
            }
        };

        /**
         * The read order must match writeToParcel: name, then isoCode, then callingCode.
         */
        private CountryCode(Parcel parcel) {
            this.name = parcel.readString();
            this.isoCode = parcel.readString();
            this.callingCode = parcel.readString();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.isoCode);
            dest.writeString(this.callingCode);
        }

        public int describeContents() {
            return 0;
        }

        // endregion

        public int compareByName(CountryCode other) {
            if (this == other) {
                return 0;
            } else if (this.name == null && other.name == null) {
                return 0;
            } else if (this.name == null) {
                return -1;
            } else if (other.name == null) {
                return 1;
            } else {
                return this.name.compareTo(other.name);
            }
        }

        /**
         * Flags are built only on API 23 (M) and later, where Paint.hasGlyph exists.
         */
        static boolean isFlagSupported() {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        }

        /**
         * Maps each letter to its Unicode regional indicator, with 'A' (0x41) becoming U+1F1E6.
         * For "BY", 'B' becomes 0x1F1E7 and 'Y' (0x59) becomes 0x1F1E6 + 0x18 = 0x1F1FE. The
         * mapping only fits uppercase ASCII letters.
         */
        static String buildFlagEmoji(String isoCode) {
            int firstChar = Character.codePointAt(isoCode, 0) - 0x41 + 0x1F1E6;
            int secondChar = Character.codePointAt(isoCode, 1) - 0x41 + 0x1F1E6;
            String emoji = new String(Character.toChars(firstChar)) + new String(Character.toChars(secondChar));

            return !hasGlyph(emoji) ?
                    "" :
                    emoji;
        }

        /**
         * Marked for API 23 because Paint.hasGlyph needs it; both constructors reach it only when
         * isFlagSupported is true.
         */
        @TargetApi(Build.VERSION_CODES.M)
        private static boolean hasGlyph(String string) {
            return new Paint().hasGlyph(string);
        }
    }

    /**
     * Implemented by the parent fragment, which receives the ISO code and the calling code without
     * a leading '+'.
     */
    interface CountrySelectListener {
        void onCountrySelected(String countryIso, String callingCode);
    }
}
