/*
 * List card that invites the user to send a referral. bind shows an upper-case prompt with the
 * bonus text in red and picks store or place wording below it. Taps anywhere on the card call the
 * listener, which receives no data, and the item width is set once at construction.
 */
package com.welvator.customer.referral;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.adapter.holder.BaseViewHolder;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.customer.R;

import java.util.Locale;

public class SendInviteViewHolder extends BaseViewHolder {
    private final View cardLayout;
    private TextView bonusesCountText;
    private TextView recommendationText;

    public interface OnSendClickListener {
        void onSendClicked();
    }

    public SendInviteViewHolder(ViewGroup parent, int width, OnSendClickListener listener) {
        super(R.layout.listitem_referral_invite_send, parent);
        cardLayout = itemView.findViewById(R.id.layout_card);
        bonusesCountText = itemView.findViewById(R.id.text_bonuses_count);
        recommendationText = itemView.findViewById(R.id.text_recommendation);
        setCardWidth(width);

        DebouncedClicks.setOnDebouncedClickListener(cardLayout, v -> listener.onSendClicked());
    }

    public void bind(String bonusesText, boolean isShop) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Context context = bonusesCountText.getContext();
        ssb.append(context.getString(R.string.referral_program_recommendation_get1).toUpperCase(Locale.getDefault()));
        // The red span starts at the added space; with a 6-character prompt, startPos is 6 and red
        // runs from index 6 to the end.
        int startPos = ssb.length();
        // The caller passes the bonus text already formatted, and it must be non-null; only its
        // case changes here.
        ssb.append(' ').append(bonusesText.toUpperCase());
        ssb.setSpan(new ForegroundColorSpan(AppUtils.getAppColor(R.color.text_primary)), 0, startPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(AppUtils.getAppColor(R.color.app_red)), startPos, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bonusesCountText.setText(ssb, TextView.BufferType.SPANNABLE);

        // The caller decides isShop; this holder does no category check of its own.
        if (isShop) {
            recommendationText.setText(R.string.referral_program_recommendation_get2_store);
        } else {
            recommendationText.setText(R.string.referral_program_recommendation_get2_place);
        }
    }

    private void setCardWidth(int width) {
        // Clears the card margins and applies the given item width
        ViewGroup.LayoutParams params = cardLayout.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
        }
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // Layout params are reapplied only when the width differs, which avoids a needless layout
        // request.
        if (lp.width != width) {
            lp.width = width;
            itemView.setLayoutParams(lp);
        }
    }
}
