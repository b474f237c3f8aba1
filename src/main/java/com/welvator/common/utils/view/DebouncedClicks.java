/*
 * Wraps click callbacks so that a view ignores clicks that arrive within 600 ms of the last
 * accepted one. Passing a null callback removes the listener and makes the view unclickable. Each
 * listener keeps two guards: a timestamp check against the previous accepted click, and a handling
 * flag that a Handler post clears after the same delay.
 */
package com.welvator.common.utils.view;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

/**
 * Helpers for click listeners that ignore repeated clicks within a short delay.
 */

public class DebouncedClicks {

    private static final long CLICK_DELAY = 600;


    public static void setOnDebouncedClickListener(View view,ClickCallback callback){
        if(callback != null)
            view.setOnClickListener(new DebouncedClickListener(callback));
        else {
            view.setOnClickListener(null);
            view.setClickable(false);
        }

    }

    public static void setOnDebouncedClickListenerById(Activity target, int viewId, ClickCallback callback){
        setOnDebouncedClickListener(target.findViewById(viewId),callback);
    }

    private static class DebouncedClickListener implements View.OnClickListener {

        private boolean handling = false;
        private long lastClickTime;
        private ClickCallback callback;

        private DebouncedClickListener(ClickCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onClick(View v) {
            final long time = SystemClock.uptimeMillis();

            // The delay is measured from the last accepted click, because lastClickTime is only
            // updated after this check. For example, clicks at 1000, 1500 and 1700 ms: the click
            // at 1500 is dropped and the click at 1700 passes.
            if(time - lastClickTime <= CLICK_DELAY)
                return;

            lastClickTime = time;

            if(!handling){
                handling = true;
                scheduleUnlock();

                callback.onClicked(v);
            }
        }

        private void scheduleUnlock(){
            // new Handler() binds to the calling thread's Looper, so onClick must run on a Looper
            // thread such as the UI thread.
            new Handler()
                    .postDelayed(() -> {
                        handling = false;
                    }, CLICK_DELAY);
        }
    }

    public interface ClickCallback{
        void onClicked(View v);
    }

}
