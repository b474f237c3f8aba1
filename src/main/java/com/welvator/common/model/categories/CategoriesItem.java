/*
 * One category entry from the JSON: its key and whether it is a store or a place.
 */
package com.welvator.common.model.categories;

import com.google.gson.annotations.SerializedName;

public class CategoriesItem {
	/**
	 * Ключ категории
	 */
	public String name;
	/**
	 * Тип
	 */
	public Type type;

	/**
	 * Gson maps the JSON values store and place to these constants; any other value leaves type
	 * null.
	 */
	public enum Type {
		@SerializedName("store") STORE,
		@SerializedName("place") PLACE
	}
}
