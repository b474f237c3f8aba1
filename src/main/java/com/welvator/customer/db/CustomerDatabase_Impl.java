package com.welvator.customer.db;

import android.arch.b.b.h;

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

/**
 * Concrete database for CustomerDatabase. It creates and checks the tables pushes, purchases,
 * news, vendors and notifications, and hands out one DAO of each kind per instance.
 */
public class CustomerDatabase_Impl extends CustomerDatabase {
  /**
   * The DAO fields are volatile so the unlocked read in each getter sees either null or a fully
   * constructed DAO.
   */
  private volatile PushDao pushDao;

  private volatile PurchaseDao purchaseDao;

  private volatile NewsDao newsDao;

  private volatile VendorDao vendorDao;

  private volatile NotificationDao notificationDao;

  @Override
  protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
    // The identity string stored in room_master_table below and the first string passed after this
    // callback are the same literal and are kept identical.
    final h _openHelper = new h(configuration, new h.a_2(13) {
      @Override
      public void b(android.arch.b.a.b_2 _db) {
        // Only pushes has an integer id that SQLite assigns. The other tables key on a TEXT id
        // that must be supplied on insert.
        _db.c("CREATE TABLE IF NOT EXISTS `pushes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deleted` INTEGER NOT NULL, `titleLocKey` TEXT, `titleLocArgs` TEXT, `bodyLocKey` TEXT, `bodyLocArgs` TEXT, `type` TEXT, `user_id` TEXT, `contentId` TEXT, `vendorLogos` TEXT, `avatarUrls` TEXT, `customerSenderId` TEXT, `transactionId` TEXT, `vendorId` TEXT, `vendorCurrency` TEXT, `bonusType` TEXT, `vendorCategory` TEXT, `purchaseId` TEXT)");
        _db.c("CREATE TABLE IF NOT EXISTS `purchases` (`id` TEXT NOT NULL, `vendor_id` TEXT, `vendor` TEXT, `purchaseValue` REAL, `discountablePurchaseValue` REAL, `undiscountablePurchaseValue` REAL, `currency` TEXT, `purchaseState` TEXT, `creationTime` INTEGER, `updateTime` INTEGER, `editionVersion` INTEGER, `isRemoved` INTEGER, `action` TEXT, `rating` TEXT, PRIMARY KEY(`id`))");
        _db.c("CREATE TABLE IF NOT EXISTS `news` (`id` TEXT NOT NULL, `vendor_id` TEXT, `is_new` INTEGER NOT NULL, `vendor` TEXT, `text` TEXT, `viewsCount` INTEGER, `openCount` INTEGER, `creationTime` INTEGER, `editTime` INTEGER, `photos` TEXT, PRIMARY KEY(`id`))");
        _db.c("CREATE TABLE IF NOT EXISTS `vendors` (`id` TEXT NOT NULL, `vendor` TEXT, PRIMARY KEY(`id`))");
        _db.c("CREATE TABLE IF NOT EXISTS `notifications` (`id` TEXT NOT NULL, `notificationAction` TEXT, PRIMARY KEY(`id`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // id is the primary key and always the same value, so INSERT OR REPLACE keeps exactly one
        // row in room_master_table however often this runs.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8866ffe7da8f213db790e81f7d488cf8\")");
      }

      // Drops only the five data tables; room_master_table is left in place.
      @Override
      public void a(android.arch.b.a.b_2 _db) {
        _db.c("DROP TABLE IF EXISTS `pushes`");
        _db.c("DROP TABLE IF EXISTS `purchases`");
        _db.c("DROP TABLE IF EXISTS `news`");
        _db.c("DROP TABLE IF EXISTS `vendors`");
        _db.c("DROP TABLE IF EXISTS `notifications`");
      }

      @Override
      protected void d(android.arch.b.a.b_2 _db) {
        // c_3 may be null, in which case no callback runs.
        if (CustomerDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = CustomerDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            CustomerDatabase_Impl.this.c_3.get(_i).a(_db);
          }
        }
      }

      // Field a is assigned before a(_db) and before the c_3 callbacks run, so any of them that
      // reads a gets this database.
      @Override
      public void c(android.arch.b.a.b_2 _db) {
        CustomerDatabase_Impl.this.a = _db;
        CustomerDatabase_Impl.this.a(_db);
        if (CustomerDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = CustomerDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            CustomerDatabase_Impl.this.c_3.get(_i).b(_db);
          }
        }
      }

      // Rebuilds the expected shape of each table and compares it with what the opened file holds.
      // The first mismatch throws, so the open fails and later tables are not checked.
      @Override
      protected void e(android.arch.b.a.b_2 _db) {
        // Capacity 18 equals the pushes column count: the map receives exactly 18 entries and
        // never has to grow.
        final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsPushes = new HashMap<String, android.arch.b.b.b.b_2.a_2>(18);
        // true appears exactly on the columns declared NOT NULL in the CREATE TABLE above (id,
        // deleted), and 1 only on id, the primary key.
        _columnsPushes.put("id", new android.arch.b.b.b.b_2.a_2("id", "INTEGER", true, 1));
        _columnsPushes.put("deleted", new android.arch.b.b.b.b_2.a_2("deleted", "INTEGER", true, 0));
        _columnsPushes.put("titleLocKey", new android.arch.b.b.b.b_2.a_2("titleLocKey", "TEXT", false, 0));
        _columnsPushes.put("titleLocArgs", new android.arch.b.b.b.b_2.a_2("titleLocArgs", "TEXT", false, 0));
        _columnsPushes.put("bodyLocKey", new android.arch.b.b.b.b_2.a_2("bodyLocKey", "TEXT", false, 0));
        _columnsPushes.put("bodyLocArgs", new android.arch.b.b.b.b_2.a_2("bodyLocArgs", "TEXT", false, 0));
        _columnsPushes.put("type", new android.arch.b.b.b.b_2.a_2("type", "TEXT", false, 0));
        _columnsPushes.put("user_id", new android.arch.b.b.b.b_2.a_2("user_id", "TEXT", false, 0));
        _columnsPushes.put("contentId", new android.arch.b.b.b.b_2.a_2("contentId", "TEXT", false, 0));
        _columnsPushes.put("vendorLogos", new android.arch.b.b.b.b_2.a_2("vendorLogos", "TEXT", false, 0));
        _columnsPushes.put("avatarUrls", new android.arch.b.b.b.b_2.a_2("avatarUrls", "TEXT", false, 0));
        _columnsPushes.put("customerSenderId", new android.arch.b.b.b.b_2.a_2("customerSenderId", "TEXT", false, 0));
        _columnsPushes.put("transactionId", new android.arch.b.b.b.b_2.a_2("transactionId", "TEXT", false, 0));
        _columnsPushes.put("vendorId", new android.arch.b.b.b.b_2.a_2("vendorId", "TEXT", false, 0));
        _columnsPushes.put("vendorCurrency", new android.arch.b.b.b.b_2.a_2("vendorCurrency", "TEXT", false, 0));
        _columnsPushes.put("bonusType", new android.arch.b.b.b.b_2.a_2("bonusType", "TEXT", false, 0));
        _columnsPushes.put("vendorCategory", new android.arch.b.b.b.b_2.a_2("vendorCategory", "TEXT", false, 0));
        _columnsPushes.put("purchaseId", new android.arch.b.b.b.b_2.a_2("purchaseId", "TEXT", false, 0));
        // These sets are empty because the CREATE TABLE declares no foreign keys or indices; they
        // still take part in the comparison below.
        final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysPushes = new HashSet<android.arch.b.b.b.b_2.b_3>(0);
        final HashSet<android.arch.b.b.b.b_2.d> _indicesPushes = new HashSet<android.arch.b.b.b.b_2.d>(0);
        final android.arch.b.b.b.b_2 _infoPushes = new android.arch.b.b.b.b_2("pushes", _columnsPushes, _foreignKeysPushes, _indicesPushes);
        final android.arch.b.b.b.b_2 _existingPushes = android.arch.b.b.b.b_2.a(_db, "pushes");
        // A column added, removed or retyped in the CREATE TABLE above must be mirrored in this
        // map too, or this check throws.
        if (! _infoPushes.equals(_existingPushes)) {
          throw new IllegalStateException("Migration didn't properly handle pushes(com.welvator.customer.db.push.Push).\n"
                  + " Expected:\n" + _infoPushes + "\n"
                  + " Found:\n" + _existingPushes);
        }
        // There are 14 entries, one per purchases column. Only id is non-null and the primary key;
        // every REAL and INTEGER column here is nullable.
        final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsPurchases = new HashMap<String, android.arch.b.b.b.b_2.a_2>(14);
        _columnsPurchases.put("id", new android.arch.b.b.b.b_2.a_2("id", "TEXT", true, 1));
        _columnsPurchases.put("vendor_id", new android.arch.b.b.b.b_2.a_2("vendor_id", "TEXT", false, 0));
        _columnsPurchases.put("vendor", new android.arch.b.b.b.b_2.a_2("vendor", "TEXT", false, 0));
        _columnsPurchases.put("purchaseValue", new android.arch.b.b.b.b_2.a_2("purchaseValue", "REAL", false, 0));
        _columnsPurchases.put("discountablePurchaseValue", new android.arch.b.b.b.b_2.a_2("discountablePurchaseValue", "REAL", false, 0));
        _columnsPurchases.put("undiscountablePurchaseValue", new android.arch.b.b.b.b_2.a_2("undiscountablePurchaseValue", "REAL", false, 0));
        _columnsPurchases.put("currency", new android.arch.b.b.b.b_2.a_2("currency", "TEXT", false, 0));
        _columnsPurchases.put("purchaseState", new android.arch.b.b.b.b_2.a_2("purchaseState", "TEXT", false, 0));
        _columnsPurchases.put("creationTime", new android.arch.b.b.b.b_2.a_2("creationTime", "INTEGER", false, 0));
        _columnsPurchases.put("updateTime", new android.arch.b.b.b.b_2.a_2("updateTime", "INTEGER", false, 0));
        _columnsPurchases.put("editionVersion", new android.arch.b.b.b.b_2.a_2("editionVersion", "INTEGER", false, 0));
        _columnsPurchases.put("isRemoved", new android.arch.b.b.b.b_2.a_2("isRemoved", "INTEGER", false, 0));
        _columnsPurchases.put("action", new android.arch.b.b.b.b_2.a_2("action", "TEXT", false, 0));
        _columnsPurchases.put("rating", new android.arch.b.b.b.b_2.a_2("rating", "TEXT", false, 0));
        final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysPurchases = new HashSet<android.arch.b.b.b.b_2.b_3>(0);
        final HashSet<android.arch.b.b.b.b_2.d> _indicesPurchases = new HashSet<android.arch.b.b.b.b_2.d>(0);
        final android.arch.b.b.b.b_2 _infoPurchases = new android.arch.b.b.b.b_2("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
        final android.arch.b.b.b.b_2 _existingPurchases = android.arch.b.b.b.b_2.a(_db, "purchases");
        if (! _infoPurchases.equals(_existingPurchases)) {
          throw new IllegalStateException("Migration didn't properly handle purchases(com.welvator.customer.db.purchases.PurchaseEntity).\n"
                  + " Expected:\n" + _infoPurchases + "\n"
                  + " Found:\n" + _existingPurchases);
        }
        // There are 10 entries; besides id, only is_new is NOT NULL.
        final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsNews = new HashMap<String, android.arch.b.b.b.b_2.a_2>(10);
        _columnsNews.put("id", new android.arch.b.b.b.b_2.a_2("id", "TEXT", true, 1));
        _columnsNews.put("vendor_id", new android.arch.b.b.b.b_2.a_2("vendor_id", "TEXT", false, 0));
        _columnsNews.put("is_new", new android.arch.b.b.b.b_2.a_2("is_new", "INTEGER", true, 0));
        _columnsNews.put("vendor", new android.arch.b.b.b.b_2.a_2("vendor", "TEXT", false, 0));
        _columnsNews.put("text", new android.arch.b.b.b.b_2.a_2("text", "TEXT", false, 0));
        _columnsNews.put("viewsCount", new android.arch.b.b.b.b_2.a_2("viewsCount", "INTEGER", false, 0));
        _columnsNews.put("openCount", new android.arch.b.b.b.b_2.a_2("openCount", "INTEGER", false, 0));
        _columnsNews.put("creationTime", new android.arch.b.b.b.b_2.a_2("creationTime", "INTEGER", false, 0));
        _columnsNews.put("editTime", new android.arch.b.b.b.b_2.a_2("editTime", "INTEGER", false, 0));
        _columnsNews.put("photos", new android.arch.b.b.b.b_2.a_2("photos", "TEXT", false, 0));
        final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysNews = new HashSet<android.arch.b.b.b.b_2.b_3>(0);
        final HashSet<android.arch.b.b.b.b_2.d> _indicesNews = new HashSet<android.arch.b.b.b.b_2.d>(0);
        final android.arch.b.b.b.b_2 _infoNews = new android.arch.b.b.b.b_2("news", _columnsNews, _foreignKeysNews, _indicesNews);
        final android.arch.b.b.b.b_2 _existingNews = android.arch.b.b.b.b_2.a(_db, "news");
        if (! _infoNews.equals(_existingNews)) {
          throw new IllegalStateException("Migration didn't properly handle news(com.welvator.customer.db.news.PostEntity).\n"
                  + " Expected:\n" + _infoNews + "\n"
                  + " Found:\n" + _existingNews);
        }
        // vendors and notifications each have just two columns, an id key and one TEXT value,
        // hence capacity 2.
        final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsVendors = new HashMap<String, android.arch.b.b.b.b_2.a_2>(2);
        _columnsVendors.put("id", new android.arch.b.b.b.b_2.a_2("id", "TEXT", true, 1));
        _columnsVendors.put("vendor", new android.arch.b.b.b.b_2.a_2("vendor", "TEXT", false, 0));
        final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysVendors = new HashSet<android.arch.b.b.b.b_2.b_3>(0);
        final HashSet<android.arch.b.b.b.b_2.d> _indicesVendors = new HashSet<android.arch.b.b.b.b_2.d>(0);
        final android.arch.b.b.b.b_2 _infoVendors = new android.arch.b.b.b.b_2("vendors", _columnsVendors, _foreignKeysVendors, _indicesVendors);
        final android.arch.b.b.b.b_2 _existingVendors = android.arch.b.b.b.b_2.a(_db, "vendors");
        if (! _infoVendors.equals(_existingVendors)) {
          throw new IllegalStateException("Migration didn't properly handle vendors(com.welvator.customer.db.vendors.VendorEntity).\n"
                  + " Expected:\n" + _infoVendors + "\n"
                  + " Found:\n" + _existingVendors);
        }
        final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsNotifications = new HashMap<String, android.arch.b.b.b.b_2.a_2>(2);
        _columnsNotifications.put("id", new android.arch.b.b.b.b_2.a_2("id", "TEXT", true, 1));
        _columnsNotifications.put("notificationAction", new android.arch.b.b.b.b_2.a_2("notificationAction", "TEXT", false, 0));
        final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysNotifications = new HashSet<android.arch.b.b.b.b_2.b_3>(0);
        final HashSet<android.arch.b.b.b.b_2.d> _indicesNotifications = new HashSet<android.arch.b.b.b.b_2.d>(0);
        final android.arch.b.b.b.b_2 _infoNotifications = new android.arch.b.b.b.b_2("notifications", _columnsNotifications, _foreignKeysNotifications, _indicesNotifications);
        final android.arch.b.b.b.b_2 _existingNotifications = android.arch.b.b.b.b_2.a(_db, "notifications");
        if (! _infoNotifications.equals(_existingNotifications)) {
          throw new IllegalStateException("Migration didn't properly handle notifications(com.welvator.customer.db.notifications.NotificationEntity).\n"
                  + " Expected:\n" + _infoNotifications + "\n"
                  + " Found:\n" + _existingNotifications);
        }
      }
    }, "8866ffe7da8f213db790e81f7d488cf8", "0e95eff0fae4e5dbf5ff82662a9760eb");
    final android.arch.b.a.c.b_2 _sqliteConfig = android.arch.b.a.c.b_2.a(configuration.b).a(configuration.c).a(_openHelper).a();
    final android.arch.b.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.d c() {
    // Lists the same five tables that b creates and a drops, in the same order; room_master_table
    // is not among them.
    return new android.arch.b.b.d(this, "pushes", "purchases", "news", "vendors", "notifications");
  }

  /**
   * Double-checked lazy creation. The unlocked read avoids locking once the DAO exists, and the
   * second null check under the lock stops two threads from each building one.
   */
  @Override
  public PushDao getPushDao() {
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
   * Same pattern as getPushDao; all five getters lock on this instance.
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
