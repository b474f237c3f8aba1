/*
 * Keeps per-key lists of recent search queries in a BehaviorSubject and stores them as JSON in
 * shared preferences. The constructor loads the stored history, then subscribes so every value
 * pushed to the subject is written back on the single scheduler. addQuery and clearHistory change
 * the current History in place and push it again; that both saves it and refreshes every stream
 * from observeQueries. Each list holds at most seven items, newest first.
 */
package com.welvator.common.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class to manage user input history
 */
public class SearchHistory {

    private static class History {
        /**
         * Keyed by the what argument, so different search fields keep separate histories.
         */
        Map<String, List<HistoryItem>> items;
    }

    private static class HistoryItem implements Comparable<HistoryItem> {
        @SerializedName(value = "q")
        public String query;
        @SerializedName(value = "t")
        public long time;

        /**
         * Gives Gson a no-argument constructor to use when reading stored items.
         */
        public HistoryItem() {

        }

        HistoryItem(String query) {
            this.query = query;
            this.time = System.currentTimeMillis();
        }

        @Override
        public int compareTo(HistoryItem o) {
            // Orders items newest first; equal times fall back to the text of the query. For
            // example, items with times 200 and 100 sort as 200, then 100.
            if (time < o.time) return 1;
            if (time > o.time) return -1;
            return query.compareTo(o.query);
        }
    }

    private io.reactivex.subjects.BehaviorSubject<SearchHistory.History> historySubject = io.reactivex.subjects.BehaviorSubject.create();

    @SuppressLint("CheckResult")
    public SearchHistory() {
        // The loaded value is pushed before subscribing. The BehaviorSubject replays it to the
        // save subscriber, so the loaded history is written back at once.
        historySubject.onNext(loadHistory());
        // save every new history value to SharedPrefs
        historySubject.observeOn(io.reactivex.schedulers.Schedulers.single()).subscribe(h -> {
            // Saving locks this SearchHistory instance, the same monitor the synchronized mutators
            // use, so serializing a History cannot overlap with addQuery or clearHistory changing
            // it.
            synchronized (this) {
                saveHistory(h);
            }
        });
    }

    public synchronized io.reactivex.Observable<List<String>> observeQueries(String what) {
        // Emits at once and again after each push, each time a fresh list of query strings in
        // stored order, newest first. An unknown key gives an empty list.
        return historySubject.map(history -> {
            List<String> queries = new ArrayList<>();

            List<HistoryItem> items = history.items.get(what);
            if (items != null) {
                for (HistoryItem item : items) {
                    queries.add(item.query);
                }
            }

            return queries;
        });
    }

    /**
     * Add query to local history or update time for existed one (ignore case and trim spaces)
     */
    public synchronized void addQuery(String what, String query) {
        // The maximum number of items kept per key.
        final int HISTORY_MAX_SIZE = 7;

        History history = historySubject.getValue();
        List<HistoryItem> items = history.items.get(what);
        // update time on duplicate value
        int index = -1;
        // A new key gets an empty list registered in the map, so there is nothing to search for
        // duplicates.
        if (items == null) {
            items = new ArrayList<>();
            history.items.put(what, items);
        } else {
            Locale locale = Locale.getDefault();
            // Both the new query and stored queries are compared lower-cased and trimmed.
            // A match keeps its stored text and only gets a new time.
            String qNormalized = query.toLowerCase(locale).trim();
            for (int i = 0, l = items.size(); i < l; i++) {
                if (items.get(i).query.toLowerCase(locale).trim().equals(qNormalized)) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            // A new time moves the existing entry to the front once the list is sorted below.
            items.get(index).time = System.currentTimeMillis();
        } else {
            // FIFO list filling
            if (items.size() >= HISTORY_MAX_SIZE) {
                // The list is kept newest first, so the last item is the oldest. For example,
                // adding an eighth distinct query drops the oldest and leaves seven.
                items.remove(items.size() - 1);
            }
            items.add(new HistoryItem(query));
        }
        // Re-sorting restores newest-first order, which the eviction above and observeQueries both
        // rely on.
        Collections.sort(items);
        // Pushing the same changed History object triggers the save and updates all observers.
        historySubject.onNext(history);
    }

    /**
     * Delete all history
     */
    public synchronized void clearHistory() {
        History h = historySubject.getValue();
        // Empties the lists for every key; the push that follows saves an empty map.
        h.items.clear();
        historySubject.onNext(h);
    }

    /**
     * Returns an empty history when nothing is stored, when the JSON parses to null, or when it
     * fails to parse. In the parse-failure case, the bad preference entry is also removed.
     */
    private static History loadHistory() {
        SharedPreferences prefs = AppComponent.getInstance().getSharedPreferences();
        String historyJson = prefs.getString("search_history", null);
        History history = null;
        if (!TextUtils.isEmpty(historyJson)) {
            try {
                history = ApiServiceFactory.gson.fromJson(historyJson, History.class);
                // recreate structure if items are null
                if (history != null && history.items == null) {
                    history.items = new HashMap<>();
                }
            } catch (JsonSyntaxException e) {
                prefs.edit().remove("search_history").apply();
            }
        }
        if (history == null) {
            history = new History();
            history.items = new HashMap<>();
        }
        return history;
    }

    private static void saveHistory(History history) {
        // apply writes to disk asynchronously. Calls come from the single-scheduler subscriber, so
        // saves run one at a time, in order.
        AppComponent.getInstance().getSharedPreferences().edit()
                .putString("search_history", ApiServiceFactory.gson.toJson(history))
                .apply();
    }

}
