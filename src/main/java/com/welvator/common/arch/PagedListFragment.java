/*
 * Base fragment for a paged list screen. It wires a RecyclerView, pull-to-refresh, empty and error
 * layouts, and asks subclasses for pages through loadPage. A load starts in loadData, which builds
 * a PageKey from the adapter's last item and size, records it in pendingKeys and calls loadPage.
 * The subclass answers with onLoadSuccess or onLoadError, and only answers whose key is still
 * pending are applied. submitList receives the view model's live list, and each adapter snapshot
 * arrives in onStateChanged, which picks the visible state and runs any load deferred while the
 * adapter was busy.
 */
package com.welvator.common.arch;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvator.common.AppComponent;
import com.welvator.common.AppResources.ColorRes;
import com.welvator.common.AppResources.IdRes;
import com.welvator.common.AppResources.LayoutRes;
import com.welvator.common.AppResources.StringRes;
import com.welvator.common.activity.BaseMainActivity;
import com.welvator.common.arch.viewmodel.MainActivityViewModel;
import com.welvator.common.copy.Dismissible;
import com.welvator.common.copy.FragmentHost;
import com.welvator.common.copy.Identifiable;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.utils.view.EndlessScrollListener;
import com.welvator.common.utils.view.MarginItemDecoration;
import com.welvator.common.view.ErrorView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply the adapter, view model, resource ids and loadPage; the remaining protected
 * hooks have defaults and can be overridden.
 */
public abstract class PagedListFragment<O extends Identifiable> extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Dismissible {

	private PagedAdapter<O> adapter;
	private PagedListViewModel<O> viewModel;

	private RecyclerView recyclerView; // List of loaded items
	private FrameLayout customContainer; // Container of the optional custom view
	private SwipeRefreshLayout refreshLayout; // Pull-to-refresh layout
	private EndlessScrollListener scrollListener; // Listener of recyclerView scrolling, to fetch additional pages of data

	private View emptyFullLayout; // Empty state layout (full)
	private TextView emptyFullTitle; // Header of empty layout (full)
	private TextView emptyFullSubtitle; // Text of empty layout (full)
	private ImageView emptyFullImage; // Image of empty layout (full)
	private View emptyFullImageLayout; // Image container of empty layout (full)

	private View emptySimpleLayout; // Empty state layout (simple)
	private TextView emptySimpleTitle; // Header of empty layout (simple)
	private TextView emptySimpleSubtitle; // Text of empty layout (simple)

	private View simpleErrorLayout; // Error layout (simple)
	private Button retryButton; // Retry button of error layout (simple)
	private TextView simpleErrorTitle; // Header of error layout (simple)
	private TextView simpleErrorSubtitle; // Text of error layout (simple)
	private ErrorView fullErrorView; // View showing error and retry button (full)

