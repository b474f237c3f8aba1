/*
 * Static helpers for identity, collections, resources, plurals, colors, tinting and spans. Most of
 * them reach the application context or resources through the AppComponent singleton, so that
 * singleton must be set up before the first call. The longest routine, formatWorkingHours, turns a
 * seven-day table of opening hours into a short status line. It probes today and then each
 * following day in order, and returns at the first day that yields text.
 */
package com.welvator.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;

public class AppUtils {

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        Context context = AppComponent.getInstance().getContext();
        // Concatenating with an empty string turns a null ANDROID_ID into the text "null", so the
        // hashCode call below always has a string to work on.
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The serial's hash fills the high 64 bits and the ANDROID_ID hash fills the low 64 bits,
        // so the same device yields the same id on every call.
        UUID uuid = new UUID(Build.SERIAL.hashCode(), androidId.hashCode());
        return "android:" + uuid.toString();
    }

    /**
     * Compares as multisets: each element of thisList must remove one equal element from a copy of
     * thatList, so duplicates count. For example, [a, a, b] against [a, b, b] fails on the second
     * a. A null collection equals an empty one.
     */
    public static <T> boolean equalsIgnoreOrder(Collection<T> thisList, Collection<T> thatList) {
        if (thisList == thatList) {
            return true;
        } else if (thisList == null) {
            return thatList.isEmpty();
        } else if (thatList == null) {
            return thisList.isEmpty();
        } else if (thisList.size() != thatList.size()) {
            return false;
        } else {
            // The copy takes the removals, so the caller's collection is never changed.
            List<T> thatModifiable = new ArrayList<>(thatList);
            for (T thisElement : thisList) {
                boolean found = false;
                for (Iterator<T> it = thatModifiable.iterator(); it.hasNext();) {
                    if (thisElement.equals(it.next())) {
                        it.remove();
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }
    }

    public static float dpToPx(float dp) {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppComponent.getInstance().getResources().getDisplayMetrics()));
    }

    /**
     * Null in gives null out. Values come in the SparseArray's index order, which is ascending key
     * order, and the keys themselves are dropped.
     */
    public static <C> List<C> toList(SparseArray<C> list) {
        if (list == null) return null;
        List<C> res = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            res.add(list.valueAt(i));
        }
        return res;
    }

    /**
     * Expects seven [open, close] hour pairs, with row 0 for Monday, because Joda numbers Monday 1
     * through Sunday 7; any other shape yields an empty string. A row of [0, 0] means closed and
     * [0, 24] means open round the clock.
     */
    public static String formatWorkingHours(int[][] workingHours) {
        Resources res = AppComponent.getInstance().getResources();
        if (workingHours == null || workingHours.length != 7) return "";
        for (int[] dayHours : workingHours) {
            if (dayHours.length != 2) return "";
        }

        DateTime currentDateTime = DateTime.now();
        String timeInfo;
        // There are eight passes: today at the current time, then midnight of each following day,
        // so the same weekday next week is also checked. Future days sit at midnight, never after
        // the opening hour, so they can only yield a "from" text.
        for (int i = 0; i <= 7; i++) {
            DateTime d;
            if (i == 0) {
                d = currentDateTime;
            } else {
                d = currentDateTime.plusDays(i).withTimeAtStartOfDay();
            }

            timeInfo = null;

            int dayOffset = d.getDayOfWeek() - 1;

            if (workingHours[dayOffset][0] == 0 && workingHours[dayOffset][1] == 0) {
                timeInfo = null;
            } else {
                if (workingHours[dayOffset][0] == 0 && workingHours[dayOffset][1] == 24) {
                    timeInfo = res.getString(AppResources.StringRes.vendor_open_hours_24h).toLowerCase(Locale.getDefault());
                } else {
                    DateTime dayStart = d.withTimeAtStartOfDay();
                    DateTime start = dayStart.plusHours(workingHours[dayOffset][0]);
                    // A closing hour not above the opening one means closing after midnight. For
                    // example, [22, 2] gives an end 26 hours past that day's midnight, while the
                    // text still shows 02:00.
                    int nh = workingHours[dayOffset][1] > workingHours[dayOffset][0] ? workingHours[dayOffset][1] : 24 + workingHours[dayOffset][1];
                    DateTime end = dayStart.plusHours(nh);

                    // Today at 10:00 with [9, 18] is after start and before end, giving "till
                    // 18:00" with the today prefix. At 19:00 nothing matches, and the next pass
                    // gives the tomorrow prefix with "from 09:00".
                    if (d.isEqual(start) || d.isBefore(start)) {
                        timeInfo = res.getString(AppResources.StringRes.common_from, String.format(Locale.US, "%02d:00", workingHours[dayOffset][0]));
                    } else if (d.isAfter(start) && d.isBefore(end)) {
                        timeInfo = res.getString(AppResources.StringRes.common_till, String.format(Locale.US, "%02d:00", workingHours[dayOffset][1]));
                    } else {
                        timeInfo = null;
                    }
                }
            }

            if (timeInfo != null) {
                if (i == 0) {
                    timeInfo = res.getString(AppResources.StringRes.common_today) + " " + timeInfo;
                } else if (i == 1) {
                    timeInfo = res.getString(AppResources.StringRes.common_tomorrow) + " " + timeInfo;
                } else {
                    // From the third pass on, the weekday name comes from a string array indexed
                    // Monday-first, like the table.
                    timeInfo = res.getStringArray(AppResources.ArrayIds.worktime_days_of_week)[dayOffset] + " " + timeInfo;
                }
                return timeInfo;
            }
        }

        return "";
    }

    /**
     * Counts at or above Integer.MAX_VALUE are cut to their remainder mod 10000, so 2147483650
     * becomes 3650; without this the int cast would pin them at Integer.MAX_VALUE. Fractions are
     * truncated, so 2.7 selects the form for 2.
     */
    public static String getPluralString(int resId, double count) {
        if (count >= 2147483647d) {
            count = count % 10000d;
        }
        return AppComponent.getInstance().getResources().getQuantityString(resId, (int) count);
    }

    /**
     * Scales only the HSV value, so factor 0.8 takes a value of 0.5 to 0.4 and leaves hue and
     * saturation alone. The one-argument HSVToColor returns an opaque color, so the input alpha is
     * not kept.
     */
    public static int darkenColor(int colorFrom, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(colorFrom, hsv);
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static int getAppColor(int resource) {
        return ContextCompat.getColor(AppComponent.getInstance().getContext(), resource);
    }

    public static int getColor(Context context, int colorId) {
        // A null context yields 0, a fully transparent color, instead of throwing.
        return context == null ? 0 : ContextCompat.getColor(context, colorId);
    }

    public static void tintBackground(View view, int resource) {
        Drawable background = view.getBackground();
        if (background != null) {
            Context context = view.getContext();
            int color = ContextCompat.getColor(context, resource);
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other views that share the same background resource.
            Drawable wrappedDrawable = DrawableCompat.wrap(background.mutate());
            // The wrapper, not the original drawable, carries the tint, so it replaces the view's
            // background.
            view.setBackgroundDrawable(wrappedDrawable);
            DrawableCompat.setTint(wrappedDrawable, color);
        }
    }

    public static void tintImage(ImageView imageView, int drawableResource, int colorResource) {
        Context context = imageView.getContext();
        // A missing drawable or color resource is swallowed by the catch below and leaves the
        // image as it was.
        try {
            Drawable srcDrawable = ContextCompat.getDrawable(context, drawableResource);
            int color = ContextCompat.getColor(context, colorResource);
            if (srcDrawable != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(srcDrawable.mutate());
                imageView.setImageDrawable(wrappedDrawable);
                DrawableCompat.setTint(wrappedDrawable, color);
            }
        } catch (Resources.NotFoundException ignored) {
            // ignore
        }
    }

    public static Spanned toUpperCaseKeepSpans(Spanned source) {
        Object[] spans = source.getSpans(0, source.length(), Object.class);
        // Upper-casing uses the default locale, and each span is reattached at its source start
        // and end offsets with zero flags.
        SpannableString resultString = new SpannableString(source.toString().toUpperCase());
        for (Object span : spans) {
            resultString.setSpan(span, source.getSpanStart(span), source.getSpanEnd(span), 0);
        }
        return resultString;
    }
}
