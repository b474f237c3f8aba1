/*
 * Builds a flat list of group headers and category rows from a JSON raw resource.
 * getGroupedCategories parses the file with the shared Gson into CategoriesData, drops null or
 * untitled groups, and sorts groups by localized title with the other group last. For each group
 * it then adds a header followed by its categories, sorted the same way. The finished list is kept
 * in a static field and returned on later calls. isShop searches that list to decide whether a
 * category key is a store.
 */
package com.welvator.common.model.categories;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.welvator.common.AppResources;
import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Categories {

	/**
	 * Stays null when the resource can't be read or parsed or has no groups, so the next call
	 * loads again and returns null until it succeeds.
	 */
	private static List<ListItem> groupedCategories;

	/**
	 * Возвращает список категорий, сгруппированных по группам. <br/>
	 * Список содержит элементы {@link ListItem} двух видов:
	 * <ul>
	 * <li>Группа - isGroup = true, key содержит ключ группы</li>
	 * <li>Категория организаций - isGroup = false, key содержит идентификатор категории</li>
	 * </ul>
	 *
	 * @return список категорий, сгруппированных по группам
	 */
	public static List<ListItem> getGroupedCategories() {
		// Load and parse categories from raw resource
		if (groupedCategories == null) {
			// The application context from AppComponent serves both reading the raw file and
			// looking up strings.
			Context context = AppComponent.getInstance().getContext();
			CategoriesData categoriesData = null;

			InputStream inputStream = null;
			try {
				inputStream = context.getResources().openRawResource(AppResources.Raw.categories);
				// A missing resource or malformed JSON is only printed, leaving categoriesData
				// null.
				categoriesData = ApiServiceFactory.gson.fromJson(new InputStreamReader(inputStream), CategoriesData.class);
			} catch (Resources.NotFoundException | JsonSyntaxException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed even after a failed parse; a close error is only printed.
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

			// Create grouped categories list
			if (categoriesData != null
					&& categoriesData.groups != null
					&& categoriesData.groups.size() > 0) {
				// An explicit iterator allows removing groups while walking. Each kept group gets
				// its localized groupTitle, which the sort below compares.
				for (Iterator<CategoriesGroup> it = categoriesData.groups.iterator(); it.hasNext(); ) {
					CategoriesGroup group = it.next();
					// A null group or an empty title key gives a null resource, so that group is
					// removed.
					CategoryResource titleResource = group == null || TextUtils.isEmpty(group.title) ? null : CategoryResource.get(group.title);
					if (titleResource == null) it.remove();
					else group.groupTitle = context.getString(titleResource.titleResId);
				}
				// Orders groups by localized title, with the group keyed type.other placed last.
				Collections.sort(categoriesData.groups);
				// Created only when data has groups, so the cache stays null otherwise.
				groupedCategories = new ArrayList<>();

				for (CategoriesGroup group : categoriesData.groups) {
					if (group == null) continue;
					if (TextUtils.isEmpty(group.title)) continue;
					// Groups with a null or empty category list add neither header nor rows.
					if (group.categories == null || group.categories.size() <= 0) continue;

					CategoryResource groupResource = CategoryResource.get(group.title);
					if (groupResource == null) continue;

					// Header row: the key is the group's title key and the type is null.
					groupedCategories.add(new ListItem(true, group.title, groupResource.titleResId, groupResource.iconResId, null));

					List<CategoryResource> categories = new ArrayList<>();
					for (CategoriesItem categoriesItem : group.categories) {
						String categoryKey = categoriesItem.name;
						if (TextUtils.isEmpty(categoryKey)) continue;

						CategoryResource categoryResource = CategoryResource.get(categoryKey);
						if (categoryResource == null) continue;

						// get returns the cached shared instance, so these assignments change the
						// object that any later get for this key returns.
						categoryResource.categoryKey = categoryKey;
						categoryResource.categoryTitle = context.getString(categoryResource.titleResId);
						categoryResource.type = categoriesItem.type;
						categories.add(categoryResource);
					}
					// Sorts by localized title with the key other last, the same rule used for
					// groups.
					Collections.sort(categories);

					// Category rows carry the category key and the store or place type read from
					// JSON.
					for (CategoryResource categoryResource : categories)
						groupedCategories.add(new ListItem(false, categoryResource.categoryKey, categoryResource.titleResId, categoryResource.iconResId, categoryResource.type));
				}
			}
		}

		return groupedCategories;
	}

	/**
	 * Immutable row of the grouped list. For a header, key is the group title key and type is
	 * null; for a category, key is the category name.
	 */
	public static class ListItem {

		public final boolean isGroup;
		public final String key;
		public final int titleResId;
		public final int iconResId;
		public final CategoriesItem.Type type;

		public ListItem(boolean isGroup, String key, int titleResId, int iconResId, CategoriesItem.Type type) {
			this.isGroup = isGroup;
			this.key = key;
			this.titleResId = titleResId;
			this.iconResId = iconResId;
			this.type = type;
		}

	}

	/**
	 * Returns true for a null key and for a key with no category row. Otherwise it returns true
	 * only when that row's type is STORE, so a PLACE row or a null type gives false. The call
	 * triggers the first load if needed.
	 */
	public static boolean isShop(String key){
		if(key == null){
			return  true;
		}
		for (ListItem item: getGroupedCategories()){
			if(!item.isGroup && item.key.equals(key)){
				return item.type == CategoriesItem.Type.STORE;
			}
		}
		return true;
	}
}
