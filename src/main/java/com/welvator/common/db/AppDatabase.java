/*
 * Room database declaration exposing the paged list and error log DAOs; Room supplies the
 * implementation.
 */
package com.welvator.common.db;

import android.arch.persistence.room.RoomDatabase;

import com.welvator.common.db.log.ErrorLogDao;
import com.welvator.common.db.paging.PagedListDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract PagedListDao getPagedListDao();

    public abstract ErrorLogDao getLogErrorDao();
}
