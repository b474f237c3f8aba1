// Stand-in for roughike BottomBar (view library, not served here): one tab (icon, title, count badge).
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends FrameLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView badgeView;
    private int badgeCount;
    private boolean badgeVisible = true;
    private int activeColor = Color.WHITE;
    private int inactiveColor = 0x99FFFFFF;

    BottomBarTab(Context context, int id, Drawable icon, CharSequence title) {
        super(context);
        setId(id);
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        column.addView(iconView, new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setSingleLine(true);
        column.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMinWidth((int) (16 * dp));
        badgeView.setPadding((int) (4 * dp), 0, (int) (4 * dp), 0);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(Color.RED);
        badgeBackground.setCornerRadius(8 * dp);
        badgeView.setBackground(badgeBackground);
        LayoutParams badgeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (16 * dp), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = (int) (14 * dp);
        badgeParams.topMargin = (int) (2 * dp);
        addView(badgeView, badgeParams);
        updateBadge();
        setSelectedState(false);
    }

    void setColors(int active, int inactive) {
        activeColor = active;
        inactiveColor = inactive;
    }

    void setSelectedState(boolean selected) {
        int color = selected ? activeColor : inactiveColor;
        titleView.setTextColor(color);
        iconView.setColorFilter(color);
        setSelected(selected);
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        updateBadge();
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeVisible(boolean visible) {
        badgeVisible = visible;
        updateBadge();
    }

    /** The badge shows while it is visible and the count is above zero. */
    private void updateBadge() {
        badgeView.setText(String.valueOf(badgeCount));
        badgeView.setVisibility(badgeVisible && badgeCount > 0 ? VISIBLE : GONE);
    }
}
