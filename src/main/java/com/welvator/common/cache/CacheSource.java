package com.welvator.common.cache;

import android.content.Context;

/**
 * A cache table, identified by cache name and table name.
 */
public interface CacheSource {

    String getCacheName();

    String getTableName();

    void init(Context context);
}
