/*
 * Header row of one service point that shows its name and an edit button; whether the button
 * appears depends on whether the caller passes an edit callback.
 */
package com.welvator.common.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.AppResources;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.utils.view.DebouncedClicks;

public class ServicePointNameViewHolder extends BaseViewHolder {
    private TextView nameText;
    private View editButton;

    public ServicePointNameViewHolder(ViewGroup parent) {
        super(AppResources.LayoutRes.listitem_service_point_name_header, parent);
        nameText = itemView.findViewById(AppResources.IdRes.text_point_name);
        editButton = itemView.findViewById(AppResources.IdRes.button_edit);
    }

    /**
     * A null callback hides the button; a non-null one shows it and is attached anew on each bind,
     * so a reused row edits its current point.
     */
    public void bind(ServicePoint servicePoint, DebouncedClicks.ClickCallback editButtonClickCallback) {
        nameText.setText(servicePoint.name);
        if (editButtonClickCallback != null) {
            editButton.setVisibility(View.VISIBLE);
            DebouncedClicks.setOnDebouncedClickListener(editButton, editButtonClickCallback);
        } else {
            editButton.setVisibility(View.GONE);
        }
    }
}
