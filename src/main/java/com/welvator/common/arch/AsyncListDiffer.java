package com.welvator.common.arch;

import android.annotation.SuppressLint;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v7.util.DiffUtil;

import com.welvator.common.arch.PagedAdapter.Snapshot;

import java.util.ArrayDeque;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * AsyncListDiffer is designed to process diffs on lists.
 */
public class AsyncListDiffer<O> {
	/**
	 * The head of pendingQueue is the diff in progress. The queue is non-empty exactly while a
	 * diff runs, which is what isBusy reports.
	 */
	private final ArrayDeque<Transformer<O>> pendingQueue = new ArrayDeque<>();
	private final ResultCallback<O> callback;
	private final ItemComparator<ListItem<O>> diffCallbackFactory;

	/**
	 * Provides a way to know when a diff result has been computed.
	 * <p>
	 * See {@link #enqueueDiff(Snapshot,Transformer)}.
	 */
	public interface ResultCallback<T> {
		/**
		 * Called on the main thread after each queued diff computation finishes, in order.
		 *
		 * @param diffResult DiffResult that was computed by the diff operation, or null
		 *                   if the transformer returned no snapshot.
		 */
		void onDiffResult(@Nullable DiffUtil.DiffResult diffResult, @Nullable Snapshot<T> page);
	}

	public interface ItemComparator<T> {
		@WorkerThread
		boolean areItemsTheSame(T oldItem, T newItem);

		@WorkerThread
		boolean areContentsTheSame(T oldItem, T newItem);
	}

	AsyncListDiffer(ResultCallback<O> callback,
	                ItemComparator<ListItem<O>> diffCallbackFactory
	) {
		this.callback = callback;
		this.diffCallbackFactory = diffCallbackFactory;
	}

	boolean isBusy() {
		return !pendingQueue.isEmpty();
	}

	/**
	 * Enqueues a task to diff the current List with a new one.
	 * <p>
	 * The diff calculation is done on a background thread. The ResultCallback is dispatched on the
	 * main thread.
	 * </p>
	 * <p>
	 * @param snapshot Immutable snapshot to be used as a diff base.
	 * @param task     Object capable of producing a source of the updated list.
	 */
	void enqueueDiff(@Nullable Snapshot<O> snapshot, @NonNull Transformer<O> task) {
		pendingQueue.add(task);
		// If the pending queue was empty, we can start executing this diff immediately.
		// If not, it'll be executed in onDiffComplete once the previous ones have finished.
		if (pendingQueue.size() == 1) {
			diffAsync(snapshot, task);
		}
	}

	@SuppressLint("CheckResult")
	private void diffAsync(Snapshot<O> snapshot, Transformer<O> task) {
		io.reactivex.Observable.defer(() -> io.reactivex.Observable.just(computeDiff(snapshot, task)))
			.subscribeOn(Schedulers.computation())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(this::onDiffComplete);
	}

	@WorkerThread
	private DiffResultHolder<O> computeDiff(Snapshot<O> snapshot, Transformer<O> task) {
		// When the task returns null, the holder keeps the input snapshot and a null diff, so the
		// next queued task continues from the unchanged snapshot.
		DiffResultHolder<O> resultHolder = new DiffResultHolder<>(snapshot);
		Snapshot<O> transformed = task.transform(snapshot);
		if (transformed != null) {
			resultHolder.page = transformed;
			resultHolder.diffResult = DiffUtil.calculateDiff(new ListDiffCallback<>(diffCallbackFactory, snapshot.items, transformed.items));
		}
		return resultHolder;
	}

	@MainThread
	private void onDiffComplete(DiffResultHolder<O> diffResultHolder) {
		// Every result reaches the callback, in order. Each result also becomes the base of the
		// next diff, so three tasks queued back to back produce three diffs and three callbacks.
		pendingQueue.remove();
		callback.onDiffResult(diffResultHolder.diffResult, diffResultHolder.page);
		if (!pendingQueue.isEmpty()) {
			diffAsync(diffResultHolder.page, pendingQueue.peek());
		}
	}

	/**
	 * Transforms a snapshot before it is diffed against the previous one.
	 * <p>
	 * List transformations will be performed on a background thread.
	 *
	 * @see AsyncListDiffer#enqueueDiff(Snapshot,Transformer)
	 */
	public interface Transformer<T> {
		@Nullable
		Snapshot<T> transform(@NonNull Snapshot<T> snapshot);
	}

	private static class DiffResultHolder<T> {
		private Snapshot<T> page;
		private DiffUtil.DiffResult diffResult;

		private DiffResultHolder(Snapshot<T> page) {
			this.page = page;
		}
	}

	/**
	 * Both comparisons are delegated to the ItemComparator and run on the worker thread.
	 */
	private class ListDiffCallback<T> extends DiffUtil.Callback {
		private final ItemComparator<ListItem<T>> comparator;
		private final List<ListItem<T>> oldList;
		private final List<ListItem<T>> newList;

		private ListDiffCallback(ItemComparator<ListItem<T>> comparator, List<ListItem<T>> oldList, List<ListItem<T>> newList) {
			this.comparator = comparator;
			this.oldList = oldList;
			this.newList = newList;
		}

		@Override
		public int getOldListSize() {
			return oldList.size();
		}

		@Override
		public int getNewListSize() {
			return newList.size();
		}

		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
			ListItem<T> oldItem = oldList.get(oldItemPosition);
			ListItem<T> newItem = newList.get(newItemPosition);
			return comparator.areItemsTheSame(oldItem, newItem);
		}

		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
			ListItem<T> oldItem = oldList.get(oldItemPosition);
			ListItem<T> newItem = newList.get(newItemPosition);
			return comparator.areContentsTheSame(oldItem, newItem);
		}
	}
}
