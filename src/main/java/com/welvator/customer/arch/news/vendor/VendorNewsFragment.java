/*
 * Shows one vendor's news posts in the shared post list, fetching pages from the customer API by
 * vendor id and caching them through a VendorNewsViewModel built with the same id. The vendor id
 * and shop flag travel in the arguments set by newInstance, and requestPosts reads them on each
 * page request, recording the shop flag that picks the empty-state texts. A push event reloads the
 * list. Opening a photo or sharing reports the post as opened and, on success, clears its new flag
 * and marks it read in the local news table. Opening a post starts the post screen with request
 * code 1, whose result can close the hosting vendor screen.
 */
package com.welvator.customer.arch.news.vendor;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welvator.common.api.ApiCallback;
import com.welvator.common.arch.PagedListViewModel;
import com.welvator.common.arch.post.PostListFragment;
import com.welvator.common.api.ApiCall;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.Post;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.activity.ViewPostActivity;
import com.welvator.customer.activity.ViewVendorActivity;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.event.PushReceivedEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class VendorNewsFragment extends PostListFragment {
    private static final String TAG = "VendorNewsFragment";

    /**
     * Keys are the fully qualified class name plus a suffix; requestPosts and createViewModel read
     * them back.
     */
    public final static String ARG_VENDOR_ID = VendorNewsFragment.class.getName() + ".ARG_VENDOR_ID";
    public final static String ARG_IS_SHOP = VendorNewsFragment.class.getName() + ".ARG_IS_SHOP";

    /**
     * Set only in requestPosts, so it stays false until the first page request; it picks the store
     * or place wording of the empty state.
     */
    private boolean isStore;

    public VendorNewsFragment() {
        super();
    }

    public static Fragment newInstance(String vendorId, boolean isShop) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_VENDOR_ID, vendorId);
        arguments.putBoolean(ARG_IS_SHOP, isShop);

        VendorNewsFragment fragment = new VendorNewsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Any push event, whatever it carries, reloads the whole list.
     */
    @Subscribe
    public void onPushReceived(final PushReceivedEvent data) {
        reload();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public ApiCall<List<Post>> requestPosts(String before, Integer count) {
        final Bundle args = getArguments();
        String vendorId = args != null ? args.getString(ARG_VENDOR_ID) : null;
        // Missing arguments count as a shop; with arguments, an absent key reads as false.
        isStore = args == null || args.getBoolean(ARG_IS_SHOP);

        return CustomerApiAccessor.getCustomerApi()
                .getVendorNews(vendorId, before, count);
    }

    @Override
    protected PagedListViewModel<Post> createViewModel() {
        final Bundle args = getArguments();
        final String vendorId = args != null ? args.getString(ARG_VENDOR_ID) : null;

        // The factory hands the vendor id to the view model; ViewModelProviders calls it only when
        // no VendorNewsViewModel is stored for this fragment yet, so later calls return the
        // existing instance with its first id.
        return ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> type) {
                return (T)new VendorNewsViewModel(vendorId);
            }
        }).get(VendorNewsViewModel.class);
    }

    @Override
    public int getEmptyFullTitleRes() {
        return isStore ? R.string.vendor_news_empty_title_store : R.string.vendor_news_empty_title_place;
    }

    @Override
    public int getEmptyFullSubtitleRes() {
        return isStore ? R.string.vendor_news_empty_body_store : R.string.vendor_news_empty_body_place;
    }

    @Override
    public void onVendorClick(Vendor vendor, Post source) {
    }

    @Override
    public String getViewsText(Post post) {
        // Unread posts get the "new" string; read posts return null.
        return post.isNew ? getString(R.string.news_new) : null;
    }

    @Override
    public void onPostClick(Post post) {
        if (post == null)
            return;

        Intent intent = new Intent(getActivity(), ViewPostActivity.class);
        intent.putExtra(ViewPostActivity.EXTRA_POST_ID, post.id);
        // Request code 1 is matched in onActivityResult; any other code goes to the base class.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onPhotoClick(final List<Photo> photos, Photo photo, Post post) {
        Analytics.trackEvent("UX", "Click on news photos", "Click on news photos in vendor screen");

        // The read report is queued before the base class handles the tap and finishes
        // asynchronously.
        markPostRead(post);
        super.onPhotoClick(photos, photo, post);
    }

    @Override
    public void onShareClick(Post post) {
        markPostRead(post);
        super.onShareClick(post);
    }

    private void markPostRead(final Post post) {
        CustomerApiAccessor.getCustomerApi()
                .openPost(post.id)
                .enqueue(new ApiCallback<Void>(getActivity()) {
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response, Void data) {
                        if (!isAdded() || isDetached() || ActivityUtils.isActivityDestroyed(getActivity()))
                            return;//we may get destroyed by that time, don't need to deal with it

                        // Clears the flag on this post object so getViewsText stops returning the
                        // "new" label for it.
                        post.isNew = false;

                        // The database write runs on the AsyncTask pool rather than on the
                        // callback thread.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                            WelvatorCustomerApp.customerComponent().getCustomerDatabase()
                                    .getNewsDao()
                                    .markAsRead(post.id);
                            LoggerFacade.verbose(TAG, "Post marked as read");
                        });
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // If the post screen reports an unsubscribe, a hosting ViewVendorActivity finishes
                // with RESULT_OK and its own unsubscribe flag; any other host stays open.
                boolean unsubscribed = data.getBooleanExtra(ViewPostActivity.RESULT_VENDOR_UNSUBSCRIBED, false);

                if (unsubscribed) {
                    Activity activity = getActivity();
                    if (activity instanceof ViewVendorActivity) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(ViewVendorActivity.RESULT_VENDOR_WAS_UNSUBSCRIBED, true);

                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        activity.finish();
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isCompactLayout() {
        return false;
    }

    @Override
    public boolean isShowImages() {
        return true;
    }
}
