package com.welvator.common.db.paging;

import android.arch.b.b.c;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.arch.b.b.j;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps PagedListEntry to the paged_list table. Binding indexes 1 to 4 follow the column order of
 * the INSERT.
 */
@SuppressWarnings("unchecked")
public class PagedListDaoImpl implements PagedListDao {
    private final f __db;
    private final c __insertionAdapterOfPagedListEntry;
    private final j __deleteQuery_0;
    private final j __deleteQuery_1;

    public PagedListDaoImpl(f __db) {
        this.__db = __db;
        this.__insertionAdapterOfPagedListEntry = new c<PagedListEntry>(__db) {
            @Override
            public void a(android.arch.b.a.f stmt, PagedListEntry value) {
                if (value.id == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.id);
                }
                if (value.tag == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.tag);
                }
                // position is a primitive int, so it has no null branch, unlike the other columns.
                stmt.a(3, value.position);
                if (value.objectId == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.objectId);
                }
            }

            @Override
            public String a() {
                // A row that clashes with an existing row on a unique key replaces that row
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `paged_list`(`id`,`tag`,`position`,`objectId`) VALUES (?,?,?,?)";
            }
        };
        this.__deleteQuery_0 = new j(__db) {
            @Override
            public String a() {
                final String query = "DELETE FROM paged_list WHERE tag = ?";
                return query;
            }
        };
        this.__deleteQuery_1 = new j(__db) {
            @Override
            public String a() {
                final String query = "DELETE FROM paged_list";
                return query;
            }
        };
    }

    @Override
    public void insertAll(List<PagedListEntry> programs) {
        __db.f();
        try {
            __insertionAdapterOfPagedListEntry.a(programs);
            __db.h();
        } finally {
            __db.g();
        }
    }

    @Override
    public void deleteByTag(String tag) {
        final android.arch.b.a.f _stmt = __deleteQuery_0.c();
        __db.f();
        try {
            // In SQL, a comparison with NULL is never true, so rows whose tag is NULL are never
            // matched by this delete.
            if (tag == null) {
                _stmt.a(1);
            } else {
                _stmt.a(1, tag);
            }
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            // Both calls here run even when the delete throws. The statement is handed back only
            // after the call before it.
            __deleteQuery_0.a(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        final android.arch.b.a.f _stmt = __deleteQuery_1.c();
        __db.f();
        try {
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __deleteQuery_1.a(_stmt);
        }
    }

    @Override
    public List<PagedListEntry> getByTag(String tag) {
        // Rows come back sorted by ascending position. Rows with equal positions have no defined
        // order between them, and NULL tags never match.
        final String _sql = "SELECT * FROM paged_list WHERE tag = ? ORDER BY position";
        final i _statement = i.a(_sql, 1);
        if (tag == null) {
            _statement.a(1);
        } else {
            _statement.a(1, tag);
        }
        final Cursor _cursor = __db.a(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
            // The list is pre-sized to the row count, and an empty result gives an empty list
            // rather than null.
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
                _item = new PagedListEntry(_tmpId,_tmpTag,_tmpPosition,_tmpObjectId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }
}
