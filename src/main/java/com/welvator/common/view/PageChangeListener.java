package com.welvator.common.view;

import android.support.v4.view.ViewPager;

/**
 * Adds no members; it only names ViewPager.OnPageChangeListener in this package.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener { }
