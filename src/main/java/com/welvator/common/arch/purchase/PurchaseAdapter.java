/*
 * Builds the purchase list for RecyclerView. wrapItems places an optional header row of view type
 * 2 above purchase rows of view type 1, and the header carries the unread count in its extra
 * field. unreadCount is state shared by setUnreadCount and wrapItems. A new count therefore
 * reaches the header either the next time a page is wrapped or at once through submitList. Display
 * flags fixed at construction decide what each purchase row shows.
 */
package com.welvator.common.arch.purchase;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.welvator.common.adapter.holder.PurchaseTitleViewHolder;
import com.welvator.common.adapter.holder.PurchaseViewHolder;
import com.welvator.common.arch.ListItem;
import com.welvator.common.arch.PagedAdapter;
import com.welvator.common.model.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchaseAdapter extends PagedAdapter<Purchase> {

    protected final PurchaseViewHolder.PurchaseListener listener;
    protected final RequestManager glideRequests;
    private final boolean showAvatars;
    private final boolean showPrice;
    private final boolean showHeader;
    private final boolean showStatus;
    private final boolean showActions;

    /**
     * Last count given to setUnreadCount, and 0 until then; wrapItems reads it each time it builds
     * a header.
     */
    private int unreadCount;

    PurchaseAdapter(RequestManager glideRequests, PurchaseViewHolder.PurchaseListener listener, boolean showAvatars, boolean showPrice,
                    boolean showHeader, boolean showActions, boolean showStatus) {
        super(1);
        this.glideRequests = glideRequests;
        this.listener = listener;
        this.showAvatars = showAvatars;
        this.showPrice = showPrice;
        this.showHeader = showHeader;
        this.showActions = showActions;
        this.showStatus = showStatus;
    }

    public void setUnreadCount(int count, boolean changeHeaderAtOnce) {
        unreadCount = count;
        // With false, only the stored field changes, and the visible header keeps its old count
        // until items are wrapped again.
        if (changeHeaderAtOnce) {
            // Update the header item in place
            submitList(snapshot -> {
                // Only the first header found is changed, and the same snapshot is returned with
                // that item mutated in place. With showHeader false, no item matches and nothing
                // changes.
                for (ListItem<Purchase> item : snapshot.items) {
                    if (item.viewType == 2) {
                        item.extra = count;
                        break;
                    }
                }
                return snapshot;
            });
        }
    }

    @Override
    protected List<ListItem<Purchase>> wrapItems(List<Purchase> items) {
        List<ListItem<Purchase>> result = new ArrayList<>();
        if (items != null) {
            // The header is added only for a non-null page. Example: showHeader true, unreadCount
            // 3 and two purchases give [header(3), purchase, purchase].
            if (showHeader) {
                result.add(new ListItem<>(2, null, Integer.valueOf(unreadCount)));
            }
            for (Purchase purchase : items) {
                result.add(new ListItem<>(1, purchase, null));
            }
        }
        return result;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        switch (itemType) {
            case 1:
                return new PurchaseViewHolder(parent, listener);
            case 2:
                return new PurchaseTitleViewHolder(parent);
        }
        // Any view type other than 1 or 2 yields null.
        return null;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, ListItem<Purchase> item) {
        switch (item.viewType) {
            case 1:
                PurchaseViewHolder purchaseViewHolder = (PurchaseViewHolder) holder;
                purchaseViewHolder.bind(glideRequests, item.data, showAvatars, showPrice, true,
                        showStatus, false, showActions, false);
                break;
            case 2:
                PurchaseTitleViewHolder titleViewHolder = (PurchaseTitleViewHolder) holder;
                // A header's extra is always an Integer, set either by wrapItems or by
                // setUnreadCount.
                titleViewHolder.setPurchaseCount((Integer) item.extra);
                break;
        }
    }
}
