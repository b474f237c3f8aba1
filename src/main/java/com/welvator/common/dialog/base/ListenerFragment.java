/*
 * Keeps a reference to the host context as a SortController while the fragment is attached, for
 * subclasses to call.
 */
package com.welvator.common.dialog.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.welvator.common.copy.SortController;

public class ListenerFragment extends Fragment {

    /**
     * This is null when the host does not implement SortController and after onDetach, so
     * subclasses must check it.
     */
    protected SortController listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SortController) {
            listener = (SortController) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
