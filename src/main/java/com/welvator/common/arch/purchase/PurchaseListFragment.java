/*
 * Base fragment for paged purchase histories. It builds a PurchaseAdapter from the subclass's
 * display flags and fetches pages through requestPurchases, using the position held in each page
 * key. The unread count read from response headers goes to the adapter before the page is handed
 * to PagedListFragment. It stays registered on the default EventBus for its whole attached life.
 * When a purchase event arrives, it sets the new purchase's id as the query and reloads.
 */
package com.welvator.common.arch.purchase;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.welvator.common.AppResources;
import com.welvator.common.adapter.holder.PurchaseViewHolder;
import com.welvator.common.api.ApiCall;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.arch.PagedAdapter;
import com.welvator.common.arch.PagedListFragment;
import com.welvator.common.event.PurchaseEvent;
import com.welvator.common.model.api.Purchase;
import com.welvator.common.utils.ActivityUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public abstract class PurchaseListFragment extends PagedListFragment<Purchase> implements PurchaseViewHolder.PurchaseListener {

    public abstract boolean isShowAvatar();

    public abstract boolean isShowStatus();

    public abstract boolean isShowDate();

    public abstract boolean isShowActions();

    public abstract boolean isCompact();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Without a thread mode, EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onNewPurchaseAdded(PurchaseEvent event) {
        // Events arriving while the fragment is not added are skipped.
        if (isAdded() && !isDetached()) {
            setQuery(event.purchase.id);
            reload();
        }
    }

    @Override
    protected PagedAdapter<Purchase> createAdapter(Context context) {
        return new PurchaseAdapter(Glide.with(this), this, isCompact(), isShowAvatar(), isShowStatus(),
                isShowDate(), isShowActions());
    }

    @Override
    protected boolean loadPage(final PagedListFragment<Purchase>.PageKey<Purchase> request, int size, final boolean refresh) {
        // A refresh passes a null start offset and ignores request.position, so it always begins
        // from the top.
        requestPurchases(refresh ? null : request.position, size)
                .enqueue(new ApiCallback<List<Purchase>>(getActivity()) {
            @Override
            public void onResponse(Call<List<Purchase>> call, Response<List<Purchase>> response, List<Purchase> body) {
                // Late responses, including their count, are dropped once the fragment is gone or
                // its activity destroyed.
                if (isAdded() && !isDetached() && !ActivityUtils.isActivityDestroyed(getActivity())) {
                    Headers headers = response.headers();
                    // Prefer the count of non-removed purchases, fall back to the total count
                    int unreadCount = 0;
                    // A missing header makes headers.get return null and parseInt throw
                    // NumberFormatException. A missing or non-numeric value therefore leaves the
                    // count at 0.
                    try {
                        unreadCount = Integer.parseInt(headers.get("X-Not-Removed-Count"));
                    } catch (NumberFormatException ignored) {
                    }
                    // The total is read only when the first header gave 0. For example, headers of
                    // "5" and "12" give 5, while "0" and "12" give 12.
                    if (unreadCount == 0) {
                        try {
                            unreadCount = Integer.parseInt(headers.get("X-Total-Count"));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    ((PurchaseAdapter) getAdapter()).setUnreadCount(unreadCount, false);
                    // The adapter only stored the count above and left the shown header as it was.
                    // The stored value is what wrapItems puts into the next header it builds.
                    onLoadSuccess(request, body, refresh);
                }
            }

            @Override
            public void onFailure(Call<List<Purchase>> call, Throwable t) {
                // Failures get the same guard, and the throwable is wrapped in an IOException as
                // its cause.
                if (isAdded() && !isDetached() && !ActivityUtils.isActivityDestroyed(getActivity())) {
                    onLoadError(request, new IOException(t));
                }
            }
        });
        return true;
    }

    @Override
    protected boolean shouldClearOnDetach() {
        return false;
    }

    /**
     * startId is null for a refresh and otherwise the page key's position; size is the page size
     * passed to loadPage.
     */
    public abstract ApiCall<List<Purchase>> requestPurchases(Integer startId, Integer size);

    @Override
    public int getEmptyFullTitleRes() {
        return AppResources.StringRes.vendor_purchase_history_empty_title;
    }

    @Override
    public int getEmptyFullSubtitleRes() {
        return AppResources.StringRes.vendor_purchase_history_empty;
    }

    @Override
    public int getEmptyFullImageRes() {
        return AppResources.DrawableRes.no_purchases;
    }

    @Override
    public int getErrorRes() {
        return AppResources.StringRes.error_get_data_label;
    }

    @Override
    public float getSpacingHorizontal() {
        return getResources().getDimension(AppResources.DimenRes.list_card_vertical_margin);
    }

    @Override
    public float getSpacingVertical() {
        return getResources().getDimension(AppResources.DimenRes.list_card_vertical_margin);
    }
}
