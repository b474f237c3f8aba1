package com.welvator.common.arch.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.m;
import android.arch.lifecycle.s;

import com.welvator.common.model.ViewPagerScrollData;

public class MainActivityViewModel extends s {

    /**
     * One request aimed at a tab, with an optional callback for scroll dispatch.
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
         * With no callback this reports true, so an event from postTabSelection always accepts the
         * scroll.
         */
        public boolean dispatchScroll(int page, int scrollOffset, boolean fromUser) {
            return callback == null || callback.onScroll(page, scrollOffset, fromUser);
        }

        public int getTab() {
            return tab;
        }
    }

    /**
     * Plain field with no observers, kept apart from the observable selectedTab.
     */
    private int currentTab;
    private final m<Integer> selectedTab = new m<>();

    private final m<Integer> currentPage = new m<>();
    private final m<ViewPagerScrollData> scrollData = new m<>();

    private final m<TabEvent> tabEvents = new m<>();

    private final m<Integer> scrollTarget = new m<>();
    private final m<Float> scrollOffset = new m<>();
    private final m<Float> scrollOffsetRatio = new m<>();

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public LiveData<Integer> getSelectedTabData() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab.a(selectedTab);
    }

    public int getSelectedTab() {
        // Falls back to tab 0 when no value has been stored yet.
        Integer result = selectedTab.b();
        return result != null ? result : 0;
    }

    public LiveData<Integer> getCurrentPageData() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage.b(currentPage);
    }

    public void setScrollData(ViewPagerScrollData data) {
        scrollData.b(data);
    }

    public LiveData<Integer> getScrollTargetData() {
        return scrollTarget;
    }

    public void setScrollTarget(int scrollTarget) {
        this.scrollTarget.a(scrollTarget);
    }

    public LiveData<Float> getScrollOffsetData() {
        return scrollOffset;
    }

    public void setScrollOffset(float offset) {
        scrollOffset.a(offset);
    }

    public LiveData<Float> getScrollOffsetRatioData() {
        return scrollOffsetRatio;
    }

    public void setScrollOffsetRatio(float ratio) {
        scrollOffsetRatio.a(ratio);
    }

    public LiveData<TabEvent> getTabEvents() {
        return tabEvents;
    }

    public void postTabEvent(int tab, TabEvent.ScrollCallback callback) {
        // A new TabEvent is made on every call, so observers get a separate object each time, even
        // for the same tab.
        tabEvents.a(new TabEvent(tab, callback));
    }

    public void postTabSelection(int tab) {
        tabEvents.a(new TabEvent(tab, null));
    }
}
