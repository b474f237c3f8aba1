/*
 * Requests the next page from a RecyclerView once scrolling brings the end of the list within
 * visibleThreshold items. checkLoadMore runs on every scroll. A loading flag blocks repeat
 * requests until the layout manager's item count changes, which the listener takes to mean that
 * the page has arrived. Subclasses implement onLoadMore. resetState clears the flag by hand and
 * records the current count.
 */
package com.welvator.common.utils.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Listener that detects need for pagination and triggers pagination request
 */

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int previousTotal = 0;
    /**
     * Starts as true, so nothing is requested until the item count first moves away from 0 or
     * resetState is called. An empty list therefore stays blocked.
     */
    private boolean loading = true;
    private final int visibleThreshold;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }


    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this(layoutManager,5);
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        checkLoadMore(recyclerView);
    }

    public void resetState() {
        loading = false;
        previousTotal = layoutManager.getItemCount();
    }

    public void checkLoadMore(RecyclerView recyclerView) {
        int totalItemCount = layoutManager.getItemCount();
        int visibleItemCount = recyclerView.getChildCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount != previousTotal) {
                //Pagination page loaded
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // For example, with 50 items, 10 on screen and the first visible item at position 36:
        // (50-10)-36=4, which is at most 5, so onLoadMore fires. NO_POSITION rules out a list with
        // nothing laid out yet.
        if (!loading && firstVisibleItem != RecyclerView.NO_POSITION && (totalItemCount - visibleItemCount)
                - firstVisibleItem <= visibleThreshold) {
            // End has been reached
            previousTotal = totalItemCount;
            loading = true;
            onLoadMore();
        }
    }

    abstract public void onLoadMore();

}
