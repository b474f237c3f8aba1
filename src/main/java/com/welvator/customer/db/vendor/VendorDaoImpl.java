/*
 * Implements VendorDao on a RoomDatabase, storing each VendorRecord as a row holding an id and the
 * vendor serialized to JSON by Converters. The constructor prepares the insert, update and delete
 * statements, and each write runs inside its own transaction. Reads turn cursor rows back into
 * records through jsonToVendor. The observing methods return LiveData whose compute reruns the
 * query whenever the invalidation tracker reports a change to the vendors table.
 */
package com.welvator.customer.db.vendor;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.welvator.common.db.Converters;
import com.welvator.common.model.api.Vendor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VendorDaoImpl implements VendorDao {
    private final RoomDatabase database;

    /**
     * Binds id to placeholder 1 and vendor JSON to placeholder 2. INSERT OR REPLACE overwrites an
     * existing row with the same id instead of failing.
     */
    private final EntityInsertionAdapter insertAdapter;

    /**
     * Binds the id twice: once as the new id value and once in the WHERE clause. The matched row
     * therefore keeps its id while its vendor JSON is replaced.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * One prepared statement reused across deleteAll calls; each call must pair acquire with
     * release.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * One converter instance, shared by every bind and every row read.
     */
    private final Converters vendorConverter = new Converters();

    public VendorDaoImpl(RoomDatabase throughDatabase) {
        this.database = throughDatabase;
        this.insertAdapter = new EntityInsertionAdapter<VendorRecord>(throughDatabase) {
            @Override
            public void bind(SupportSQLiteStatement stmt, VendorRecord value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }

                // When the converter returns null, the column is stored as SQL NULL.
                final String _tmp;
                _tmp = vendorConverter.vendorToJson(value.vendor);
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `vendors`(`id`,`vendor`) VALUES (?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<VendorRecord>(throughDatabase) {
            @Override
            public void bind(SupportSQLiteStatement stmt, VendorRecord value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }

                final String _tmp;
                _tmp = vendorConverter.vendorToJson(value.vendor);
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                // Placeholder 3 is the WHERE id, bound with the same value as placeholder 1.
                if (value.id == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.id);
                }
            }

            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `vendors` SET `id` = ?,`vendor` = ? WHERE `id` = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(throughDatabase) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every vendor row is removed.
                String _query = "DELETE FROM vendors";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(List<VendorRecord> vendors) {
        // setTransactionSuccessful() is reached only when the write completes without throwing, while
        // endTransaction() runs in finally
        // either way.
        database.beginTransaction();
        try {
            // insert runs the bound statement once for each list element. A failure partway
            // through therefore rolls back the rows already inserted in this call.
            insertAdapter.insert(vendors);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(VendorRecord vendor) {
        database.beginTransaction();
        try {
            // A record whose id has no row updates nothing and raises no error.
            updateAdapter.handle(vendor);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction begins and released after it ends,
        // inside finally, so a failed delete still lets the next call reuse it.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public LiveData<List<VendorRecord>> observeAll() {
        // The statement is built once per LiveData and reused by every compute() call, so its release() is
        // left to finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vendors", 0);
        return new ComputableLiveData<List<VendorRecord>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<VendorRecord> compute() {
                // The observer is created and registered on the first compute() call only. Any later
                // change reported for vendors calls invalidate().
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("vendors") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Each compute run reads the whole table again; the cursor is closed in finally
                // even if conversion throws.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfVendor = _cursor.getColumnIndexOrThrow("vendor");
                    final List<VendorRecord> _result = new ArrayList<VendorRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {

                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final Vendor _tmpVendor;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfVendor);
                        // Each row's JSON goes through jsonToVendor; a NULL column reaches it as a
                        // null string.
                        _tmpVendor = vendorConverter.jsonToVendor(_tmp);
                        final VendorRecord _item;
                        _item = new VendorRecord(_tmpId, _tmpVendor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public List<VendorRecord> findByIds(List<String> ids) {
        // Builds one placeholder per id; for example, three ids give "SELECT * FROM vendors WHERE
        // id IN (?,?,?)", bound at indexes 1 to 3. ids must not be null, because its size is read
        // first.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM vendors WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the id count because the query has no other parameters.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // A null id is bound as NULL, which never matches under IN. Ids with no row are simply
        // missing from the result, and the row order comes from the database rather than from ids.
        for (String _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfVendor = _cursor.getColumnIndexOrThrow("vendor");
            final List<VendorRecord> _result = new ArrayList<VendorRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {

                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final Vendor _tmpVendor;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfVendor);
                _tmpVendor = vendorConverter.jsonToVendor(_tmp);
                final VendorRecord _item_1;
                _item_1 = new VendorRecord(_tmpId, _tmpVendor);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            // This statement serves a single query, so release() runs right after it, unlike in the
            // observed queries.
            _statement.release();
        }
    }

    @Override
    public LiveData<VendorRecord> observeVendor(String id) {
        // The id is bound once here, so every later compute() rerun queries the same id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vendors WHERE id = ?", 1);
        // A null id binds NULL, and id = NULL matches no row, so the LiveData then yields null.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        return new ComputableLiveData<VendorRecord>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected VendorRecord compute() {
                // The observer watches the whole vendors table, so a change to any vendor reruns
                // this query, not only a change to this id.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("vendors") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfVendor = _cursor.getColumnIndexOrThrow("vendor");
                    final VendorRecord _result;
                    // Only the first row is read; when no row matches, the value is null.
                    if (_cursor.moveToFirst()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final Vendor _tmpVendor;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfVendor);
                        _tmpVendor = vendorConverter.jsonToVendor(_tmp);
                        _result = new VendorRecord(_tmpId, _tmpVendor);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }
}
