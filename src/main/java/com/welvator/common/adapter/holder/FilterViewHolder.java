/*
 * Fills the filter bar row with the count of active filters in its plural form, the current sort
 * type's title and icon, and a debounced click listener on the item layout.
 */
package com.welvator.common.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.AppResources;
import com.welvator.common.model.filter.Filter;
import com.welvator.common.model.filter.SortType;
import com.welvator.common.utils.view.DebouncedClicks;

import java.util.Locale;

public class FilterViewHolder extends BaseViewHolder {

    private TextView filtersCountView;
    private TextView sortingTypeView;
    private View itemLayout;

    public FilterViewHolder(ViewGroup parent) {
        super(AppResources.LayoutRes.listitem_filters, parent);
        filtersCountView = itemView.findViewById(AppResources.IdRes.text_filters_count);
        sortingTypeView = itemView.findViewById(AppResources.IdRes.text_sorting_type);
        itemLayout = itemView.findViewById(AppResources.IdRes.item_layout);
    }

    public void bind(boolean visible, Filter filter, SortType sortType, DebouncedClicks.ClickCallback listener) {
        // INVISIBLE rather than GONE, so the row keeps its space while hidden.
        itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // A null filter counts as zero. The count both selects the plural string and is the format
        // argument, so 3 picks the form for three and fills it with 3.
        int filtersCount = filter != null ? filter.getCount() : 0;
        String filtersPlurals = filtersCountView.getContext().getResources().getQuantityString(AppResources.PluralsRes.filters_count, filtersCount);
        filtersCountView.setText(String.format(Locale.getDefault(), filtersPlurals, filtersCount));

        // sortType must not be null. Its icon goes on the start side, and the zeros clear the
        // other sides.
        sortingTypeView.setText(sortType.titleResId);
        sortingTypeView.setCompoundDrawablesWithIntrinsicBounds(sortType.iconResId, 0, 0, 0);

        DebouncedClicks.setOnDebouncedClickListener(itemLayout, listener);
    }
}
