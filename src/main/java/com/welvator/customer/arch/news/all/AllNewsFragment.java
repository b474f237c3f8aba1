/*
 * Shows the full news feed with menu actions for search and mark-all-read. Pages come from
 * getNews; a request with a null page key also makes MainActivity reload its news count, and each
 * response's subscribed-vendors header chooses the empty-state text. Opening a post's photos or
 * sharing it marks the post read twice: once in the local database on a single background thread,
 * and once on the server. A successful server reply then lowers MainActivity's badge. Each
 * UpdateNewsEvent reloads the list.
 */
package com.welvator.customer.arch.news.all;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welvator.common.api.ApiCall;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.arch.PagedListViewModel;
import com.welvator.common.arch.post.PostListFragment;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.Post;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.activity.SearchActivity;
import com.welvator.customer.activity.ViewPostActivity;
import com.welvator.customer.activity.ViewVendorActivity;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.event.UpdateNewsEvent;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class AllNewsFragment extends PostListFragment {

    private static final String TAG = "AllNewsFragment";

    /**
     * One single-thread executor shared by every instance, so this fragment's database writes run
     * off the main thread in the order they were submitted.
     */
    private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Starts at 1, so the empty state shows the no-content text until a response header reports 0
     * subscribed vendors.
     */
    private int subscribedVendorsCount = 1;

    /**
     * Invoked by EventBus for each posted UpdateNewsEvent.
     */
    @Subscribe
    public void onUpdateNewsEventReceived(UpdateNewsEvent event) {
        reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_all_news, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both items are made visible every time the menu is prepared.
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_mark_news_as_read).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_mark_news_as_read:
                // Three steps, none waiting for another: the database update on a background
                // thread, the badge set to 0 at once, then the server call.
                DB_EXECUTOR.execute(() -> {
                    WelvatorCustomerApp.customerComponent().getCustomerDatabase().getNewsDao().markAllAsRead();
                    LoggerFacade.verbose(TAG, "All news in database marked as read");
                });
                FragmentActivity activity = getActivity();
                // Only a MainActivity host has the badge; under any other activity this step is
                // skipped.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setBadgeCount(1, 0);
                }
                // A failed server call is only logged, so local rows can stay marked read while
                // the server still counts them as new.
                markAllAsRead();
                return true;

            case R.id.action_search:
                SearchActivity.startNewsSearch(getActivity());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected PagedListViewModel<Post> createViewModel() {
        return ViewModelProviders.of(this).get(AllNewsViewModel.class);
    }

    @Override
    public ApiCall<List<Post>> requestPosts(String page, Integer pageSize) {
        // Only a request with a null page key refreshes MainActivity's news count; requests for
        // later pages carry a key and skip the refresh.
        if (page == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.loadNewsCount();
            }
        }
        return CustomerApiAccessor.getCustomerApi().getNews(page, pageSize);
    }

    @Override
    protected void onResponseReceived(Response<List<Post>> response) {
        try {
            String subscribedVendorsCountHeader = response.headers().get("X-VENDORS-NEWS-SUBSCRIBED-COUNT");
            // If the header is absent, get returns null and parseInt throws NumberFormatException.
            // That exception is caught, so the previous count is kept.
            subscribedVendorsCount = Integer.parseInt(subscribedVendorsCountHeader);
        } catch (NumberFormatException ignored) {
            // NOP
        }
    }

    @Override
    public String getViewsText(Post item) {
        // A post flagged isNew shows the "new" string in the views slot; any other post shows
        // nothing there.
        return item.isNew ? getString(R.string.news_new) : null;
    }

    @Override
    public int getEmptyFullSubtitleRes() {
        // Example: a header of "0" selects the no-vendors text, while "3", or no header yet (count
        // still 1), keeps the no-content text.
        return (subscribedVendorsCount == 0 ? R.string.news_empty_no_vendors : R.string.news_empty_no_content);
    }

    @Override
    public void onVendorClick(Vendor vendor, Post post) {
        Intent intent = new Intent(getContext(), ViewVendorActivity.class);
        intent.putExtra(ViewVendorActivity.EXTRA_VENDOR, vendor);
        startActivity(intent);
    }

    @Override
    public void onPostClick(Post post) {
        // Request code 1 links this launch to the badge refresh in onActivityResult.
        if (post == null) return;
        Intent intent = new Intent(getContext(), ViewPostActivity.class);
        intent.putExtra(ViewPostActivity.EXTRA_POST_ID, post.id);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Runs whatever resultCode comes back, so even backing out of the post lowers the
            // badge by one and reloads the count.
            case 1:
                refreshMainActivity();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPhotoClick(List<Photo> photos, Photo photo, Post item) {
        // Records the click and marks the post read before the parent opens the photos.
        Analytics.trackEvent("UX", "Click on news photos", "Click on news photos in news list");
        markAsRead(item);
        super.onPhotoClick(photos, photo, item);
    }

    @Override
    public void onShareClick(Post item) {
        markAsRead(item);
        super.onShareClick(item);
    }

    @Override
    public boolean isShowImages() {
        return true;
    }

    @Override
    public boolean isCompactLayout() {
        return true;
    }

    /**
     * Two independent paths. The local row update is queued on DB_EXECUTOR, and openPost goes to
     * the server; only a successful server response touches the badge and clears item.isNew.
     */
    private void markAsRead(Post item) {
        DB_EXECUTOR.execute(() -> {
            WelvatorCustomerApp.customerComponent().getCustomerDatabase().getNewsDao().markAsRead(item.id);
            LoggerFacade.verbose(TAG, "Post marked as read");
        });
        ApiCall<Void> apiCall = CustomerApiAccessor.getCustomerApi().openPost(item.id);
        apiCall.enqueue(new ApiCallback<Void>(getActivity()) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response, Void result) {
                // Drops the result if the fragment is no longer attached or its activity is
                // destroyed, because refreshMainActivity needs a live host activity.
                if (!isAdded() || isDetached() || ActivityUtils.isActivityDestroyed(getActivity())) return;
                refreshMainActivity();
                // Changes only the in-memory Post; nothing here redraws the list.
                item.isNew = false;
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Lowers badge index 1 by one on the spot, then asks MainActivity to reload the news count.
     */
    private void refreshMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.decrementBadge(1);
            mainActivity.loadNewsCount();
        }
    }

    private void markAllAsRead() {
        ApiCall<Void> apiCall = CustomerApiAccessor.getCustomerApi().clearNewCount();
        apiCall.enqueue(new ApiCallback<Void>(getActivity()) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response, Void result) {
                LoggerFacade.verbose(TAG, "All news marked as read");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LoggerFacade.verbose(TAG, "Error marking all news as read", t);
            }
        });
    }

    @Override
    public boolean isAutoRefreshEnabled() {
        return false;
    }
}
