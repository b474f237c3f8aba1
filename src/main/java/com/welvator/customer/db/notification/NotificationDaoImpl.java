/*
 * Implements NotificationDao over a Room table named notifications, with columns id and
 * notificationAction. Each record's action is stored as JSON text through the converter field: the
 * insertion and update adapters write it, and both read paths parse it back. Writes run in a
 * transaction that is committed only if the statement completes. Reads open a cursor, map each row
 * to a NotificationRecord and close the cursor. observeAll keeps one query and re-runs it whenever
 * the table is invalidated, while loadByIds builds a new IN query on each call.
 */
package com.welvator.customer.db.notification;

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

import com.welvator.common.model.api.notification.NotificationAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class NotificationDaoImpl implements NotificationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNotificationRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfNotificationRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NotificationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the id to parameter 1 and the action JSON to parameter 2; because of OR REPLACE, a
    // record whose id already exists overwrites that row instead of failing.
    this.__insertionAdapterOfNotificationRecord = new EntityInsertionAdapter<NotificationRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `notifications`(`id`,`notificationAction`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationRecord value) {
        // A null id is bound as SQL NULL instead of being passed to bindString.
        if (value.notificationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.notificationId);
        }
        final String _tmp;
        _tmp = converter.toJson(value.action);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    // Parameters 1 and 3 both take notificationId, so the SET leaves the id as it is and the WHERE
    // selects the row whose action JSON is rewritten.
    this.__updateAdapterOfNotificationRecord = new EntityDeletionOrUpdateAdapter<NotificationRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `notifications` SET `id` = ?,`notificationAction` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationRecord value) {
        if (value.notificationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.notificationId);
        }
        final String _tmp;
        _tmp = converter.toJson(value.action);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.notificationId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.notificationId);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notifications";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<NotificationRecord> notifications) {
    // endTransaction() runs in finally, so it always follows beginTransaction() even if the insert
    // throws; setTransactionSuccessful() is reached only when the insert succeeds.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationRecord.insert(notifications);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned to the pool even when the delete throws.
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
  public LiveData<List<NotificationRecord>> observeAll() {
    final String _sql = "SELECT * FROM notifications";
    // Acquired once per observeAll call and reused by every recompute, which is why it is released
    // in finalize and not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<NotificationRecord>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<NotificationRecord> compute() {
        return queryResults();
      }

      protected List<NotificationRecord> queryResults() {
        // The observer is created and registered only on the first compute, and later recomputes
        // reuse it; as a weak observer it does not keep this LiveData alive.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("notifications") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to the notifications table marks the data stale and triggers a new
              // compute, which reads all rows again.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are resolved by name once, before the loop; if a column is missing,
          // this throws instead of reading the wrong field.
          final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("notificationAction");
          final List<NotificationRecord> _result = new ArrayList<NotificationRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NotificationRecord _item;
            final String _tmpNotificationId;
            _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
            final NotificationAction _tmpAction;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAction);
            // Stored JSON that is malformed becomes a null action, and the record is still added
            // to the result.
            _tmpAction = converter.fromJson(_tmp);
            _item = new NotificationRecord(_tmpNotificationId,_tmpAction);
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
  public List<NotificationRecord> loadByIds(List<String> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM notifications WHERE id IN (");
    final int _inputSize = ids.size();
    // Appends one placeholder per id: for the ids a, b and c the SQL becomes WHERE id IN (?,?,?),
    // and the loop binds a, b and c to indexes 1 to 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = _inputSize + 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id is bound as SQL NULL, and an IN comparison never matches NULL.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The query has no ORDER BY, so the order of the results does not follow the order of the ids,
    // and a duplicated id still returns its row once.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("notificationAction");
      final List<NotificationRecord> _result = new ArrayList<NotificationRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationRecord _item_1;
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        final NotificationAction _tmpAction;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAction);
        _tmpAction = converter.fromJson(_tmp);
        _item_1 = new NotificationRecord(_tmpNotificationId,_tmpAction);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the query in observeAll, this one is released as soon as its single read is
      // finished.
      _statement.release();
    }
  }

  /**
   * Field initializers run before the constructor body, so the converter is set before the
   * adapters are built; every bind and every row mapping uses it.
   */
  private final NotificationActionConverter converter = new NotificationActionConverter();
}
