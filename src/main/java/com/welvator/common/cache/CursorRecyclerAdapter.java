/*
 * Lays out a RecyclerView as cursor rows mixed with non-cursor rows: a header spacer, subclass
 * extras, a load-more loader and a footer spacer, all kept in items keyed by adapter position.
 * swapCursor builds the new position map on a single background thread, then posts back to the
 * thread that called it. There it swaps the cursor, moves the observer to the new cursor, replaces
 * the map and notifies the list. getItemViewType reports -1 for any position without a map entry.
 * onBindViewHolder turns such positions back into cursor positions with toCursorPosition.
 * Subclasses create and bind row holders, convert cursor rows into items, and may add extras and
 * spacer sizes.
 */
package com.welvator.common.cache;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welvator.common.adapter.holder.LoaderViewHolder;
import com.welvator.common.adapter.holder.SpacerViewHolder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * {@link android.support.v7.widget.RecyclerView.Adapter} that is backed by a {@link android.database.Cursor}.
 */
public abstract class CursorRecyclerAdapter<O> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Types -1 to -4 are taken by cursor rows and the built-in rows, so extras need other view
     * types to reach onCreateExtraViewHolder.
     */
    public static class ViewItem {

        public final int viewType;
        public final Object data;

        public ViewItem(int viewType, Object data) {
            this.viewType = viewType;
            this.data = data;
        }
    }

    /**
     * Being single-threaded, the executor builds maps in the order swapCursor was called.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    private Cursor cursor;

    /**
     * False after the cursor is invalidated or set to null, which makes getItemCount return 0.
     */
    private boolean cursorValid;

    private static final ViewItem VIEW_TYPE_LOAD_MORE = new ViewItem(-2, null);
    private static final ViewItem VIEW_TYPE_HEADER = new ViewItem(-3, null);
    private static final ViewItem VIEW_TYPE_FOOTER = new ViewItem(-4, null);
    /**
     * Keys are adapter positions of non-cursor rows, and every other position is a cursor row. All
     * access is synchronized.
     */
    private final SparseArray<ViewItem> items = new SparseArray<>();

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            cursorValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            cursorValid = false;
            notifyDataSetChanged();
        }
    };

    public void swapCursor(Cursor newCursor, boolean reachedEnd, Runnable callback) {
        // Passing the current cursor does nothing at all, and the callback is not run.
        if (newCursor == cursor) return;

        // A Handler made with no arguments binds to the calling thread's Looper, so swapCursor
        // must be called on a thread that has one.
        Handler callbackHandler = new Handler();
        executor.execute(() -> {
            // Build item map in background
            SparseArray<ViewItem> data = buildItemMap(newCursor, reachedEnd);

            // Finish operations on main thread, where the list reads the cursor and the map
            callbackHandler.post(() -> {
                // The old cursor is only detached, not closed, so closing it stays with the
                // caller.
                if (cursor != null) cursor.unregisterDataSetObserver(observer);
                cursor = newCursor;
                if (cursor != null) cursor.registerDataSetObserver(observer);
                cursorValid = cursor != null;

                // And publish it to base map
                synchronized (items) {
                    items.clear();
                    int count = data.size();
                    for (int i = 0; i < count; i++) {
                        items.put(data.keyAt(i), data.valueAt(i));
                    }
                }

                notifyDataSetChanged();
                if (callback != null) {
                    callback.run();
                }
            });
        });
    }

    private SparseArray<ViewItem> buildItemMap(Cursor cursor, boolean reachedEnd) {
        SparseArray<ViewItem> itemMap = new SparseArray<>();
        // A null or empty cursor gives no rows at all: no header, loader or footer, even when the
        // end has not been reached.
        if (cursor == null || cursor.getCount() == 0) return itemMap;

        int headerOffset = 0;
        float headerSize = getHeaderSize();
        if (headerSize > 0) {
            itemMap.put(0, VIEW_TYPE_HEADER);
            headerOffset++;
        }
        int itemsCount = cursor.getCount();
        SparseArray<ViewItem> extraItems = buildExtraItems(cursor);
        if (extraItems != null && extraItems.size() > 0) {
            int count = extraItems.size();
            for (int i = 0; i < count; i++) {
                // Extra keys count positions among cursor rows and extras only. Example: header
                // on, 10 rows, extras at 0 and 5 and more to load, footer on, gives the header at
                // 0, extras at 1 and 6, the loader at 13 and the footer at 14.
                itemMap.put(extraItems.keyAt(i) + headerOffset, extraItems.valueAt(i));
            }
            itemsCount += count;
        }
        if (!reachedEnd) {
            itemMap.put(headerOffset + itemsCount++, VIEW_TYPE_LOAD_MORE);
        }
        float footerSize = getFooterSize();
        if (footerSize > 0) {
            itemMap.put(headerOffset + itemsCount, VIEW_TYPE_FOOTER);
        }
        return itemMap;
    }

    public int getCursorCount() {
        return cursorValid && cursor != null ? cursor.getCount() : 0;
    }

    /**
     * The position here is a cursor position, not an adapter position.
     */
    public O getItem(int position) {
        return getItemFromCursor(cursor, position);
    }

    public void removeLoadMoreItem() {
        boolean updateUi = false;
        synchronized (items) {
            // indexOfValue compares by identity, which finds the shared VIEW_TYPE_LOAD_MORE
            // instance.
            int index = items.indexOfValue(VIEW_TYPE_LOAD_MORE);
            if (index >= 0) {
                int keyAt = items.keyAt(index);
                items.removeAt(index);
                // Removes whatever follows the loader, which buildItemMap only ever makes the
                // footer. The footer is then put back at the loader's old position: loader 13 and
                // footer 14 become footer 13.
                items.remove(keyAt + 1);
                float footerSize = getFooterSize();
                if (footerSize > 0) {
                    items.put(keyAt, VIEW_TYPE_FOOTER);
                }
                updateUi = true;
            }
        }
        if (updateUi) notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        if (cursorValid) {
            int cursorSize = cursor != null ? cursor.getCount() : 0;
            int extraSize;
            synchronized (items) {
                extraSize = items.size();
            }
            // Map entries are added on top of the cursor rows. Example: 10 rows and 5 entries give
            // 15 positions.
            return cursorSize + extraSize;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ViewItem item;
        synchronized (items) {
            item = items.get(position);
        }
        // -1 marks a cursor row, because cursor rows have no map entry.
        return item != null ? item.viewType : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case -1:
                return onCreateItemViewHolder(parent);
            case -2:
                return new LoaderViewHolder(parent);
            case -3:
            case -4:
                return new SpacerViewHolder(parent);
            default:
                return onCreateExtraViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case -1: {
                int cursorPosition = toCursorPosition(position);
                // Skips binding if the position turns out to be a map entry.
                if (cursorPosition == -1) return;
                O item = getItemFromCursor(cursor, cursorPosition);
                onBindItemViewHolder(holder, item);
                break;
            }
            case -2:
                ((LoaderViewHolder) holder).bind();
                break;
            case -3:
                ((SpacerViewHolder) holder).setSize(getHeaderSize());
                break;
            case -4:
                ((SpacerViewHolder) holder).setSize(getFooterSize());
                break;
            default: {
                ViewItem item;
                synchronized (items) {
                    item = items.get(position);
                }
                onBindExtraViewHolder(holder, item);
                break;
            }
        }
    }

    // Maps an adapter position to a cursor position by skipping extra items placed before it
    private int toCursorPosition(int index) {
        // Example: entries at 0, 1 and 6 put adapter position 4 after two entries, so it maps to
        // cursor row 2.
        synchronized (items) {
            if (items.get(index) != null) return -1;
            int size = items.size();
            int offset = 0;
            for (int i = 0; i < size; i++) {
                if (items.keyAt(i) < index) offset++;
            }
            return index - offset;
        }
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    /**
     * Subclasses that add extras with their own view types must override this, because the adapter
     * needs a holder for every position.
     */
    protected RecyclerView.ViewHolder onCreateExtraViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Runs on the executor thread inside buildItemMap, so overrides must not touch views.
     */
    protected SparseArray<ViewItem> buildExtraItems(Cursor cursor) {
        return null;
    }

    protected abstract O getItemFromCursor(Cursor cursor, int position);

    protected void onBindExtraViewHolder(RecyclerView.ViewHolder viewHolder, ViewItem item) {
    }

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, O item);

    /**
     * A value above 0 adds the header spacer. It is read on the background thread when the map is
     * built and on the main thread when binding.
     */
    protected float getHeaderSize() {
        return 0;
    }

    /**
     * A value above 0 adds the footer spacer. It is also read again by removeLoadMoreItem.
     */
    protected float getFooterSize() {
        return 0;
    }
}
