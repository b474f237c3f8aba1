/*
 * Keeps the ordered list of a paged feed in memory and stores that order as PagedListEntry rows
 * under a key, so the list can be rebuilt from the database later. All loading and database work
 * runs one task at a time on a private executor: the constructor restores the stored order,
 * saveList appends or replaces a page, addItem prepends one item and refresh clears the stored
 * order. The in-memory list current is guarded by lock and each changed copy is posted to
 * liveList. A source from createLiveData is added on the main thread and only swaps in newer
 * versions of items already in the list.
 */
package com.welvator.common.arch;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Handler;
import android.os.Looper;

import com.welvator.common.AppComponent;
import com.welvator.common.copy.Identifiable;
import com.welvator.common.db.paging.PagedListEntry;
import com.welvator.common.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * View model that holds a paged list and keeps the order of its items in the database.
 */
@SuppressLint("CheckResult")
public abstract class PagedListViewModel<O extends Identifiable> extends ViewModel {
    private final Object lock = new Object();
    private final MediatorLiveData<List<O>> liveList = new MediatorLiveData<>();
    private List<O> current;

    private final String key;

    private boolean refreshing;
    private boolean exhausted;

    /**
     * One thread runs the queued work one task at a time, so database writes for this key happen
     * in the order they were submitted. The thread ends when idle, so a discarded view model
     * leaves none behind.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    protected PagedListViewModel(String key) {
        executor.allowCoreThreadTimeOut(true);
        this.key = key;
        // Database work runs on the executor instead of the constructing thread. The source is
        // created and added on the main thread, as LiveData requires, once the subclass
        // constructor has finished. Updates from createLiveData are dropped by updateItems until a
        // list has been stored.
        executor.execute(() -> {
            List<O> cached = loadCachedItems();
            if (!cached.isEmpty()) {
                synchronized (lock) {
                    current = cached;
                    // If the cache is empty, current stays null, so updates from the source are
                    // ignored until saveList or addItem first sets a list.
                    liveList.postValue(cached);
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> liveList.addSource(createLiveData(), this::updateItems));
        });
    }

    LiveData<List<O>> getLiveList() {
        return liveList;
    }

    void saveList(List<O> list, boolean fromStart) {
        // Merges and posts off the main thread; onItemsLoaded and the database writes run under
        // lock inside mergeList.
        executor.execute(() -> {
            List<O> merged = mergeList(list, fromStart);

            liveList.postValue(merged);
        });
    }

    void refresh(boolean forced) {
        // Clears the stored order for this key but leaves current and liveList as they are, so the
        // shown list stays until a later saveList with fromStart.
        executor.execute(() -> invalidate(forced));
    }

    void addItem(String id) {
        executor.execute(() -> {
            List<O> patch = fetchItem(id);

            liveList.postValue(patch);
        });
    }

    void notifyObservers() {
        synchronized (lock) {
            // getValue gives the last value already delivered, so a value still pending from
            // postValue is not what gets reposted.
            List<O> list = liveList.getValue();
            if (list != null) {
                liveList.postValue(list);
            }
        }
    }

    void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    boolean getRefreshing() {
        return refreshing;
    }

    void setExhausted(boolean exhausted) {
        this.exhausted = exhausted;
    }

    boolean getExhausted() {
        return exhausted;
    }

    /**
     * With current [A, B] and list [C], fromStart false gives [A, B, C] and true gives [C];
     * duplicate ids are not removed, and a null list just rewrites the existing order.
     */
    private List<O> mergeList(List<O> list, boolean fromStart) {
        synchronized (lock) {
            if (list != null) {
                onItemsLoaded(list);
            }

            List<O> copy;
            List<O> oldValue = current;
            if (oldValue == null) {
                copy = new ArrayList<>();
            } else {
                copy = new ArrayList<>(oldValue);
                if (fromStart) {
                    copy.clear();
                }
            }

            if (list != null) {
                copy.addAll(list);
            }

            //update paged list info in the database
            AppComponent.getInstance().getDatabase().getPagedListDao().deleteByTag(key);

            int index = 0;
            List<PagedListEntry> entries = new ArrayList<>();
            for (O item : copy) {
                PagedListEntry entry = new PagedListEntry(key, index, item.getId());
                entries.add(entry);
                index++;
            }
            AppComponent.getInstance().getDatabase().getPagedListDao().insertAll(entries);

            current = copy;
            return copy;
        }
    }

