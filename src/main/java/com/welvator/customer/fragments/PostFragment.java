/*
 * Shows a single news post, either bound directly as a Post argument or loaded by id. With an id,
 * onViewCreated waits briefly and then fetches the post from the server; a successful reply is
 * written to the local news table rather than shown directly. loadPost supplies the base class
 * with the post read from that table by id. The options menu offers a share action that uses the
 * id argument, or the bound post's id when there is none.
 */
package com.welvator.customer.fragments;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.welvator.common.api.ApiCallback;
import com.welvator.common.dialog.BasePostFragment;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.Post;
import com.welvator.common.utils.ShareUtils;
import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.db.news.PostEntity;

import retrofit2.Call;
import retrofit2.Response;

public class PostFragment extends BasePostFragment {
    private static final String TAG = "PostFragment";

    /**
     * No ARG_POST_ID is set here, so onViewCreated starts no network load and sharing takes the
     * bound post's id.
     */
    public static Fragment bindPost(Post post) {
        Bundle args = new Bundle();
        args.putParcelable(BasePostFragment.ARG_POST, post);
        args.putBoolean(BasePostFragment.ARG_SHOW_VIEWS_COUNTER, false);
        args.putString(
                BasePostFragment.ARG_ANALYTICS_LABEL_PHOTO_CLICK,
                "Click on news photos in news screen"
        );
        Fragment fragment = new PostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the post id; the post itself is fetched in onViewCreated.
     */
    public static Fragment newInstance(String postCid) {
        Bundle args = new Bundle();
        args.putString(ARG_POST_ID, postCid);
        args.putBoolean(ARG_SHOW_VIEWS_COUNTER, false);
        args.putString(
                ARG_ANALYTICS_LABEL_PHOTO_CLICK,
                "Click on news photos in news screen"
        );
        Fragment fragment = new PostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the share item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        String postCid = null;
        if (args != null) {
            postCid = args.getString(ARG_POST_ID);
        }
        if (!TextUtils.isEmpty(postCid)) {
            final String id = postCid;
            // The load starts 300 ms later on the main thread; by then the fragment may be gone,
            // so the callback checks that it is still added and has a view before fetching.
            new Handler().postDelayed(
                    () -> {
                        if (isAdded() && getView() != null) {
                            loadPostFromServer(id);
                        }
                    },
                    300
            );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_view_post, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_share_post) {
            return super.onOptionsItemSelected(item);
        }

        Bundle args = getArguments();
        // The id argument takes priority; the bound post's id is used only when no id was given.
        // If neither exists, null is passed to shareNews.
        String postId = (args != null) ? args.getString(BasePostFragment.ARG_POST_ID) : null;
        Post post = (args != null) ? args.getParcelable(BasePostFragment.ARG_POST) : null;
        if (postId == null && post != null) postId = post.id;
        ShareUtils.shareNews(
                getActivity(),
                postId
        );
        return true;
    }

    private void loadPostFromServer(String postCid) {
        // Without a network no request is made; the error view offers a retry that calls this
        // method again with the same id.
        if (!HttpClientFactory.isNetworkAvailable()) {
            showError(
                    R.string.error_connection_label,
                    postCid,
                    view -> loadPostFromServer(postCid)
            );
            return;
        }

        showProgress(true);
        CustomerApiAccessor.getCustomerApi().getPost(postCid).enqueue(new ApiCallback<Post>(getActivity()) {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response, Post data) {
                if (!isAdded() || isDetached()) {
                    return;
                }
                // The reply is not bound to the view here; it is saved to the database on the io
                // scheduler, and errors are only printed.
                io.reactivex.Observable.defer(() -> io.reactivex.Observable.just(savePostToDatabase(data)))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(result -> {
                                    LoggerFacade.verbose(TAG, "Post updated in database");
                                },
                                Throwable::printStackTrace
                        );
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                if (!isAdded() || isDetached()) {
                    return;
                }
                t.printStackTrace();
                showError(
                        R.string.error_get_data_label,
                        postCid,
                        view -> loadPostFromServer(postCid)
                );
            }

            @Override
            public void onNotFound(Call<Post> call, Response<Post> response, String errorBody) {
                if (!isAdded() || isDetached()) {
                    return;
                }
                // Unlike the other errors, no id is passed to showError in this case; the retry
                // still reloads the same id.
                showError(
                        R.string.common_news_item_deleted,
                        null,
                        view -> loadPostFromServer(postCid)
                );
            }

            @Override
            public void onFinish() {
                showProgress(false);
            }
        });
    }

    private boolean savePostToDatabase(Post post) {
        // The post is marked as no longer new before it is stored.
        post.isNew = false;
        PostEntity entity = new PostEntity(post);
        WelvatorCustomerApp.customerComponent()
                .getCustomerDatabase()
                .getNewsDao()
                .insert(entity);
        return true;
    }

    @Override
    public LiveData<Post> loadPost(String postCid) {
        // Maps each emitted database row to its Post, emitting null when no row has that id.
        return Transformations.map(
                WelvatorCustomerApp.customerComponent()
                        .getCustomerDatabase()
                        .getNewsDao().getById(postCid),
                entity -> (entity != null) ? entity.post : null
        );
    }
}
