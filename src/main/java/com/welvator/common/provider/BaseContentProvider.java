/*
 * Base for SQLite-backed content providers. Subclasses supply the database helper and the insert,
 * update and delete bodies; this class wraps each write in a transaction and sends change
 * notifications afterward. Subclasses record affected URIs with scheduleChangeNotify, and
 * notifyChanges drains that set once the transaction has ended. applyBatch runs all operations in
 * one transaction and sets a per-thread flag. While it is set, the single-row methods on that
 * thread neither open their own transaction nor notify, leaving both to the batch.
 */
package com.welvator.common.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class to implement sqlite ContentProvider
 *
 * @see #insertImpl
 * @see #bulkInsert
 * @see #updateImpl
 * @see #deleteImpl
 *
 * @see #createDbHelper
 *
 * Changes registered with {@link #scheduleChangeNotify(android.net.Uri)} are sent after each write
 * (after the whole batch in {@link #applyBatch}).
 *
 * To not send a notification to a client for some uri, override {@link #shouldNotifyUri(android.net.Uri)}
 * To not request a sync to network for some uri, override {@link #isSyncSuppressed(android.net.Uri)}
 */
abstract public class BaseContentProvider extends ContentProvider {
    /**
     * Created in onCreate by the subclass's createDbHelper.
     */
    protected SQLiteOpenHelper dbHelper;
    /**
     * Shared by all threads and guarded by its own monitor; as a set it holds each URI once, so
     * each is notified once per flush.
     */
    private final Set<Uri> changedUris = new HashSet<Uri>();
    /**
     * Set to the writable database before every write path, so the Impl methods called from here
     * run inside the transaction begun on it.
     */
    protected SQLiteDatabase database;

    /**
     * Per thread, so a batch on one thread does not change how single writes on other threads are
     * handled.
     */
    private final ThreadLocal<Boolean> batchMode = new ThreadLocal<>();

    @Override
    public boolean onCreate() {
        dbHelper = createDbHelper(getContext());
        changedUris.clear();
        return true;
    }

    public abstract SQLiteOpenHelper createDbHelper(Context context);

    /**
     * @return false to skip the change notification for this uri
     */
    public boolean shouldNotifyUri(Uri uri) {
        return true;
    }

    protected void scheduleChangeNotify(Uri uri) {
        synchronized (changedUris) {
            changedUris.add(uri);
        }
    }

    abstract public Uri insertImpl(Uri uri, ContentValues values, boolean isSyncSuppressed);

    public SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    private boolean isInBatch() {
        // A thread that never set the flag reads null, which counts as outside a batch.
        return batchMode.get() != null && batchMode.get();
    }

    /**
     * Could be overriden to suppress notifying sync-adapter for specific {@code uri}
     *
     * @param uri uri of changed resource
     * @return <code>true</code> to suppress
     */
    public boolean isSyncSuppressed(Uri uri) {
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Decided before the write and passed both to the Impl method and to the notification,
        // where it sets the sync-to-network argument.
        boolean isSyncSuppressed = isSyncSuppressed(uri);
        Uri resultUri;
        // Inside a batch the write joins the batch transaction, and notification waits for the
        // batch to finish.
        if (!isInBatch()) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                resultUri = insertImpl(uri, values, isSyncSuppressed);
                database.setTransactionSuccessful();
            } finally {
                // Commits only if setTransactionSuccessful ran; on an exception the write rolls
                // back and the exception skips notifyChanges, leaving queued URIs for the next
                // flush.
                database.endTransaction();
            }
            notifyChanges(isSyncSuppressed);
        } else {
            resultUri = insertImpl(uri, values, isSyncSuppressed);
        }
        return resultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The result is the array length, whatever insertImpl returns for each row.
        int totalCount = values.length;
        boolean isSyncSuppressed = isSyncSuppressed(uri);
        // Always opens its own transaction, even inside a batch.
        database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (ContentValues row : values) {
                insertImpl(uri, row, isSyncSuppressed);
                // Yielding to a contending thread commits the rows inserted so far, so a later
                // failure rolls back only the rows after the last yield.
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        notifyChanges(isSyncSuppressed);
        return totalCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        boolean isSyncSuppressed = isSyncSuppressed(uri);
        int rowsUpdated;
        if (!isInBatch()) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                rowsUpdated = updateImpl(uri, values, selection, selectionArgs, isSyncSuppressed);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            notifyChanges(isSyncSuppressed);
        } else {
            rowsUpdated = updateImpl(uri, values, selection, selectionArgs, isSyncSuppressed);
        }
        return rowsUpdated;
    }

    public abstract int updateImpl(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean isSyncSuppressed);

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        boolean isSyncSuppressed = isSyncSuppressed(uri);
        int rowsDeleted;
        if (!isInBatch()) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                rowsDeleted = deleteImpl(uri, selection, selectionArgs, isSyncSuppressed);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            notifyChanges(isSyncSuppressed);
        } else {
            rowsDeleted = deleteImpl(uri, selection, selectionArgs, isSyncSuppressed);
        }
        return rowsDeleted;
    }

    public abstract int deleteImpl(Uri uri, String selection, String[] selectionArgs, boolean isSyncSuppressed);

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        database = dbHelper.getWritableDatabase();
        ContentProviderResult[] results;
        database.beginTransaction();
        boolean isSyncSuppressed = false;
        try {
            batchMode.set(true);
            int ops = operations.size();
            results = new ContentProviderResult[ops];
            int numOperations = 0;
            // At most 500 operations may run between yield points: with none allowed to yield, the
            // 500th operation throws before it is applied and the whole batch rolls back.
            final int yieldAfterOps = 500;
            int yieldCount = 0;

            for (int i = 0; i < ops; i++) {
                numOperations++;
                if (numOperations >= yieldAfterOps) {
                    throw new OperationApplicationException("Too many content provider operations between yield points. "
                            + "The maximum number of operations per yield point is " + yieldAfterOps, yieldCount);
                }

                ContentProviderOperation operation = operations.get(i);
                // Once any operation's URI suppresses sync, sync is suppressed for every
                // notification of this batch.
                if (!isSyncSuppressed && isSyncSuppressed(operation.getUri())) {
                    isSyncSuppressed = true;
                }

                // The first operation never yields; a yield-allowed one resets the counter whether
                // or not another thread took the lock, passing 4000 ms as the delay after
                // yielding.
                if (i > 0 && operation.isYieldAllowed()) {
                    if (database.yieldIfContendedSafely(4000)) {
                        yieldCount++;
                    }
                    numOperations = 0;
                }
                // The shared results array and index let an operation read results of earlier
                // operations.
                results[i] = operation.apply(this, results, i);
            }

            database.setTransactionSuccessful();
        } catch (Throwable e) {
            batchMode.set(false);
            database.endTransaction();
            notifyChanges(isSyncSuppressed);
            throw e;
        }

        // Success path: the same cleanup, but the transaction was marked successful and commits.
        batchMode.set(false);
        database.endTransaction();
        notifyChanges(isSyncSuppressed);
        return results;
    }

    /**
     * Copies and clears the pending set under its lock, then notifies outside it so resolver calls
     * do not block threads scheduling new URIs.
     */
    protected void notifyChanges(boolean isSyncSuppressed) {
        Set<Uri> changed;
        synchronized (changedUris) {
            changed = new HashSet<Uri>(changedUris);
            changedUris.clear();
        }
        Context ctx = getContext();
        // Without a context the drained URIs are dropped unannounced.
        if (ctx != null) {
            ContentResolver resolver = ctx.getContentResolver();
            for (Uri uri : changed){

        // URIs rejected by shouldNotifyUri are dropped from this flush without being re-queued.
        if (shouldNotifyUri(uri)) {
            resolver.notifyChange(uri, null, !isSyncSuppressed);
        }
            }
        }
    }
}
