/*
 * Shows a paged list in a RecyclerView, with an optional loading row, and keeps the rows in an
 * immutable-style Snapshot held in LiveData. Changes never touch the adapter directly: submitList,
 * submitItems and removePlaceholder each hand the current snapshot and a transformer to the
 * AsyncListDiffer, which later calls onDiffResult with the new snapshot and the diff. Only
 * onDiffResult stores a snapshot after construction, and the RecyclerView callbacks read counts,
 * view types and items from that stored value. Subclasses supply the row wrapping, the item view
 * holders and their binding.
 */
package com.welvator.common.arch;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welvator.common.copy.Identifiable;
import com.welvator.common.adapter.holder.LoaderViewHolder;
import com.welvator.common.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedAdapter<O extends Identifiable>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AsyncListDiffer.ResultCallback<O> {

    //view type -1 marks the loading row
    private final ListItem<O> placeholder = new ListItem<>(-1,
            null, null);

    private final AsyncListDiffer<O> differ;
    private final MutableLiveData<Snapshot<O>> snapshot = new MutableLiveData<>();

    public PagedAdapter(int itemViewType) {
        // Passes -1 as the loading view type so the diff callback treats any two loading rows as
        // identical.
        differ = new AsyncListDiffer<>(this, new DiffCallback<>(-1, itemViewType));
        // setValue needs the main thread, so the adapter must be built there; the empty snapshot
        // keeps getValue non-null from the start.
        snapshot.setValue(new Snapshot<>(new ArrayList<>(), 0, null, false));
    }

    LiveData<Snapshot<O>> getSnapshot() {
        return snapshot;
    }

    boolean isLoading() {
        return differ.isBusy();
    }

    /**
     * Returns the count of source items from the last submitItems, not the row count, so wrapped
     * rows and the loading row are excluded.
     */
    int getSnapshotSize() {
        Snapshot<O> snap = snapshot.getValue();
        return snap != null ? snap.size : 0;
    }

    O getLastItem() {
        Snapshot<O> snap = snapshot.getValue();
        return snap != null ? snap.lastItem : null;
    }

    protected void submitList(AsyncListDiffer.Transformer<O> transformer) {
        Snapshot<O> snap = snapshot.getValue();
        differ.enqueueDiff(snap, transformer);
    }

    @Override
    public int getItemCount() {
        Snapshot<O> snap = snapshot.getValue();
        return snap != null ? snap.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Snapshot<O> snap = snapshot.getValue();
        // Falls back to type 0 only when no snapshot is stored.
        return snap != null ? snap.items.get(position).viewType : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only -1 is routed to the loader holder; every other type goes to the subclass.
        if (viewType != -1) {
            return onCreateItemViewHolder(parent, viewType);
        }

        return new LoaderViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Snapshot<O> snap = snapshot.getValue();
        ListItem<O> item = snap != null ? snap.items.get(position) : null;
        if (item == null) {
            return;
        }

        if (item.viewType != -1) {
            onBindItemViewHolder(holder, item);
        } else {
            ((LoaderViewHolder) holder).bind();
        }
    }

    void removePlaceholder() {
        // Removes the placeholder from the given snapshot's own list and returns that same
        // snapshot object rather than a new one.
        differ.enqueueDiff(snapshot.getValue(), snapshot -> {
            snapshot.items.remove(placeholder);
            return snapshot;
        });
    }

    void submitItems(List<O> items, boolean refresh, boolean endReached) {
        // Ignores the previous snapshot and builds a new one from items alone; a null list gives
        // size 0 and a null lastItem.
        differ.enqueueDiff(snapshot.getValue(), previous -> {
            List<ListItem<O>> updatedItems = wrapItems(items);

            int count = items == null ? 0 : items.size();
            O lastItem = count > 0 ? items.get(count - 1) : null;

            return new Snapshot<>(updatedItems, count, lastItem, endReached);
        });
    }

    @Override
    public void onDiffResult(DiffUtil.DiffResult result, Snapshot<O> newSnapshot) {
        // Stored before dispatching so that getItemCount and getItemViewType already answer from
        // the new rows when the RecyclerView reacts; a null diff result falls back to a full
        // rebind.
        snapshot.setValue(newSnapshot);

        if (result != null) {
            result.dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract List<ListItem<O>> wrapItems(List<O> items);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, ListItem<O> item);

    private class DiffCallback<T extends Identifiable> implements AsyncListDiffer.ItemComparator<ListItem<T>> {
        private final int loadingViewType;
        private final int itemViewType;

        private DiffCallback(int loadingViewType, int itemViewType) {
            this.loadingViewType = loadingViewType;
            this.itemViewType = itemViewType;
        }

        @Override
        public boolean areItemsTheSame(ListItem<T> oldItem, ListItem<T> newItem) {
            if (oldItem == newItem) {
                return true;
            }

            if (oldItem == null || newItem == null) {
                return false;
            }

            if (oldItem.viewType != newItem.viewType) {
                return false;
            }

            if (oldItem.viewType == loadingViewType) {
                return true;
            }

            if (oldItem.viewType != itemViewType) {
                return AppUtils.equalsNullSafe(oldItem.extra, newItem.extra);
            }

            T oldMessage = oldItem.data;
            T newMessage = newItem.data;
            return oldMessage == newMessage
                    || (oldMessage != null && newMessage != null
                            && AppUtils.equalsNullSafe(oldMessage.getId(),
                            newMessage.getId()));
        }

        @Override
        public boolean areContentsTheSame(ListItem<T> oldItem, ListItem<T> newItem) {
            if (oldItem == newItem) {
                return true;
            }

            if (oldItem == null || newItem == null) {
                return false;
            }

            if (oldItem.viewType != newItem.viewType) {
                return false;
            }

            if (oldItem.viewType == loadingViewType) {
                return true;
            }

            if (oldItem.viewType != itemViewType) {
                return AppUtils.equalsNullSafe(oldItem.extra, newItem.extra);
            }

            return AppUtils.equalsNullSafe(oldItem.data, newItem.data);
        }
    }

    public static class Snapshot<T> {
        public final List<ListItem<T>> items;
        public final int size;
        final T lastItem;
        public final boolean endReached;

        public Snapshot(List<ListItem<T>> items, int size, T lastItem, boolean endReached) {
            this.items = items;
            this.size = size;
            this.lastItem = lastItem;
            this.endReached = endReached;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (!(o instanceof Snapshot)) return false;

            Snapshot<?> snapshot = (Snapshot<?>) o;

            if (size != snapshot.size) return false;
            if (!AppUtils.equalsNullSafe(items, snapshot.items)) return false;
            if (!AppUtils.equalsNullSafe(lastItem, snapshot.lastItem)) return false;
            return endReached == snapshot.endReached;

        }

        @Override
        public int hashCode() {
            // Calls items.hashCode() directly, so a Snapshot must never be built with a null items
            // list.
            int result = items.hashCode();
            result = 31 * result + size;
            result = 31 * result + (lastItem != null ? lastItem.hashCode() : 0);
            result = 31 * result + (endReached ? 1 : 0);
            return result;
        }
    }
}
