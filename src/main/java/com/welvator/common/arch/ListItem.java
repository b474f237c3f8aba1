package com.welvator.common.arch;

/**
 * One row of a PagedAdapter: its view type, the item it shows (null for other rows) and an extra
 * value for rows that are not items, such as a header's count. extra may be changed in place.
 */
public class ListItem<T> {
    public final int viewType;
    public final T data;
    public Object extra;

    public ListItem(int viewType, T data, Object extra) {
        this.viewType = viewType;
        this.data = data;
        this.extra = extra;
    }
}
