package com.welvator.common.copy;

import android.content.Context;

import com.welvator.common.model.filter.Filter;

/**
 * countVendors reports its Integer result through the callback rather than returning it.
 */
public interface FilterSource {

    boolean isCancellable();

    void countVendors(Context context, Filter filter, ResultCallback<Integer> callback);
}
