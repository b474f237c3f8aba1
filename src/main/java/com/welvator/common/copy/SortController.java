package com.welvator.common.copy;

import com.welvator.common.model.filter.SortType;

import java.util.List;

/**
 * Holds a sort type and sort fields, with reset, apply and dismiss actions.
 */
public interface SortController {

    SortType getSortType();

    void setSortType(SortType type);

    void setSortFields(List<String> fields);

    List<String> getSortFields();

    void reset();

    void apply();

    void dismiss();

    void setTitle(int title);
}
