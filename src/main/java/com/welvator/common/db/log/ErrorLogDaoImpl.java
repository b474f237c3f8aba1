/*
 * Implements ErrorLogDao on a RoomDatabase using Room's insertion and deletion adapters and a
 * plain cursor query. Writes map fields to columns by position and reads map them by column name;
 * appVersion lives in the version column and userId in user_id. Each write runs in its own
 * transaction, which commits only if the adapter call completes.
 */
package com.welvator.common.db.log;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("unchecked")
public class ErrorLogDaoImpl implements ErrorLogDao {
  
  private final RoomDatabase __db;
  
  private final EntityInsertionAdapter __insertionAdapterOfErrorLog;
  
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfErrorLog;
  
  public ErrorLogDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 8 follow the column order in createQuery; each string field that is null
    // is bound as SQL NULL.
    this.__insertionAdapterOfErrorLog = new EntityInsertionAdapter<ErrorLog>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ErrorLog value) {
        stmt.bindLong(1, value.logId);
        if (value.date == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date);
        }
        if (value.appVersion == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.appVersion);
        }
        if (value.userId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userId);
        }
        if (value.type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.type);
        }
        if (value.severity == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.severity);
        }
        if (value.requestId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.requestId);
        }
        if (value.message == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.message);
        }
      }

      @Override
      public String createQuery() {
        // nullif turns a logId of 0, the default for a new entry, into NULL so the database
        // assigns a fresh id; a non-zero logId is written as given, and OR REPLACE overwrites a
        // row on a uniqueness conflict instead of aborting.
        return "INSERT OR REPLACE INTO `log_errors`(`id`,`date`,`version`,`user_id`,`type`,`severity`,`request_id`,`message`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfErrorLog = new EntityDeletionOrUpdateAdapter<ErrorLog>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ErrorLog value) {
        // Deletion matches on logId only, so the other fields of the passed entries play no part.
        stmt.bindLong(1, value.logId);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `log_errors` WHERE `id` = ?";
      }
    };
  }

  @Override
  public long insert(ErrorLog log) {
    // setTransactionSuccessful is reached only if the insert does not throw; endTransaction in
    // finally then commits, or rolls back after a failure.
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the row id of the inserted row.
      long _result = __insertionAdapterOfErrorLog.insertAndReturnId(log);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Collection<ErrorLog> logs) {
    __db.beginTransaction();
    try {
      // All deletes share one transaction, so either every entry in the collection is removed or
      // none is; an empty collection deletes nothing.
      __deletionAdapterOfErrorLog.handleMultiple(logs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ErrorLog> getAll() {
    final String _sql = "SELECT * FROM log_errors";
    // The query has no arguments, hence 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLogId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfAppVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfSeverity = _cursor.getColumnIndexOrThrow("severity");
      final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("request_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      // With no ORDER BY, rows come back in whatever order SQLite returns; an empty table yields
      // an empty list.
      final List<ErrorLog> _result = new ArrayList<ErrorLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ErrorLog _item = new ErrorLog();
        _item.logId = _cursor.getLong(_cursorIndexOfLogId);
        _item.date = _cursor.getString(_cursorIndexOfDate);
        _item.appVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.severity = _cursor.getString(_cursorIndexOfSeverity);
        _item.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.message = _cursor.getString(_cursorIndexOfMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
