/*
 * Serves a set of cache tables from one SQLite database named "cache", with one table for each
 * CacheSource the subclass returns. onCreate registers two URI patterns per table, the whole table
 * and table/#, and records in matchInfos which table each match code means and whether it names a
 * single row. Every insert, update, delete, query and getType resolves its URI through uriMatcher
 * and then matchInfos, and row URIs add an _id condition through SelectionBuilder. Writes go
 * through the inherited database field and schedule change notifications. Query parameters added
 * by buildSyncUri are read back by isSyncSuppressed and shouldNotifyUri.
 */
package com.welvator.common.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.welvator.common.provider.BaseContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CacheProvider extends BaseContentProvider {

    private static final String EXT_SYNC_ADAPTER = "sync_adapter";
    private static final String EXT_DISABLE_NOTIFY = "disable_notify";

    /**
     * Match codes come from onCreate: with tables A and B, code 0 is A, 1 is A/#, 2 is B and 3 is
     * B/#.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The position in this list is the tableIndex stored in each MatchInfo.
     */
    private final List<CacheSource> tables = new ArrayList<>();
    /**
     * Keyed by match code. An unmatched URI gives UriMatcher.NO_MATCH (-1), which has no entry, so
     * lookups return null.
     */
    private final SparseArray<MatchInfo> matchInfos = new SparseArray<>();

    /**
     * Queues deletion of all rows of each given table. It does nothing on a null context, an empty
     * authority or an empty list. init runs before getTableName, the same order onUpgrade uses.
     */
    public static void requestCacheCleanup(Context context, String authority, List<CacheSource> tables) {
        if (context == null || TextUtils.isEmpty(authority) || tables == null || tables.size() == 0) return;
        List<Uri> uris = new ArrayList<>();
        for (CacheSource table : tables) {
            table.init(context);
            Uri uri = CacheTable.buildUri(authority, table.getTableName());
            uris.add(uri);
        }
        CacheCleanupService.enqueueCleanup(context, uris);
    }

    public static Uri buildSyncUri(Uri uri, boolean isSyncAdapter, boolean disableNotify) {
        if (!isSyncAdapter && !disableNotify) return uri;
        Uri.Builder builder = uri.buildUpon();
        if (isSyncAdapter) {
            builder.appendQueryParameter(EXT_SYNC_ADAPTER, "true");
        }
        if (disableNotify) {
            builder.appendQueryParameter(EXT_DISABLE_NOTIFY, "true");
        }
        return builder.build();
    }

    @Override
    public boolean isSyncSuppressed(Uri uri) {
        // A missing parameter or a null URI means sync is not suppressed.
        return uri != null && uri.getBooleanQueryParameter(EXT_SYNC_ADAPTER, false);
    }

    @Override
    public boolean shouldNotifyUri(Uri uri) {
        // Notification is the default. Only a disable_notify parameter that parses as true turns
        // it off.
        return uri == null || !uri.getBooleanQueryParameter(EXT_DISABLE_NOTIFY, false);
    }

    @Override
    public boolean onCreate() {
        Collection<CacheSource> cacheTables = getTableDefinitions();
        if (cacheTables != null) {
            String authority = getAuthority();
            int cursorId = 0;
            for (CacheSource table : cacheTables) {
                int index = tables.size();
                tables.add(table);

                String name = table.getTableName();

                // Both patterns of a table share its index and differ only in isItemUri.
                matchInfos.put(cursorId, new MatchInfo(index, false));
                uriMatcher.addURI(authority, name, cursorId++);

                matchInfos.put(cursorId, new MatchInfo(index, true));
                uriMatcher.addURI(authority, name + "/#", cursorId++);
            }
        }
        // The table list is filled before this call, and createDbHelper copies whatever is in the
        // list at the moment it runs.
        return super.onCreate();
    }

    @Override
    public SQLiteOpenHelper createDbHelper(Context context) {
        return new CacheDatabaseHelper(context, tables);
    }

    @Override
    public Uri insertImpl(Uri uri, ContentValues values, boolean initializationInProcess) {
        MatchInfo matchInfo = matchInfos.get(uriMatcher.match(uri));
        // Inserts accept only whole-table URIs. A row URI or an unknown URI throws.
        if (matchInfo == null || matchInfo.isItemUri) {
            throw new UnsupportedOperationException("Common uri required (received: " + uri + ")");
        }
        CacheSource source = tables.get(matchInfo.tableIndex);
        // CONFLICT_REPLACE removes any row that clashes on a unique key and writes the new one.
        // The result is -1 on failure.
        long rowId = database.insertWithOnConflict(source.getTableName(), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId >= 0) {
            uri = ContentUris.withAppendedId(uri, rowId);
            scheduleChangeNotify(uri);
            return uri;
        } else {
            return null;
        }
    }

    @Override
    public int updateImpl(Uri uri, ContentValues values, String selection, String[] selectionArgs,
                          boolean initializationInProcess) {
        int rowsUpdated = 0;

        MatchInfo matchInfo = matchInfos.get(uriMatcher.match(uri));
        if (matchInfo == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        SelectionBuilder builder = new SelectionBuilder(selection, selectionArgs);
        if (matchInfo.isItemUri) {
            // For a row URI the caller's selection is narrowed to that _id, so the update touches
            // at most one row.
            builder.appendIdSelection(uri);
        }

        CacheSource source = tables.get(matchInfo.tableIndex);
        rowsUpdated = database.update(source.getTableName(), values,
                builder.selection, builder.selectionArgs);

        if (rowsUpdated > 0) {
            scheduleChangeNotify(uri);
        } else {
            // Nothing to update: insert the row instead
            try {
                // The insert uses the values alone. For a row URI the id in the path is not added,
                // so the new row gets its own id unless the values carry _id.
                long insertRowId = database.insertOrThrow(source.getTableName(),
                        null, values);
                if (insertRowId != -1) {
                    Uri baseUri = matchInfo.isItemUri ? getDirectoryUri(uri) : uri;
                    scheduleChangeNotify(ContentUris.withAppendedId(baseUri, insertRowId));
                    // The insert is counted as one updated row. A SQLException leaves the count at
                    // 0.
                    rowsUpdated = 1;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return rowsUpdated;
    }

    @Override
    public int deleteImpl(Uri uri, String selection, String[] selectionArgs,
                          boolean initializationInProcess) {
        int rowsDeleted = 0;

        MatchInfo matchInfo = matchInfos.get(uriMatcher.match(uri));
        if (matchInfo == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        SelectionBuilder builder = new SelectionBuilder(selection, selectionArgs);
        if (matchInfo.isItemUri) {
            builder.appendIdSelection(uri);
        }

        CacheSource source = tables.get(matchInfo.tableIndex);
        rowsDeleted = database.delete(source.getTableName(), builder.selection,
                builder.selectionArgs);

        if (rowsDeleted > 0) {
            // Only a whole-table delete resets the counter, and it does so whenever at least one
            // row went, even if a selection limited the delete.
            if (!matchInfo.isItemUri) {
                // Reset the autoincrement counter of the cleared table
                try {
                    // SQLITE_SEQUENCE exists only once some table uses AUTOINCREMENT, so this can
                    // fail with "no such table", which is swallowed.
                    database.delete("SQLITE_SEQUENCE", "NAME = ?", new String[]{source.getTableName()});
                } catch (SQLiteException ignored) {
                }
            }
            scheduleChangeNotify(uri);
        }

        return rowsDeleted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatchInfo matchInfo = matchInfos.get(uriMatcher.match(uri));
        if (matchInfo == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        SelectionBuilder builder = new SelectionBuilder(selection, selectionArgs);
        if (matchInfo.isItemUri) {
            builder.appendIdSelection(uri);
        }
        CacheSource source = tables.get(matchInfo.tableIndex);
        // Reads use the helper's readable database, not the database field used for writes.
        Cursor cursor = getDbHelper().getReadableDatabase().query(source.getTableName(), projection,
                builder.selection, builder.selectionArgs, null, null, sortOrder);
        Context context = getContext();
        if (context != null) {
            // Ties the cursor to the requested URI so that observers hear the change notifications
            // that writes to it schedule.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        MatchInfo matchInfo = matchInfos.get(uriMatcher.match(uri));
        if (matchInfo != null) {
            // Example: a whole-table URI gives "vnd.android.cursor.dir/vnd.<authority>.<table>".
            String recordType = matchInfo.isItemUri ? "vnd.android.cursor.item" : "vnd.android.cursor.dir";
            return recordType + "/vnd." + getAuthority() + "." + tables.get(matchInfo.tableIndex).getTableName();
        } else {
            return null;
        }
    }

    private static Uri getDirectoryUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        Uri.Builder builder = uri.buildUpon().path("");
        for (int i = 0; i < segments.size() - 1; i++) {
            builder.appendPath(segments.get(i));
        }
        return builder.build();
    }

    public abstract String getAuthority();

    public abstract List<CacheSource> getTableDefinitions();

    private static class CacheDatabaseHelper extends SQLiteOpenHelper {

        private final Context context;
        private final List<CacheSource> tables = new ArrayList<>();

        private CacheDatabaseHelper(Context context, List<CacheSource> tables) {
            // Any change of this version number makes onUpgrade drop and recreate every table, so
            // all cached rows are lost.
            super(context, "cache", null, 51);
            this.context = context;
            if (tables != null) {
                this.tables.addAll(tables);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates each table from its own SQL, in list order.
            for (CacheSource table : tables) {
                db.execSQL(table.getCreateTableSql());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                for (CacheSource table : tables) {
                    table.init(context);
                    String tableName = table.getTableName();
                    // Each table is dropped and rebuilt, so any upgrade throws away cached data
                    // instead of migrating it.
                    db.execSQL("DROP TABLE IF EXISTS " + tableName);
                    db.execSQL(table.getCreateTableSql());
                }
            }
        }
    }

    private static class SelectionBuilder {

        private String selection;
        private String[] selectionArgs;

        private SelectionBuilder(String selection, String[] selectionArgs) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        /**
         * Example: selection "name = ?" with args ["x"] and URI .../t/7 becomes "(name = ?) AND
         * _id = ?" with args ["x", "7"]. The parentheses keep an OR in the caller's selection from
         * escaping the id test. A URI whose last segment is empty is left unchanged.
         */
        private void appendIdSelection(Uri uri) {
            String id = uri.getLastPathSegment();
            if (TextUtils.isEmpty(id)) return;
            if (selection == null) {
                selection = "_id = ?";
                // With no selection, any caller args are replaced by the single id.
                selectionArgs = new String[]{id};
            } else {
                selection = "(" + selection + ") AND _id = ?";
                if (selectionArgs == null) {
                    selectionArgs = new String[]{id};
                } else {
                    String[] array = selectionArgs;
                    selectionArgs = new String[array.length + 1];
                    System.arraycopy(array, 0, selectionArgs, 0, array.length);
                    selectionArgs[selectionArgs.length - 1] = id;
                }
            }
        }
    }

    /**
     * Links a match code to its table and to whether the URI names a single row.
     */
    private static class MatchInfo {
        private int tableIndex;
        private boolean isItemUri;

        private MatchInfo(int tableIndex, boolean isItemUri) {
            this.tableIndex = tableIndex;
            this.isItemUri = isItemUri;
        }
    }
}
