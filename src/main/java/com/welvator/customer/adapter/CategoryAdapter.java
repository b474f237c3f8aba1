package com.welvator.customer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welvator.common.model.categories.Categories.ListItem;
import com.welvator.customer.filter.CategoryViewHolder;
import com.welvator.customer.filter.HeaderViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-select category list with group headers. The null key stands for the item with no key and
 * is selected exactly when nothing else is.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final List<ListItem> items = new ArrayList<>();
	private final OnCategoryClickListener listener;
	/**
	 * A HashSet is used because it accepts the null key.
	 */
	private Set<String> selectedKeys = new HashSet<>();

	public interface OnCategoryClickListener {
		void onCategoryClick(ListItem category);
	}

	public CategoryAdapter(List<ListItem> items, OnCategoryClickListener listener) {
		if (items != null) {
			this.items.addAll(items);
		}
		this.listener = listener;
	}

	public void setSelectedKeys(List<String> keys) {
		selectedKeys.clear();
		if (keys != null) {
			selectedKeys.addAll(keys);
		}
		// After this call the set is never empty.
		if (selectedKeys.size() == 0) {
			// An empty selection is kept as the null key being selected
			selectedKeys.add(null);
		}
		notifyDataSetChanged();
	}

	public List<String> getSelectedKeys() {
		// The copy may hold just the null key, meaning no specific selection.
		return new ArrayList<>(selectedKeys);
	}

	/**
	 * Example: with {null}, toggling "a" gives {"a"}, and toggling "a" again gives {null}. Only
	 * changed rows are redrawn unless the whole selection resets.
	 */
	public void toggleKey(String key) {
		if (key == null) {
			// Ensure only the null key is selected
			if (!selectedKeys.contains(null)) {
				selectedKeys.clear();
				selectedKeys.add(null);
				notifyDataSetChanged();
			}
			return;
		}

		// The key exists and we need to remove it from selected keys
		if (selectedKeys.contains(key)) {
			selectedKeys.remove(key);
			if (selectedKeys.size() == 0) {
				// If no keys are left selected - select the null key
				// and re-draw everything
				selectedKeys.add(null);
				notifyDataSetChanged();
			} else {
				// Re-draw the deselected item if it is in the list
				int index = indexOfKey(key);
				if (index != -1) notifyItemChanged(index);
			}
			return;
		}

		// The key does not exist and we need to add it as selected
		selectedKeys.add(key);

		// Re-draw the newly selected item
		int index = indexOfKey(key);
		if (index != -1) notifyItemChanged(index);

		// Deselect the null key item
		if (selectedKeys.contains(null)) {
			selectedKeys.remove(null);
			int allIndex = indexOfKey(null);
			if (allIndex != -1) notifyItemChanged(allIndex);
		}
	}

	/**
	 * Returns the first matching position, or -1 when the key has no row.
	 */
	private int indexOfKey(String key) {
		int index = -1;
		int i = 0;
		int size = items.size();
		while (i < size) {
			ListItem category = items.get(i);
			// && binds tighter than ||, so the null and non-null key cases are separate
			// alternatives.
			if (key != null && key.equals(category.key) || key == null && category.key == null) {
				index = i;
				break;
			}
			i++;
		}
		return index;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		ListItem item = items.get(position);
		// View types 1 and 2 must match the cases in onCreateViewHolder.
		return item.isGroup ? 1 : 2;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		switch (viewType) {
			case 1:
				holder = new HeaderViewHolder(parent);
				break;
			case 2:
				holder = new CategoryViewHolder(parent);
				break;
			default:
				holder = null;
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ListItem category = items.get(position);
		if (category.isGroup) {
			((HeaderViewHolder) holder).setTitle(category.titleResId);
		} else {
			boolean selected = selectedKeys.contains(category.key);
			CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
			// A click only reports the category; the selection changes only if the listener calls
			// toggleKey.
			viewHolder.bind(category.titleResId, category.iconResId, selected,
					v -> listener.onCategoryClick(category));
		}
	}
}
