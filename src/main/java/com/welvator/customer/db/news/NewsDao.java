/*
 * Declares news-post storage: LiveData reads of all posts, one id or one vendor, a blocking lookup
 * by several ids, inserts, read-flag clearing and a full delete.
 */
package com.welvator.customer.db.news;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface NewsDao {

    LiveData<List<PostEntity>> getAll();

    LiveData<PostEntity> getById(String newsId);

    List<PostEntity> getByIds(List<String> newsIds);

    LiveData<List<PostEntity>> getByVendor(String vendorId);

    void insertAll(List<PostEntity> news);

    void insert(PostEntity post);

    void markAsRead(String newsId);

    void markAllAsRead();

    void deleteAll();

}
