package com.welvator.common.copy;

import com.welvator.common.model.filter.SortType;

import java.util.List;

/**
 * The filter screen as its fragments see it: title, sort type, categories, reset and the two
 * sub-screens.
 */
public interface SortController {

    void setTitle(int title);

    SortType getSortType();

    void setSortType(SortType type);

    List<String> getCategories();

    void setCategories(List<String> categories);

    void clearFilter();

    void showSortFragment();

    void showCategoryFragment();
}
