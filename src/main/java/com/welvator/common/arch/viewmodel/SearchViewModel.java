package com.welvator.common.arch.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.m;
import android.arch.lifecycle.s;

public class SearchViewModel extends s {

    private m<String> query = new m<>();

    public void setQuery(String query) {
        this.query.a(query);
    }

    public LiveData<String> getQueryData() {
        return query;
    }

    /**
     * Never returns null: an unset or null query comes back as an empty string.
     */
    public String getQuery() {
        String q = query.b();
        return q == null ? "" : q;
    }
}
