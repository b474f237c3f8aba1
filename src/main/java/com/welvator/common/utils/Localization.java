/*
 * Loads a country and currency table once from a bundled JSON raw resource, validates it, and
 * serves lookups by code. The constructor parses the resource with the shared Gson instance. It
 * keeps only valid currencies that have a name string, then only valid countries whose currency
 * was kept, so currencies must be loaded first. Any missing, unreadable or wholly invalid data
 * ends in RuntimeException. Lookups compare codes ignoring case, and the getters hand out copies
 * of the lists and set, taken under each collection's own lock.
 */
package com.welvator.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.welvator.common.R;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.localization.Country;
import com.welvator.common.model.localization.Currency;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Localization {

    private static final String TAG = Localization.class.getSimpleName();

    private static final int countriesResId = R.raw.countries_map;

    /**
     * Created lazily on the first getInstance call. The context is used only then; later calls
     * ignore their argument.
     */
    private static Localization instance;

    public static Localization getInstance(Context context) {
        if (instance == null) {
            instance = new Localization(context);
        }
        return instance;
    }

    private final List<Country> countries = new ArrayList<>();
    private final List<Currency> currencies = new ArrayList<>();

    /**
     * Filled as given in the resource; unlike country and currency codes, these are not
     * upper-cased.
     */
    private final Set<String> whitelistedCountryCodes = new HashSet<>();

    private Localization() {

    }

    private Localization(Context context) {
        if (context == null) throw new RuntimeException("Context must not be null");
        String packageName = context.getPackageName();
        Resources res = context.getResources();
        InputStream in = null;
        try {
            in = res.openRawResource(countriesResId);
            // Decodes the resource explicitly as UTF-8, so the result does not depend on the
            // platform's default charset.
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            LocalizationModel localizationModel = ApiServiceFactory.gson.fromJson(reader, LocalizationModel.class);

            // The stream is closed as soon as parsing finishes and then nulled, so the finally
            // block does not close it a second time.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            in = null;

            // validate and add currencies
            if (localizationModel.currencies == null || localizationModel.currencies.size() == 0) {
                throw new RuntimeException("Localization resource error: no currencies");
            }
            synchronized (currencies) {
                currencies.clear();
                for (CurrencyModel cm : localizationModel.currencies) {
                    if (cm == null) continue;
                    // An entry is dropped unless its code has exactly three characters, it has a
                    // format, and its fraction digits and rounding are non-negative. Bad entries
                    // are skipped rather than failing the whole load.
                    if (cm.code == null || cm.code.length() != 3 || TextUtils.isEmpty(cm.format) || cm.fractionDigits < 0 || cm.round < 0) continue;
                    Currency c = new Currency(cm.fractionDigits, cm.round);
                    c.code = cm.code.toUpperCase(Locale.US);
                    c.format = cm.format;
                    // The display name is a string resource named currency. plus the lower-cased
                    // code; for example, EUR looks up currency.eur. getIdentifier returns 0 when
                    // there is no such resource, and the currency is then skipped.
                    c.nameResId = res.getIdentifier("currency." + cm.code.toLowerCase(Locale.US), "string", packageName);
                    if (c.nameResId == 0) {
                        LoggerFacade.warn(TAG, "Can't find currency name resource for code: " + c.code);
                        continue;
                    }
                    currencies.add(c);
                }
                // The load fails only when every currency entry was rejected.
                if (currencies.isEmpty()) {
                    throw new RuntimeException("Localization resource error: no valid currencies");
                }
            }

            // validate and add countries
            if (localizationModel.countries == null || localizationModel.countries.size() == 0) {
                throw new RuntimeException("Invalid localization resource: no countries");
            }
            synchronized (countries) {
                countries.clear();
                for (CountryModel cm : localizationModel.countries) {
                    if (cm == null) continue;
                    // A country needs a two-character code, a positive calling code and a
                    // three-character currency code. A missing calling_code defaults to 0, so that
                    // entry is dropped.
                    if (cm.code == null || cm.code.length() != 2 || cm.callingCode <= 0 || cm.currency == null || cm.currency.length() != 3) continue;
                    Country c = new Country();
                    c.code = cm.code.toUpperCase(Locale.US);
                    c.callingCode = cm.callingCode;
                    c.phoneNumberFormat = cm.phoneNumberFormat;
                    c.nameResId = res.getIdentifier("country." + cm.code.toLowerCase(Locale.US), "string", context.getPackageName());
                    if (c.nameResId == 0) {
                        LoggerFacade.warn(TAG, "Can't find country name resource for code: " + cm.code);
                        continue;
                    }
                    // search for country's currency
                    for (Currency cur : currencies) {
                        if (cur.code.equalsIgnoreCase(cm.currency)) {
                            c.currency = cur;
                            break;
                        }
                    }
                    if (c.currency == null) {
                        LoggerFacade.warn(TAG, "Can't find currency " + cm.currency + " for country " + c.code);
                        continue;
                    }

                    countries.add(c);
                }
                if (countries.isEmpty()) {
                    throw new RuntimeException("Localization resource error: no valid countries");
                }
            }

            // add whitelisted country codes
            synchronized (whitelistedCountryCodes) {
                whitelistedCountryCodes.clear();
                if (localizationModel.whitelistedCountries != null) {
                    // A missing whitelist leaves the set empty rather than failing the load.
                    whitelistedCountryCodes.addAll(localizationModel.whitelistedCountries);
                }
            }
        } catch (Resources.NotFoundException e) {
            throw new RuntimeException("Can't find localization resource", e);
        } catch (JsonIOException | JsonSyntaxException | IOException e) {
            throw new RuntimeException("Can't load localization resource", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public List<Country> getCountries() {
        synchronized (countries) {
            // Returns a copy, so callers cannot change the shared list; the Country objects inside
            // are still shared.
            return new ArrayList<>(countries);
        }
    }

    public Country getCountry(String code) {
        // Only space characters are stripped for this check; a tab, for example, still counts as
        // content and goes on to the search.
        if (code == null || code.replaceAll(" ", "").length() == 0) return null;
        synchronized (countries) {
            for (Country c : countries) {
                if (c.code.equalsIgnoreCase(code)) {
                    return c;
                }
            }
        }
        return null;
    }

    public Currency getCurrency(String code) {
        synchronized (currencies) {
            for (Currency c : currencies) {
                // equalsIgnoreCase(null) is false, so a null code matches nothing and the method
                // returns null.
                if (c.code.equalsIgnoreCase(code)) {
                    return c;
                }
            }
        }
        return null;
    }

    public Currency getCurrencyForCountry(String countryCode) {
        // Unlike getCountry, only null and empty codes stop early; a code made of spaces just
        // matches nothing.
        if (countryCode == null || countryCode.length() == 0) return null;
        synchronized (countries) {
            for (Country c : countries) {
                if (c.code.equalsIgnoreCase(countryCode)) {
                    return c.currency;
                }
            }
        }
        return null;
    }

    public Set<String> getWhitelistedCountryCodes() {
        synchronized (whitelistedCountryCodes) {
            return new HashSet<>(whitelistedCountryCodes);
        }
    }

    /**
     * The Gson shape of one country entry; calling_code and phone_number_format map the snake_case
     * JSON keys.
     */
    private static class CountryModel {
        String code;
        @SerializedName(value = "calling_code")
        int callingCode;
        String currency;
        @SerializedName(value = "phone_number_format")
        String phoneNumberFormat;
    }

    /**
     * A missing fraction_digits or round defaults to 0, which passes validation. Both values are
     * passed to the Currency constructor.
     */
    private static class CurrencyModel {
        String code;
        @SerializedName(value = "fraction_digits")
        int fractionDigits;
        String format;
        double round;
    }

    /**
     * The top-level shape of the resource. Any list may be absent, and the constructor checks for
     * each case.
     */
    private static class LocalizationModel {
        List<CountryModel> countries;
        List<CurrencyModel> currencies;

        @SerializedName(value = "whitelisted_countries")
        List<String> whitelistedCountries;
    }

}
