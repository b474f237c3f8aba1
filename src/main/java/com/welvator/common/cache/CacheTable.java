/*
 * Base for cache tables that builds their content URIs from an authority and a table name; by
 * default init does nothing.
 */
package com.welvator.common.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public abstract class CacheTable implements CacheSource {

    public static class IdColumn {
        // -1 when the cursor has no "_id" column
        public int idIndex;

        /**
         * Looks up the id column once, so rows can later be read by index.
         */
        public IdColumn(Cursor cursor) {
            idIndex = cursor.getColumnIndex(BaseColumns._ID);
        }
    }


    public static Uri buildUri(String authority, String tableName) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority).path(tableName).build();
    }


    @Override
    public void init(Context context) {

    }

}
