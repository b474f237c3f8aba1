/*
 * Feeds notifications into a paged list. It puts a single header row in front of them and creates
 * and binds a header or notification holder for each row by view type. A collapse progress value
 * is cached here and passed to the header whenever it rebinds.
 */
package com.welvator.customer.arch.notifications;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.welvator.common.arch.ListItem;
import com.welvator.common.arch.PagedAdapter;
import com.welvator.common.model.api.notification.NotificationAction;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends PagedAdapter<NotificationAction> {
    private final RequestManager requestManager;
    private final NotificationsHeaderViewHolder.HeaderClickListener headerListener;
    private final NotificationViewHolder.NotificationActionListener actionListener;
    /**
     * The latest collapse progress. The header reads it on each bind.
     */
    private float progress;

    NotificationsAdapter(RequestManager requestManager,
                         NotificationsHeaderViewHolder.HeaderClickListener headerListener,
                         NotificationViewHolder.NotificationActionListener actionListener) {
        super(1);
        this.requestManager = requestManager;
        this.headerListener = headerListener;
        this.actionListener = actionListener;
    }

    /**
     * Only position 0 is refreshed because wrapItems always puts the header there. Setting the
     * same value again triggers no redraw.
     */
    void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            notifyItemChanged(0);
        }
    }

    @Override
    protected List<ListItem<NotificationAction>> wrapItems(List<NotificationAction> items) {
        List<ListItem<NotificationAction>> ret = new ArrayList<>();
        // A null list gives no rows at all, not even the header. An empty but non-null list gives
        // the header alone.
        if (items != null) {
            ret.add(new ListItem<>(ItemTypes.HEADER, null, null));
            for (NotificationAction notification : items) {
                ret.add(new ListItem<>(ItemTypes.NOTIFICATION, notification, null));
            }
        }
        return ret;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int itemType) {
        switch (itemType) {
            case ItemTypes.NOTIFICATION:
                return new NotificationViewHolder(parent, actionListener);
            case ItemTypes.HEADER:
                return new NotificationsHeaderViewHolder(parent, headerListener);
        }
        return null;
    }

    @SuppressWarnings("SwitchStatementWithTooFewBranches")
    @Override
    protected void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, ListItem<NotificationAction> item) {
        // The header gets no notification data, only the cached progress.
        switch (item.viewType) {
            case ItemTypes.NOTIFICATION:
                ((NotificationViewHolder)holder).bind(requestManager, item.data);
                break;
            case ItemTypes.HEADER:
                ((NotificationsHeaderViewHolder)holder).setCollapseProgress(progress);
                break;
        }
    }

    // view types of the list; the header always comes first
    private static class ItemTypes {
        static final int NOTIFICATION = 1;
        static final int HEADER = 2;
    }
}
