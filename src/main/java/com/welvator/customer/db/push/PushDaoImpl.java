/*
 * Stores and reads Push rows in the `pushes` table through a Room RoomDatabase, giving each of the
 * eighteen Push fields a fixed column position. The constructor builds the write statements once
 * and keeps them for the life of the object. Each public write opens a transaction, runs its
 * statement, marks success and ends it, so an exception before the mark rolls the whole write
 * back. Reads bind their arguments, walk the cursor and build one Push per row, converting type
 * and bonusType through enumConverter and the two maps through listConverter. Insert, update and
 * read code each repeat the same column order and conversions, so a change to one column must be
 * made in all of them.
 */
package com.welvator.customer.db.push;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.welvator.common.db.Converters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class PushDaoImpl implements PushDao {
  /**
   * Database every statement, query and transaction in this class runs against; it is passed to
   * each adapter in the constructor.
   */
  private final RoomDatabase __db;
  /**
   * Runs the INSERT OR REPLACE statement; both insert and insertAll use it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPush;
  /**
   * Deletes rows by id alone; the other fields of a Push passed to delete play no part.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPush;
  /**
   * Rewrites every column of the row whose id matches the Push's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPush;

  /**
   * Single delete-all statement, borrowed with acquire and handed back with release around each
   * deleteAll call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Turns Push.Type and the bonus type into the strings stored in the type and bonusType columns,
   * and back again on read.
   */
  private final PushConverters enumConverter = new PushConverters();
  /**
   * vendorLogos and avatarUrls are each stored as one string column, so a map is flattened to JSON here
   * on write and rebuilt on read.
   */
  private final Converters listConverter = new Converters();

  public PushDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 18 follow the column order in createQuery; reordering either side alone
    // would put values into the wrong columns.
    this.__insertionAdapterOfPush = new EntityInsertionAdapter<Push>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so an unset id does not reach the table as a real
        // key of 0; for example id 0 is stored as NULL and id 7 as 7. With OR REPLACE, a row that
        // clashes on a unique key is replaced rather than failing the insert.
        return "INSERT OR REPLACE INTO `pushes`(`id`,`deleted`,`titleLocKey`,`titleLocArgs`,`b"
            + "odyLocKey`,`bodyLocArgs`,`type`,`user_id`,`contentId`,`vendorLogos`,`avatarUrls`,`c"
            + "ustomerSenderId`,`transactionId`,`vendorId`,`vendorCurrency`,`bonusType`,`vendorCat"
            + "egory`,`purchaseId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Push value) {
        // The primitive id is always bound, even when it is 0, because the SQL's nullif handles
        // that case.
        stmt.bindLong(1, value.id);
        final int _tmp;
        // The boolean is stored as 1 or 0; the read code treats any nonzero value as true.
        _tmp = value.deleted ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.titleLocKey == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.titleLocKey);
        }
        if (value.titleLocArgs == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.titleLocArgs);
        }
        if (value.bodyLocKey == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bodyLocKey);
        }
        if (value.bodyLocArgs == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.bodyLocArgs);
        }
        String _tmpType;
        // The converted string, not the enum, decides between NULL and a value, so whatever
        // typeToString returns for the Push's type is what gets stored.
        _tmpType = enumConverter.typeToString(value.type);
        if (_tmpType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmpType);
        }
        if (value.userId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.userId);
        }
        if (value.contentId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.contentId);
        }
        String _tmpVendorLogos;
        // A null result from mapToJson is stored as NULL rather than as a string.
        _tmpVendorLogos = listConverter.mapToJson(value.vendorLogos);
        if (_tmpVendorLogos == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmpVendorLogos);
        }
        String _tmpAvatarUrls;
        _tmpAvatarUrls = listConverter.mapToJson(value.avatarUrls);
        if (_tmpAvatarUrls == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmpAvatarUrls);
        }
        if (value.customerSenderId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.customerSenderId);
        }
        if (value.transactionId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.transactionId);
        }
        if (value.vendorId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.vendorId);
        }
        if (value.vendorCurrency == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.vendorCurrency);
        }
        String _tmpBonusType;
        _tmpBonusType = enumConverter.bonusTypeToString(value.bonusType);
        if (_tmpBonusType == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmpBonusType);
        }
        if (value.vendorCategory == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.vendorCategory);
        }
        if (value.purchaseId == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.purchaseId);
        }
      }
    };
    // Deletion matches on the primary key only, so a Push whose id matches no row deletes nothing.
    this.__deletionAdapterOfPush = new EntityDeletionOrUpdateAdapter<Push>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `pushes` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Push value) {
        // Only placeholder 1 exists in the DELETE, so only the id is bound.
        stmt.bindLong(1, value.id);
      }
    };
    // Update statement whose bind method mirrors the insert one for positions 1 to 18 and adds the
    // key for the WHERE clause.
    this.__updateAdapterOfPush = new EntityDeletionOrUpdateAdapter<Push>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a unique-key clash during the update removes the clashing row instead
        // of aborting. The id is both set and matched, so a row keeps its own id.
        return "UPDATE OR REPLACE `pushes` SET `id` = ?,`deleted` = ?,`titleLocKey` = ?,`titleLoc"
            + "Args` = ?,`bodyLocKey` = ?,`bodyLocArgs` = ?,`type` = ?,`user_id` = ?,`contentId`"
            + " = ?,`vendorLogos` = ?,`avatarUrls` = ?,`customerSenderId` = ?,`transactionId` = ?,"
            + "`vendorId` = ?,`vendorCurrency` = ?,`bonusType` = ?,`vendorCategory` = ?,`purchaseI"
            + "d` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Push value) {
        // Position 1 is the SET value for id; unlike the insert, no nullif applies here, so an id
        // of 0 is written as 0.
        stmt.bindLong(1, value.id);
        final int _tmp;
        _tmp = value.deleted ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.titleLocKey == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.titleLocKey);
        }
        if (value.titleLocArgs == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.titleLocArgs);
        }
        if (value.bodyLocKey == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bodyLocKey);
        }
        if (value.bodyLocArgs == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.bodyLocArgs);
        }
        String _tmpType;
        _tmpType = enumConverter.typeToString(value.type);
        if (_tmpType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmpType);
        }
        if (value.userId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.userId);
        }
        if (value.contentId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.contentId);
        }
        String _tmpVendorLogos;
        _tmpVendorLogos = listConverter.mapToJson(value.vendorLogos);
        if (_tmpVendorLogos == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmpVendorLogos);
        }
        String _tmpAvatarUrls;
        _tmpAvatarUrls = listConverter.mapToJson(value.avatarUrls);
        if (_tmpAvatarUrls == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmpAvatarUrls);
        }
        if (value.customerSenderId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.customerSenderId);
        }
        if (value.transactionId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.transactionId);
        }
        if (value.vendorId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.vendorId);
        }
        if (value.vendorCurrency == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.vendorCurrency);
        }
        String _tmpBonusType;
        _tmpBonusType = enumConverter.bonusTypeToString(value.bonusType);
        if (_tmpBonusType == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmpBonusType);
        }
        if (value.vendorCategory == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.vendorCategory);
        }
        if (value.purchaseId == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.purchaseId);
        }
        // Position 19 is the WHERE id; binding the same id as position 1 keeps the key of the
        // updated row unchanged.
        stmt.bindLong(19, value.id);
      }
    };
    // Shared statement with no arguments, so nothing is bound before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pushes";
        return _query;
      }
    };
  }

  @Override
  public long insert(Push push) {
    // The transaction groups the insert with its id lookup; without setTransactionSuccessful being
    // reached, endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports for the inserted or replacing row.
      long _result = __insertionAdapterOfPush.insertAndReturnId(push);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs in finally so a thrown exception still closes the transaction, which
      // then rolls back because it was never marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<Push> items) {
    __db.beginTransaction();
    try {
      // Each Push is deleted by its own id in turn; all deletions commit together or, if one
      // throws, none do.
      __deletionAdapterOfPush.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<Push> items) {
    __db.beginTransaction();
    try {
      // Items go through the INSERT OR REPLACE statement, one per item, so new ids are added and
      // ids already in the table are replaced.
      __insertionAdapterOfPush.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every push and returns the number of removed rows.
  @Override
  public int deleteAll() {
    // The statement is taken before the transaction opens and returned only after it ends, so it
    // is never handed back to the pool while in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed, so an empty table gives 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Returning the statement in finally keeps the shared statement reusable even when the
      // delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Push> findByUserId(String uid) {
    // With a null uid the comparison user_id = NULL is never true in SQL, so the list comes back
    // empty.
    final String _sql = "SELECT * FROM pushes WHERE user_id = ?";
    // The query object is pooled; it is handed back with release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // The query runs outside any transaction, and the cursor is read row by row below.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
      final int _cursorIndexOfTitleLocKey = _cursor.getColumnIndexOrThrow("titleLocKey");
      final int _cursorIndexOfTitleLocArgs = _cursor.getColumnIndexOrThrow("titleLocArgs");
      final int _cursorIndexOfBodyLocKey = _cursor.getColumnIndexOrThrow("bodyLocKey");
      final int _cursorIndexOfBodyLocArgs = _cursor.getColumnIndexOrThrow("bodyLocArgs");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfVendorLogos = _cursor.getColumnIndexOrThrow("vendorLogos");
      final int _cursorIndexOfAvatarUrls = _cursor.getColumnIndexOrThrow("avatarUrls");
      final int _cursorIndexOfCustomerSenderId = _cursor.getColumnIndexOrThrow("customerSenderId");
      final int _cursorIndexOfTransactionId = _cursor.getColumnIndexOrThrow("transactionId");
      final int _cursorIndexOfVendorId = _cursor.getColumnIndexOrThrow("vendorId");
      final int _cursorIndexOfVendorCurrency = _cursor.getColumnIndexOrThrow("vendorCurrency");
      final int _cursorIndexOfBonusType = _cursor.getColumnIndexOrThrow("bonusType");
      final int _cursorIndexOfVendorCategory = _cursor.getColumnIndexOrThrow("vendorCategory");
      final int _cursorIndexOfPurchaseId = _cursor.getColumnIndexOrThrow("purchaseId");
      // The list is sized from the cursor's row count, and a result with no rows returns an empty
      // list rather than null.
      final List<Push> _result = new ArrayList<Push>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Push _item;
        _item = new Push();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final boolean _tmpDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
        // Any nonzero value reads as true, matching the 1 or 0 written by the insert and update.
        _tmpDeleted = _tmp != 0;
        _item.deleted = _tmpDeleted;
        final String _tmpTitleLocKey;
        _tmpTitleLocKey = _cursor.getString(_cursorIndexOfTitleLocKey);
        _item.titleLocKey = _tmpTitleLocKey;
        final String _tmpTitleLocArgs;
        _tmpTitleLocArgs = _cursor.getString(_cursorIndexOfTitleLocArgs);
        _item.titleLocArgs = _tmpTitleLocArgs;
        final String _tmpBodyLocKey;
        _tmpBodyLocKey = _cursor.getString(_cursorIndexOfBodyLocKey);
        _item.bodyLocKey = _tmpBodyLocKey;
        final String _tmpBodyLocArgs;
        _tmpBodyLocArgs = _cursor.getString(_cursorIndexOfBodyLocArgs);
        _item.bodyLocArgs = _tmpBodyLocArgs;
        final Push.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        // The stored string goes back through the same converter used on write, so stored values
        // round-trip only if typeToString and stringToType agree.
        _tmpType = enumConverter.stringToType(_tmp_1);
        _item.type = _tmpType;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.userId = _tmpUserId;
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _item.contentId = _tmpContentId;
        final Map<String, String> _tmpVendorLogos;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfVendorLogos);
        // Rebuilds the map from the JSON text that mapToJson wrote into the column.
        _tmpVendorLogos = listConverter.jsonToMap(_tmp_2);
        _item.vendorLogos = _tmpVendorLogos;
        final Map<String, String> _tmpAvatarUrls;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfAvatarUrls);
        _tmpAvatarUrls = listConverter.jsonToMap(_tmp_3);
        _item.avatarUrls = _tmpAvatarUrls;
        final String _tmpCustomerSenderId;
        _tmpCustomerSenderId = _cursor.getString(_cursorIndexOfCustomerSenderId);
        _item.customerSenderId = _tmpCustomerSenderId;
        final String _tmpTransactionId;
        _tmpTransactionId = _cursor.getString(_cursorIndexOfTransactionId);
        _item.transactionId = _tmpTransactionId;
        final String _tmpVendorId;
        _tmpVendorId = _cursor.getString(_cursorIndexOfVendorId);
        _item.vendorId = _tmpVendorId;
        final String _tmpVendorCurrency;
        _tmpVendorCurrency = _cursor.getString(_cursorIndexOfVendorCurrency);
        _item.vendorCurrency = _tmpVendorCurrency;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfBonusType);
        // Unlike the other columns, the converted bonus type is assigned directly, with no named
        // temporary.
        _item.bonusType = enumConverter.stringToBonusType(_tmp_4);
        final String _tmpVendorCategory;
        _tmpVendorCategory = _cursor.getString(_cursorIndexOfVendorCategory);
        _item.vendorCategory = _tmpVendorCategory;
        final String _tmpPurchaseId;
        _tmpPurchaseId = _cursor.getString(_cursorIndexOfPurchaseId);
        _item.purchaseId = _tmpPurchaseId;
        _result.add(_item);
      }
      // Rows come back in the order SQLite returns them, since the query has no ORDER BY.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Push> findByIds(long[] ids) {
    // The SQL is built per call because the number of placeholders depends on how many ids are
    // passed.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM pushes WHERE id IN(");
    // ids must not be null; reading ids.length would throw NullPointerException before any query
    // runs.
    final int _inputSize = ids.length;
    // One placeholder is written per id, so three ids give "IN(?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    int _argCount = 0 + _inputSize;
    // The argument count equals the number of ids, so the pooled query has exactly one slot per
    // placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Placeholders are numbered from 1, so ids {3, 8, 9} bind 3 to slot 1, 8 to slot 2 and 9 to
    // slot 3.
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // An id with no matching row is simply absent from the result. A repeated id still matches its
    // row once, and the order of ids has no effect on the order of rows.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
      final int _cursorIndexOfTitleLocKey = _cursor.getColumnIndexOrThrow("titleLocKey");
      final int _cursorIndexOfTitleLocArgs = _cursor.getColumnIndexOrThrow("titleLocArgs");
      final int _cursorIndexOfBodyLocKey = _cursor.getColumnIndexOrThrow("bodyLocKey");
      final int _cursorIndexOfBodyLocArgs = _cursor.getColumnIndexOrThrow("bodyLocArgs");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfVendorLogos = _cursor.getColumnIndexOrThrow("vendorLogos");
      final int _cursorIndexOfAvatarUrls = _cursor.getColumnIndexOrThrow("avatarUrls");
      final int _cursorIndexOfCustomerSenderId = _cursor.getColumnIndexOrThrow("customerSenderId");
      final int _cursorIndexOfTransactionId = _cursor.getColumnIndexOrThrow("transactionId");
      final int _cursorIndexOfVendorId = _cursor.getColumnIndexOrThrow("vendorId");
      final int _cursorIndexOfVendorCurrency = _cursor.getColumnIndexOrThrow("vendorCurrency");
      final int _cursorIndexOfBonusType = _cursor.getColumnIndexOrThrow("bonusType");
      final int _cursorIndexOfVendorCategory = _cursor.getColumnIndexOrThrow("vendorCategory");
      final int _cursorIndexOfPurchaseId = _cursor.getColumnIndexOrThrow("purchaseId");
      // Row mapping matches findByUserId column for column; a change to one must be copied to the
      // other.
      final List<Push> _result = new ArrayList<Push>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Push _item_1;
        _item_1 = new Push();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.id = _tmpId;
        final boolean _tmpDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp != 0;
        _item_1.deleted = _tmpDeleted;
        final String _tmpTitleLocKey;
        _tmpTitleLocKey = _cursor.getString(_cursorIndexOfTitleLocKey);
        _item_1.titleLocKey = _tmpTitleLocKey;
        final String _tmpTitleLocArgs;
        _tmpTitleLocArgs = _cursor.getString(_cursorIndexOfTitleLocArgs);
        _item_1.titleLocArgs = _tmpTitleLocArgs;
        final String _tmpBodyLocKey;
        _tmpBodyLocKey = _cursor.getString(_cursorIndexOfBodyLocKey);
        _item_1.bodyLocKey = _tmpBodyLocKey;
        final String _tmpBodyLocArgs;
        _tmpBodyLocArgs = _cursor.getString(_cursorIndexOfBodyLocArgs);
        _item_1.bodyLocArgs = _tmpBodyLocArgs;
        final Push.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = enumConverter.stringToType(_tmp_1);
        _item_1.type = _tmpType;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item_1.userId = _tmpUserId;
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _item_1.contentId = _tmpContentId;
        final Map<String, String> _tmpVendorLogos;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfVendorLogos);
        _tmpVendorLogos = listConverter.jsonToMap(_tmp_2);
        _item_1.vendorLogos = _tmpVendorLogos;
        final Map<String, String> _tmpAvatarUrls;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfAvatarUrls);
        _tmpAvatarUrls = listConverter.jsonToMap(_tmp_3);
        _item_1.avatarUrls = _tmpAvatarUrls;
        final String _tmpCustomerSenderId;
        _tmpCustomerSenderId = _cursor.getString(_cursorIndexOfCustomerSenderId);
        _item_1.customerSenderId = _tmpCustomerSenderId;
        final String _tmpTransactionId;
        _tmpTransactionId = _cursor.getString(_cursorIndexOfTransactionId);
        _item_1.transactionId = _tmpTransactionId;
        final String _tmpVendorId;
        _tmpVendorId = _cursor.getString(_cursorIndexOfVendorId);
        _item_1.vendorId = _tmpVendorId;
        final String _tmpVendorCurrency;
        _tmpVendorCurrency = _cursor.getString(_cursorIndexOfVendorCurrency);
        _item_1.vendorCurrency = _tmpVendorCurrency;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfBonusType);
        // The bonus type goes through the same converter and direct assignment as in findByUserId.
        _item_1.bonusType = enumConverter.stringToBonusType(_tmp_4);
        final String _tmpVendorCategory;
        _tmpVendorCategory = _cursor.getString(_cursorIndexOfVendorCategory);
        _item_1.vendorCategory = _tmpVendorCategory;
        final String _tmpPurchaseId;
        _tmpPurchaseId = _cursor.getString(_cursorIndexOfPurchaseId);
        _item_1.purchaseId = _tmpPurchaseId;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns the pooled query whether or
      // not mapping succeeded.
      _cursor.close();
      _statement.release();
    }
  }
}
