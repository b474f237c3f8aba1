/*
 * Immutable record of one pager scroll event: page position, fractional and pixel offsets, and
 * pager width.
 */
package com.welvator.common.model;

public class ViewPagerScrollData {
    public final int position;
    public final float positionOffset;
    public final int positionOffsetPixels;
    public final int viewPagerWidth;

   public ViewPagerScrollData(int position, float positionOffset, int positionOffsetPixels, int viewPagerWidth) {
       this.position = position;
       this.positionOffset = positionOffset;
       this.positionOffsetPixels = positionOffsetPixels;
       this.viewPagerWidth = viewPagerWidth;
    }
}
