/*
 * Adapts pages of Post objects to a RecyclerView on top of PagedAdapter. wrapItems turns each post
 * into a list item of a single view type. Every item gets a PostViewHolder, bound with the shared
 * Glide request manager and the image and layout flags fixed at construction. Row actions go to
 * the listener passed in.
 */
package com.welvator.common.arch.post;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.welvator.common.adapter.holder.PostViewHolder;
import com.welvator.common.arch.ListItem;
import com.welvator.common.arch.PagedAdapter;
import com.welvator.common.model.api.Post;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends PagedAdapter<Post> {

    private final RequestManager glideRequests;
    private PostViewHolder.PostActions listener;
    private final boolean showImages;
    private final boolean compact;

    public PostAdapter(RequestManager glideRequests, PostViewHolder.PostActions listener,
                       boolean showImages, boolean compact) {
        super(1);
        this.glideRequests = glideRequests;
        this.listener = listener;
        this.showImages = showImages;
        this.compact = compact;
    }

    @Override
    protected List<ListItem<Post>> wrapItems(List<Post> items) {
        // A null page gives an empty list rather than an error. Each post becomes view type 1 with
        // no extra data.
        List<ListItem<Post>> result = new ArrayList<>();
        if (items != null) {
            for (Post post : items) {
                result.add(new ListItem<>(1, post, null));
            }
        }
        return result;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored because wrapItems only produces type 1.
        return new PostViewHolder(parent, listener);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, ListItem<Post> item) {
        ((PostViewHolder) holder).bind(item.data, glideRequests, showImages, compact);
    }
}
