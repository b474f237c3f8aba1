package com.welvator.common.utils;

/**
 * An SQL selection with its arguments.
 */
public class QuerySelection {

	/**
	 * Public mutable fields with no defaults; either may be null until set.
	 */
	public String selection;
	public String[] selectionArgs;
}
