/*
 * Data for one ServicePointViewHolder row. An iconResId of 0 means no icon. A maxLines of 0 means
 * unlimited lines and 1 means a single line.
 */
package com.welvator.common.adapter.holder;

import com.welvator.common.utils.view.DebouncedClicks;

public class TextRowModel {

    public int iconResId;
    public final String text;
    public final float textSize;
    public final int textColor;
    public final int maxLines;
    public final DebouncedClicks.ClickCallback onClick;
    public Boolean showDivider;

    /**
     * This shorter form always sets showDivider to false. With the longer form, showDivider must
     * not be null when the row is bound.
     */
    public TextRowModel(int iconResId, String text, float textSize, int textColor, int maxLines, DebouncedClicks.ClickCallback onClick) {
        this(iconResId, text, textSize, textColor, maxLines, onClick, false);
    }

    public TextRowModel(int iconResId, String text, float textSize, int textColor, int maxLines, DebouncedClicks.ClickCallback onClick, Boolean showDivider) {
        this.iconResId = iconResId;
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.maxLines = maxLines;
        this.onClick = onClick;
        this.showDivider = showDivider;
    }
}
