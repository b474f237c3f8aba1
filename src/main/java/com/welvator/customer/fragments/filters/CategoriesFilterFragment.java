/*
 * Lists the grouped categories, with an extra all-categories row first, and keeps the selection in
 * step with the host listener. onResume reloads the selection from the listener. Each click
 * toggles one key in the adapter and writes the resulting selection back, where null means no
 * category filter.
 */
package com.welvator.customer.fragments.filters;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvator.common.dialog.base.ListenerFragment;
import com.welvator.common.model.categories.Categories;
import com.welvator.common.utils.Analytics;
import com.welvator.customer.R;
import com.welvator.customer.adapter.CategoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFilterFragment extends ListenerFragment implements CategoryAdapter.OnCategoryClickListener {

    private CategoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        List<Categories.ListItem> groupedCategories = Categories.getGroupedCategories();
        // Sized for the grouped list plus the all-categories row, which goes ahead of the grouped
        // entries.
        List<Categories.ListItem> adapterData = new ArrayList<>(groupedCategories.size() + 1);
        adapterData.add(new Categories.ListItem(false, null, R.string.category_all, R.drawable.ic_category_all, null));
        adapterData.addAll(groupedCategories);

        adapter = new CategoryAdapter(adapterData, this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        Analytics.trackScreen("Filters-Categories");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.setTitle(R.string.customer_filters_categories);
            // Reapplied on every resume, so returning here shows the selection the listener
            // currently holds, for example after a reset on the filters screen.
            adapter.setSelectedKeys(listener.getCategories());
        }
    }

    @Override
    public void onCategoryClick(Categories.ListItem category) {
        // Toggling happens before the listener check, so the adapter's checked state changes even
        // when no listener is attached.
        adapter.toggleKey(category.key);
        if (listener != null) {
            List<String> keys = adapter.getSelectedKeys();
            // a null key stands for the "all categories" item
            if (keys.size() == 0 || keys.contains(null)) {
                listener.setCategories(null);
            } else {
                listener.setCategories(keys);
            }
        }
    }
}
