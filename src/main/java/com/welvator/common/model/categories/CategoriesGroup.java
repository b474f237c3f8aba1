/*
 * One group from the categories JSON, sortable by its localized title.
 */
package com.welvator.common.model.categories;

import java.util.List;

public class CategoriesGroup implements Comparable<CategoriesGroup> {
	private static final String OTHER_CATEGORY_KEY = "type.other";

	/**
	 * Ключ группы
	 */
	public String title;
	/**
	 * Список категорий в группе
	 */
	public List<CategoriesItem> categories;

	/**
	 * Transient, so Gson skips it; Categories sets it before sorting.
	 */
	transient String groupTitle;

	@Override
	public int compareTo(CategoriesGroup another) {
		// Null titles sort first; the type.other group sorts after every group with a title;
		// otherwise titles compare with case-sensitive String.compareTo.
		if (groupTitle == null && another.groupTitle == null) return 0;
		if (groupTitle == null || OTHER_CATEGORY_KEY.equals(another.title)) return -1;
		if (another.groupTitle == null || OTHER_CATEGORY_KEY.equals(title)) return 1;

		return groupTitle.compareTo(another.groupTitle);
	}
}
