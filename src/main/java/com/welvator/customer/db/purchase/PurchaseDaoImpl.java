/*
 * Stores and reads PurchaseRecord objects in the `purchases` table through Room. Writes go through
 * binding adapters that flatten a record's id, vendor id, vendor and embedded Purchase into
 * fourteen positional parameters, and two converter instances turn the vendor, times, state,
 * action and rating into column values. Reads rebuild each row into a PurchaseRecord with the same
 * converters. Two reads return LiveData lists that register a table observer on first compute and
 * recompute after writes to the table; loadByIds is a one-shot query. Insert and delete run inside
 * transactions that commit only when the statement completes without throwing.
 */
package com.welvator.customer.db.purchase;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.welvator.common.db.Converters;
import com.welvator.common.db.converter.PurchaseConverter;
import com.welvator.common.model.api.Purchase;
import com.welvator.common.model.api.Vendor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PurchaseDaoImpl implements PurchaseDao {
    /**
     * The single database behind every statement, transaction, query and invalidation observer in
     * this class.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfPurchaseRecord;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfPurchaseRecord;
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Handles the vendor JSON text and the time-to-millis conversion in both directions. The write
     * adapters and the read loops share this instance, so the two directions must agree or a
     * record will not round-trip.
     */
    private final Converters vendorTimeConverters = new Converters();
    /**
     * Handles purchase state, action and rating in both directions, shared by the binding and
     * reading code like the converter above.
     */
    private final PurchaseConverter enumConverters = new PurchaseConverter();

    /**
     * The constructor only builds the adapter and statement objects around the database; no SQL
     * runs here.
     */
    public PurchaseDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPurchaseRecord = new EntityInsertionAdapter<PurchaseRecord>(__db) {
            @Override
            public String createQuery() {
                // Parameter positions 1 to 14 follow this column order, and bind below must use
                // the same numbering. With OR REPLACE, a row that conflicts on a unique constraint
                // is deleted and replaced instead of making the insert fail.
                return "INSERT OR REPLACE INTO `purchases`(`id`,`vendor_id`,`vendor`,`purchaseValue`,`discountablePurchaseValue`,`undiscountablePurchaseValue`,`currency`,`purchaseState`,`creationTime`,`updateTime`,`editionVersion`,`isRemoved`,`action`,`rating`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PurchaseRecord value) {
                // Each nullable value is checked first and routed to bindNull, so bindString and
                // bindDouble are only called with real values.
                if (value.purchaseId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.purchaseId);
                }
                if (value.vendorId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.vendorId);
                }
                // The vendor is stored as the converter's JSON string; if the converter returns
                // null the column is written as NULL.
                String _tmp = vendorTimeConverters.vendorToJson(value.vendor);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                // The embedded Purchase supplies columns 4 to 14; when it is null the else branch
                // writes NULL to all eleven, which is the pattern the read loops look for to
                // restore a null Purchase.
                Purchase _tmpPurchase = value.purchase;
                if (_tmpPurchase != null) {
                    if (_tmpPurchase.purchaseValue == null) {
                        stmt.bindNull(4);
                    } else {
                        // The boxed Double is unboxed here, which is safe only because the null
                        // case was handled just above.
                        stmt.bindDouble(4, _tmpPurchase.purchaseValue);
                    }
                    if (_tmpPurchase.discountablePurchaseValue == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindDouble(5, _tmpPurchase.discountablePurchaseValue);
                    }
                    if (_tmpPurchase.undiscountablePurchaseValue == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindDouble(6, _tmpPurchase.undiscountablePurchaseValue);
                    }
                    if (_tmpPurchase.currency == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, _tmpPurchase.currency);
                    }
                    // Purchase state is stored as the converter's string form; a null result
                    // becomes NULL.
                    String _tmp2 = enumConverters.purchaseStateToJson(_tmpPurchase.purchaseState);
                    if (_tmp2 == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindString(8, _tmp2);
                    }
                    // Creation and update times are stored as the Long the converter returns, or
                    // NULL when it returns null.
                    Long _tmp3 = vendorTimeConverters.dateTimeToMillis(_tmpPurchase.creationTime);
                    if (_tmp3 == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindLong(9, _tmp3.longValue());
                    }
                    Long _tmp4 = vendorTimeConverters.dateTimeToMillis(_tmpPurchase.updateTime);
                    if (_tmp4 == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindLong(10, _tmp4.longValue());
                    }
                    // editionVersion and isRemoved are primitives and are always bound, so any
                    // non-null Purchase writes non-null values to columns 11 and 12. On read that
                    // alone makes the Purchase non-null: a Purchase whose other fields are all
                    // null comes back as a Purchase with its editionVersion and false isRemoved,
                    // not as null.
                    stmt.bindLong(11, (long) _tmpPurchase.editionVersion);
                    // Booleans are stored as 1 or 0; the read loops treat any nonzero value as
                    // true.
                    stmt.bindLong(12, _tmpPurchase.isRemoved ? 1 : 0);
                    String _tmp5 = enumConverters.actionToString(_tmpPurchase.action);
                    if (_tmp5 == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, _tmp5);
                    }
                    String _tmp6 = enumConverters.ratingToJson(_tmpPurchase.rating);
                    if (_tmp6 == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, _tmp6);
                    }
                } else {
                    // Every purchase column, including the primitive-backed 11 and 12, is cleared
                    // so that the row reads back with a null Purchase.
                    stmt.bindNull(4);
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                }
            }
        };
        this.__updateAdapterOfPurchaseRecord = new EntityDeletionOrUpdateAdapter<PurchaseRecord>(__db) {
            @Override
            public String createQuery() {
                // Sets the same fourteen columns in the same order as the insert, plus a fifteenth
                // parameter in the WHERE clause that selects the row by id. With OR REPLACE, if
                // the new values collide with another row on a unique constraint, that other row
                // is removed rather than the update failing.
                return "UPDATE OR REPLACE `purchases` SET `id` = ?,`vendor_id` = ?,`vendor` = ?,`purchaseValue` = ?,`discountablePurchaseValue` = ?,`undiscountablePurchaseValue` = ?,`currency` = ?,`purchaseState` = ?,`creationTime` = ?,`updateTime` = ?,`editionVersion` = ?,`isRemoved` = ?,`action` = ?,`rating` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PurchaseRecord value) {
                // Positions 1 to 14 are bound exactly as in the insertion adapter; a change to the
                // column list has to be made in both adapters and in all three read loops.
                if (value.purchaseId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.purchaseId);
                }
                if (value.vendorId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.vendorId);
                }
                String _tmp = vendorTimeConverters.vendorToJson(value.vendor);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                Purchase _tmpPurchase = value.purchase;
                if (_tmpPurchase != null) {
                    if (_tmpPurchase.purchaseValue == null) {
                        stmt.bindNull(4);
                    } else {
                        stmt.bindDouble(4, _tmpPurchase.purchaseValue);
                    }
                    if (_tmpPurchase.discountablePurchaseValue == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindDouble(5, _tmpPurchase.discountablePurchaseValue);
                    }
                    if (_tmpPurchase.undiscountablePurchaseValue == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindDouble(6, _tmpPurchase.undiscountablePurchaseValue);
                    }
                    if (_tmpPurchase.currency == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, _tmpPurchase.currency);
                    }
                    String _tmp2 = enumConverters.purchaseStateToJson(_tmpPurchase.purchaseState);
                    if (_tmp2 == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindString(8, _tmp2);
                    }
                    Long _tmp3 = vendorTimeConverters.dateTimeToMillis(_tmpPurchase.creationTime);
                    if (_tmp3 == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindLong(9, _tmp3.longValue());
                    }
                    Long _tmp4 = vendorTimeConverters.dateTimeToMillis(_tmpPurchase.updateTime);
                    if (_tmp4 == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindLong(10, _tmp4.longValue());
                    }
                    stmt.bindLong(11, (long) _tmpPurchase.editionVersion);
                    stmt.bindLong(12, _tmpPurchase.isRemoved ? 1 : 0);
                    String _tmp5 = enumConverters.actionToString(_tmpPurchase.action);
                    if (_tmp5 == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, _tmp5);
                    }
                    String _tmp6 = enumConverters.ratingToJson(_tmpPurchase.rating);
                    if (_tmp6 == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, _tmp6);
                    }
                } else {
                    // A null Purchase clears all eleven purchase columns of the matched row.
                    stmt.bindNull(4);
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                }
                // Parameter 15 repeats purchaseId for the WHERE clause. Because parameter 1 gets
                // the same value, this update can never change a row's id. A null id binds NULL,
                // and `id = NULL` matches no row, so nothing is updated.
                if (value.purchaseId == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.purchaseId);
                }
            }
        };
        // The delete statement is compiled once and handed out through acquire and release, so
        // repeated deleteAll calls reuse it.
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row in the table is removed.
                return "DELETE FROM purchases";
            }
        };
    }

    @Override
    public void insertAll(List<PurchaseRecord> purchaseRecords) {
        // The transaction makes the batch all-or-nothing: if binding or inserting any element
        // throws, endTransaction runs without the success mark and the rows already inserted in
        // this call are rolled back.
        this.__db.beginTransaction();
        try {
            // The adapter binds and executes its INSERT OR REPLACE once per element, in list
            // order; a later element with the same id replaces an earlier one.
            this.__insertionAdapterOfPurchaseRecord.insert((Iterable) purchaseRecords);
            // Reached only when every insert returned normally; it marks the transaction for
            // commit when endTransaction runs.
            this.__db.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing or rolling back, even when an insert throws.
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction starts and given back in the finally
        // block after the transaction ends, so it is returned even when the delete fails.
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.__db.beginTransaction();
        try {
            // The affected row count returned here is not used.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    /**
     * Returns a LiveData whose list is the whole table, recomputed after each change to
     * `purchases`.
     */
    @Override
    public LiveData<List<PurchaseRecord>> observeAll() {
        // The query is acquired once with no arguments and reused by every recomputation; it is
        // released only from finalize below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM purchases", 0);
        return new ComputableLiveData<List<PurchaseRecord>>() {
            // The tracker keeps only a weak reference to this observer, so this field holds it for
            // as long as the LiveData object is alive.
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<PurchaseRecord> compute() {
                // The observer is registered on the first compute only; the null check keeps later
                // recomputations from adding another observer each time.
                if (this._observer == null) {
                    this._observer = new InvalidationTracker.Observer("purchases") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Any write to `purchases`, including insertAll and deleteAll in this
                            // class, lands here, and invalidate() makes the ComputableLiveData run
                            // compute again and publish a fresh list.
                            invalidate();
                        }
                    };
                    PurchaseDaoImpl.this.__db.getInvalidationTracker().addWeakObserver(this._observer);
                }
                // A new cursor is opened for every computation from the same reusable query.
                Cursor _cursor = PurchaseDaoImpl.this.__db.query(_statement);
                try {
                    // Column positions are looked up by name once per query rather than once per
                    // row. getColumnIndexOrThrow throws if a column is missing, so a table without
                    // one of these fourteen columns fails here instead of returning wrong values.
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfVendorId = _cursor.getColumnIndexOrThrow("vendor_id");
                    int _cursorIndexOfVendor = _cursor.getColumnIndexOrThrow("vendor");
                    int _cursorIndexOfPurchaseValue = _cursor.getColumnIndexOrThrow("purchaseValue");
                    int _cursorIndexOfDiscountablePurchaseValue = _cursor.getColumnIndexOrThrow("discountablePurchaseValue");
                    int _cursorIndexOfUndiscountablePurchaseValue = _cursor.getColumnIndexOrThrow("undiscountablePurchaseValue");
                    int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
                    int _cursorIndexOfPurchaseState = _cursor.getColumnIndexOrThrow("purchaseState");
                    int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
                    int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
                    int _cursorIndexOfEditionVersion = _cursor.getColumnIndexOrThrow("editionVersion");
                    int _cursorIndexOfIsRemoved = _cursor.getColumnIndexOrThrow("isRemoved");
                    int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
                    int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
                    // The list is sized from the cursor's row count, so an empty table gives an
                    // empty list, never null.
                    List<PurchaseRecord> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpVendorId = _cursor.getString(_cursorIndexOfVendorId);
                        // The vendor column goes through the converter on every row; a NULL column
                        // hands it a null string.
                        Vendor _tmpVendor = PurchaseDaoImpl.this.vendorTimeConverters.jsonToVendor(_cursor.getString(_cursorIndexOfVendor));
                        Purchase _tmpPurchase;
                        // the embedded purchase stays null when all of its columns are null
                        if (!_cursor.isNull(_cursorIndexOfPurchaseValue) || !_cursor.isNull(_cursorIndexOfDiscountablePurchaseValue) || !_cursor.isNull(_cursorIndexOfUndiscountablePurchaseValue) || !_cursor.isNull(_cursorIndexOfCurrency) || !_cursor.isNull(_cursorIndexOfPurchaseState) || !_cursor.isNull(_cursorIndexOfCreationTime) || !_cursor.isNull(_cursorIndexOfUpdateTime) || !_cursor.isNull(_cursorIndexOfEditionVersion) || !_cursor.isNull(_cursorIndexOfIsRemoved) || !_cursor.isNull(_cursorIndexOfAction) || !_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpPurchase = new Purchase();
                            // isNull is checked before getDouble because the primitive getter
                            // cannot express NULL; NULL columns become null Doubles.
                            _tmpPurchase.purchaseValue = _cursor.isNull(_cursorIndexOfPurchaseValue) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfPurchaseValue));
                            _tmpPurchase.discountablePurchaseValue = _cursor.isNull(_cursorIndexOfDiscountablePurchaseValue) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfDiscountablePurchaseValue));
                            _tmpPurchase.undiscountablePurchaseValue = _cursor.isNull(_cursorIndexOfUndiscountablePurchaseValue) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfUndiscountablePurchaseValue));
                            // getString yields null for a NULL column, so currency needs no
                            // separate check.
                            _tmpPurchase.currency = _cursor.getString(_cursorIndexOfCurrency);
                            _tmpPurchase.purchaseState = PurchaseDaoImpl.this.enumConverters.purchaseStateFromJson(_cursor.getString(_cursorIndexOfPurchaseState));
                            Long l = null;
                            // A NULL creation time is passed to the converter as a null Long
                            // rather than as 0.
                            Long valueOf = _cursor.isNull(_cursorIndexOfCreationTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreationTime));
                            _tmpPurchase.creationTime = PurchaseDaoImpl.this.vendorTimeConverters.millisToDateTime(valueOf);
                            // The update time follows the same rule as the creation time: l stays
                            // null unless the column holds a value.
                            if (!_cursor.isNull(_cursorIndexOfUpdateTime)) {
                                l = Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                            }
                            _tmpPurchase.updateTime = PurchaseDaoImpl.this.vendorTimeConverters.millisToDateTime(l);
                            _tmpPurchase.editionVersion = _cursor.getInt(_cursorIndexOfEditionVersion);
                            // Any nonzero stored value reads as true; for example 1 gives true and
                            // 0 gives false.
                            _tmpPurchase.isRemoved = _cursor.getInt(_cursorIndexOfIsRemoved) != 0;
                            _tmpPurchase.action = PurchaseDaoImpl.this.enumConverters.actionFromString(_cursor.getString(_cursorIndexOfAction));
                            _tmpPurchase.rating = PurchaseDaoImpl.this.enumConverters.ratingFromJson(_cursor.getString(_cursorIndexOfRating));
                        } else {
                            _tmpPurchase = null;
                        }
                        // Every row produces a record, with a null Purchase when all eleven
                        // purchase columns were NULL.
                        _result.add(new PurchaseRecord(_tmpId, _tmpVendorId, _tmpVendor, _tmpPurchase));
                    }
                    return _result;
                } finally {
                    // The cursor is closed after each computation, even if a converter throws,
                    // while the query itself stays alive for the next one.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The shared query goes back to Room's pool only when this ComputableLiveData is
                // garbage-collected, so how long it stays held depends on the collector.
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<List<PurchaseRecord>> observeByVendorId(String vendorId) {
        // The vendor id is bound once, here, and every recomputation reuses that binding, so the
        // LiveData always filters by the vendor it was created with.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM purchases WHERE vendor_id = ?", 1);
        // A null vendorId is bound as NULL; `vendor_id = NULL` is never true in SQL, so this
        // returns an empty list rather than the rows whose vendor_id is NULL.
        if (vendorId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, vendorId);
        }
        return new ComputableLiveData<List<PurchaseRecord>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<PurchaseRecord> compute() {
                if (this._observer == null) {
                    // The observer watches the whole table, so writes to any vendor's rows also
                    // trigger a recompute of this filtered list.
                    this._observer = new InvalidationTracker.Observer("purchases") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    PurchaseDaoImpl.this.__db.getInvalidationTracker().addWeakObserver(this._observer);
                }
                // Each recompute queries with the same bound vendor id and maps the rows exactly
                // as observeAll does.
                Cursor _cursor = PurchaseDaoImpl.this.__db.query(_statement);
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfVendorId = _cursor.getColumnIndexOrThrow("vendor_id");
                    int _cursorIndexOfVendor = _cursor.getColumnIndexOrThrow("vendor");
                    int _cursorIndexOfPurchaseValue = _cursor.getColumnIndexOrThrow("purchaseValue");
                    int _cursorIndexOfDiscountablePurchaseValue = _cursor.getColumnIndexOrThrow("discountablePurchaseValue");
                    int _cursorIndexOfUndiscountablePurchaseValue = _cursor.getColumnIndexOrThrow("undiscountablePurchaseValue");
                    int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
                    int _cursorIndexOfPurchaseState = _cursor.getColumnIndexOrThrow("purchaseState");
                    int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
                    int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
                    int _cursorIndexOfEditionVersion = _cursor.getColumnIndexOrThrow("editionVersion");
                    int _cursorIndexOfIsRemoved = _cursor.getColumnIndexOrThrow("isRemoved");
                    int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
                    int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
                    // No matching rows gives an empty list, never null.
                    List<PurchaseRecord> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpVendorId = _cursor.getString(_cursorIndexOfVendorId);
                        Vendor _tmpVendor = PurchaseDaoImpl.this.vendorTimeConverters.jsonToVendor(_cursor.getString(_cursorIndexOfVendor));
                        Purchase _tmpPurchase;
                        // the embedded purchase stays null when all of its columns are null
                        if (!_cursor.isNull(_cursorIndexOfPurchaseValue) || !_cursor.isNull(_cursorIndexOfDiscountablePurchaseValue) || !_cursor.isNull(_cursorIndexOfUndiscountablePurchaseValue) || !_cursor.isNull(_cursorIndexOfCurrency) || !_cursor.isNull(_cursorIndexOfPurchaseState) || !_cursor.isNull(_cursorIndexOfCreationTime) || !_cursor.isNull(_cursorIndexOfUpdateTime) || !_cursor.isNull(_cursorIndexOfEditionVersion) || !_cursor.isNull(_cursorIndexOfIsRemoved) || !_cursor.isNull(_cursorIndexOfAction) || !_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpPurchase = new Purchase();
                            _tmpPurchase.purchaseValue = _cursor.isNull(_cursorIndexOfPurchaseValue) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfPurchaseValue));
                            _tmpPurchase.discountablePurchaseValue = _cursor.isNull(_cursorIndexOfDiscountablePurchaseValue) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfDiscountablePurchaseValue));
                            _tmpPurchase.undiscountablePurchaseValue = _cursor.isNull(_cursorIndexOfUndiscountablePurchaseValue) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfUndiscountablePurchaseValue));
                            _tmpPurchase.currency = _cursor.getString(_cursorIndexOfCurrency);
                            _tmpPurchase.purchaseState = PurchaseDaoImpl.this.enumConverters.purchaseStateFromJson(_cursor.getString(_cursorIndexOfPurchaseState));
                            Long l = null;
                            Long valueOf = _cursor.isNull(_cursorIndexOfCreationTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreationTime));
                            _tmpPurchase.creationTime = PurchaseDaoImpl.this.vendorTimeConverters.millisToDateTime(valueOf);
                            if (!_cursor.isNull(_cursorIndexOfUpdateTime)) {
                                l = Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                            }
                            _tmpPurchase.updateTime = PurchaseDaoImpl.this.vendorTimeConverters.millisToDateTime(l);
                            _tmpPurchase.editionVersion = _cursor.getInt(_cursorIndexOfEditionVersion);
                            _tmpPurchase.isRemoved = _cursor.getInt(_cursorIndexOfIsRemoved) != 0;
                            _tmpPurchase.action = PurchaseDaoImpl.this.enumConverters.actionFromString(_cursor.getString(_cursorIndexOfAction));
                            _tmpPurchase.rating = PurchaseDaoImpl.this.enumConverters.ratingFromJson(_cursor.getString(_cursorIndexOfRating));
                        } else {
                            _tmpPurchase = null;
                        }
                        _result.add(new PurchaseRecord(_tmpId, _tmpVendorId, _tmpVendor, _tmpPurchase));
                    }
                    return _result;
                } finally {
                    // The cursor is closed here; the bound query is kept for the next
                    // recomputation and released only in finalize.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Runs the query at once on the calling thread and returns a plain list; nothing observes the
     * table afterwards.
     */
    @Override
    public List<PurchaseRecord> loadByIds(List<String> ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM purchases WHERE id IN (");
        // A null list throws NullPointerException here, before any SQL is built.
        int _inputSize = ids.size();
        // One placeholder is appended per id: for ids "a", "b" and "c" the SQL becomes `SELECT *
        // FROM purchases WHERE id IN (?,?,?)`, with the ids bound to positions 1, 2 and 3.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        // The declared argument count equals the list size, so it matches the placeholders just
        // appended.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), 0 + _inputSize);
        int _argIndex = 1;
        for (String _item : ids) {
            // A null element is bound as NULL, which never matches under IN, so it adds no rows.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // IN only tests membership, so a repeated id returns its row once and ids with no row are
        // simply absent; with no ORDER BY, the result order is not tied to the order of the ids.
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfVendorId = _cursor.getColumnIndexOrThrow("vendor_id");
            int _cursorIndexOfVendor = _cursor.getColumnIndexOrThrow("vendor");
            int _cursorIndexOfPurchaseValue = _cursor.getColumnIndexOrThrow("purchaseValue");
            int _cursorIndexOfDiscountablePurchaseValue = _cursor.getColumnIndexOrThrow("discountablePurchaseValue");
            int _cursorIndexOfUndiscountablePurchaseValue = _cursor.getColumnIndexOrThrow("undiscountablePurchaseValue");
            int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
            int _cursorIndexOfPurchaseState = _cursor.getColumnIndexOrThrow("purchaseState");
            int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
            int _cursorIndexOfEditionVersion = _cursor.getColumnIndexOrThrow("editionVersion");
            int _cursorIndexOfIsRemoved = _cursor.getColumnIndexOrThrow("isRemoved");
            int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
            int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            // The list is sized from the row count; when nothing matches the caller gets an empty
            // list.
            List<PurchaseRecord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _tmpId = _cursor.getString(_cursorIndexOfId);
                String _tmpVendorId = _cursor.getString(_cursorIndexOfVendorId);
                Vendor _tmpVendor = this.vendorTimeConverters.jsonToVendor(_cursor.getString(_cursorIndexOfVendor));
                Purchase _tmpPurchase;
                // the embedded purchase stays null when all of its columns are null
                if (!_cursor.isNull(_cursorIndexOfPurchaseValue) || !_cursor.isNull(_cursorIndexOfDiscountablePurchaseValue) || !_cursor.isNull(_cursorIndexOfUndiscountablePurchaseValue) || !_cursor.isNull(_cursorIndexOfCurrency) || !_cursor.isNull(_cursorIndexOfPurchaseState) || !_cursor.isNull(_cursorIndexOfCreationTime) || !_cursor.isNull(_cursorIndexOfUpdateTime) || !_cursor.isNull(_cursorIndexOfEditionVersion) || !_cursor.isNull(_cursorIndexOfIsRemoved) || !_cursor.isNull(_cursorIndexOfAction) || !_cursor.isNull(_cursorIndexOfRating)) {
                    _tmpPurchase = new Purchase();
                    _tmpPurchase.purchaseValue = _cursor.isNull(_cursorIndexOfPurchaseValue) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfPurchaseValue));
                    _tmpPurchase.discountablePurchaseValue = _cursor.isNull(_cursorIndexOfDiscountablePurchaseValue) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfDiscountablePurchaseValue));
                    _tmpPurchase.undiscountablePurchaseValue = _cursor.isNull(_cursorIndexOfUndiscountablePurchaseValue) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfUndiscountablePurchaseValue));
                    _tmpPurchase.currency = _cursor.getString(_cursorIndexOfCurrency);
                    _tmpPurchase.purchaseState = this.enumConverters.purchaseStateFromJson(_cursor.getString(_cursorIndexOfPurchaseState));
                    Long l = null;
                    Long valueOf = _cursor.isNull(_cursorIndexOfCreationTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreationTime));
                    _tmpPurchase.creationTime = this.vendorTimeConverters.millisToDateTime(valueOf);
                    if (!_cursor.isNull(_cursorIndexOfUpdateTime)) {
                        l = Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                    }
                    _tmpPurchase.updateTime = this.vendorTimeConverters.millisToDateTime(l);
                    _tmpPurchase.editionVersion = _cursor.getInt(_cursorIndexOfEditionVersion);
                    _tmpPurchase.isRemoved = _cursor.getInt(_cursorIndexOfIsRemoved) != 0;
                    _tmpPurchase.action = this.enumConverters.actionFromString(_cursor.getString(_cursorIndexOfAction));
                    _tmpPurchase.rating = this.enumConverters.ratingFromJson(_cursor.getString(_cursorIndexOfRating));
                } else {
                    _tmpPurchase = null;
                }
                // The same mapping as the observable queries: each row gives one record, with a
                // null Purchase when all its purchase columns are NULL.
                _result.add(new PurchaseRecord(_tmpId, _tmpVendorId, _tmpVendor, _tmpPurchase));
            }
            return _result;
        } finally {
            // The cursor is closed first and the query released after it; both happen even if a
            // converter throws, because this query is not reused.
            _cursor.close();
            _statement.release();
        }
    }
}
