package com.welvator.common.cache;

import android.content.Context;

/**
 * A cache table: its name and the SQL that creates it.
 */
public interface CacheSource {

    String getTableName();

    /**
     * The CREATE TABLE statement of the table; the provider runs it to create the table.
     */
    String getCreateTableSql();

    void init(Context context);
}
