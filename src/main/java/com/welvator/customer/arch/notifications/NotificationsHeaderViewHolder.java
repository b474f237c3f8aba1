/*
 * A list header row whose up chevron fades out and whose row height shrinks as a collapse progress
 * moves from 0 to 1. A debounced click anywhere on the row is reported to the header listener.
 */
package com.welvator.customer.arch.notifications;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvator.common.adapter.holder.BaseViewHolder;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.customer.R;

public class NotificationsHeaderViewHolder extends BaseViewHolder {

    private final ImageView chevronView;
    /**
     * Full row height in pixels at progress 0, read once from a dimension resource.
     */
    private final float chevronSize;

    public interface HeaderClickListener {
        void onChevronClicked();
    }

    NotificationsHeaderViewHolder(final ViewGroup parent, final HeaderClickListener headerClickListener) {
        super(R.layout.listitem_notifications_header, parent);
        chevronView = itemView.findViewById(R.id.image_chevron_up);
        chevronSize = itemView.getContext().getResources().getDimension(R.dimen.notifications_up_chevron_size);

        // The listener is attached to the whole itemView, not only the chevron image, and goes
        // through DebouncedClicks.
        DebouncedClicks.setOnDebouncedClickListener(itemView,
                v -> headerClickListener.onChevronClicked());
    }

    /**
     * Alpha and height both scale by 1 - progress. With chevronSize 48 px and progress 0.25, alpha
     * is 0.75 and height is (int) 36.0 = 36; at progress 1 the height is 0. Each call also starts
     * an animatable drawable if it is idle, so the animation starts again after it finishes.
     */
    public void setCollapseProgress(final float progress) {
        Drawable drawable = chevronView.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            if (!animatable.isRunning()) {
                animatable.start();
            }
        }

        chevronView.setAlpha(1f - progress);

        int height = (int) (chevronSize * (1f - progress));

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Layout params are reassigned only when the height actually changes, because
        // setLayoutParams requests a new layout and this runs on scroll updates.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
