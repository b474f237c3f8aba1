/*
 * Searches news as the user types. It follows the query LiveData of the activity-scoped
 * SearchViewModel and cancels any request in flight on each change. Queries shorter than two
 * characters show an empty list without a request; longer ones trigger a reload. loadPage sends
 * searchPosts for the current query, and later pages are loaded only while the query still equals
 * lastSearchedQuery. Answers for a cancelled or outdated query are dropped, and clicks on results
 * add lastSearchedQuery to the "news" search history before opening the item.
 */
package com.welvator.customer.arch.news.search;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.welvator.common.AppComponent;
import com.welvator.common.activity.PhotoViewActivity;
import com.welvator.common.adapter.holder.PostViewHolder;
import com.welvator.common.api.ApiCall;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.arch.PagedAdapter;
import com.welvator.common.arch.PagedListFragment;
import com.welvator.common.arch.PagedListViewModel;
import com.welvator.common.arch.post.PostAdapter;
import com.welvator.common.arch.viewmodel.SearchViewModel;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.Post;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.ShareUtils;
import com.welvator.customer.R;
import com.welvator.customer.activity.ViewPostActivity;
import com.welvator.customer.activity.ViewVendorActivity;
import com.welvator.customer.api.CustomerApiAccessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchNewsFragment extends PagedListFragment<Post> implements PostViewHolder.PostActions {

    /**
     * Latest text received from SearchViewModel; it is set before any request is made.
     */
    private String query;
    /**
     * Query whose first-page result, success or failure, was last applied, or a short query
     * cleared without a request. Later pages are loaded only for this query.
     */
    private String lastSearchedQuery;
    /**
     * Most recently enqueued search call, kept so that a new query can cancel it.
     */
    private ApiCall<List<Post>> currentRequest;

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // Scoped to the activity, so the fragment shares its query with everything else in
            // that activity that uses SearchViewModel.
            SearchViewModel viewModel = ViewModelProviders.of(getActivity()).get(SearchViewModel.class);
            // Removes earlier observers owned by this fragment first, so a recreated view does not
            // end up with two observers calling onQueryChanged.
            viewModel.getQueryData().removeObservers(this);
            viewModel.getQueryData().observe(this, newQuery -> onQueryChanged(newQuery));
        }
    }

    private void onQueryChanged(String newQuery) {
        this.query = newQuery;
        if (currentRequest != null) {
            // Cancelling is backed up by the isCanceled check in the callbacks, so a late answer
            // for the old text is ignored.
            currentRequest.cancel();
            currentRequest = null;
        }
        // Example: "a" skips the network, records "a" as the searched query and shows an empty
        // list with no subtitle, because getEmptyFullSubtitleRes needs at least two characters.
        if (newQuery.length() < 2) {
            lastSearchedQuery = newQuery;
            onLoadSuccess(null, new ArrayList<Post>(), true);
            updateEmptyText();
        } else {
            reload();
        }
    }

    @Override
    protected PagedListViewModel<Post> createViewModel() {
        return ViewModelProviders.of(this).get(SearchNewsViewModel.class);
    }

    @Override
    protected PagedAdapter<Post> createAdapter(Context context) {
        return new PostAdapter(Glide.with(this), this, true, true);
    }

    @Override
    protected boolean shouldClearOnDetach() {
        return false;
    }

    @Override
    protected boolean loadPage(PagedListFragment<Post>.PageKey<Post> page, int pageSize, final boolean refresh) {
        String searchQuery;
        Integer id;
        // A refresh always searches the current query from the start with a null id; a null query
        // becomes "" and so gives an empty result.
        if (refresh) {
            searchQuery = (this.query != null ? this.query : "");
            id = null;
        } else if (AppUtils.equalsNullSafe(this.query, this.lastSearchedQuery)) {
            searchQuery = this.lastSearchedQuery;
            id = page.position;
        } else {
            return false;
        }
        if (searchQuery.length() < 2) {
            onLoadSuccess(page, new ArrayList<Post>(), refresh);
        } else {
            final String query = searchQuery;
            final PageKey<Post> requestPage = page;
            ApiCall<List<Post>> apiCall = CustomerApiAccessor.getCustomerApi().searchPosts(searchQuery, id, pageSize);
            apiCall.enqueue(new ApiCallback<List<Post>>(getActivity()) {
                @Override
                public void onResponse(Call<List<Post>> call, Response<List<Post>> response, List<Post> result) {
                    // Here query is the copy captured when the request was sent. If it differs
                    // from the field, the user has typed since, and the result is discarded.
                    if (call.isCanceled() || !query.equals(SearchNewsFragment.this.query)) return;
                    if (!isAdded() || isDetached() || ActivityUtils.isActivityDestroyed(getActivity())) return;

                    // Only a refresh updates lastSearchedQuery, which is what allows paging to
                    // continue.
                    if (refresh) lastSearchedQuery = query;

                    List<Post> list = new ArrayList<>();
                    // Null entries in the response are dropped before the page is applied.
                    for (Post item : result) {
                        if (item != null) {
                            list.add(item);
                        }
                    }
                    onLoadSuccess(requestPage, list, refresh);
                }

                @Override
                public void onFailure(Call<List<Post>> call, Throwable t) {
                    if (call.isCanceled() || !query.equals(SearchNewsFragment.this.query)) return;
                    if (!isAdded() || isDetached() || ActivityUtils.isActivityDestroyed(getActivity())) return;

                    // A failed refresh still records the query, so the error is shown against it
                    // and paging stays tied to it.
                    if (refresh) lastSearchedQuery = query;
                    SearchNewsFragment.this.onLoadError(requestPage, new IOException(t));
                }
            });
            // Stored after enqueue so that the next onQueryChanged can cancel it.
            this.currentRequest = apiCall;
        }
        return true;
    }

    @Override
    public float getSpacingHorizontal() {
        return getResources().getDimension(R.dimen.list_card_vertical_margin);
    }

    @Override
    public float getSpacingVertical() {
        return getResources().getDimension(R.dimen.list_card_vertical_margin);
    }

    @Override
    public int getErrorRes() {
        return R.string.error_get_data_label;
    }

    @Override
    public int getEmptyFullImageRes() {
        return 0;
    }

    @Override
    public int getEmptyFullTitleRes() {
        return 0;
    }

    @Override
    public int getEmptyFullSubtitleRes() {
        // Gives a subtitle only after a query of two or more characters was searched; otherwise
        // returns 0, like the image and title resources above.
        return (lastSearchedQuery != null && lastSearchedQuery.length() >= 2 ? R.string.search_empty : 0);
    }

    @Override
    public String getViewsText(Post item) {
        return null;
    }

    @Override
    public void onVendorClick(Vendor vendor, Post post) {
        recordSearch(lastSearchedQuery);
        Intent intent = new Intent(getContext(), ViewVendorActivity.class);
        intent.putExtra(ViewVendorActivity.EXTRA_VENDOR, vendor);
        startActivity(intent);
    }

    @Override
    public void onPostClick(Post post) {
        // Every click path records lastSearchedQuery first, so only queries the user acted on
        // reach the history.
        recordSearch(lastSearchedQuery);
        Intent intent = new Intent(getContext(), ViewPostActivity.class);
        intent.putExtra(ViewPostActivity.EXTRA_POST_ID, post.id);
        startActivity(intent);
    }

    @Override
    public void onShareClick(Post item) {
        recordSearch(lastSearchedQuery);
        ShareUtils.shareNews(getActivity(), item.id);
    }

    @Override
    public void onPhotoClick(List<Photo> photos, Photo photo, Post item) {
        recordSearch(lastSearchedQuery);
        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
        intent.putParcelableArrayListExtra(PhotoViewActivity.EXTRA_PHOTOS, (ArrayList<Photo>) photos);
        intent.putExtra(PhotoViewActivity.EXTRA_PHOTO, photo);
        startActivity(intent);
    }

    private void recordSearch(String query) {
        // An empty string is never added to the history, but a one-character query can be.
        if (query.length() > 0) {
            AppComponent.getInstance().getSearchHistory().addQuery("news", query);
        }
    }
}
