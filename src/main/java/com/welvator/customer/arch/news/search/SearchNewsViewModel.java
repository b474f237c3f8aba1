/*
 * Search view model that reuses the news cache under the "search_news" page key. Its observed list
 * comes from the same getAll query as the all-news model and is not filtered by the search text.
 */
package com.welvator.customer.arch.news.search;

import android.arch.lifecycle.LiveData;

import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.arch.news.NewsViewModel;
import com.welvator.customer.db.news.PostEntity;

import java.util.List;

public class SearchNewsViewModel extends NewsViewModel {

    public SearchNewsViewModel() {
        super("search_news");
    }

    @Override
    protected LiveData<List<PostEntity>> loadCachedItems() {
        return WelvatorCustomerApp.customerComponent().getCustomerDatabase().getNewsDao().getAll();
    }
}
