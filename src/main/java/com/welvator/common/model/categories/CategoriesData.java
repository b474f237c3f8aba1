/*
 * Root of the categories JSON: the list of groups that Gson fills in.
 */
package com.welvator.common.model.categories;

import java.util.List;

public class CategoriesData {
	/**
	 * Список групп
	 */
	public List<CategoriesGroup> groups;
}