	private boolean loadingFlag = false; // State last reported through notifyLoadingState
	private Runnable pendingRunnable; // Load request deferred while the adapter is busy
	private final Set<PageKey> pendingKeys = new HashSet<>(); // Keys for identifying currently loading pages of data

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance in onCreate, so a recreated view reuses the same view
		// model and onDetach can always reach it.
		viewModel = createViewModel();
	}

	@Override
	public void onDetach() {
		// The subclass's shouldClearOnDetach result is passed to the view model's refresh as the
		// fragment leaves its activity.
		viewModel.refresh(shouldClearOnDetach());
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutRes.fragment_paged_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Empty full
		emptyFullLayout = view.findViewById(IdRes.layout_empty_full);
		emptyFullTitle = view.findViewById(IdRes.text_empty_title_full);
		emptyFullSubtitle = view.findViewById(IdRes.text_empty_subtitle_full);
		emptyFullImage = view.findViewById(IdRes.image_empty_full);
		emptyFullImageLayout = view.findViewById(IdRes.layout_image_empty_full);
		// Background colors come from overridable hooks, and all of them default to list_bg.
		emptyFullLayout.setBackgroundColor(AppUtils.getColor(getActivity(), getEmptyFullBackgroundColor()));

		// Empty simple
		emptySimpleLayout = view.findViewById(IdRes.layout_empty_simple);
		emptySimpleTitle = view.findViewById(IdRes.text_empty_title_simple);
		emptySimpleSubtitle = view.findViewById(IdRes.text_empty_subtitle_simple);
		emptySimpleLayout.setBackgroundColor(AppUtils.getColor(getActivity(), getEmptySimpleBackgroundColor()));

		// Error full
		fullErrorView = view.findViewById(IdRes.layout_error_full);
		fullErrorView.setBackgroundColor(AppUtils.getColor(getActivity(), getErrorFullBackgroundColor()));

		// Error simple
		simpleErrorLayout = view.findViewById(IdRes.layout_error_simple);
		simpleErrorTitle = view.findViewById(IdRes.text_error_title_simple);
		simpleErrorSubtitle = view.findViewById(IdRes.text_error_subtitle_simple);
		retryButton = view.findViewById(IdRes.button_retry_simple);
		simpleErrorLayout.setBackgroundColor(AppUtils.getColor(getActivity(), getErrorSimpleBackgroundColor()));

		// Both empty layouts start hidden, and their texts are filled now so they are ready when
		// updateLoadingViews shows one.
		hideEmptyViews();
		updateEmptyText();

		// Refresh layout
		refreshLayout = view.findViewById(IdRes.refresh_layout);
		// With refresh disabled the layout never reacts to a pull, and reload then calls loadData
		// directly instead of showing the spinner first.
		if (isRefreshEnabled()) {
			refreshLayout.setEnabled(true);
			refreshLayout.setColorSchemeResources(ColorRes.color_primary);
			refreshLayout.setOnRefreshListener(this);
		} else {
			refreshLayout.setEnabled(false);
		}
		refreshLayout.setBackgroundColor(ContextCompat.getColor(refreshLayout.getContext(), getRefreshBackgroundColor()));

		// Recycler view
		recyclerView = view.findViewById(IdRes.recyclerview);
		recyclerView.setItemAnimator(null);

		float horizontalSpacing = getSpacingHorizontal();
		float verticalSpacing = getSpacingVertical();
		// The decoration is only added when a spacing is positive, so with the default 0f values
		// none is attached.
		if (horizontalSpacing > 0 || verticalSpacing > 0) {
			MarginItemDecoration decoration = new MarginItemDecoration(getSpacingHorizontal(), getSpacingVertical());
			recyclerView.addItemDecoration(decoration);
		}

		LinearLayoutManager layoutManager = createLayoutManager(recyclerView);
		recyclerView.setLayoutManager(layoutManager);
		// Scroll-driven loads are skipped while the view model reports refreshing, which
		// onLoadSuccess sets after an empty page and showError sets after a failure. The listener
		// is added to recyclerView later, in the exhausted branch below or in onLoadSuccess.
		scrollListener = new EndlessScrollListener(layoutManager, 15) {
			@Override
			public void onLoadMore() {
				if (!viewModel.getRefreshing()) {
					loadData(false);
				}
			}
		};

		// Adapter
		adapter = createAdapter(getContext());
		recyclerView.setAdapter(adapter);

		// Custom view
		customContainer = view.findViewById(IdRes.layout_custom);
		// Clears the container before the hook's view is added, so at most one custom view is
		// present.
		customContainer.removeAllViews();
		View customView = createCustomView(customContainer);
		if (customView != null) {
			customContainer.addView(customView);
		}

		// Main activity
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseMainActivity) {
			MainActivityViewModel mainActivityViewModel = ViewModelProviders.of(activity).get(MainActivityViewModel.class);
			// Observers registered with the fragment as owner outlive a destroyed view, so the old
			// one is removed first to keep a single observer per LiveData.
			mainActivityViewModel.getContentOffset().removeObservers(this);
			mainActivityViewModel.getContentOffset().observe(this, value -> {
				// The callback can arrive after the fragment has left its activity, and nothing is
				// moved then. A null offset counts as 0, and the full layouts shift up by the
				// offset, e.g. 48 gives translationY -48.
				if (!isAdded() || isDetached()) return;
				if (value == null) {
					value = 0;
				}
				emptyFullLayout.setTranslationY(-value);
				fullErrorView.setTranslationY(-value);
			});

			// Match the height of the full empty and error layouts
			int tabHeight = mainActivityViewModel.getContentHeight();
			// A height of 0 or less keeps the layouts' own height.
			if (tabHeight > 0) {
				FrameLayout.LayoutParams emptyParams = (FrameLayout.LayoutParams) emptyFullLayout.getLayoutParams();
				emptyParams.height = tabHeight;
				emptyFullLayout.setLayoutParams(emptyParams);
				FrameLayout.LayoutParams errorParams = (FrameLayout.LayoutParams) fullErrorView.getLayoutParams();
				errorParams.height = tabHeight;
				fullErrorView.setLayoutParams(errorParams);
			}
		}

		// When the initial load is skipped, no list observers are attached, so submitList and
		// onStateChanged never run and the empty state is shown at once.
		if (shouldSkipInitialLoad()) {
			updateLoadingViews(true);
		} else {
			adapter.getSnapshot().removeObservers(this);
			viewModel.getLiveList().removeObservers(this);
			adapter.getSnapshot().observe(this, this::onStateChanged);
			viewModel.getLiveList().observe(this, this::submitList);
			// After a successful load the view model is exhausted, so the list is not fetched
			// again and only the scroll listener is reattached.
			if (!viewModel.getExhausted()) {
				reload();
			} else {
				recyclerView.addOnScrollListener(scrollListener);
			}
		}
	}

	/**
	 * Applies transformList before the adapter sees the items and passes the view model's two
	 * flags along. Adapter snapshots then reach onStateChanged through the observer set in
	 * onViewCreated.
	 */
	private void submitList(List<O> list) {
		List<O> transformed = transformList(list);
		adapter.submitItems(transformed, viewModel.getRefreshing(), viewModel.getExhausted());
	}

	// Processing state of the adapter's data
	protected void onStateChanged(PagedAdapter.Snapshot<O> state) {
		// With items, the empty views hide and the custom view shows. With none,
		// updateLoadingViews shows the empty state only when endReached is true, and the spinner
		// otherwise.
		if (state.size > 0) {
			notifyLoadingState(true);
			hideEmptyViews();
			customContainer.setVisibility(View.VISIBLE);
			// A list that ended within one page of 15 is scrolled to the top, e.g. a 12-item
			// result starts again at position 0.
			if (state.endReached && state.size <= 15) {
				recyclerView.getLayoutManager().scrollToPosition(0);
			}
		} else {
			notifyLoadingState(false);
			updateLoadingViews(state.endReached);
			customContainer.setVisibility(isCustomVisible() ? View.VISIBLE : View.GONE);
		}
		// A load deferred by loadData while the adapter was busy runs now instead of finishing the
		// loading state. The field is cleared before running, so a new deferral made inside
		// loadData is kept.
		if (pendingRunnable != null) {
			Runnable runnable = pendingRunnable;
			pendingRunnable = null;
			runnable.run();
		} else {
			hideLoadingIndicators();
			if (shouldAnimate()) {
				recyclerView.animate()
					.alpha(1)
					.setStartDelay(0)
					.start();
			}
			// Asks the scroll listener to check for a further load now, unless paging is stopped
			// by the refreshing flag.
			if (!viewModel.getRefreshing()) {
				scrollListener.checkLoadMore(recyclerView);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the scroll listener on every resume. It exists by then because onViewCreated runs
		// before onResume.
		scrollListener.resetState();
	}

	protected LinearLayoutManager createLayoutManager(RecyclerView recyclerView) {
		return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
	}

	protected RecyclerView.LayoutManager getLayoutManager() {
		return recyclerView.getLayoutManager();
	}

	protected PagedAdapter<O> getAdapter() {
		return adapter;
	}

	@Override
	public boolean isLoading() {
		// Reports the value last passed to notifyLoadingState, not whether a page request is in
		// flight.
		return loadingFlag;
	}

	@Override
	public void onRefresh() {
		reload();
	}

	protected void reset() {
		// Only asks the view model to notify its observers; onLoadError uses this after a failure.
		viewModel.notifyObservers();
	}

	/**
	 * Synchronized together with onLoadSuccess and onLoadError, which also change pendingKeys.
	 * Without a network connection, a retry callback that calls reload once the connection is
	 * back is registered (unless isAutoRefreshEnabled is false) and the connection error is shown. While the adapter is busy, only the latest request is kept,
	 * because pendingRunnable is overwritten.
	 */
	protected synchronized void loadData(boolean fromClearing) {
		// Returns early once the fragment is detached or has no context, since deferred runnables
		// and connectivity callbacks can arrive late.
		if (!isAdded() || isDetached() || getContext() == null) return;
		boolean network = HttpClientFactory.isNetworkAvailable();
		// Without network, nothing is deferred or recorded in pendingKeys, and the offline error
		// is shown even while the adapter is busy.
		if (!network) {
			if (isAutoRefreshEnabled()) {
				AppComponent.getInstance().getConnectivityObserver().whenOnline(this, this::reload);
			}
			showError(StringRes.error_connection_label, StringRes.error_connection_text);
			return;
		}
		if (adapter.isLoading()) {
			pendingRunnable = () -> loadData(fromClearing);
			return;
		}
		if (fromClearing) {
			viewModel.setRefreshing(false);
		}
		// A clearing load starts at offset 0 with no last item. Otherwise the key is the adapter's
		// last item and size, e.g. 30 loaded items give PageKey(item30, 30).
		O lastItem = fromClearing ? null : adapter.getLastItem();
		Integer offset = fromClearing ? 0 : adapter.getSnapshotSize();
		PageKey<O> pk = new PageKey<>(lastItem, offset);
		boolean alreadyPendingKey = false;
		// A clearing load drops all pending keys, so answers for earlier requests are ignored.
		// Otherwise an equal key already pending, e.g. from two scroll triggers before the answer,
		// means loadPage is not called again.
		if (fromClearing) {
			pendingKeys.clear();
		} else {
			alreadyPendingKey = pendingKeys.contains(pk);
		}
		if (!alreadyPendingKey) {
			pendingKeys.add(pk);
			// Page size is 15. When loadPage returns false, paging is stopped through the
			// refreshing flag and the placeholder is removed, while the key stays in pendingKeys.
			boolean isLoading = loadPage(pk, 15, fromClearing);
			if (!isLoading) {
				viewModel.setRefreshing(true);
				adapter.removePlaceholder();
			}
		}
	}

	protected void reload() {
		if (!isAdded() || isDetached()) return;
		// Reports not loading and dims the list to 0.3 alpha until hideLoadingIndicators or
		// onStateChanged restores it to 1.
		notifyLoadingState(false);
		if (shouldAnimate()) {
			recyclerView.animate()
				.alpha(0.3f)
				.setStartDelay(0)
				.start();
		}
		hideErrorViews();
		if (isRefreshEnabled()) {
			// Simulate pull-to-refresh action
			refreshLayout.post(() -> {
				refreshLayout.setRefreshing(true);
				loadData(true);
			});
		} else {
			loadData(true);
		}
	}

	protected void setQuery(String query) {
		// Forwards the query to the view model's addItem; nothing is reloaded here.
		this.viewModel.addItem(query);
	}

	@MainThread
	protected abstract boolean loadPage(PageKey<O> pk, int pageSize, boolean refresh);

	@MainThread
	protected synchronized void onLoadSuccess(PageKey<O> pk, List<O> items, boolean refresh) {
		// A non-null key must still be pending, so a key removed by a clearing load or already
		// answered is ignored. A null key resets the view model through refresh(true).
		if (isDetached() || !isAdded()) return;
		if (pk != null) {
			if (!pendingKeys.contains(pk)) {
				return;
			} else {
				pendingKeys.remove(pk);
			}
		} else {
			viewModel.refresh(true);
		}
		// The first successful load marks the view model exhausted and attaches the scroll
		// listener. Later loads skip this, so the listener is added once.
		if (!viewModel.getExhausted()) {
			viewModel.setExhausted(true);
			recyclerView.addOnScrollListener(scrollListener);
		}
		// An empty or null page sets refreshing, which stops further scroll loads, and a page with
		// items clears it: 15 items give false, 0 items give true.
		viewModel.setRefreshing(items == null || items.size() == 0);
		hideErrorViews();
		hideLoadingIndicators();
		if (refresh) {
			// A refresh starts paging over, so the scroll listener's state is reset.
			scrollListener.resetState();
		}
		if (isRefreshEnabled()) {
			refreshLayout.setEnabled(true);
		}

		// Runs last, after the views are updated, and passes whether this was a refresh.
		viewModel.saveList(items, refresh);
	}

	@MainThread
	protected synchronized void onLoadError(@Nullable PageKey<O> pk, Exception e) {
		// Same key check as onLoadSuccess, so stale failures change nothing.
		if (isDetached() || !isAdded()) return;
		if (pk != null) {
			if (!pendingKeys.contains(pk)) {
				return;
			} else {
				pendingKeys.remove(pk);
			}
		} else {
			viewModel.refresh(true);
		}
		// Undoes what the first success did: the flag is cleared and the scroll listener detached,
		// so the next onViewCreated reloads from offset 0.
		if (viewModel.getExhausted()) {
			viewModel.setExhausted(false);
			recyclerView.removeOnScrollListener(scrollListener);
		}
		reset();
		if (e != null) {
			e.printStackTrace();
		}
		// A subclass returning 0 from getErrorRes shows no error for failed loads.
		if (getErrorRes() != 0) {
			showError(getErrorRes(), StringRes.error_get_data_text);
		}
	}

	protected void hideLoadingIndicators() {
		if (isRefreshEnabled() && refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		if (recyclerView != null && shouldAnimate()) {
			recyclerView.animate()
				.alpha(1)
				.setStartDelay(0)
				.start();
		}
	}

	protected void showError(int errorTitle, int errorText) {
		// With items already shown, the error is only a toast and paging stops. With none,
		// pull-to-refresh is disabled and an error layout is shown whose retry action turns it
		// back on and reloads.
		updateEmptyText();
		hideLoadingIndicators();
		viewModel.setRefreshing(true);
		if (adapter.getSnapshotSize() > 0) {
			adapter.removePlaceholder();
			if (shouldAnimate()) {
				recyclerView.animate()
					.alpha(1)
					.setStartDelay(0)
					.start();
			}
			if (isRefreshEnabled()) {
				refreshLayout.setEnabled(true);
			}
			Toast.makeText(getActivity(), errorTitle, Toast.LENGTH_SHORT).show();
			customContainer.setVisibility(View.VISIBLE);
		} else {
			if (isRefreshEnabled()) {
				refreshLayout.setEnabled(false);
			}
			if (shouldShowSimpleEmpty()) {
				fullErrorView.setVisibility(View.GONE);
				simpleErrorLayout.setVisibility(View.VISIBLE);
				simpleErrorTitle.setText(errorTitle);
				simpleErrorSubtitle.setText(errorText);
				DebouncedClicks.setOnDebouncedClickListener(retryButton, v -> {
					if (isRefreshEnabled()) {
						refreshLayout.setEnabled(true);
					}
					reload();
				});
			} else {
				notifyLoadingState(false);
				fullErrorView.setVisibility(View.VISIBLE);
				simpleErrorLayout.setVisibility(View.GONE);
				fullErrorView.showError(errorTitle, errorText, StringRes.common_retry, v -> {
					if (isRefreshEnabled()) {
						refreshLayout.setEnabled(true);
					}
					reload();
				});
			}
			customContainer.setVisibility(isCustomVisible() ? View.VISIBLE : View.GONE);
		}
	}

	protected void hideErrorViews() {
		fullErrorView.setVisibility(View.GONE);
		simpleErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * False hides the empty layouts and turns the spinner on. True leaves the spinner off and
	 * shows the simple or full empty layout.
	 */
	protected void updateLoadingViews(boolean showEmpty) {
		updateEmptyText();
		if (isRefreshEnabled() && refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		if (!showEmpty) {
			hideEmptyViews();
			if (isRefreshEnabled() && refreshLayout != null) {
				refreshLayout.setRefreshing(true);
			}
		} else {
			if (shouldShowSimpleEmpty()) {
				emptyFullLayout.setVisibility(View.GONE);
				emptySimpleLayout.setVisibility(View.VISIBLE);
			} else {
				notifyLoadingState(false);
				emptyFullLayout.setVisibility(View.VISIBLE);
				emptySimpleLayout.setVisibility(View.GONE);
			}
		}
		customContainer.setVisibility(isCustomVisible() ? View.VISIBLE : View.GONE);
	}

	protected void hideEmptyViews() {
		emptyFullLayout.setVisibility(View.GONE);
		emptySimpleLayout.setVisibility(View.GONE);
	}

	/**
	 * Stores the state for isLoading and tells the activity when it is a FragmentHost; otherwise
	 * only the stored value changes.
	 */
	protected void notifyLoadingState(boolean isLoading) {
		loadingFlag = isLoading;
		final FragmentActivity activity = getActivity();
		if (activity instanceof FragmentHost) {
			((FragmentHost) activity).onFragmentLoadingChanged(this, isLoading);
		}
	}

	protected int getRefreshBackgroundColor() {
		return ColorRes.list_bg;
	}

	protected int getEmptyFullBackgroundColor() {
		return ColorRes.list_bg;
	}

	protected int getEmptySimpleBackgroundColor() {
		return ColorRes.list_bg;
	}

	protected int getErrorFullBackgroundColor() {
		return ColorRes.list_bg;
	}

	protected int getErrorSimpleBackgroundColor() {
		return ColorRes.list_bg;
	}

	protected void updateEmptyText() {
		// getString needs an attached fragment, so the texts are left unchanged when it is not
		// added.
		if (!isAdded()) return;
		int titleRes = getEmptyFullTitleRes();
		// A resource id of 0 gives an empty text, and an image id of 0 hides the image container.
		emptyFullTitle.setText(titleRes != 0 ? getString(titleRes) : "");
		int subtitleRes = getEmptyFullSubtitleRes();
		emptyFullSubtitle.setText(subtitleRes != 0 ? getString(subtitleRes) : "");
		int imageRes = getEmptyFullImageRes();
		if (imageRes == 0) {
			emptyFullImageLayout.setVisibility(View.GONE);
		} else {
			emptyFullImageLayout.setVisibility(View.VISIBLE);
			emptyFullImage.setImageResource(imageRes);
		}
		// The simple layout shows the same texts as the full one
		emptySimpleTitle.setText(titleRes != 0 ? getString(titleRes) : "");
		emptySimpleSubtitle.setText(subtitleRes != 0 ? getString(subtitleRes) : "");
	}

	protected @Nullable
	View createCustomView(ViewGroup parent) {
		return null;
	}

	protected abstract PagedAdapter<O> createAdapter(Context context);

	protected List<O> transformList(List<O> list) {
		// Hook for subclasses to change the list before it is submitted to the adapter
		return list;
	}

	protected abstract PagedListViewModel<O> createViewModel();

	protected abstract boolean shouldClearOnDetach();

	protected abstract int getEmptyFullTitleRes();

	protected abstract int getEmptyFullSubtitleRes();

	protected abstract int getEmptyFullImageRes();

	protected abstract int getErrorRes();

	protected boolean shouldAnimate() {
		return true;
	}

	protected float getSpacingHorizontal() {
		return 0f;
	}

	protected float getSpacingVertical() {
		return 0f;
	}

	/**
	 * Picks the simple or full layout in both updateLoadingViews and showError, and only the full
	 * branch reports not loading.
	 */
	protected boolean shouldShowSimpleEmpty() {
		return true;
	}

	/**
	 * Returning true stops onViewCreated from observing the list or starting any load.
	 */
	protected boolean shouldSkipInitialLoad() {
		return false;
	}

	protected boolean isRefreshEnabled() {
		return true;
	}

	protected boolean isCustomVisible() {
		return false;
	}

	/**
	 * Whether the list reloads by itself when the connection comes back after a load failed for
	 * lack of network.
	 */
	public boolean isAutoRefreshEnabled() {
		return true;
	}

	/**
	 * Identifies a page request by the last item before it and its offset. equals and hashCode
	 * both use the two fields, so equal requests collapse in pendingKeys.
	 */
	public class PageKey<T> {

		public final T item;
		public final Integer position;

		public PageKey(T item, Integer position) {
			this.item = item;
			this.position = position;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof PageKey)) return false;
			PageKey<T> other = (PageKey) obj;
			return AppUtils.equalsNullSafe(item, other.item)
				&& AppUtils.equalsNullSafe(position, other.position);
		}

		@Override
		public int hashCode() {
			// Combines the fields as 31 * itemHash + positionHash with null as 0, e.g. a null item
			// at offset 0 hashes to 0.
			int result = item != null ? item.hashCode() : 0;
			result = 31 * result + (position != null ? position.hashCode() : 0);
			return result;
		}
	}
}
