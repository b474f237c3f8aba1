/*
 * Base fragment for paged post feeds. It supplies a PostAdapter and fetches each page through the
 * subclass's requestPosts, keyed by the creation time of the page's anchor post. Results and
 * failures go back to PagedListFragment. While attached, it listens on the default EventBus and
 * reloads the whole list when a vendor event or signal event arrives. It also answers
 * PostViewHolder's row actions by opening the photo viewer, sharing, and supplying the open count.
 */
package com.welvator.common.arch.post;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.bumptech.glide.Glide;
import com.welvator.common.AppResources;
import com.welvator.common.activity.PhotoViewActivity;
import com.welvator.common.adapter.holder.PostViewHolder;
import com.welvator.common.api.ApiCall;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.arch.PagedAdapter;
import com.welvator.common.arch.PagedListFragment;
import com.welvator.common.event.SignalEvent;
import com.welvator.common.event.VendorEvent;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.Post;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.JodaTimeHelper;
import com.welvator.common.utils.ShareUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public abstract class PostListFragment extends PagedListFragment<Post> implements PostViewHolder.PostActions {

    public abstract boolean isShowImages();

    public abstract boolean isCompactLayout();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration comes after super.onAttach and removal comes before super.onDetach, so
        // events are received only while attached.
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        // isEventBusEnabled must give the same answer here as in onAttach. Otherwise unregister
        // runs without a matching register, or a registration is left behind.
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetach();
    }

    /**
     * Whether the list is registered on the EventBus while attached, to reload on vendor events
     * and on the subclass's own events.
     */
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * MAIN thread mode calls reload on the main thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewVendorAddedEvent(VendorEvent event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVendorUnsubscribedEvent(SignalEvent event) {
        reload();
    }

    @Override
    protected PagedAdapter<Post> createAdapter(Context context) {
        return new PostAdapter(Glide.with(this), this, isShowImages(), isCompactLayout());
    }

    @Override
    protected boolean loadPage(final PagedListFragment<Post>.PageKey<Post> request, int size, final boolean refresh) {
        // The start date is the creation time of request.item, the post the page continues from,
        // or null when the key has no item.
        requestPosts(JodaTimeHelper.format(request.item != null ? request.item.creationTime : null),
                Integer.valueOf(size)).enqueue(new ApiCallback<List<Post>>(getActivity()) {

            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response, List<Post> body) {
                // The response may arrive after the user has left, so it is dropped unless the
                // fragment is still added and its activity alive. onResponseReceived runs before
                // onLoadSuccess so subclasses see the raw response first.
                if (isAdded() && !isDetached() && !ActivityUtils.isActivityDestroyed(getActivity())) {
                    onResponseReceived(response);
                    onLoadSuccess(request, body, refresh);
                }
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                // Any failure is wrapped in an IOException for onLoadError, with the original
                // throwable as its cause.
                if (isAdded() && !isDetached() && !ActivityUtils.isActivityDestroyed(getActivity()))
                    onLoadError(request, new IOException(t));
            }
        });
        return true;
    }

    @Override
    protected boolean shouldClearOnDetach() {
        return false;
    }

    public abstract ApiCall<List<Post>> requestPosts(String startDate, Integer size);

    /**
     * Empty hook that subclasses can override to read the headers or status of each successful
     * response.
     */
    protected void onResponseReceived(Response<List<Post>> response) {
    }

    @Override
    public int getEmptyFullTitleRes() {
        return AppResources.StringRes.news_empty_title;
    }

    @Override
    public int getEmptyFullSubtitleRes() {
        return AppResources.StringRes.news_empty_no_content;
    }

    @Override
    public int getEmptyFullImageRes() {
        return AppResources.DrawableRes.no_news;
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

    @Override
    public String getViewsText(Post post) {
        // A null post gives null instead of a count.
        return post != null ? String.valueOf(post.openCount) : null;
    }

    @Override
    public void onPhotoClick(List<Photo> photos, Photo photo, Post post) {
        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
        intent.putParcelableArrayListExtra(PhotoViewActivity.EXTRA_PHOTOS, (ArrayList<? extends Parcelable>) photos);
        intent.putExtra(PhotoViewActivity.EXTRA_PHOTO, photo);
        startActivity(intent);
    }

    @Override
    public void onShareClick(Post post) {
        // Sharing needs the post id, so a null post is ignored.
        if (post == null) return;
        ShareUtils.shareNews(getActivity(), post.id);
    }
}
