/*
 * Lists the available sort orders, each bundling a title string resource, an icon drawable
 * resource and a key string. The six keys are all distinct, so a chosen constant can be sent or
 * stored as its key and found again by comparing keys. Both date orders reuse the descending icon
 * of RATING_DESCEND.
 */
package com.welvator.common.model.filter;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.welvator.common.AppResources;

public enum SortType {
    RATING_ASCEND(AppResources.StringRes.staff_sorting_rating_ascending, AppResources.DrawableRes.ic_sorting_ascending, "rating_asc"),
    RATING_DESCEND(AppResources.StringRes.staff_sorting_rating_descending, AppResources.DrawableRes.ic_sorting_descending, "rating_desc"),
    DATE_PURCHASE(AppResources.StringRes.rating_sorting_date_of_purchase, AppResources.DrawableRes.ic_sorting_descending, "creation_time"),
    DATE_RATING(AppResources.StringRes.rating_sorting_date_of_rating, AppResources.DrawableRes.ic_sorting_descending, "rating_creation_time"),
    ALPHABET(AppResources.StringRes.customer_sorting_alphabetical_order, AppResources.DrawableRes.ic_sorting_alphabet, "name"),
    DISTANCE(AppResources.StringRes.customer_sorting_by_distance, AppResources.DrawableRes.ic_sorting_distance, "location");


    @StringRes
    public final int titleResId;

    @DrawableRes
    public final int iconResId;

    /**
     * Fixed text per constant, independent of the enum name.
     */
    public final String key;


    SortType(@StringRes int titleResId, @DrawableRes int iconResId, String key) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.key = key;
    }
}
