/*
 * Lists referral invite rows whose kind comes from each item's type. Type 3 is an accepted invite,
 * type 2 is the send-invite row with a bonus count, and any other value is a loading row. setItems
 * replaces the whole list. setReferral stores the code and bonus type used when binding accepted
 * invites, and the flag that controls the bonus count on the send row. setWidth sets the width
 * given to newly created accepted and send rows.
 */
package com.welvator.customer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welvator.common.model.api.BonusType;
import com.welvator.customer.referral.AcceptedInviteViewHolder;
import com.welvator.customer.referral.LoadingInviteViewHolder;
import com.welvator.customer.referral.SendInviteViewHolder;
import com.welvator.customer.model.ReferralInviteItem;

import java.util.ArrayList;
import java.util.List;

public class ReferralInviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final List<ReferralInviteItem> items = new ArrayList<>();
	private final float padding;
	private final AcceptedInviteViewHolder.OnInviteClickListener inviteListener;
	private final SendInviteViewHolder.OnSendClickListener bonusListener;

	private BonusType bonusType;
	private String referralCode;
	private boolean bonusCountVisible;
	/**
	 * Stays 0 until setWidth is called; at 0, rows are created as MATCH_PARENT.
	 */
	private int width;

	public ReferralInviteAdapter(float padding, AcceptedInviteViewHolder.OnInviteClickListener inviteListener, SendInviteViewHolder.OnSendClickListener bonusListener) {
		this.padding = padding;
		this.inviteListener = inviteListener;
		this.bonusListener = bonusListener;
	}

	/**
	 * Does not notify the adapter, so the new values appear only when rows are next bound.
	 */
	public void setReferral(String code, BonusType bonusType, boolean bonusCountVisible) {
		this.referralCode = code;
		this.bonusType = bonusType;
		this.bonusCountVisible = bonusCountVisible;
	}

	/**
	 * Copies the given items into the adapter's own list; null leaves the list empty.
	 */
	public void setItems(ArrayList<ReferralInviteItem> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void setWidth(int width) {
		this.width = width;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// With a width set, each row is that width minus the padding on both sides; for example,
		// 1080 with padding 48 gives 984.
		int viewWidth = width > 0 ? (int) (width - 2 * padding) : ViewGroup.LayoutParams.MATCH_PARENT;
		switch (viewType) {
			case 3: {
				holder = new AcceptedInviteViewHolder(parent, viewWidth, inviteListener);
				break;
			}
			case 2: {
				holder = new SendInviteViewHolder(parent, viewWidth, bonusListener);
				break;
			}
			default: {
				holder = new LoadingInviteViewHolder(parent);
				break;
			}
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ReferralInviteItem item = items.get(position);
		// Loading rows, and any type other than 2 or 3, are left unbound.
		switch (item.type) {
			case 3: {
				((AcceptedInviteViewHolder) holder).bind(item.referralInvite, referralCode, bonusType);
				break;
			}
			case 2: {
				((SendInviteViewHolder) holder).bind(item.bonusesCount, bonusCountVisible);
				break;
			}
		}
	}
}
