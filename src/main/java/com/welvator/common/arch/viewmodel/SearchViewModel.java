/*
 * Holds the search query in a LiveData for observers. setQuery posts from any thread, and getQuery
 * never returns null, even before anything is set.
 */
package com.welvator.common.arch.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class SearchViewModel extends ViewModel {

    private MutableLiveData<String> query = new MutableLiveData<>();

    public void setQuery(String query) {
        this.query.postValue(query);
    }

    public LiveData<String> getQueryData() {
        return query;
    }

    public String getQuery() {
        String q = query.getValue();
        return q == null ? "" : q;
    }
}
