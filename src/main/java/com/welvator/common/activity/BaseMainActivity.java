/*
 * Builds the main screen: a toolbar with a navigation drawer, a ViewPager of tab fragments kept in
 * step with a bottom bar, a floating action button, a label image and a snackbar that stays up
 * while offline. Tab changes pass through MainActivityViewModel. A coordinator layout listener
 * attaches the pager adapter and posts the starting tab. The selected-tab observer moves the
 * pager, and onPageSelected then updates the button, label, app bar scrolling, page fragment and
 * bottom bar. Subclasses supply the tab menu, titles, page count, fragments and readiness check.
 * If isReady returns false, onCreate stops after registering the observer and leaves every view
 * field unset.
 */
package com.welvator.common.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.roughike.bottombar.BottomBar;
import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.EventTracker;
import com.welvator.common.pager.BasePagerAdapter;
import com.welvator.common.arch.viewmodel.MainActivityViewModel;
import com.welvator.common.copy.Dismissible;
import com.welvator.common.copy.FragmentHost;
import com.welvator.common.copy.Refreshable;
import com.welvator.common.model.ViewPagerScrollData;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.version.VersionChecker;
import com.welvator.common.utils.view.DebouncedClicks;

public abstract class BaseMainActivity extends BaseNfcActivity implements NavigationView.OnNavigationItemSelectedListener,
        FragmentHost {

    private static final String logTag = "BaseMainActivity";
    /**
     * Prefixed with the class name so the key cannot clash with other entries in the saved Bundle;
     * holds the pager index written in onSaveInstanceState and read back in onCreate.
     */
    private static final String stateKeyPageIndex = BaseMainActivity.class.getName() + ".STATE_PAGE_INDEX";

    /**
     * Registered by setAppBarScrollEnabled(false) while the expand animation runs; the scroll
     * flags are cleared only once the offset reaches 0, meaning the app bar is fully expanded.
     */
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
            if (verticalOffset == 0) {
                // Removing itself matters: left registered, any later return to offset 0 would
                // wipe flags that setAppBarScrollEnabled(true) had set again.
                appBarLayout.removeOnOffsetChangedListener(appBarOffsetListener);
                layoutParams.setScrollFlags(0);
                toolbarLayout.setLayoutParams(layoutParams);
            }
        }
    };

    protected Toolbar toolbar;
    protected FloatingActionButton fab;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected NavigationView navigationView;
    protected MainPagerAdapter pagerAdapter;

    protected MainActivityViewModel viewModel;
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    private View toolbarLayout;
    private RequestManager glideManager;
    private ImageView imageLabel;
    private VersionChecker versionChecker;
    private Snackbar connectionSnackbar;
    private CoordinatorLayout coordinatorLayout;
    private BottomBar bottomBar;
    /**
     * -1 means no page to restore; the layout listener consumes a saved index once and then resets
     * it to -1.
     */
    protected int initialPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.log(logTag, "onCreate", "создание главного экрана");
        setContentView(AppResources.LayoutRes.activity_base_main);

        viewModel = ViewModelProviders.of(this).get(MainActivityViewModel.class);

        // Jumps without animation. If the pager is already on the requested page, setCurrentItem
        // does not fire the page-change callback, so onPageSelected is called directly to refresh
        // the button, label and fragment.
        viewModel.getSelectedTabData().observe(this, integer -> {
            // Values posted before the adapter is attached are ignored; the layout listener posts
            // the tab again right after it sets the adapter.
            if (viewPager.getAdapter() != null && integer != null) {
                int currentPage = viewPager.getCurrentItem();
                if (currentPage != integer) {
                    viewPager.setCurrentItem(integer, false);
                } else {
                    onPageSelected(currentPage);
                }
            }
        });

        // Subclass precondition: when this returns false, every view and versionChecker stays
        // null, and onStart, onStop and onSaveInstanceState check for that.
        if (!isReady()) {
            return;
        }

        glideManager = Glide.with(this);

        toolbar = findViewById(AppResources.IdRes.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(false);

        appBarLayout = findViewById(AppResources.IdRes.app_bar_layout);
        // The app bar's vertical offset, not a page index, is what goes into setContentOffset.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> viewModel.setContentOffset(verticalOffset));
        toolbarLayout = findViewById(AppResources.IdRes.layout_toolbar);

        fab = findViewById(AppResources.IdRes.fab);
        assert fab != null;
        // Starts hidden; onPageSelected shows it for pages where isFabEnabled is true. Clicks
        // report the bottom bar's current tab position, not the pager's.
        fab.setVisibility(View.GONE);
        DebouncedClicks.setOnDebouncedClickListener(fab,
                (v) -> onFabClick(bottomBar.getCurrentTabPosition()));

        imageLabel = findViewById(AppResources.IdRes.image_label);
        assert imageLabel != null;

        drawerLayout = findViewById(AppResources.IdRes.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                AppResources.StringRes.navigation_drawer_open, AppResources.StringRes.navigation_drawer_close);
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(drawerToggle);
        }
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        drawerToggle.syncState();

        navigationView = findViewById(AppResources.IdRes.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            // The drawer menu comes from the subclass; the feedback and about items are appended
            // after it.
            int menuRes = getDrawerMenuRes();
            navigationView.inflateMenu(menuRes);
            addFeedbackMenuItems(navigationView.getMenu());
        }

        viewPager = findViewById(AppResources.IdRes.view_pager);
        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not destroyed when off screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int pixelsOffset) {
                // Sends every scroll frame to the view model, together with the pager width, for
                // observers to use.
                viewModel.setScrollData(new ViewPagerScrollData(position, positionOffset,
                        pixelsOffset, viewPager.getWidth()));
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the screen by page title before running the shared page logic.
                Analytics.trackScreen(getTabTitle(position));
                BaseMainActivity.this.onPageSelected(position);
            }
        });

        bottomBar = findViewById(AppResources.IdRes.bottom_navigation);

        int menuRes = getTabMenuRes();
        bottomBar.setItems(menuRes);
        bottomBar.setOnTabSelectListener(this::onTabSelected);

        initialPage = savedInstanceState != null ? savedInstanceState.getInt(stateKeyPageIndex) : -1;
        // On a fresh start initialPage is -1, so getTabTitle must accept -1.
        Analytics.trackScreen(getTabTitle(initialPage));

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        coordinatorLayout = findViewById(AppResources.IdRes.coordinator_layout);
        // The adapter is (re)attached whenever the content area below the app bar grows
        coordinatorLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Height of the area below the app bar. For example, a 1920 px coordinator with a 168
            // px app bar gives 1752. Only a value above the one stored in the view model attaches
            // the adapter. The first such layout selects the restored page, if any. Any later
            // growth selects tab 0.
            int height = coordinatorLayout.getHeight() - appBarLayout.getHeight();
            if (height > viewModel.getContentHeight()) {
                viewModel.setContentHeight(height);
                // The adapter is set before setSelectedTab so that the observer's adapter check
                // passes.
                viewPager.setAdapter(pagerAdapter);
                if (initialPage != -1) {
                    viewModel.setSelectedTab(initialPage);
                    initialPage = -1;
                } else {
                    viewModel.setSelectedTab(0);
                }
            }
        });

        versionChecker = new VersionChecker(this);

        // A null value counts as online, so the error is shown only for an explicit false.
        AppComponent.getInstance().getConnectivityObserver().getConnectivity().observe(this, isOnline -> {
            if (isOnline == null || isOnline) {
                hideConnectionError();
            } else {
                showConnectionError();
            }
        });
    }

    /**
     * Both items get empty titles, and their visible text comes from inflated action views. They
     * share the common group, and their ids reach onNavigationItemSelected when tapped.
     */
    protected void addFeedbackMenuItems(Menu menu) {
        View feedbackItem = View.inflate(this, AppResources.LayoutRes.nav_menu_item, null);
        TextView textFeedback = feedbackItem.findViewById(AppResources.IdRes.text_navmenu);
        textFeedback.setText(AppResources.StringRes.common_feedback);

        View aboutItem = View.inflate(this, AppResources.LayoutRes.nav_menu_item, null);
        TextView textAbout = aboutItem.findViewById(AppResources.IdRes.text_navmenu);
        textAbout.setText(AppResources.StringRes.common_about_app);

        MenuItem feedbackMenuItem = menu.add(AppResources.IdRes.menu_group_common,
                AppResources.IdRes.menu_item_feedback, Menu.NONE, "");
        MenuItem aboutMenuItem = menu.add(AppResources.IdRes.menu_group_common,
                AppResources.IdRes.menu_item_about, Menu.NONE, "");

        feedbackMenuItem.setActionView(feedbackItem);
        aboutMenuItem.setActionView(aboutItem);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Null when onCreate returned early because isReady was false.
        if (versionChecker == null) {
            return;
        }
        // Both the connection and the result callbacks re-read the check result, and cancelling
        // the dialog does nothing.
        versionChecker.start(false, new VersionChecker.VersionCheckListener() {
            @Override
            public void onConnected() {
                updateVersionState();
            }

            @Override
            public void onResultReceived() {
                updateVersionState();
            }

            @Override
            public void onDialogCancelled(DialogInterface dialog) {

            }
        });
    }

    @Override
    protected void onStop() {
        if (versionChecker != null) {
            versionChecker.stop();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // The pager is null when onCreate returned early, and then no index is saved.
            outState.putInt(stateKeyPageIndex, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only otherwise leaves the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void updateVersionState() {
        int result = versionChecker.getVersionCheckResult();
        // Result 2 opens the major dialog and 3 the minor one; any other value shows nothing.
        if (result == 2) {
            versionChecker.showMajorVersionDialog();
        } else if (result == 3) {
            versionChecker.showMinorVersionDialog();
        }
    }

    public abstract boolean isReady();

    /**
     * Called from the pager callback and from the selected-tab observer, so it must produce the
     * same result when repeated for the same position.
     */
    protected void onPageSelected(int position) {
        boolean isFabEnabled = isFabEnabled(position);
        fab.setEnabled(isFabEnabled);
        // Visibility is checked so show and hide run only when the state actually changes.
        if (isFabEnabled && fab.getVisibility() != View.VISIBLE) {
            fab.show();
        } else if (!isFabEnabled && fab.getVisibility() == View.VISIBLE) {
            fab.hide();
        }

        boolean showLabel = shouldShowLabel(position);
        // Fades only when the alpha is not already at its target.
        if (showLabel && imageLabel.getAlpha() < 1) {
            imageLabel.animate().alpha(1f).start();
        } else if ((!showLabel) && imageLabel.getAlpha() > 0) {
            imageLabel.animate().alpha(0f).start();
        }

        // Finds the fragment by the tag recorded in instantiateItem. It falls back to the pager's
        // primary fragment when no tag is recorded for this position yet.
        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment == null) {
            fragment = pagerAdapter.getCurrentFragment();
        }
        // Only Dismissible fragments change app bar scrolling; other pages keep whatever setting
        // the previous page left.
        if (fragment instanceof Dismissible) {
            setAppBarScrollEnabled(((Dismissible) fragment).isAppBarScrollEnabled());
        }

        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }

        // Syncs the bottom bar when the change came from a swipe or the view model; the check
        // skips reselecting a tab the user just tapped.
        if (bottomBar.getCurrentTabPosition() != position){
            bottomBar.selectTabAtPosition(position, true);
        }

        getTabTitle(bottomBar.getCurrentTabPosition());
        // Rebuilds the options menu so it can differ per page.
        invalidateOptionsMenu();
    }

    public abstract boolean shouldShowLabel(int position);

    protected abstract int getTabMenuRes();

    public abstract String getTabTitle(int position);

    /**
     * The adapter's getCount delegates here, so with this default the pager has no pages.
     */
    protected int getPageCount() {
        return 0;
    }

    protected abstract void onTabSelected(int position);

    protected boolean isFabEnabled(int position) {
        return false;
    }

    protected void onFabClick(int position) {
    }

    /**
     * Enabling sets scroll, enter-always and snap flags at once. Disabling first expands the app
     * bar with animation and leaves clearing the flags to appBarOffsetListener.
     */
    protected void setAppBarScrollEnabled(boolean enabled) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
        if (enabled) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            toolbarLayout.setLayoutParams(params);
        } else {
            appBarLayout.addOnOffsetChangedListener(appBarOffsetListener);
            appBarLayout.setExpanded(true, true);
        }
    }

    protected int getDrawerMenuRes() {
        return 0;
    }

    /**
     * Called by the adapter's getItem only when the fragment manager has no fragment for that
     * position.
     */
    protected Fragment createFragment(int position) {
        return new Fragment();
    }

    /**
     * Records the fragment manager tag of each instantiated page so onPageSelected can find that
     * page's fragment by position.
     */
    protected class MainPagerAdapter extends BasePagerAdapter {

        private Fragment currentFragment;
        private SparseArray<String> fragmentTags = new SparseArray<>();
        private FragmentManager fragmentManager;

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Super may return a fragment the fragment manager restored instead of calling
            // getItem; the tag is recorded in both cases.
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                fragmentTags.put(position, ((Fragment) object).getTag());
            }
            return object;
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The primary fragment is kept as onPageSelected's fallback when a position has no
            // recorded tag.
            if (currentFragment != object) {
                currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        Fragment getCurrentFragment() {
            return currentFragment;
        }

        public Fragment getFragment(int position) {
            // A position with no recorded tag returns null without a lookup.
            String tag = fragmentTags.get(position);
            return tag != null ? fragmentManager.findFragmentByTag(tag) : null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and re-instantiate all pages,
            // rather than reusing them.
            return POSITION_NONE;
        }
    }


    /**
     * Forbids swipe-to-dismiss, so the connection error stays until connectivity returns and
     * hideConnectionError dismisses it.
     */
    private class SnackbarSwipeBehavior extends android.support.design.widget.SwipeDismissBehavior<android.support.design.widget.Snackbar.SnackbarLayout> {
        @Override
        public boolean canSwipeDismissView(View child) {
            return false;
        }
    }

    private void showConnectionError() {
        // A snackbar already on screen is updated in place; otherwise a new indefinite one is
        // made.
        if ((connectionSnackbar != null && connectionSnackbar.isShown())) {
            connectionSnackbar.setText(AppResources.StringRes.error_connection_label);
            connectionSnackbar.setDuration(android.support.design.widget.Snackbar.LENGTH_INDEFINITE);
        } else {
            connectionSnackbar = android.support.design.widget.Snackbar
                    .make(coordinatorLayout, AppResources.StringRes.error_connection_label, android.support.design.widget.Snackbar.LENGTH_INDEFINITE);
        }
        if (!connectionSnackbar.isShown()) {
            connectionSnackbar.show();
            // The behavior can only be swapped once the snackbar view has CoordinatorLayout
            // params, so this runs after layout and then removes itself so it runs once.
            connectionSnackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams layoutParams = connectionSnackbar.getView().getLayoutParams();
                    if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                        ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(new SnackbarSwipeBehavior());
                        connectionSnackbar.getView().setLayoutParams(layoutParams);
                    }
                    // Versions before JELLY_BEAN only have the older removeGlobalOnLayoutListener
                    // name.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        connectionSnackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        connectionSnackbar.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    private void hideConnectionError() {
        if (connectionSnackbar != null && connectionSnackbar.isShown()) {
            connectionSnackbar.dismiss();
        }
    }


}
