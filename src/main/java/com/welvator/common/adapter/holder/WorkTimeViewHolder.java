/*
 * Row for one day of a point's timetable. It shows the day name and that day's hours, and colors
 * both with the accent color when the row is for today.
 */
package com.welvator.common.adapter.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.AppResources;
import com.welvator.common.utils.AppUtils;

import java.util.Locale;

import org.joda.time.DateTime;

public class WorkTimeViewHolder extends BaseViewHolder {

    private final TextView timeView;
    private final TextView dayView;
    private final int openColor;
    private final int closedColor;

    public WorkTimeViewHolder(ViewGroup parent) {
        super(AppResources.LayoutRes.listitem_work_time, parent);
        timeView = itemView.findViewById(AppResources.IdRes.text_time);
        dayView = itemView.findViewById(AppResources.IdRes.text_day);
        openColor = AppUtils.getAppColor(AppResources.ColorRes.app_red);
        closedColor = AppUtils.getAppColor(AppResources.ColorRes.text_primary);
    }

    /**
     * hours holds the start and end hour at indexes 0 and 1. dayOfWeek is the 0-based timetable
     * index.
     */
    public void bind(int dayOfWeek, String dayOfWeekName, int[] hours) {
        dayView.setText(dayOfWeekName);
        // Joda's day of week is 1-based, the timetable index is 0-based
        int pointDayOfWeek = DateTime.now().getDayOfWeek() - 1;
        dayView.setTextColor(pointDayOfWeek == dayOfWeek ? openColor : closedColor);
        timeView.setTextColor(pointDayOfWeek == dayOfWeek ? openColor : closedColor);
        // Equal hours are checked first and mean closed, so {0, 0} shows as closed. {0, 24} means
        // open all day. Anything else is whole hours, so {9, 18} gives "9:00 - 18:00", with
        // Locale.US keeping the digits ASCII.
        if (hours[0] == hours[1]) {
            timeView.setText(AppResources.StringRes.common_closed);
        } else if (hours[0] == 0 && hours[1] == 24) {
            timeView.setText(AppResources.StringRes.vendor_open_hours_24h);
        } else {
            timeView.setText(String.format(Locale.US, "%d:00 - %d:00", hours[0], hours[1]));
        }
    }
}
