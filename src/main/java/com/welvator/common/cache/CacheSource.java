package com.welvator.common.cache;

import android.content.Context;

/**
 * A cache table, identified by cache name and table name.
 */
public interface CacheSource {

    String getCacheName();

    /**
     * The CREATE TABLE statement of the table; the provider runs it to create the table.
     */
    String getTableName();

    void init(Context context);
}
