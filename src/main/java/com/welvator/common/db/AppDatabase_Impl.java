/*
 * Room implementation of AppDatabase for the log_errors and paged_list tables. createOpenHelper
 * gives RoomOpenHelper a delegate for schema version 15 that creates, drops and validates both
 * tables, and builds the SQLite helper from the configured factory. On open, the delegate hands
 * the database to the invalidation tracker before any registered callback runs. clearAllTables
 * empties both tables in one transaction. The DAO getters build each DAO lazily, at most once,
 * under the database's lock.
 */
package com.welvator.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.welvator.common.db.log.ErrorLogDao;
import com.welvator.common.db.log.ErrorLogDaoImpl;
import com.welvator.common.db.paging.PagedListDao;
import com.welvator.common.db.paging.PagedListDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  private volatile ErrorLogDao _logErrorDao;

  private volatile PagedListDao _pagedListDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 15 is the schema version. The strings after the delegate are identity hashes that
    // RoomOpenHelper checks against room_master_table when the database opens.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(15) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id autoincrements, and every other column of log_errors is nullable text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `log_errors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `version` TEXT, `user_id` TEXT, `type` TEXT, `severity` TEXT, `request_id` TEXT, `message` TEXT)");
        // paged_list is keyed by a text id; position is a required integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `paged_list` (`id` TEXT NOT NULL, `tag` TEXT, `position` INTEGER NOT NULL, `objectId` TEXT, PRIMARY KEY(`id`))");
        // Room's bookkeeping table. INSERT OR REPLACE keeps its single row holding the identity
        // hash that is checked on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a98cde8b3a6c7f607b114844c8ce03e2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `log_errors`");
        _db.execSQL("DROP TABLE IF EXISTS `paged_list`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks added when the database was built are run in their registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and invalidation tracking starts on it before user onOpen
        // callbacks run, so those callbacks see a ready database.
        mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Rebuilds each table's expected schema and compares it with what SQLite reports. Any
        // mismatch after a migration throws IllegalStateException showing both descriptions.
        final HashMap<String, TableInfo.Column> _columnsLogErrors = new HashMap<String, TableInfo.Column>(8);
        // The Column arguments are name, type, not-null and primary-key position; only id has
        // position 1.
        _columnsLogErrors.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLogErrors.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsLogErrors.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsLogErrors.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsLogErrors.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsLogErrors.put("severity", new TableInfo.Column("severity", "TEXT", false, 0));
        _columnsLogErrors.put("request_id", new TableInfo.Column("request_id", "TEXT", false, 0));
        _columnsLogErrors.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogErrors = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogErrors = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogErrors = new TableInfo("log_errors", _columnsLogErrors, _foreignKeysLogErrors, _indicesLogErrors);
        final TableInfo _existingLogErrors = TableInfo.read(_db, "log_errors");
        if (! _infoLogErrors.equals(_existingLogErrors)) {
          throw new IllegalStateException("Migration didn't properly handle log_errors(com.welvator.common.db.errors.LogError).\n"
                  + " Expected:\n" + _infoLogErrors + "\n"
                  + " Found:\n" + _existingLogErrors);
        }
        final HashMap<String, TableInfo.Column> _columnsPagedList = new HashMap<String, TableInfo.Column>(4);
        _columnsPagedList.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPagedList.put("tag", new TableInfo.Column("tag", "TEXT", false, 0));
        // position is NOT NULL but not part of the key, hence true with position 0.
        _columnsPagedList.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        _columnsPagedList.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPagedList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPagedList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPagedList = new TableInfo("paged_list", _columnsPagedList, _foreignKeysPagedList, _indicesPagedList);
        final TableInfo _existingPagedList = TableInfo.read(_db, "paged_list");
        if (! _infoPagedList.equals(_existingPagedList)) {
          throw new IllegalStateException("Migration didn't properly handle paged_list(com.welvator.common.db.pagedlist.PagedListEntity).\n"
                  + " Expected:\n" + _infoPagedList + "\n"
                  + " Found:\n" + _existingPagedList);
        }
      }
    }, "a98cde8b3a6c7f607b114844c8ce03e2", "1d0f67adb73d49c75918bbb703741715");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openHelper)
        .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * Required by RoomDatabase 1.1.x (abstract there); it was stripped from the decompiled build.
   */
  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread. Both deletes share one transaction, so the tables are
    // emptied together or not at all.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `log_errors`");
      _db.execSQL("DELETE FROM `paged_list`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs and then VACUUM, outside any
      // transaction, reclaims space. The checkpoint cursor is closed at once because only its side
      // effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches both tables, so observers of either one learn when writes change it.
    return new InvalidationTracker(this, "log_errors","paged_list");
  }

  @Override
  public ErrorLogDao getLogErrorDao() {
    // Double-checked locking: the volatile field returns a ready DAO without locking, and the
    // second check inside synchronized ensures only one instance is created.
    if (_logErrorDao != null) {
      return _logErrorDao;
    } else {
      synchronized(this) {
        if(_logErrorDao == null) {
          _logErrorDao = new ErrorLogDaoImpl(this);
        }
        return _logErrorDao;
      }
    }
  }

  @Override
  public PagedListDao getPagedListDao() {
    // Same lazy, single-instance creation as getLogErrorDao.
    if (_pagedListDao != null) {
      return _pagedListDao;
    } else {
      synchronized(this) {
        if(_pagedListDao == null) {
          _pagedListDao = new PagedListDaoImpl(this);
        }
        return _pagedListDao;
      }
    }
  }
}
