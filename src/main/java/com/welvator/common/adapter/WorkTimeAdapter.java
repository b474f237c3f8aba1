/*
 * Flattens a list of service points into one list of rows for a RecyclerView. Each point becomes a
 * header row with its name and address, followed by one row per timetable entry holding the day
 * name and that entry's hours. getItemViewType returns the row's type, and onCreateViewHolder and
 * onBindViewHolder use it to pick and fill the matching holder: 1 for a header, 2 for a day. Row
 * data is stored as Object and cast back when bound, so each type must carry the data its holder
 * expects.
 */
package com.welvator.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.adapter.holder.WorkTimeHeaderViewHolder;
import com.welvator.common.adapter.holder.WorkTimeViewHolder;
import com.welvator.common.model.api.ServicePoint;

import java.util.ArrayList;
import java.util.List;

public class WorkTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Row> rows = new ArrayList<>();

    public WorkTimeAdapter(List<ServicePoint> points) {

        // Day names are looked up by timetable index, so timetable[0] gets days[0]. The array
        // needs at least as many entries as the longest timetable.
        String[] days = AppComponent.getInstance().getResources().getStringArray(AppResources.ArrayIds.days_of_week_full);

        // One header row (type 1) per service point, followed by one row (type 2) per weekday
        for (ServicePoint point : points) {
            // A point without a timetable is skipped entirely, with no header row either.
            if (point == null || point.timetable == null)
                continue;
            rows.add(new Row(1, point.name, 0, point));
            for (int i = 0; i < point.timetable.length; i++) {
                // The 0-based index i is kept so WorkTimeViewHolder can compare it with today. For
                // example, a point with 7 entries adds 8 rows: one header and seven days.
                rows.add(new Row(2, days[i], i, point.timetable[i]));
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new WorkTimeHeaderViewHolder(parent);
            case 2:
                return new WorkTimeViewHolder(parent);
            default:
                // The constructor only creates rows of types 1 and 2.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = rows.get(position);
        switch (row.type) {
            case 1:
                ((WorkTimeHeaderViewHolder) holder).bind(row.title, ((ServicePoint) row.data).address, position == 0);
                break;
            case 2:
                ((WorkTimeViewHolder) holder).bind(row.position, row.title, (int[]) row.data);
        }
    }

    /**
     * One flattened row. For type 1, data is the ServicePoint and position is 0. For type 2, data
     * is the int[] hours and position is the timetable index.
     */
    private class Row {
        int type;
        String title;
        int position;
        Object data;

        private Row(int type, String title, int position, Object data) {
            this.type = type;
            this.title = title;
            this.position = position;
            this.data = data;
        }
    }
}
