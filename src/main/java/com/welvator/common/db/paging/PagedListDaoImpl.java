/*
 * Implements PagedListDao on a RoomDatabase. An insertion adapter writes entries, two reusable
 * prepared statements delete one tag's entries or all entries, and getByTag reads one tag's
 * entries sorted by position. Each write runs in its own transaction. Each prepared statement is
 * acquired before that transaction and released after it, so later calls can reuse the compiled
 * statement.
 */
package com.welvator.common.db.paging;

import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PagedListDaoImpl implements PagedListDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfPagedListEntry;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByTag;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public PagedListDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPagedListEntry = new EntityInsertionAdapter<PagedListEntry>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, PagedListEntry value) {
                // The bind order id, tag, position, objectId matches the column list in
                // createQuery; null strings are bound as SQL NULL.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.tag == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.tag);
                }
                stmt.bindLong(3, value.position);
                if (value.objectId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.objectId);
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that hits a uniqueness conflict overwrite the stored
                // row instead of aborting.
                return "INSERT OR REPLACE INTO `paged_list`(`id`,`tag`,`position`,`objectId`) VALUES (?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteByTag = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM paged_list WHERE tag = ?";
                return query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM paged_list";
                return query;
            }
        };
    }

    @Override
    public void insertAll(List<PagedListEntry> programs) {
        __db.beginTransaction();
        try {
            // The whole list is inserted in one transaction, so a failure part-way leaves none of
            // it stored.
            __insertionAdapterOfPagedListEntry.insert(programs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByTag(String tag) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTag.acquire();
        __db.beginTransaction();
        try {
            // A null tag binds NULL, and because tag = NULL is never true in SQL, nothing is
            // deleted.
            if (tag == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, tag);
            }
            // executeUpdateDelete returns the number of affected rows, which is discarded here.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction, so the shared statement is handed back even when
            // the delete throws.
            __preparedStmtOfDeleteByTag.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        // Follows the same acquire, transaction and release sequence as deleteByTag, but binds no
        // argument.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<PagedListEntry> getByTag(String tag) {
        // ORDER BY position returns entries in list order, e.g. positions 0, 1, 2 whatever order
        // they were inserted in; a null tag matches no rows and gives an empty list.
        final String _sql = "SELECT * FROM paged_list WHERE tag = ? ORDER BY position";
        // One bind slot, for the tag.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (tag == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, tag);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
            final List<PagedListEntry> _result = new ArrayList<PagedListEntry>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final PagedListEntry _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpTag;
                _tmpTag = _cursor.getString(_cursorIndexOfTag);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                final String _tmpObjectId;
                _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
                // Rows are rebuilt through the four-argument constructor, so the stored id is kept
                // rather than recomputed from tag and position.
                _item = new PagedListEntry(_tmpId,_tmpTag,_tmpPosition,_tmpObjectId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are released even if reading throws.
            _cursor.close();
            _statement.release();
        }
    }
}
