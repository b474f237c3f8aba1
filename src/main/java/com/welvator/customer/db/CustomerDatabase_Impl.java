/*
 * Implements the customer Room database: it creates, drops and verifies the schema of five tables,
 * wipes them on request, and hands out one lazily built DAO per table. createOpenHelper wires a
 * RoomOpenHelper delegate into the SQLite open helper built from the configuration, so table
 * creation, post-migration checks and open callbacks all run through that delegate as the database
 * opens. The same five table names recur in createAllTables, dropAllTables, validateMigration,
 * clearAllTables and the invalidation tracker, so a schema change must touch all of them together.
 * Each DAO field is volatile and is filled under the instance lock on first use.
 */
package com.welvator.customer.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.welvator.customer.db.news.NewsDao;
import com.welvator.customer.db.news.NewsDaoImpl;
import com.welvator.customer.db.notification.NotificationDao;
import com.welvator.customer.db.notification.NotificationDaoImpl;
import com.welvator.customer.db.purchase.PurchaseDao;
import com.welvator.customer.db.purchase.PurchaseDaoImpl;
import com.welvator.customer.db.push.PushDao;
import com.welvator.customer.db.push.PushDaoImpl;
import com.welvator.customer.db.vendor.VendorDao;
import com.welvator.customer.db.vendor.VendorDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class CustomerDatabase_Impl extends CustomerDatabase {
  /**
   * Cached DAO instances, null until the matching getter first runs; volatile so a thread reading
   * one outside the lock sees a fully built object.
   */
  private volatile PushDao pushDao;

  private volatile PurchaseDao purchaseDao;

  private volatile NewsDao newsDao;

  private volatile VendorDao vendorDao;

  private volatile NotificationDao notificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with version 13 and paired with two hash strings below; the first of
    // them equals the one createAllTables stores in room_master_table, so a freshly created file
    // carries the same identity hash the helper is given.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes creation skip tables already present; pushes is the only table keyed
        // by an auto-increment integer, while the other four use a non-null text id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pushes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deleted` INTEGER NOT NULL, `titleLocKey` TEXT, `titleLocArgs` TEXT, `bodyLocKey` TEXT, `bodyLocArgs` TEXT, `type` TEXT, `user_id` TEXT, `contentId` TEXT, `vendorLogos` TEXT, `avatarUrls` TEXT, `customerSenderId` TEXT, `transactionId` TEXT, `vendorId` TEXT, `vendorCurrency` TEXT, `bonusType` TEXT, `vendorCategory` TEXT, `purchaseId` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`id` TEXT NOT NULL, `vendor_id` TEXT, `vendor` TEXT, `purchaseValue` REAL, `discountablePurchaseValue` REAL, `undiscountablePurchaseValue` REAL, `currency` TEXT, `purchaseState` TEXT, `creationTime` INTEGER, `updateTime` INTEGER, `editionVersion` INTEGER, `isRemoved` INTEGER, `action` TEXT, `rating` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `news` (`id` TEXT NOT NULL, `vendor_id` TEXT, `is_new` INTEGER NOT NULL, `vendor` TEXT, `text` TEXT, `viewsCount` INTEGER, `openCount` INTEGER, `creationTime` INTEGER, `editTime` INTEGER, `photos` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vendors` (`id` TEXT NOT NULL, `vendor` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`id` TEXT NOT NULL, `notificationAction` TEXT, PRIMARY KEY(`id`))");
        // room_master_table holds a single row at a fixed id, and INSERT OR REPLACE overwrites
        // that row instead of adding a second one if creation runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8866ffe7da8f213db790e81f7d488cf8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the five entity tables in creation order; room_master_table is left in place here.
        _db.execSQL("DROP TABLE IF EXISTS `pushes`");
        _db.execSQL("DROP TABLE IF EXISTS `purchases`");
        _db.execSQL("DROP TABLE IF EXISTS `news`");
        _db.execSQL("DROP TABLE IF EXISTS `vendors`");
        _db.execSQL("DROP TABLE IF EXISTS `notifications`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null, in which case no callback runs.
        if (CustomerDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = CustomerDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            CustomerDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is assigned before internalInitInvalidationTracker(_db) and before the callbacks
      // run, so any of them that reads mDatabase gets this database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        CustomerDatabase_Impl.this.mDatabase = _db;
        CustomerDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (CustomerDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = CustomerDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            CustomerDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each table is checked the same way: an expected TableInfo is built from column
        // definitions and compared with what TableInfo.read finds, and a mismatch throws with both
        // descriptions. In Column(name, type, notNull, pk) the last argument is the primary-key
        // position, so id gets 1 and every other column 0; the capacity 18 equals the column
        // count.
        final HashMap<String, TableInfo.Column> _columnsPushes = new HashMap<String, TableInfo.Column>(18);
        _columnsPushes.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPushes.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0));
        _columnsPushes.put("titleLocKey", new TableInfo.Column("titleLocKey", "TEXT", false, 0));
        _columnsPushes.put("titleLocArgs", new TableInfo.Column("titleLocArgs", "TEXT", false, 0));
        _columnsPushes.put("bodyLocKey", new TableInfo.Column("bodyLocKey", "TEXT", false, 0));
        _columnsPushes.put("bodyLocArgs", new TableInfo.Column("bodyLocArgs", "TEXT", false, 0));
        _columnsPushes.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsPushes.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsPushes.put("contentId", new TableInfo.Column("contentId", "TEXT", false, 0));
        _columnsPushes.put("vendorLogos", new TableInfo.Column("vendorLogos", "TEXT", false, 0));
        _columnsPushes.put("avatarUrls", new TableInfo.Column("avatarUrls", "TEXT", false, 0));
        _columnsPushes.put("customerSenderId", new TableInfo.Column("customerSenderId", "TEXT", false, 0));
        _columnsPushes.put("transactionId", new TableInfo.Column("transactionId", "TEXT", false, 0));
        _columnsPushes.put("vendorId", new TableInfo.Column("vendorId", "TEXT", false, 0));
        _columnsPushes.put("vendorCurrency", new TableInfo.Column("vendorCurrency", "TEXT", false, 0));
        _columnsPushes.put("bonusType", new TableInfo.Column("bonusType", "TEXT", false, 0));
        _columnsPushes.put("vendorCategory", new TableInfo.Column("vendorCategory", "TEXT", false, 0));
        _columnsPushes.put("purchaseId", new TableInfo.Column("purchaseId", "TEXT", false, 0));
        // No foreign keys or indices are expected, so a table that has gained either fails the
        // comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPushes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPushes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPushes = new TableInfo("pushes", _columnsPushes, _foreignKeysPushes, _indicesPushes);
        // TableInfo.read describes the table as it now exists in the opened file, after any
        // migration has run.
        final TableInfo _existingPushes = TableInfo.read(_db, "pushes");
        // Tables are checked in the order pushes, purchases, news, vendors, notifications; a
        // mismatch in pushes throws before any later table is read.
        if (! _infoPushes.equals(_existingPushes)) {
          throw new IllegalStateException("Migration didn't properly handle pushes(com.welvator.customer.db.push.Push).\n"
                  + " Expected:\n" + _infoPushes + "\n"
                  + " Found:\n" + _existingPushes);
        }
        // purchases keys on a non-null text id, and its three value columns are nullable REAL, so
        // a stored row may lack any of them.
        final HashMap<String, TableInfo.Column> _columnsPurchases = new HashMap<String, TableInfo.Column>(14);
        _columnsPurchases.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPurchases.put("vendor_id", new TableInfo.Column("vendor_id", "TEXT", false, 0));
        _columnsPurchases.put("vendor", new TableInfo.Column("vendor", "TEXT", false, 0));
        _columnsPurchases.put("purchaseValue", new TableInfo.Column("purchaseValue", "REAL", false, 0));
        _columnsPurchases.put("discountablePurchaseValue", new TableInfo.Column("discountablePurchaseValue", "REAL", false, 0));
        _columnsPurchases.put("undiscountablePurchaseValue", new TableInfo.Column("undiscountablePurchaseValue", "REAL", false, 0));
        _columnsPurchases.put("currency", new TableInfo.Column("currency", "TEXT", false, 0));
        _columnsPurchases.put("purchaseState", new TableInfo.Column("purchaseState", "TEXT", false, 0));
        _columnsPurchases.put("creationTime", new TableInfo.Column("creationTime", "INTEGER", false, 0));
        _columnsPurchases.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0));
        _columnsPurchases.put("editionVersion", new TableInfo.Column("editionVersion", "INTEGER", false, 0));
        _columnsPurchases.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", false, 0));
        _columnsPurchases.put("action", new TableInfo.Column("action", "TEXT", false, 0));
        _columnsPurchases.put("rating", new TableInfo.Column("rating", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchases = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchases = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchases = new TableInfo("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
        final TableInfo _existingPurchases = TableInfo.read(_db, "purchases");
        if (! _infoPurchases.equals(_existingPurchases)) {
          throw new IllegalStateException("Migration didn't properly handle purchases(com.welvator.customer.db.purchases.PurchaseEntity).\n"
                  + " Expected:\n" + _infoPurchases + "\n"
                  + " Found:\n" + _existingPurchases);
        }
        final HashMap<String, TableInfo.Column> _columnsNews = new HashMap<String, TableInfo.Column>(10);
        _columnsNews.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsNews.put("vendor_id", new TableInfo.Column("vendor_id", "TEXT", false, 0));
        // is_new is the only non-null column in news besides id, matching the NOT NULL in its
        // CREATE statement; dropping that flag from either place breaks the check.
        _columnsNews.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0));
        _columnsNews.put("vendor", new TableInfo.Column("vendor", "TEXT", false, 0));
        _columnsNews.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsNews.put("viewsCount", new TableInfo.Column("viewsCount", "INTEGER", false, 0));
        _columnsNews.put("openCount", new TableInfo.Column("openCount", "INTEGER", false, 0));
        _columnsNews.put("creationTime", new TableInfo.Column("creationTime", "INTEGER", false, 0));
        _columnsNews.put("editTime", new TableInfo.Column("editTime", "INTEGER", false, 0));
        _columnsNews.put("photos", new TableInfo.Column("photos", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNews = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNews = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNews = new TableInfo("news", _columnsNews, _foreignKeysNews, _indicesNews);
        final TableInfo _existingNews = TableInfo.read(_db, "news");
        if (! _infoNews.equals(_existingNews)) {
          throw new IllegalStateException("Migration didn't properly handle news(com.welvator.customer.db.news.PostEntity).\n"
                  + " Expected:\n" + _infoNews + "\n"
                  + " Found:\n" + _existingNews);
        }
        // vendors and notifications are each a text id plus one nullable text column, with
        // capacity 2 for their two columns.
        final HashMap<String, TableInfo.Column> _columnsVendors = new HashMap<String, TableInfo.Column>(2);
        _columnsVendors.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsVendors.put("vendor", new TableInfo.Column("vendor", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVendors = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVendors = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVendors = new TableInfo("vendors", _columnsVendors, _foreignKeysVendors, _indicesVendors);
        final TableInfo _existingVendors = TableInfo.read(_db, "vendors");
        if (! _infoVendors.equals(_existingVendors)) {
          throw new IllegalStateException("Migration didn't properly handle vendors(com.welvator.customer.db.vendors.VendorEntity).\n"
                  + " Expected:\n" + _infoVendors + "\n"
                  + " Found:\n" + _existingVendors);
        }
        final HashMap<String, TableInfo.Column> _columnsNotifications = new HashMap<String, TableInfo.Column>(2);
        _columnsNotifications.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsNotifications.put("notificationAction", new TableInfo.Column("notificationAction", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotifications = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotifications = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotifications = new TableInfo("notifications", _columnsNotifications, _foreignKeysNotifications, _indicesNotifications);
        final TableInfo _existingNotifications = TableInfo.read(_db, "notifications");
        if (! _infoNotifications.equals(_existingNotifications)) {
          throw new IllegalStateException("Migration didn't properly handle notifications(com.welvator.customer.db.notifications.NotificationEntity).\n"
                  + " Expected:\n" + _infoNotifications + "\n"
                  + " Found:\n" + _existingNotifications);
        }
      }
    }, "8866ffe7da8f213db790e81f7d488cf8", "0e95eff0fae4e5dbf5ff82662a9760eb");
    // The configuration passes the context and database name through and registers _openHelper as
    // the callback, so the helper returned from the configured factory drives create, upgrade and
    // open through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Required by RoomDatabase 1.1.x (abstract there); it was stripped from the decompiled build.
   */
  @Override
  public void clearAllTables() {
    // Rejects main-thread calls before any work starts; the writable database is fetched before
    // the transaction so all five DELETEs run on one connection inside one transaction, and if any
    // throws, endTransaction in the finally block rolls back the earlier ones.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pushes`");
      _db.execSQL("DELETE FROM `purchases`");
      _db.execSQL("DELETE FROM `news`");
      _db.execSQL("DELETE FROM `vendors`");
      _db.execSQL("DELETE FROM `notifications`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs even after a failed delete: a full WAL checkpoint writes the log back into the
      // database file, and VACUUM, which SQLite refuses inside a transaction, runs only when no
      // outer transaction is still open on the connection.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the same five tables that createAllTables creates and dropAllTables drops, in the same
    // order; room_master_table is not among them.
    return new InvalidationTracker(this, "pushes", "purchases", "news", "vendors", "notifications");
  }

  /**
   * Double-checked lazy creation: the unlocked read returns an existing DAO cheaply, and the
   * second null check inside synchronized(this) stops two threads that both saw null from each
   * building one, so every caller gets the same instance.
   */
  @Override
  public PushDao getPushDao() {
    // The field is assigned only inside this getter and never cleared, so once set every later
    // call takes this path and skips the lock.
    if (pushDao != null) {
      return pushDao;
    } else {
      synchronized(this) {
        if(pushDao == null) {
          pushDao = new PushDaoImpl(this);
        }
        return pushDao;
      }
    }
  }

  /**
   * Same pattern as getPushDao; the lock is the database object shared by all five getters, so
   * first-time creation of different DAOs is serialised against each other.
   */
  @Override
  public PurchaseDao getPurchaseDao() {
    if (purchaseDao != null) {
      return purchaseDao;
    } else {
      synchronized(this) {
        if(purchaseDao == null) {
          purchaseDao = new PurchaseDaoImpl(this);
        }
        return purchaseDao;
      }
    }
  }

  /**
   * Same lazy pattern; the news DAO is built once with this database and reused for its lifetime.
   */
  @Override
  public NewsDao getNewsDao() {
    if (newsDao != null) {
      return newsDao;
    } else {
      synchronized(this) {
        if(newsDao == null) {
          newsDao = new NewsDaoImpl(this);
        }
        return newsDao;
      }
    }
  }

  /**
   * Same lazy pattern for the vendor DAO, guarded by the same instance lock.
   */
  @Override
  public VendorDao getVendorDao() {
    if (vendorDao != null) {
      return vendorDao;
    } else {
      synchronized(this) {
        if(vendorDao == null) {
          vendorDao = new VendorDaoImpl(this);
        }
        return vendorDao;
      }
    }
  }

  /**
   * Same lazy pattern for the notification DAO, the last of the five tables listed in the
   * invalidation tracker.
   */
  @Override
  public NotificationDao getNotificationDao() {
    if (notificationDao != null) {
      return notificationDao;
    } else {
      synchronized(this) {
        if(notificationDao == null) {
          notificationDao = new NotificationDaoImpl(this);
        }
        return notificationDao;
      }
    }
  }
}
