/*
 * Shows vendors read from a database cursor, plus one extra item (key 0, view type 1) that holds a
 * FilterViewHolder. swapCursor rebuilds the column index lookup for each new cursor. getVendor
 * moves the cursor to the requested position and reads a Vendor using those indexes.
 * onBindItemViewHolder then binds that vendor with the current location, and it is never marked as
 * subscribed or animated. The reported header size is zero, and the footer size is the card
 * vertical margin.
 */
package com.welvator.customer.adapter;

import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.welvator.common.BaseApp;
import com.welvator.common.adapter.holder.FilterViewHolder;
import com.welvator.common.cache.CursorRecyclerAdapter;
import com.welvator.common.model.api.Location;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.filter.SortType;
import com.welvator.customer.R;
import com.welvator.customer.filter.VendorViewHolder;
import com.welvator.customer.cache.vendors.VendorsTable;

public class VendorCursorAdapter extends CursorRecyclerAdapter {
	private Location location;
	/**
	 * Column positions for the current cursor; rebuilt on every swap and null when there is no
	 * cursor.
	 */
	private VendorsTable.ColumnIndexes cursorColumns;

	private final RequestManager requestManager;
	private final VendorViewHolder.Listener listener;
	private final float cardMargin;

	public VendorCursorAdapter(RequestManager requestManager, VendorViewHolder.Listener listener,
			Location location) {
		this.requestManager = requestManager;
		this.listener = listener;

		Resources resources = BaseApp.getComponent().getResources();
		// The margin is read from resources once, at construction, and getFooterSize returns it.
		cardMargin = resources.getDimension(R.dimen.list_card_vertical_margin);

		this.location = location;
	}

	public void setLocation(Location location) {
		this.location = location;
		notifyDataSetChanged();
	}

	@Override
	protected Object getItemFromCursor(Cursor cursor, int index) {
		return getVendor(cursor, index);
	}

	@Override
	public void swapCursor(Cursor cursor, boolean unregisterOnChangeObserver,
			Runnable swapSuccessCallback) {
		super.swapCursor(cursor, unregisterOnChangeObserver, swapSuccessCallback);
		// Built from the new cursor so that getVendor reads columns at positions valid for that
		// cursor; a null cursor clears the lookup.
		cursorColumns = cursor != null ? new VendorsTable.ColumnIndexes(cursor) : null;
	}

	protected Vendor getVendor(Cursor cursor, int index) {
		// moveToPosition fails for an index outside the cursor, and the method then returns null
		// instead of reading.
		if (cursor != null && cursor.moveToPosition(index)) {
			return VendorsTable.fromCursor(cursor, cursorColumns);
		}
		return null;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
		return new VendorViewHolder(parent, listener);
	}

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, Object item) {
		bindVendor(holder, (Vendor) item);
	}

	protected void bindVendor(RecyclerView.ViewHolder holder, Vendor vendor) {
		((VendorViewHolder) holder).bind(vendor, requestManager, location, false, false);
	}

	@Override
	protected SparseArray<ViewItem> buildExtraItems(Cursor cursor) {
		SparseArray<ViewItem> extraItems = new SparseArray<>();
		// The only extra item, stored under key 0, with view type 1 and no data.
		extraItems.put(0, new ViewItem(1, null));
		return extraItems;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateExtraViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 1: return new FilterViewHolder(parent);
			default: return null;
		}
	}

	@Override
	protected void onBindExtraViewHolder(RecyclerView.ViewHolder holder, ViewItem item) {
		switch (item.viewType) {
			case 1:
				((FilterViewHolder) holder).bind(false, null, SortType.ALPHABET, null);
				break;
		}
	}

	@Override
	public float getHeaderSize() {
		return 0;
	}

	@Override
	public float getFooterSize() {
		return cardMargin;
	}
}
