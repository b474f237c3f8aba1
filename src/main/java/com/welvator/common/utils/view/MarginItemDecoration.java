/*
 * Adds extra space before the first adapter item and after the last one, along the orientation of
 * a LinearLayoutManager. The margins are floats cut down to whole pixels. With any other layout
 * manager, only the default offsets apply and a warning is logged.
 */
package com.welvator.common.utils.view;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private final float firstItemMargin;
    private final float lastItemMargin;

    public MarginItemDecoration(float firstItemMargin, float lastItemMargin) {
        this.firstItemMargin = firstItemMargin;
        this.lastItemMargin = lastItemMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            Log.w(MarginItemDecoration.class.getSimpleName(), "LinearLayoutManager required for "
                    + "MarginItemDecoration");
            return;
        }
        boolean vertical = ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;
        if (itemPosition == 0) {
            if (vertical) {
                outRect.top = (int) firstItemMargin;
            } else {
                outRect.left = (int) firstItemMargin;
            }
        }

        // The two checks are independent and the count comes from state, so a list with a single
        // item gets both margins.
        if (itemPosition == state.getItemCount() - 1) {
            if (vertical) {
                outRect.bottom = (int) lastItemMargin;
            } else {
                outRect.right = (int) lastItemMargin;
            }
        }
    }
}
