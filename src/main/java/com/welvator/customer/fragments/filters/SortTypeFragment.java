/*
 * Presents the sort types as a radio group kept in step with the host listener. On resume the
 * checked radio is set from the listener's sort type, defaulting to alphabetical. Each later user
 * change writes the matching SortType back to the listener.
 */
package com.welvator.customer.fragments.filters;

import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.welvator.common.dialog.base.ListenerFragment;
import com.welvator.common.model.filter.SortType;
import com.welvator.common.utils.Analytics;
import com.welvator.customer.R;

public class SortTypeFragment extends ListenerFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup sortRadioGroup;
    private AppCompatRadioButton alphabetRadio;
    private AppCompatRadioButton distanceRadio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_sort_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        sortRadioGroup = view.findViewById(R.id.radio_group);
        alphabetRadio = view.findViewById(R.id.radio_sort_alphabet);
        distanceRadio = view.findViewById(R.id.radio_sort_distance);

        Analytics.trackScreen("Filters-Sorting");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.setTitle(R.string.customer_sorting_title);
        }
        // Runs even without a listener, in which case the alphabetical radio is checked.
        selectCurrentSortType();
    }

    private void selectCurrentSortType() {
        SortType currentSortType = listener != null ? listener.getSortType() : null;
        SortType sortType = currentSortType == null ? SortType.ALPHABET : currentSortType;

        // The change listener is detached while the radio is set in code, so restoring the current
        // choice does not call setSortType on the listener. It is reattached afterwards to catch
        // user taps.
        sortRadioGroup.setOnCheckedChangeListener(null);
        switch (sortType) {
            case ALPHABET:
                alphabetRadio.setChecked(true);
                break;
            case DISTANCE:
                distanceRadio.setChecked(true);
                break;
        }
        sortRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (listener == null) {
            return;
        }
        // Maps radio ids to SortType values; an id not listed here changes nothing.
        switch (checkedId) {
            case R.id.radio_sort_alphabet:
                listener.setSortType(SortType.ALPHABET);
                break;
            case R.id.radio_sort_distance:
                listener.setSortType(SortType.DISTANCE);
                break;
        }
    }
}
