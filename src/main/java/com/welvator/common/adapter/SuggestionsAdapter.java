/*
 * Shows suggestion strings in a RecyclerView, one row per string, and passes the string of a
 * tapped row to a listener. setItems replaces the whole backing list and redraws every row. Each
 * holder remembers the string it was last bound to. Its click handler is set once when the holder
 * is created, so after recycling it still reports the current row.
 */
package com.welvator.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.AppResources;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.SuggestionViewHolder> {

    private final List<String> items = new ArrayList<>();
    private final OnSuggestionClickListener listener;

    public SuggestionsAdapter(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    /**
     * The strings are copied into the adapter's own list, so later changes to the caller's list
     * are not shown until setItems is called again. A null argument clears every row.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuggestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.searchview_dropdown, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    static class SuggestionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private String text;

        SuggestionViewHolder(View itemView, OnSuggestionClickListener listener) {
            super(itemView);
            titleView = itemView.findViewById(AppResources.IdRes.text_title);
            // The handler reads text when the click happens, not when the holder is created, so a
            // recycled holder reports its latest binding. With a null listener, clicks are
            // ignored.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSuggestionClick(text);
                }
            });
        }

        void bind(String title) {
            text = title;
            titleView.setText(title);
        }
    }

    public interface OnSuggestionClickListener {
        void onSuggestionClick(String query);
    }
}
