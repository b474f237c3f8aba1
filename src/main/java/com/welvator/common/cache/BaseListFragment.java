/*
 * Shows a paged list backed by a content provider table and fills it page by page from the
 * network. A CursorLoader with id 0 queries getContentUri() using the subclass's selection and
 * sort order. Each cursor it delivers is swapped into the adapter, and then the content, empty or
 * error state is chosen from the adapter's item count. Both pull-to-refresh and the endless scroll
 * listener call loadPage, which hands the last cursor item and the row count to the subclass's
 * fetchPage. The allLoaded flag stops further page requests and survives instance-state saves.
 */
package com.welvator.common.cache;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.activity.BaseMainActivity;
import com.welvator.common.arch.viewmodel.MainActivityViewModel;
import com.welvator.common.copy.Dismissible;
import com.welvator.common.copy.FragmentHost;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.QuerySelection;
import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.common.utils.view.EndlessScrollListener;
import com.welvator.common.view.ErrorView;

import org.greenrobot.eventbus.EventBus;

/**
 * O is the adapter's item type; loadPage passes the last cursor item of that type to fetchPage as
 * the point to continue from.
 */
public abstract class BaseListFragment<O> extends Fragment implements LoaderManager.LoaderCallbacks,
        SwipeRefreshLayout.OnRefreshListener, Dismissible {

    /**
     * Bundle key for allLoaded, prefixed with the class name so it cannot clash with other keys in
     * the same Bundle.
     */
    private static final String STATE_ALL_LOADED = BaseListFragment.class.getName() + ".STATE_ALL_LOADED";

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private View emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptySubtitle;
    private ErrorView errorView;
    private EndlessScrollListener scrollListener;
    private CursorRecyclerAdapter<O> adapter;
    private FrameLayout customLayout;
    private View emptyImageLayout;

    /**
     * Changed only through setLoading. It is true while rows are shown, and false on empty, on a
     * full-screen error and at the start of a refresh.
     */
    private boolean loading;

    /**
     * True once no further page should be requested: set when fetchPage declines, on any shown
     * error, and when the view is restored or skips loading on create. A refresh clears it.
     */
    private boolean allLoaded;

    protected abstract int getEmptyTitleRes();

    protected abstract int getEmptySubtitleRes();

    protected abstract int getEmptyImageRes();

    protected abstract int getTitleRes();

    /**
     * Null leaves the order to the provider's default.
     */
    protected String getSortOrder() {
        return null;
    }

    /**
     * A null result is allowed; onCreateLoader then queries with no selection and no arguments.
     */
    protected QuerySelection getQueryOptions() {
        return new QuerySelection();
    }

    protected CursorRecyclerAdapter<O> getAdapter() {
        return adapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration spans attach to detach, which is longer than the view's life, so events can
        // arrive before onViewCreated or after the view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    protected abstract CursorRecyclerAdapter<O> createAdapter(Context context);

    /**
     * The returned view goes into layout_custom; null leaves that container empty.
     */
    protected View createCustomView(ViewGroup container) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list_old, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emptyLayout = view.findViewById(R.id.layout_empty_full);
        emptyTitle = view.findViewById(R.id.text_empty_title_full);
        emptySubtitle = view.findViewById(R.id.text_empty_subtitle_full);
        emptyImage = view.findViewById(R.id.image_empty_full);
        emptyImageLayout = view.findViewById(R.id.layout_image_empty_full);
        emptyLayout.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.list_bg));

        errorView = view.findViewById(R.id.layout_error_full);
        errorView.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.list_bg));

        // The empty state starts hidden with its texts and image already bound. showEmpty and
        // showError bind them again whenever they are shown.
        hideEmpty();
        bindEmptyState();

        swipeRefresh = view.findViewById(R.id.refresh_layout);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setColorSchemeResources(R.color.color_primary);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setBackgroundColor(ContextCompat.getColor(
                swipeRefresh.getContext(), R.color.list_bg));

        recyclerView = view.findViewById(R.id.recyclerview);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        // The listener asks for more rows near the end of the list. Once allLoaded is set, these
        // requests are dropped, while pull-to-refresh still reaches loadPage through onRefresh.
        scrollListener = new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore() {
                if (!allLoaded) {
                    loadPage(false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        adapter = createAdapter(getContext());
        recyclerView.setAdapter(adapter);

        customLayout = view.findViewById(R.id.layout_custom);
        // Children already in the container are removed before the subclass's view is added, so at
        // most one custom view is shown.
        customLayout.removeAllViews();
        final View customView = createCustomView(customLayout);
        if (customView != null) {
            customLayout.addView(customView);
        }

        FragmentActivity activity = getActivity();
        // The offset and height from the shared view model are used only inside BaseMainActivity;
        // elsewhere the empty and error views keep their inflated size.
        if (activity instanceof BaseMainActivity) {
            MainActivityViewModel viewModel = ViewModelProviders.of(activity).get(MainActivityViewModel.class);
            // keeps the full-size empty and error views aligned with the activity's content offset
            viewModel.getContentOffset().removeObservers(this);
            viewModel.getContentOffset().observe(this, contentOffset -> {
                if (!isAdded() || isDetached()) {
                    return;
                }
                // A null offset counts as 0. An offset of 120 moves both views up by 120 pixels
                // (translationY -120).
                if (contentOffset == null) contentOffset = 0;
                emptyLayout.setTranslationY(-contentOffset);
                errorView.setTranslationY(-contentOffset);
            });
            // A positive content height replaces the height of both full-size views; 0 or less
            // leaves them as inflated.
            int margin = viewModel.getContentHeight();
            if (margin > 0) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyLayout.getLayoutParams();
                params.height = margin;
                emptyLayout.setLayoutParams(params);

                FrameLayout.LayoutParams errorParams = (FrameLayout.LayoutParams) errorView.getLayoutParams();
                errorParams.height = margin;
                errorView.setLayoutParams(errorParams);
            }
        }

        if (savedInstanceState != null) {
            allLoaded = savedInstanceState.getBoolean(STATE_ALL_LOADED);
        }

        LoaderManager lm = getLoaderManager();
        // Loader 0 is created, or reattached if it already exists, and its cursor reaches
        // onLoadFinished whether or not a network load runs.
        lm.initLoader(0, null, this);

        // A fresh view with loading enabled starts a refresh. A restored view, or a subclass that
        // opts out, shows only what the loader holds, with paging marked complete and the
        // load-more row removed.
        if (savedInstanceState == null && shouldLoadOnCreate()) {
            startRefreshing();
        } else {
            allLoaded = true;
            hideLoading();
            adapter.removeLoadMoreItem();
        }
    }

    protected void destroyLoader() {
        // restartLoader discards loader 0 and builds a new one through onCreateLoader, so the
        // current query options and sort order apply and a new cursor is delivered.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ALL_LOADED, allLoaded);
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollListener.resetState();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onRefresh() {
        // Dims the list to 30% opacity while the refresh runs; deliverCursor, hideLoading and
        // showError restore full opacity.
        recyclerView.animate().alpha(0.3f).setStartDelay(0).start();
        loadPage(true);
    }

    protected void startRefreshing() {
        // The retry button and the connectivity callback can fire after the fragment has left, so
        // an unattached fragment returns early.
        if (!isAdded() || isDetached()) {
            return;
        }
        // The loading flag is cleared first. The post moves the spinner and the refresh to a later
        // turn of the main thread instead of running them inside the caller.
        setLoading(false);
        swipeRefresh.post(() -> {
            swipeRefresh.setRefreshing(true);
            onRefresh();
        });
    }

    protected boolean shouldLoadOnCreate() {
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        QuerySelection options = getQueryOptions();
        Context context = getContext();
        assert context != null;
        // Passing null as the projection selects all columns; a null QuerySelection gives no
        // selection or arguments.
        return new CursorLoader(context, getContentUri(), null,
                options != null ? options.selection : null,
                options != null ? options.selectionArgs : null,
                getSortOrder());
    }

    protected Cursor transformCursor(Cursor cursor) {
        return cursor;
    }

    public void deliverCursor(Loader<Cursor> loader, Cursor data) {
        // allLoaded is read before the swap, so the adapter receives the value in force when this
        // cursor arrived.
        final boolean localAllLoaded = allLoaded;
        // A null cursor skips transformCursor and is passed to the adapter as is.
        Cursor transformedCursor = data != null ? transformCursor(data) : null;

        // Handed to the adapter with the swap. It picks content or empty by the adapter's item
        // count, and restores the opacity that onRefresh lowered.
        Runnable onSwapped = () -> {
            hideError();
            hideLoading();
            recyclerView.animate().alpha(1.0f).setStartDelay(0).start();
            // With rows present, the content state is shown and the loading flag is set. With
            // none, showEmpty runs, which also clears the flag.
            if (adapter.getItemCount() > 0) {
                setLoading(true);
                hideEmpty();
                customLayout.setVisibility(View.VISIBLE);
            } else {
                showEmpty();
            }

            // While more pages may exist, a check is posted after the new rows are laid out, so
            // the scroll listener can ask for another page without any scrolling.
            if (!allLoaded) {
                recyclerView.post(() -> scrollListener.checkLoadMore(recyclerView));
            }
        };
        adapter.swapCursor(transformedCursor, localAllLoaded, onSwapped);

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks signature delivers Object; the only loader this fragment starts
        // is the CursorLoader from onCreateLoader, so data is a Cursor.
        deliverCursor(loader, ((Cursor) data));
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Releases the old cursor from the adapter without a callback, so the empty and error
        // views keep their current state.
        adapter.swapCursor(null, false, null);
    }

    protected abstract Uri getContentUri();

    /**
     * Return false when nothing more should be fetched; loadPage then marks paging complete and
     * removes the load-more row.
     */
    protected abstract boolean fetchPage(O lastId, int loaded, int pageSize,
                                         boolean removePrevious);

    protected void loadPage(boolean refresh) {
        // Returns early once detached, since scroll, refresh and retry callbacks can still call
        // this afterwards.
        if (!isAdded() || isDetached() || getContext() == null) {
            return;
        }

        // When offline, a refresh is queued for when the connection returns and the connection
        // error is shown. showError also sets allLoaded, which blocks scroll paging until then.
        if (!HttpClientFactory.isNetworkAvailable()) {
            // retry once the connection is back
            AppComponent.getInstance().getConnectivityObserver().whenOnline(this, this::startRefreshing);
            showError(R.string.error_connection_label, R.string.error_connection_text);
            return;
        }

        if (refresh) {
            allLoaded = false;
        }

        // A refresh starts from nothing (null lastId, 0 loaded). A next page passes the last
        // cursor item and the cursor count: with 30 rows, lastId is item 29 and loaded is 30.
        O lastId = null;
        int loaded = 0;
        if (!refresh) {
            loaded = adapter.getCursorCount();
            if (loaded > 0) {
                lastId = adapter.getItem(loaded - 1);
            }
        }

        // Pages hold 15 rows, and refresh is passed as removePrevious. A false result means no
        // request was made, so paging stops here.
        boolean proceeded = fetchPage(lastId, loaded, 15, refresh);
        if (!proceeded) {
            allLoaded = true;
            hideLoading();
            adapter.removeLoadMoreItem();
        }
    }

    /**
     * Null checks let this run before onViewCreated has bound the views.
     */
    protected void hideLoading() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (recyclerView != null) {
            recyclerView.animate().alpha(1.0f).setStartDelay(0).start();
        }
    }

    protected void showError(int errTitleRes, int errTextRes) {
        bindEmptyState();

        hideLoading();
        // Any error stops scroll paging until the next refresh.
        allLoaded = true;

        // If rows are already shown, only a short toast with the title appears and the list stays
        // usable. With none, the full error view replaces it and swipe refresh is disabled until
        // Retry re-enables it and refreshes.
        if (adapter.getItemCount() > 0) {
            adapter.removeLoadMoreItem();
            recyclerView.animate().alpha(1.0f).setStartDelay(0).start();

            Toast.makeText(getActivity(), errTitleRes, Toast.LENGTH_SHORT).show();
            customLayout.setVisibility(View.VISIBLE);
        } else {
            swipeRefresh.setEnabled(false);
            setLoading(false);
            errorView.setVisibility(View.VISIBLE);
            errorView.showError(errTitleRes, errTextRes, R.string.common_retry,
                    v -> {
                        swipeRefresh.setEnabled(true);
                        startRefreshing();
                    });

            customLayout.setVisibility(isCustomLayoutVisible() ? View.VISIBLE : View.GONE);
        }
    }

    private void hideError() {
        errorView.setVisibility(View.GONE);
    }

    protected boolean isCustomLayoutVisible() {
        return false;
    }

    protected void showEmpty() {
        bindEmptyState();

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        setLoading(false);
        emptyLayout.setVisibility(View.VISIBLE);
        customLayout.setVisibility(isCustomLayoutVisible() ? View.VISIBLE : View.GONE);
    }

    protected void hideEmpty() {
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Stores the flag and reports each change to the host activity when it implements
     * FragmentHost.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentHost) {
            ((FragmentHost) activity).onLoadingChanged(this, loading);
        }
    }

    protected void bindEmptyState() {
        // getString needs an attached fragment, so an unattached one leaves the views unchanged.
        if (!isAdded()) {
            return;
        }

        int emptyTitle = getEmptyTitleRes();
        // A resource id of 0 means no text and blanks the field.
        this.emptyTitle.setText(emptyTitle != 0 ? getString(emptyTitle) : "");
        int emptySubtitle = getEmptySubtitleRes();
        this.emptySubtitle.setText(emptySubtitle != 0 ? getString(emptySubtitle) : "");

        // An image id of 0 hides the whole image container rather than showing an empty image.
        if (getEmptyImageRes() == 0) {
            emptyImageLayout.setVisibility(View.GONE);
        } else {
            emptyImageLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(getEmptyImageRes());
        }
    }
}
