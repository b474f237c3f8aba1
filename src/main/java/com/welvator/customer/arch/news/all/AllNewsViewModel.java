/*
 * All-news view model: uses the "all_news" page key and observes every cached post row returned by
 * getAll as its list.
 */
package com.welvator.customer.arch.news.all;

import android.arch.lifecycle.LiveData;

import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.arch.news.NewsViewModel;
import com.welvator.customer.db.news.PostEntity;

import java.util.List;

public class AllNewsViewModel extends NewsViewModel {

    public AllNewsViewModel() {
        super("all_news");
    }

    @Override
    protected LiveData<List<PostEntity>> loadCachedItems() {
        return WelvatorCustomerApp.customerComponent().getCustomerDatabase().getNewsDao().getAll();
    }
}
