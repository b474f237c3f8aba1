/*
 * Resolves a category key to string and drawable resource ids by name, keeping one instance per
 * key in a static map. get returns the cached instance or calls find, which looks up
 * category.<key> and ic_category_<key> in the app package and stores the result. Categories writes
 * the transient key, title and type onto these shared instances before sorting them.
 */
package com.welvator.common.model.categories;

import android.content.Context;
import android.content.res.Resources;

import com.welvator.common.AppComponent;

import java.util.HashMap;
import java.util.Map;

public class CategoryResource implements Comparable<CategoryResource> {
	private static final String ICON_RESOURCE_PREFIX = "ic_category_";
	private static final String TITLE_RESOURCE_PREFIX = "category.";
	private static final String OTHER_ITEM_KEY = "other";

	/**
	 * Entries are added per key and never removed here.
	 */
	private static final Map<String, CategoryResource> cachedItems = new HashMap<>();

	public int iconResId;
	public int titleResId;

	transient String categoryKey;
	transient String categoryTitle;
	transient CategoriesItem.Type type;

	@Override
	public int compareTo(CategoryResource another) {
		// Same ordering as groups: null titles first, the key other last, otherwise
		// String.compareTo on titles.
		if (categoryTitle == null && another.categoryTitle == null) return 0;
		if (categoryTitle == null || OTHER_ITEM_KEY.equals(another.categoryKey)) return -1;
		if (another.categoryTitle == null || OTHER_ITEM_KEY.equals(categoryKey)) return 1;

		return categoryTitle.compareTo(another.categoryTitle);
	}

	private static CategoryResource find(String key) {
		Context context = AppComponent.getInstance().getContext();
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		CategoryResource resource = new CategoryResource();
		// getIdentifier returns 0 when no resource of that name and type exists, and that 0 is
		// cached as is.
		resource.titleResId = resources.getIdentifier(TITLE_RESOURCE_PREFIX + key, "string", packageName);
		resource.iconResId = resources.getIdentifier(ICON_RESOURCE_PREFIX + key, "drawable", packageName);

		cachedItems.put(key, resource);

		return resource;
	}

	/**
	 * Never returns null: a cache miss always creates and caches an entry.
	 */
	public static CategoryResource get(String key) {
		CategoryResource item = cachedItems.get(key);
		if (item == null)
			return find(key);

		return item;
	}
}
