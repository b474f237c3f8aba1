/*
 * Stores and reads news posts in the SQLite `news` table through Room, flattening each PostEntity
 * into ten columns: id, vendor id, a 1/0 unread flag, the vendor serialized by the converters, and
 * the post's text, two counters, two times as millis and photos. Writes run inside a database
 * transaction, and the fixed UPDATE/DELETE statements borrow a shared compiled statement that is
 * acquired before the transaction and released after it ends. Three readers return LiveData that
 * rebuilds entities from cursor rows whenever the invalidation tracker reports a change to `news`,
 * so any write here pushes fresh values to active observers. getByIds is the only reader that
 * queries once, on the caller's thread.
 */
package com.welvator.customer.db.news;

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
import com.welvator.common.db.photo.PhotoConverter;
import com.welvator.common.model.api.Post;
import com.welvator.common.model.api.Vendor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NewsDaoImpl implements NewsDao {
    /**
     * Shared by every write and query; its transactions and invalidation tracker are what link the
     * writes here to the LiveData refreshes.
     */
    private final RoomDatabase database;
    /**
     * Turns Vendor and date-time values into column values and back; one instance serves both
     * adapters and all four readers, so any format change must stay symmetric between its to- and
     * from- methods or stored rows will not read back.
     */
    private final Converters converters = new Converters();
    /**
     * Handles the photos column for both writing and reading, under the same symmetry rule as the
     * converters above.
     */
    private final PhotoConverter photosConverter = new PhotoConverter();

    /**
     * Binds a PostEntity into the ten-parameter INSERT OR REPLACE; insert and insertAll both go
     * through it.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Binds the same ten columns as the insertion adapter plus the entity's id for the WHERE
     * clause.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Handed out with acquire and released after use, so repeated calls can reuse one compiled
     * statement instead of preparing the SQL again.
     */
    private final SharedSQLiteStatement markAsReadStatement;

    /**
     * Same acquire/release sharing as markAsReadStatement, with no parameters.
     */
    private final SharedSQLiteStatement markAllAsReadStatement;

    /**
     * Same sharing; its SQL has no WHERE clause and removes every row.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Builds every adapter and statement up front; their SQL is supplied through createQuery and
     * compiled when a statement is first acquired.
     */
    public NewsDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PostEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row whose key collides with a stored one overwrite it instead
                // of failing, so re-inserting a fetched post refreshes it; the column order here
                // fixes the bind indexes 1 to 10 used below.
                return "INSERT OR REPLACE INTO `news`(`id`,`vendor_id`,`is_new`,`vendor`,`text`,`viewsCount`,`openCount`,`creationTime`,`editTime`,`photos`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PostEntity value) {
                // Bind indexes are 1-based; null ids and vendor ids go in through bindNull so
                // bindString is never handed null.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }

                if (value.vendorId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.vendorId);
                }

                // The flag is stored as 1 or 0; readers treat any non-zero value as new.
                stmt.bindLong(3, (long) (value.isNew ? 1 : 0));
                // The whole vendor goes into one text column; a null result from the converter is
                // stored as NULL.
                String _tmp = converters.vendorToJson(value.vendor);
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }

                // The post is flattened into columns 5 to 10; without a post all six become NULL,
                // exactly the pattern the readers map back to a null post, so an entity with no
                // post round-trips as one.
                Post _tmp_1 = value.post;
                if (_tmp_1 != null) {
                    if (_tmp_1.text == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, _tmp_1.text);
                    }

                    // With a post present, the counters are always bound as numbers, so such a row
                    // is never all-NULL in columns 5 to 10 and always reads back with a Post, even
                    // when its text, times and photos are null.
                    stmt.bindLong(6, (long) _tmp_1.viewsCount);
                    stmt.bindLong(7, (long) _tmp_1.openCount);
                    // Times are stored as the Long the converter returns; a null result becomes
                    // NULL rather than 0, and readers keep that distinction.
                    Long _tmp_2 = converters.dateTimeToMillis(_tmp_1.creationTime);
                    if (_tmp_2 == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindLong(8, _tmp_2);
                    }

                    Long _tmp_3 = converters.dateTimeToMillis(_tmp_1.editTime);
                    if (_tmp_3 == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindLong(9, _tmp_3);
                    }

                    // Photos are stored as a single text column produced by the photo converter;
                    // null goes in as NULL.
                    String _tmp_4 = photosConverter.photosToJson(_tmp_1.photos);
                    if (_tmp_4 == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, _tmp_4);
                    }
                } else {
                    // Keeping all six NULL together is what lets readers recognise a missing post;
                    // binding any of them to a value would make the row read back with an empty
                    // Post instead.
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PostEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE lets the update go through when the new values clash with another
                // row's unique key, by removing that conflicting row.
                return "UPDATE OR REPLACE `news` SET `id` = ?,`vendor_id` = ?,`is_new` = ?,`vendor` = ?,`text` = ?,`viewsCount` = ?,`openCount` = ?,`creationTime` = ?,`editTime` = ?,`photos` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PostEntity value) {
                // Indexes 1 to 10 must follow the SET list above in order; keep this binding in
                // step with the insertion adapter's so both write the same layout.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }

                if (value.vendorId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.vendorId);
                }

                stmt.bindLong(3, (long) (value.isNew ? 1 : 0));
                String _tmp = converters.vendorToJson(value.vendor);
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }

                Post _tmp_1 = value.post;
                if (_tmp_1 != null) {
                    if (_tmp_1.text == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, _tmp_1.text);
                    }

                    stmt.bindLong(6, (long) _tmp_1.viewsCount);
                    stmt.bindLong(7, (long) _tmp_1.openCount);
                    Long _tmp_2 = converters.dateTimeToMillis(_tmp_1.creationTime);
                    if (_tmp_2 == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindLong(8, _tmp_2);
                    }

                    Long _tmp_3 = converters.dateTimeToMillis(_tmp_1.editTime);
                    if (_tmp_3 == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindLong(9, _tmp_3);
                    }

                    String _tmp_4 = photosConverter.photosToJson(_tmp_1.photos);
                    if (_tmp_4 == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, _tmp_4);
                    }
                } else {
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                }

                // Parameter 11 feeds `WHERE id = ?`, so the row is located by the entity's own id;
                // since column 1 sets id to that same value, the key itself is left unchanged.
                if (value.id == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.id);
                }
            }
        };
        this.markAsReadStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Clears the unread flag on the single row whose id is bound at index 1.
                String q = "UPDATE news SET is_new = 0 WHERE id = ?";
                return q;
            }
        };
        this.markAllAsReadStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Clears the flag on every row without deleting any.
                String q = "UPDATE news SET is_new = 0";
                return q;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Empties the table; afterwards the list readers emit empty lists and getById
                // emits null.
                String q = "DELETE FROM news";
                return q;
            }
        };
    }

    /**
     * The whole list goes in under one transaction: if binding or inserting any element throws,
     * setTransactionSuccessful is skipped and endTransaction rolls the batch back, so the table
     * never holds half a list. Rows already stored but absent from the list are kept; call
     * deleteAll first to replace the table's contents.
     */
    @Override
    public void insertAll(List<PostEntity> news) {
        this.database.beginTransaction();
        try {
            // The adapter runs its statement once per element in list order, so with duplicate ids
            // the later element is the one left stored.
            this.insertionAdapter.insert(news);
            this.database.setTransactionSuccessful();
        } finally {
            // In finally so the transaction closes on both paths; without the success mark it
            // rolls back.
            this.database.endTransaction();
        }
    }

    // Written through the insertion adapter (INSERT OR REPLACE by id), so a post fetched on its
    // own (opened from a link or a push) is stored even when the list never held it.
    @Override
    public void insert(PostEntity post) {
        this.database.beginTransaction();
        try {
            // The insert commits only if it returns without throwing.
            this.insertionAdapter.insert(post);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Clears the flag on the row whose id equals newsId; an unknown id changes nothing, and a null
     * id binds NULL, which `id = ?` never matches in SQL, so that is a no-op too. The statement is
     * acquired before the transaction and released in finally, so it returns to the shared slot
     * even when the update throws.
     */
    @Override
    public void markAsRead(String newsId) {
        SupportSQLiteStatement stmt = this.markAsReadStatement.acquire();
        this.database.beginTransaction();
        try {
            if (newsId == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, newsId);
            }

            // The changed-row count it returns is ignored; marking a post that is already read
            // simply writes 0 again.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Releasing hands the statement back for the next call to reuse; it sits in finally
            // after endTransaction so a thrown update still returns it.
            this.markAsReadStatement.release(stmt);
        }
    }

    /**
     * Same acquire, transaction and release order as markAsRead, with no parameter to bind.
     */
    @Override
    public void markAllAsRead() {
        SupportSQLiteStatement stmt = this.markAllAsReadStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.markAllAsReadStatement.release(stmt);
        }
    }

    /**
     * Removes every row in one statement under a transaction; the invalidation tracker then makes
     * active LiveData readers recompute to empty results.
     */
    @Override
    public void deleteAll() {
        SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(stmt);
        }
    }

    /**
     * Returns a LiveData whose value is rebuilt from `SELECT * FROM news` each time the table
     * changes. The query object is acquired once and shared by every compute() call; it goes back
     * to Room's pool only when this LiveData wrapper is finalized. Rows come in whatever order
     * SQLite returns them, since there is no ORDER BY.
     */
    @Override
    public LiveData<List<PostEntity>> getAll() {
        // No arguments to bind; the same query object is re-run on every recompute.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM news", 0);
        return (new ComputableLiveData<List<PostEntity>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<PostEntity> compute() {
                // The observer is created on the first compute rather than up front, so nothing is
                // registered with the tracker until the LiveData first computes.
                if (this._observer == null) {
                    // Watches only the `news` table; any change to it calls invalidate(), which
                    // marks the value stale so compute() runs again for active observers.
                    this._observer = new InvalidationTracker.Observer("news") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    // The tracker holds this observer only weakly; the _observer field is what
                    // keeps it reachable for as long as this LiveData lives, so it must stay a
                    // field and not become a local.
                    database.getInvalidationTracker().addWeakObserver(this._observer);
                }

                // A fresh cursor per compute, so each emitted list reflects the table at that
                // moment.
                Cursor _cursor = database.query(_statement);
                List res;
                try {
                    // Column positions are looked up by name once per query, not per row;
                    // getColumnIndexOrThrow fails the whole compute if any of these columns is
                    // missing, e.g. after a schema change that renames one.
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfVendorId = _cursor.getColumnIndexOrThrow("vendor_id");
                    int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
                    int _cursorIndexOfVendor = _cursor.getColumnIndexOrThrow("vendor");
                    int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
                    int _cursorIndexOfViewsCount = _cursor.getColumnIndexOrThrow("viewsCount");
                    int _cursorIndexOfOpenCount = _cursor.getColumnIndexOrThrow("openCount");
                    int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
                    int _cursorIndexOfEditTime = _cursor.getColumnIndexOrThrow("editTime");
                    int _cursorIndexOfPhotos = _cursor.getColumnIndexOrThrow("photos");
                    // Presized to the row count; an empty table yields an empty list, never null.
                    res = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        String _tmpId;
                        // Nullable text columns become null strings, not empty ones.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }

                        String _tmpVendorId;
                        if (_cursor.isNull(_cursorIndexOfVendorId)) {
                            _tmpVendorId = null;
                        } else {
                            _tmpVendorId = _cursor.getString(_cursorIndexOfVendorId);
                        }

                        // Any non-zero is_new counts as new, matching the 1/0 written by the
                        // adapters.
                        boolean _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew) != 0;
                        Vendor _tmpVendor = converters.jsonToVendor(_cursor.getString(_cursorIndexOfVendor));
                        Post _tmpPost;
                        // A null Post comes back only when all six post columns are NULL, the
                        // pattern the adapters write for an entity whose post was null; if even
                        // one has a value, e.g. viewsCount = 3 with everything else NULL, a Post
                        // is built and its other fields take whatever the cursor and converters
                        // give.
                        if (_cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfViewsCount) && _cursor.isNull(_cursorIndexOfOpenCount) && _cursor.isNull(_cursorIndexOfCreationTime) && _cursor.isNull(_cursorIndexOfEditTime) && _cursor.isNull(_cursorIndexOfPhotos)) {
                            _tmpPost = null;
                        } else {
                            _tmpPost = new Post();
                            _tmpPost.text = _cursor.getString(_cursorIndexOfText);
                            _tmpPost.viewsCount = _cursor.getInt(_cursorIndexOfViewsCount);
                            _tmpPost.openCount = _cursor.getInt(_cursorIndexOfOpenCount);
                            Long _tmp;
                            // A NULL time stays a null Long before conversion, so a missing time
                            // is not read as 0.
                            if (_cursor.isNull(_cursorIndexOfCreationTime)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getLong(_cursorIndexOfCreationTime);
                            }

                            _tmpPost.creationTime = converters.millisToDateTime(_tmp);
                            Long _tmp_1;
                            if (_cursor.isNull(_cursorIndexOfEditTime)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _cursor.getLong(_cursorIndexOfEditTime);
                            }

                            _tmpPost.editTime = converters.millisToDateTime(_tmp_1);
                            _tmpPost.photos = photosConverter.photosFromJson(_cursor.getString(_cursorIndexOfPhotos));
                        }

                        // The constructor copies id, isNew and vendor onto the Post, so those
                        // fields always come from the row's own columns.
                        PostEntity _item = new PostEntity(_tmpId, _tmpVendorId, _tmpIsNew, _tmpVendor, _tmpPost);
                        res.add(_item);
                    }
                } finally {
                    // Closed in finally so a failing lookup or converter call does not leak the
                    // cursor.
                    _cursor.close();
                }

                return res;
            }

            // The only place the shared query is released, so it stays out of the pool until the
            // garbage collector finalizes this object.
            @Override
            protected void finalize() {
                _statement.release();
            }
        }).getLiveData();
    }

    /**
     * Same reactive pattern as getAll, filtered by vendor_id. The argument is bound once here,
     * before the LiveData exists, so every recompute reuses it; a null vendorId binds NULL, which
     * `vendor_id = ?` never matches, so that list stays empty.
     */
    @Override
    public LiveData<List<PostEntity>> getByVendor(String vendorId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM news WHERE vendor_id = ?", 1);
        int _argIndex = 1;
        if (vendorId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, vendorId);
        }

        return (new ComputableLiveData<List<PostEntity>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<PostEntity> compute() {
                // Lazy, weak registration exactly as in getAll, kept alive by the _observer field.
                if (this._observer == null) {
                    this._observer = new InvalidationTracker.Observer("news") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(this._observer);
                }

                // Each recompute reads the filter bound at creation, so one LiveData serves one
                // vendor for its whole life.
                Cursor _cursor = database.query(_statement);
                List res;
                try {
                    // The mapping below matches getAll's column for column; any change to the
                    // table layout must be made in all four readers and both adapters together.
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfVendorId = _cursor.getColumnIndexOrThrow("vendor_id");
                    int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
                    int _cursorIndexOfVendor = _cursor.getColumnIndexOrThrow("vendor");
                    int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
                    int _cursorIndexOfViewsCount = _cursor.getColumnIndexOrThrow("viewsCount");
                    int _cursorIndexOfOpenCount = _cursor.getColumnIndexOrThrow("openCount");
                    int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
                    int _cursorIndexOfEditTime = _cursor.getColumnIndexOrThrow("editTime");
                    int _cursorIndexOfPhotos = _cursor.getColumnIndexOrThrow("photos");
                    res = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }

                        String _tmpVendorId;
                        if (_cursor.isNull(_cursorIndexOfVendorId)) {
                            _tmpVendorId = null;
                        } else {
                            _tmpVendorId = _cursor.getString(_cursorIndexOfVendorId);
                        }

                        boolean _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew) != 0;
                        Vendor _tmpVendor = converters.jsonToVendor(_cursor.getString(_cursorIndexOfVendor));
                        Post _tmpPost;
                        // The same all-six-NULL test as in getAll decides whether the post is
                        // null.
                        if (_cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfViewsCount) && _cursor.isNull(_cursorIndexOfOpenCount) && _cursor.isNull(_cursorIndexOfCreationTime) && _cursor.isNull(_cursorIndexOfEditTime) && _cursor.isNull(_cursorIndexOfPhotos)) {
                            _tmpPost = null;
                        } else {
                            _tmpPost = new Post();
                            _tmpPost.text = _cursor.getString(_cursorIndexOfText);
                            _tmpPost.viewsCount = _cursor.getInt(_cursorIndexOfViewsCount);
                            _tmpPost.openCount = _cursor.getInt(_cursorIndexOfOpenCount);
                            Long _tmp;
                            if (_cursor.isNull(_cursorIndexOfCreationTime)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getLong(_cursorIndexOfCreationTime);
                            }

                            _tmpPost.creationTime = converters.millisToDateTime(_tmp);
                            Long _tmp_1;
                            if (_cursor.isNull(_cursorIndexOfEditTime)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _cursor.getLong(_cursorIndexOfEditTime);
                            }

                            _tmpPost.editTime = converters.millisToDateTime(_tmp_1);
                            _tmpPost.photos = photosConverter.photosFromJson(_cursor.getString(_cursorIndexOfPhotos));
                        }

                        PostEntity _item = new PostEntity(_tmpId, _tmpVendorId, _tmpIsNew, _tmpVendor, _tmpPost);
                        res.add(_item);
                    }
                } finally {
                    // Closes the cursor on every path; the query itself is kept for the next
                    // recompute.
                    _cursor.close();
                }

                return res;
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }).getLiveData();
    }

    /**
     * Runs once on the caller's thread and blocks it while the query runs. For ids [a, b, c] the
     * SQL becomes `SELECT * FROM news WHERE id IN (?,?,?)` with a bound to 1, b to 2 and c to 3.
     * Results follow the table's order, not the input's; an id listed twice yields its row once
     * and ids with no row are simply missing. newsIds must be non-null because its size is read
     * first.
     */
    @Override
    public List<PostEntity> getByIds(List<String> newsIds) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM news WHERE id IN (");
        int _inputSize = newsIds.size();
        // One comma-separated ? per id, so placeholders and bound arguments always agree in
        // number.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        int _argCount = 0 + _inputSize;
        // Taken from Room's query pool with room for exactly this many arguments; it is released
        // in the finally below.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        String _item;
        // Bind indexes start at 1 and advance with each id; a null id binds NULL, which matches no
        // row.
        for (Iterator _cursor = newsIds.iterator(); _cursor.hasNext(); ++_argIndex) {
            _item = (String) _cursor.next();
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
        }

        // A plain one-shot cursor; no invalidation observer is registered, so later table changes
        // do not update the returned list.
        Cursor _cursor_1 = this.database.query(_statement);
        List _result;
        try {
            int _cursorIndexOfId = _cursor_1.getColumnIndexOrThrow("id");
            int _cursorIndexOfVendorId = _cursor_1.getColumnIndexOrThrow("vendor_id");
            int _cursorIndexOfIsNew = _cursor_1.getColumnIndexOrThrow("is_new");
            int _cursorIndexOfVendor = _cursor_1.getColumnIndexOrThrow("vendor");
            int _cursorIndexOfText = _cursor_1.getColumnIndexOrThrow("text");
            int _cursorIndexOfViewsCount = _cursor_1.getColumnIndexOrThrow("viewsCount");
            int _cursorIndexOfOpenCount = _cursor_1.getColumnIndexOrThrow("openCount");
            int _cursorIndexOfCreationTime = _cursor_1.getColumnIndexOrThrow("creationTime");
            int _cursorIndexOfEditTime = _cursor_1.getColumnIndexOrThrow("editTime");
            int _cursorIndexOfPhotos = _cursor_1.getColumnIndexOrThrow("photos");
            // Presized to the row count; no matches gives an empty list, never null.
            _result = new ArrayList(_cursor_1.getCount());

            while (_cursor_1.moveToNext()) {
                String _tmpId;
                if (_cursor_1.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor_1.getString(_cursorIndexOfId);
                }

                String _tmpVendorId;
                if (_cursor_1.isNull(_cursorIndexOfVendorId)) {
                    _tmpVendorId = null;
                } else {
                    _tmpVendorId = _cursor_1.getString(_cursorIndexOfVendorId);
                }

                boolean _tmpIsNew = _cursor_1.getInt(_cursorIndexOfIsNew) != 0;
                Vendor _tmpVendor = this.converters.jsonToVendor(_cursor_1.getString(_cursorIndexOfVendor));
                Post _tmpPost;
                // Same all-six-NULL rule as the LiveData readers for deciding on a null post.
                if (_cursor_1.isNull(_cursorIndexOfText) && _cursor_1.isNull(_cursorIndexOfViewsCount) && _cursor_1.isNull(_cursorIndexOfOpenCount) && _cursor_1.isNull(_cursorIndexOfCreationTime) && _cursor_1.isNull(_cursorIndexOfEditTime) && _cursor_1.isNull(_cursorIndexOfPhotos)) {
                    _tmpPost = null;
                } else {
                    _tmpPost = new Post();
                    _tmpPost.text = _cursor_1.getString(_cursorIndexOfText);
                    _tmpPost.viewsCount = _cursor_1.getInt(_cursorIndexOfViewsCount);
                    _tmpPost.openCount = _cursor_1.getInt(_cursorIndexOfOpenCount);
                    Long _tmp;
                    if (_cursor_1.isNull(_cursorIndexOfCreationTime)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor_1.getLong(_cursorIndexOfCreationTime);
                    }

                    _tmpPost.creationTime = this.converters.millisToDateTime(_tmp);
                    Long _tmp_1;
                    if (_cursor_1.isNull(_cursorIndexOfEditTime)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor_1.getLong(_cursorIndexOfEditTime);
                    }

                    _tmpPost.editTime = this.converters.millisToDateTime(_tmp_1);
                    _tmpPost.photos = this.photosConverter.photosFromJson(_cursor_1.getString(_cursorIndexOfPhotos));
                }

                // As in the other readers, the constructor overwrites the Post's id, isNew and
                // vendor with the row's values.
                PostEntity _item_1 = new PostEntity(_tmpId, _tmpVendorId, _tmpIsNew, _tmpVendor, _tmpPost);
                _result.add(_item_1);
            }
        } finally {
            _cursor_1.close();
            // Released right away because nothing outlives this call, unlike the LiveData readers,
            // which keep their query until finalize.
            _statement.release();
        }

        return _result;
    }

    /**
     * Emits the row whose id equals newsId, or null while no such row exists; because the value
     * refreshes on every change to `news`, a later insert of that id turns the null into the
     * entity.
     */
    @Override
    public LiveData<PostEntity> getById(String newsId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM news WHERE id = ?", 1);
        int _argIndex = 1;
        if (newsId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, newsId);
        }

        return (new ComputableLiveData<PostEntity>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected PostEntity compute() {
                if (this._observer == null) {
                    // Registered on first compute and kept reachable by the _observer field, as in
                    // getAll.
                    this._observer = new InvalidationTracker.Observer("news") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(this._observer);
                }

                // Re-runs the single-id query each time `news` changes, even when this particular
                // row is untouched.
                Cursor _cursor = database.query(_statement);
                PostEntity _value;
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfVendorId = _cursor.getColumnIndexOrThrow("vendor_id");
                    int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
                    int _cursorIndexOfVendor = _cursor.getColumnIndexOrThrow("vendor");
                    int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
                    int _cursorIndexOfViewsCount = _cursor.getColumnIndexOrThrow("viewsCount");
                    int _cursorIndexOfOpenCount = _cursor.getColumnIndexOrThrow("openCount");
                    int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
                    int _cursorIndexOfEditTime = _cursor.getColumnIndexOrThrow("editTime");
                    int _cursorIndexOfPhotos = _cursor.getColumnIndexOrThrow("photos");
                    PostEntity _result;
                    // Only the first row is read; if more than one row matched, the rest are
                    // ignored.
                    if (_cursor.moveToFirst()) {
                        String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }

                        String _tmpVendorId;
                        if (_cursor.isNull(_cursorIndexOfVendorId)) {
                            _tmpVendorId = null;
                        } else {
                            _tmpVendorId = _cursor.getString(_cursorIndexOfVendorId);
                        }

                        boolean _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew) != 0;
                        Vendor _tmpVendor = converters.jsonToVendor(_cursor.getString(_cursorIndexOfVendor));
                        Post _tmpPost;
                        // A null Post here only when the row's six post columns are all NULL.
                        if (_cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfViewsCount) && _cursor.isNull(_cursorIndexOfOpenCount) && _cursor.isNull(_cursorIndexOfCreationTime) && _cursor.isNull(_cursorIndexOfEditTime) && _cursor.isNull(_cursorIndexOfPhotos)) {
                            _tmpPost = null;
                        } else {
                            _tmpPost = new Post();
                            _tmpPost.text = _cursor.getString(_cursorIndexOfText);
                            _tmpPost.viewsCount = _cursor.getInt(_cursorIndexOfViewsCount);
                            _tmpPost.openCount = _cursor.getInt(_cursorIndexOfOpenCount);
                            Long _tmp;
                            if (_cursor.isNull(_cursorIndexOfCreationTime)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getLong(_cursorIndexOfCreationTime);
                            }

                            _tmpPost.creationTime = converters.millisToDateTime(_tmp);
                            Long _tmp_1;
                            if (_cursor.isNull(_cursorIndexOfEditTime)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _cursor.getLong(_cursorIndexOfEditTime);
                            }

                            _tmpPost.editTime = converters.millisToDateTime(_tmp_1);
                            _tmpPost.photos = photosConverter.photosFromJson(_cursor.getString(_cursorIndexOfPhotos));
                        }

                        _result = new PostEntity(_tmpId, _tmpVendorId, _tmpIsNew, _tmpVendor, _tmpPost);
                    } else {
                        // No match yields null rather than an exception, so observers must handle
                        // a null value.
                        _result = null;
                    }

                    _value = _result;
                } finally {
                    // Closes the cursor on every path; the bound query lives on for later
                    // recomputes.
                    _cursor.close();
                }

                return _value;
            }

            @Override
            protected void finalize() {
                // The only release of this query, run when the garbage collector finalizes the
                // wrapper.
                _statement.release();
            }
        }).getLiveData();
    }
}
