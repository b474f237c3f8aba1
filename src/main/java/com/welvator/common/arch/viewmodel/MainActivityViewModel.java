/*
 * Shares state between the main activity and its tab fragments. The selected tab, app bar offset,
 * scroll target, scroll offset, bottom content height and tab events are each held in a LiveData
 * for observers. The content height is a plain field read on demand. Most setters use postValue,
 * which may be called from any thread, delivers later on the main thread, and can merge rapid
 * posts into the last one. setContentOffset and setScrollData use setValue, which must run on the
 * main thread and updates at once.
 */
package com.welvator.common.arch.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.welvator.common.model.ViewPagerScrollData;

public class MainActivityViewModel extends ViewModel {

    /**
     * Carries a tab index and an optional scroll callback. Instances are only made by postTabEvent
     * and postTabSelection.
     */
    public static class TabEvent {

        private final int tab;
        private final ScrollCallback callback;

        private TabEvent(int tab, ScrollCallback callback) {
            this.tab = tab;
            this.callback = callback;
        }

        public interface ScrollCallback {
            boolean onScroll(int page, int scrollOffset, boolean fromUser);
        }

        /**
         * Returns true when there is no callback, as for events from postTabSelection; otherwise
         * returns the callback's answer.
         */
        public boolean dispatchScroll(int page, int scrollOffset, boolean fromUser) {
            return callback == null || callback.onScroll(page, scrollOffset, fromUser);
        }

        public int getTab() {
            return tab;
        }
    }

    private int contentHeight;
    private final MutableLiveData<Integer> selectedTab = new MutableLiveData<>();

    private final MutableLiveData<Integer> contentOffset = new MutableLiveData<>();
    private final MutableLiveData<ViewPagerScrollData> scrollData = new MutableLiveData<>();

    private final MutableLiveData<TabEvent> tabEvents = new MutableLiveData<>();

    private final MutableLiveData<Integer> scrollTarget = new MutableLiveData<>();
    private final MutableLiveData<Float> scrollOffset = new MutableLiveData<>();
    private final MutableLiveData<Float> bottomContentHeight = new MutableLiveData<>();

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public int getCurrentTab() {
        return contentHeight;
    }

    public LiveData<Integer> getSelectedTabData() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab.postValue(selectedTab);
    }

    public int getSelectedTab() {
        // Because setSelectedTab posts, this can still return the previous tab right after a call.
        // It returns 0 when nothing was ever set.
        Integer result = selectedTab.getValue();
        return result != null ? result : 0;
    }

    public LiveData<Integer> getCurrentPageData() {
        return contentOffset;
    }

    /**
     * The height of the content area below the app bar, as the activity stored it with
     * setContentHeight; 0 until then.
     */
    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * The app bar's vertical offset, as the activity posts it with setContentOffset.
     */
    public LiveData<Integer> getContentOffset() {
        return contentOffset;
    }

    public void setContentOffset(int contentOffset) {
        this.contentOffset.setValue(contentOffset);
    }

    public void setScrollData(ViewPagerScrollData data) {
        scrollData.setValue(data);
    }

    public LiveData<Integer> getScrollTargetData() {
        return scrollTarget;
    }

    public void setScrollTarget(int scrollTarget) {
        this.scrollTarget.postValue(scrollTarget);
    }

    public LiveData<Float> getScrollOffsetData() {
        return scrollOffset;
    }

    public void setScrollOffset(float offset) {
        scrollOffset.postValue(offset);
    }

    public LiveData<Float> getBottomContentHeightData() {
        return bottomContentHeight;
    }

    public void setBottomContentHeight(float height) {
        bottomContentHeight.postValue(height);
    }

    public LiveData<TabEvent> getTabEvents() {
        return tabEvents;
    }

    /**
     * Only the latest TabEvent is kept, and a new observer also receives it when it subscribes.
     */
    public void postTabEvent(int tab, TabEvent.ScrollCallback callback) {
        tabEvents.postValue(new TabEvent(tab, callback));
    }

    public void postTabSelection(int tab) {
        tabEvents.postValue(new TabEvent(tab, null));
    }
}
