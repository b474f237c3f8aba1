/*
 * Pages vendors into a list and binds each one with the current location and its subscription
 * state, taken from the subscribe service. setLocation and reload both call submitList with a
 * function that returns null. markSubscribed records a vendor id so that the next bind of that
 * vendor gets the animate flag once.
 */
package com.welvator.customer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.welvator.common.arch.ListItem;
import com.welvator.common.arch.PagedAdapter;
import com.welvator.common.model.api.Location;
import com.welvator.common.model.api.Vendor;
import com.welvator.customer.filter.VendorViewHolder;
import com.welvator.customer.service.SubscribeService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VendorAdapter extends PagedAdapter<Vendor> {
	private final RequestManager requestManager;
	private final VendorViewHolder.Listener listener;

	/**
	 * Read at bind time, so rows bound after setLocation use the new location.
	 */
	private Location location;

	private final SubscribeService.ServiceClient subscribeService;
	private final Set<String> subscribedKeys = new HashSet<>();

	public VendorAdapter(RequestManager requestManager, VendorViewHolder.Listener listener,
			SubscribeService.ServiceClient subscribeService, Location location) {
		super(1);
		this.requestManager = requestManager;
		this.listener = listener;
		this.subscribeService = subscribeService;
		this.location = location;
	}

	public void setLocation(Location location) {
		this.location = location;
		submitList(value -> null);
	}

	public void reload(String reason) {
		submitList(value -> null);
	}

	public void markSubscribed(String vendorId) {
		subscribedKeys.add(vendorId);
	}

	@Override
	protected List<ListItem<Vendor>> wrapItems(List<Vendor> rawItems) {
		List<ListItem<Vendor>> items = new ArrayList<>();
		if (rawItems != null) {
			for (Vendor item : rawItems) {
				// Every vendor is wrapped with view type 1 and a null third argument; a null raw
				// list yields an empty list.
				items.add(new ListItem<>(1, item, null));
			}
		}
		return items;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		return new VendorViewHolder(parent, listener);
	}

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, ListItem<Vendor> item) {
		Vendor vendor = item.data;
		// The subscribed state comes from the service on each bind; subscribedKeys only decides
		// the animation.
		boolean subscribed = subscribeService.isSubscribed(vendor.id);
		// Set.remove returns true only when the id was present, so each markSubscribed call
		// animates at most one bind, and later binds of the same vendor do not animate.
		boolean animate = subscribedKeys.remove(vendor.id);
		((VendorViewHolder) holder).bind(item.data, requestManager, location, subscribed, animate);
	}
}
