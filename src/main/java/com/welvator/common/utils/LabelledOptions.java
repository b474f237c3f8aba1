package com.welvator.common.utils;

/**
 * A label with a list of options.
 */
public class LabelledOptions {

	/**
	 * Public mutable fields with no defaults; either may be null until set.
	 */
	public String title;
	public String[] items;
}