    private boolean invalidate(boolean forced) {
        //clean up paged list info
        AppComponent.getInstance().getDatabase().getPagedListDao().deleteByTag(key);

        if (forced) {
            onRefresh();
        }

        return true;
    }

    private List<O> loadCachedItems() {
        //get paged list info
        List<PagedListEntry> entries = AppComponent.getInstance().getDatabase().getPagedListDao().getByTag(key);

        List<String> ids = new ArrayList<>(entries.size());
        for (PagedListEntry entry : entries) {
            ids.add(entry.objectId);
        }

        int idsCount = ids.size();
        List<O> items;

        //put everything in one query if possible
        if (idsCount > 100) {
            items = new ArrayList<>();

            int i = 0;
            while (i < idsCount) {
                int end = i + 100;
                if (end > idsCount) {
                    end = idsCount;
                }
                List<O> batch = fetchItems(ids.subList(i, end));
                items.addAll(batch);

                i = end;
            }
        } else if (idsCount > 0) {
            items = fetchItems(ids);
        } else {
            items = new ArrayList<>();
        }


        // Restores the stored order, since fetchItems may return items in any order; a null item
        // or one whose id is not among the ids gets index -1 and sorts first.
        Collections.sort(items,
                (item1, item2) -> Integer.compare(
                        ids.indexOf(item1 == null ? null : item1.getId()),
                        ids.indexOf(item2 == null ? null : item2.getId())
                )
        );

        return items;
    }

    private void updateItems(List<O> items) {
        synchronized (lock) {
            List<O> currentList = current;
            if (currentList == null) {
                return;
            }

            //collect new values
            Map<String, O> valuesMap = new HashMap<>();
            // If the source sends two items with one id, the later one wins.
            for (O item : items) {
                valuesMap.put(item.getId(), item);
            }

            //replace items that have new values
            List<O> updatedList = new ArrayList<>(currentList.size());
            // Only items already in the current list are replaced; new ids from the source are
            // never added and the order is kept.
            for (O item : currentList) {
                O exists = valuesMap.get(item.getId());
                if (exists != null) {
                    item = exists;
                }

                updatedList.add(item);
            }

            //post only if something changed
            boolean unchanged = AppUtils.equalsNullSafe(currentList, updatedList);
            if (!unchanged) {
                current = updatedList;
                liveList.postValue(updatedList);
            }
        }
    }

    private List<O> fetchItem(String id) {
        synchronized (lock) {
            // Works on a copy so the posted list is a new object; when the fetch finds nothing,
            // the copy is still stored and posted unchanged.
            List<O> list = current == null ? null : new ArrayList<>(current);
            if (list == null) {
                list = new ArrayList<>();
            }

            List<String> ids = Collections.singletonList(id);
            List<O> items = fetchItems(ids);

            if (items.size() > 0) {
                O item = items.get(0);
                if (item != null) {
                    //noinspection ConstantConditions
                    list.add(0, item);
                }
            }
            current = list;
            return list;
        }
    }

    /**
     * Called on the executor thread while lock is held, before the page is merged.
     */
    protected abstract void onItemsLoaded(List<O> list);

    /**
     * Called on the executor thread, under lock from fetchItem but without it from
     * loadCachedItems.
     */
    protected abstract List<O> fetchItems(List<String> ids);

    protected abstract void onRefresh();

    protected abstract LiveData<List<O>> createLiveData();
}
