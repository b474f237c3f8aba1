/*
 * Base for news lists backed by a local cache. Loaded pages are stored as PostEntity rows, items
 * are fetched back by id, and the observed list is the cached rows mapped to their Post.
 * Subclasses decide which cached rows to observe through loadCachedItems, and the page key given
 * to the constructor is passed on to PagedListViewModel.
 */
package com.welvator.customer.arch.news;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import com.welvator.common.arch.PagedListViewModel;
import com.welvator.common.model.api.Post;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.news.PostEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class NewsViewModel extends PagedListViewModel<Post> {
    public NewsViewModel(String pageKey) {
        super(pageKey);
    }

    @Override
    protected void onRefresh() {
    }

    /**
     * Wraps each loaded post in a PostEntity and writes them all with one insertAll call.
     */
    @Override
    protected void onItemsLoaded(List<Post> items) {
        List<PostEntity> entityList = new ArrayList<>();
        for (Post post : items) {
            entityList.add(new PostEntity(post));
        }
        WelvatorCustomerApp.customerComponent().getCustomerDatabase().getNewsDao().insertAll(entityList);
    }

    @Override
    protected List<Post> fetchItems(List<String> ids) {
        List<PostEntity> list = WelvatorCustomerApp.customerComponent().getCustomerDatabase().getNewsDao().getByIds(ids);
        List<Post> posts = new ArrayList<>();
        for (PostEntity entity : list) {
            posts.add(entity != null ? entity.post : null);
        }
        return posts;
    }

    @Override
    protected LiveData<List<Post>> createLiveData() {
        LiveData<List<PostEntity>> entities = loadCachedItems();
        // Does the same unwrapping as fetchItems, and runs again every time the cached rows
        // change.
        return Transformations.map(entities, input -> {
            List<Post> result = new ArrayList<>();
            for (PostEntity entity : input) {
                result.add(entity != null ? entity.post : null);
            }
            return result;
        });
    }

    protected abstract LiveData<List<PostEntity>> loadCachedItems();
}
