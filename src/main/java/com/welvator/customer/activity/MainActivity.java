/*
 * Runs the customer's main screen: a three-page ViewPager (customer code, news, vendors) driven by
 * a bottom bar, plus a navigation drawer, a notifications bottom sheet and a floating add-vendor
 * button. onCreate lets the screen open only after the version check, agreement and authorization
 * pass. It then either builds the views after a 1200 ms delay and animates them in, or builds them
 * at once when restoring saved state. Page selection flows through MainActivityViewModel: bottom
 * bar taps and pushes set the selected tab, an observer moves the pager, and onPageSelected syncs
 * the button, background, app bar scrolling, bottom sheet and bottom bar. Customer data,
 * connectivity and notification counts arrive through observers, and onActivityResult chains the
 * add-vendor and bonus screens.
 */
package com.welvator.customer.activity;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SwipeDismissBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.roughike.bottombar.BottomBar;
import com.welvator.common.AppComponent;
import com.welvator.common.activity.BaseNfcActivity;
import com.welvator.common.activity.PreReceiveCodeActivity;
import com.welvator.common.activity.ReceiveCodeActivity;
import com.welvator.common.pager.BasePagerAdapter;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.arch.viewmodel.MainActivityViewModel;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.copy.Dismissible;
import com.welvator.common.copy.FragmentHost;
import com.welvator.common.copy.Refreshable;
import com.welvator.common.db.log.ErrorLog;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.CodeType;
import com.welvator.common.model.ViewPagerScrollData;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.LogType;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.SeverityType;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.response.NewsCountResponse;
import com.welvator.common.service.LocationService;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.AgreementManager;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.BottomSheetBehaviorWithRefresh;
import com.welvator.common.utils.FeedbackHelper;
import com.welvator.common.utils.PhoneUtils;
import com.welvator.common.utils.imagetransform.BlurTransformation;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.utils.version.VersionChecker;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.utils.view.toolbar.ScrollAwareFABBehavior;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.arch.NotificationsCountViewModel;
import com.welvator.customer.arch.news.all.AllNewsFragment;
import com.welvator.customer.arch.notifications.NotificationsFragment;
import com.welvator.customer.db.push.Push;
import com.welvator.customer.firebase.PushInstanceIDService;
import com.welvator.customer.firebase.push.MarkPushesDeletedService;
import com.welvator.customer.fragments.CustomerCodeFragment;
import com.welvator.customer.fragments.EnterPromoCodeDialog;
import com.welvator.customer.fragments.ManualCodeEntryFragment;
import com.welvator.customer.fragments.MyVendorsFragment;
import com.welvator.customer.fragments.VendorMapFragment;
import com.welvator.customer.model.CustomerData;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Tab events and sheet states travel as plain ints through MainActivityViewModel; the values the
 * tab-event observer hands to bottomSheetBehavior.setState follow BottomSheetBehavior's constants,
 * where 3 is expanded, 4 collapsed and 5 hidden.
 */
public class MainActivity extends BaseNfcActivity
        implements NavigationView.OnNavigationItemSelectedListener, FragmentHost
{
    private static final String LOG_TAG = "MainActivity";
    /**
     * Intent extra holding a list of Push objects; handleIntent marks all of them deleted and
     * navigates by the first one.
     */
    public static final String EXTRA_PUSHES = MainActivity.class.getName() + ".EXT_PUSHES";
    /**
     * Saved pager page; onSaveInstanceState writes -1 when the pager was never found because
     * onCreate returned early.
     */
    private static final String STATE_PAGE_INDEX = MainActivity.class.getName() + ".STATE_PAGE_INDEX";
    /**
     * Kept in the saved state so the location permission is asked at most once across
     * configuration changes and process restore.
     */
    private static final String STATE_LOCATION_PERMISSION_REQUESTED = MainActivity.class.getName() + ".STATE_LOCATION_PERMISSION_REQUESTED";

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navView;
    private ActionBarDrawerToggle drawerToggle;
    private Snackbar snackbar;
    /**
     * Customer update subscription made in subscribeToCustomer and disposed in onDestroy.
     */
    private Disposable disposable;
    private VersionChecker versionChecker;

    private ViewPager viewPager;
    private BottomBar bottomBar;

    //helper containers
    private ViewGroup layoutContent;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private ViewGroup bottomContainer;
    private FloatingActionButton fab;

    //views
    private View motivationBlock;
    private View appBarView;
    private ImageView bgImage;
    private View bottomView;
    private View bottomBarLayout;
    private View bottomSheetView;
    private View closeButton;
    private TextView bottomSheetTitle;
    private View fadeView;
    private BottomSheetBehavior bottomSheetBehavior;

    private Fragment contentFragment;
    private MainPagerAdapter pagerAdapter;
    /**
     * Page to select once the active adapter is installed; -1 means none, and
     * setupPagerAndSelectPage then falls back to page 0.
     */
    private int pendingPageIndex = -1;
    private int vendorsMode = 0;    //0 - list, 1 - map

    //controls
    private RequestManager glideRequests;

    /**
     * Main-thread handler for the staged startup: scheduleStartup runs 1200 ms after onCreate,
     * then animateIn, setupPagerAndSelectPage and checkPlayServices 100, 500 and 750 ms after
     * that.
     */
    private Handler handler = new Handler();

    /**
     * Issues the location permission request and interprets its result in
     * onRequestPermissionsResult.
     */
    private final LocationService.LocationConnector locationRequester = new LocationService.LocationConnector();
    private boolean locationPermissionRequested = false;

    private MainActivityViewModel mainViewModel;
    private NotificationsCountViewModel notificationsCountViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainViewModel = ViewModelProviders.of(this).get(MainActivityViewModel.class);
        notificationsCountViewModel = ViewModelProviders.of(this).get(NotificationsCountViewModel.class);

        if (savedInstanceState != null) {
            pendingPageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX);
            locationPermissionRequested = savedInstanceState.getBoolean(STATE_LOCATION_PERMISSION_REQUESTED);
        }

        // Each of the three gates below returns before setContentView, so on those paths no view
        // fields are set; onBackPressed and onSaveInstanceState null-check for that reason.
        versionChecker = new VersionChecker(this);
        // A cached update-required result shows the blocking major-version dialog instead of
        // building the screen.
        if (versionChecker.isUpdateRequiredCached()) {
            versionChecker.showMajorVersionDialog();
            return;
        }

        AgreementManager agreementManager = AppComponent.getInstance().getAgreementManager();
        // An agreement still to be accepted is shown instead of the main screen.
        if (agreementManager.isAgreementRequired()) {
            agreementManager.onAgreementShown(this);
            return;
        }

        AuthSession authSession = AppComponent.getInstance().getAuthSession();
        Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        // Without authorization or a stored customer the start screen replaces this one;
        // overridePendingTransition(0, 0) makes the swap without animation.
        if (!authSession.isAuthorized() || customer == null) {
            startActivity(new Intent(this, StartActivity.class));
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        authSession.resetLoggedOut();

        setContentView(R.layout.activity_main);

        layoutContent = findViewById(R.id.layout_content);
        viewPager = findViewById(R.id.view_pager);
        appBarLayout = findViewById(R.id.app_bar_layout);
        drawerLayout = findViewById(R.id.drawer_layout);
        navView = findViewById(R.id.nav_view);
        coordinatorLayout = findViewById(R.id.coordinator_layout_1);
        bottomContainer = findViewById(R.id.layout_bottom_container);

        // A new code fragment is made on every onCreate and serves as page 0 of whichever adapter
        // is installed.
        contentFragment = new CustomerCodeFragment();

        // Fresh start: this adapter serves empty placeholders for pages 1 and 2 until
        // setupPagerAndSelectPage swaps in the active one, and nothing else (drawer content, app
        // bar, bottom bar, sheet) exists until the delayed scheduleStartup. On restore the active
        // adapter and all views are set up immediately.
        if (savedInstanceState == null) {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), contentFragment, false);
            viewPager.setAdapter(pagerAdapter);

            handler.postDelayed(this::scheduleStartup, 1200);
        } else {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), contentFragment, true);
            viewPager.setAdapter(pagerAdapter);

            restoreState();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running activity, such as deep links and tapped pushes, go
        // through the same handling as the launch intent.
        handleIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_INDEX, viewPager != null ? viewPager.getCurrentItem() : -1);
        outState.putBoolean(STATE_LOCATION_PERMISSION_REQUESTED, locationPermissionRequested);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both a new connection and a received result re-read the check result, so a dialog can
        // come from the cached or the fresh result; cancelling a dialog does nothing here.
        versionChecker.start(false, new VersionChecker.VersionCheckListener() {
            @Override
            public void onConnected() {
                checkVersionUpdate();
            }

            @Override
            public void onResultReceived() {
                checkVersionUpdate();
            }

            @Override
            public void onDialogCancelled(DialogInterface dialog) { }
        });
    }

    @Override
    public void onStop() {
        if (versionChecker != null) {
            versionChecker.stop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops any pending startup step (animateIn, setupPagerAndSelectPage, checkPlayServices)
        // so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to the location connector; a false return shows the
        // access-denied toast.
        if (!locationRequester.onPermissionResult(this, requestCode, true)) {
            Toast.makeText(this, R.string.common_android_gps_access_denied, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded notifications sheet by posting 4 (STATE_COLLAPSED),
        // then closes an open drawer, and only then leaves the screen; both are null-checked
        // because they may not exist yet.
        if (bottomSheetBehavior != null &&
                bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
        {
            mainViewModel.postTabSelection(4);
        } else if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The news badge is refreshed after every returning screen, whatever its request code or
        // result.
        loadNewsCount();

        // Request codes chain the flows: 1 is the code screen opened by openAddVendor, 2 the
        // AddVendorActivity it leads to, 5 the bonus screen opened from a push. Codes 3 (personal
        // info) and 4 (settings) reach the default branch.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String code = data.getStringExtra(ReceiveCodeActivity.RESULT_CODE_VALUE);
                    boolean isManual = data.getBooleanExtra(ReceiveCodeActivity.RESULT_IS_MANUAL, false);

                    Intent intent = new Intent(this, AddVendorActivity.class);
                    intent.putExtra(AddVendorActivity.EXT_CODE, code);
                    intent.putExtra(AddVendorActivity.EXT_IS_MANUAL, isManual);
                    // The scanned or typed code moves on to AddVendorActivity, whose result
                    // returns as request 2.
                    startActivityForResult(intent, 2);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    String reEnterCode = data.getStringExtra(AddVendorActivity.RESULT_REENTER_CODE);
                    // A non-empty re-enter code reopens the code screen prefilled with it, looping
                    // back to request 1; otherwise the vendor was added, so the customer is
                    // reloaded before the vendor page opens.
                    if (!TextUtils.isEmpty(reEnterCode)) {
                        openAddVendor(reEnterCode);
                    } else {
                        WelvatorCustomerApp.customerComponent().getCustomerRepository().loadCustomer();
                        Vendor vendor = data.getParcelableExtra(AddVendorActivity.RESULT_VENDOR);
                        Intent intent = new Intent(this, ViewVendorActivity.class);
                        intent.putExtra(ViewVendorActivity.EXTRA_VENDOR, vendor);
                        startActivity(intent);
                    }
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    String vendorId = data.getStringExtra(BonusReceivedActivity.RESULT_VENDOR_ID);
                    // Without a vendor id the bonus result opens nothing.
                    if (vendorId != null) {
                        Intent intent = new Intent(this, ViewVendorActivity.class);
                        intent.putExtra(ViewVendorActivity.EXTRA_VENDOR_ID, vendorId);
                        startActivity(intent);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Each item opens its screen directly except logout, which asks for confirmation first;
        // the drawer closes and the selection counts as handled for every item, unknown ids
        // included.
        switch (menuItem.getItemId()) {
            case R.id.menu_item_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.menu_item_feedback:
                Analytics.trackEvent("Other actions", "Feedback", "Click on feedback on left menu");
                FeedbackHelper.sendFeedback(this, "feebdack", null, null);
                break;
            case R.id.nav_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), 4);
                break;
            case R.id.nav_my_profile:
                Analytics.trackEvent("UX", "Click on profile", "Click on profile in menu item");
                EditCustomerActivity.start(this);
                break;
            case R.id.nav_purchases_history:
                PurchaseHistoryActivity.start(this);
                break;
            case R.id.nav_logout:
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.auth_log_out)
                        .setMessage(R.string.auth_log_out_label2)
                        .setCancelable(true)
                        .setNegativeButton(R.string.common_cancel, null)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> logout())
                        .create().show();
                break;
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        return true;
    }

    @Override
    public void setScrollableForFragment(Fragment fragment, boolean scrollable) {
        // Only the page currently shown may change app bar scrolling; requests from off-screen
        // pages are ignored, as is any call before the adapter exists.
        if (pagerAdapter != null) {
            if (fragment == pagerAdapter.getCurrentFragment()) {
                setAppBarScrollable(scrollable);
            }
        }
    }

    public void loadNewsCount()
    {
        // Puts the server's count on the badge of tab 1 (news); the result is dropped if the
        // activity is already destroyed, and a failure leaves the badge as it was.
        CustomerApiAccessor.getCustomerApi().getNewCount().enqueue(new ApiCallback<NewsCountResponse>(this) {
            @Override
            public void onResponse(Call<NewsCountResponse> call, Response<NewsCountResponse> response, NewsCountResponse newsCountResponse) {
                if (ActivityUtils.isActivityDestroyed(MainActivity.this)) {
                    return;
                }
                setBadgeCount(1, newsCountResponse.count);
            }

            @Override
            public void onFailure(Call<NewsCountResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Runs once on a fresh start: views and observers first, then the entry animation, the active
     * adapter and finally Play Services, customer binding and the launch intent, all of which use
     * the views and observers made by the first two calls.
     */
    private void scheduleStartup() {
        setupViews();
        observeViewModel();
        handler.postDelayed(this::animateIn, 100);
        handler.postDelayed(this::setupPagerAndSelectPage, 500);
        handler.postDelayed(this::checkPlayServices, 750);
    }

    /**
     * Restore path: the same views and observers, but with the entry offsets and transparency set
     * at once instead of animated and the customer subscription made immediately; the launch
     * intent is not handled again here.
     */
    private void restoreState() {
        setupViews();
        observeViewModel();
        appBarView.setTranslationY(0);
        bottomView.setTranslationY(0);
        bgImage.setAlpha(1f);
        subscribeToCustomer();
        updateBottomSheet();
    }

    @SuppressLint("InflateParams")
    private void setupViews() {
        glideRequests = Glide.with(this);
        // The background image goes beneath all content at index 0 and starts transparent;
        // animateIn or restoreState brings it to full opacity.
        bgImage = (ImageView) getLayoutInflater().inflate(R.layout.activity_main_bgimage, layoutContent, false);
        bgImage.setAlpha(0.f);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        layoutContent.addView(bgImage, 0, lp);

        appBarView = getLayoutInflater().inflate(R.layout.activity_main_appbar, appBarLayout, false);
        // Starts shifted up by the bar's own height, e.g. -168 px for a 168 px bar, so animateIn
        // can slide it down to 0.
        appBarView.setTranslationY(-appBarLayout.getHeight());
        appBarLayout.addView(appBarView);

        // Every app bar offset is forwarded to the view model as the content offset.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> mainViewModel.setContentOffset(offset));

        toolbar = appBarView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert(actionBar != null);
        actionBar.setDisplayShowTitleEnabled(false);

        // The toggle ties the toolbar's burger icon to the drawer; syncState draws the icon for
        // the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Set the drawer toggle as the DrawerListener
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(drawerToggle);
        }
        drawerToggle.syncState();

        // Setup drawer view
        navView.setNavigationItemSelectedListener(this);
        navView.inflateMenu(R.menu.activity_main_nav);

        // Feedback and About are added in code with empty titles; the inflated action views carry
        // the visible text, and their ids match the feedback and about cases in
        // onNavigationItemSelected.
        View feedback = View.inflate(this, R.layout.nav_menu_item, null);
        ((TextView) feedback.findViewById(R.id.text_navmenu)).setText(R.string.common_feedback);
        View about = View.inflate(this, R.layout.nav_menu_item, null);
        ((TextView) about.findViewById(R.id.text_navmenu)).setText(R.string.common_about_app);

        Menu menu = navView.getMenu();
        MenuItem feedbackItem = menu.add(R.id.menu_group_common, R.id.menu_item_feedback, 0, "");
        MenuItem aboutItem = menu.add(R.id.menu_group_common, R.id.menu_item_about, 0, "");

        feedbackItem.setActionView(feedback);
        aboutItem.setActionView(about);

        // Let's add a custom "Motivation block"
        motivationBlock = getLayoutInflater().inflate(R.layout.nav_motivation_info, null, false);
        motivationBlock.setVisibility(View.GONE);
        DebouncedClicks.setOnDebouncedClickListener(motivationBlock, view -> openPersonalInfo());
        navView.addHeaderView(motivationBlock);

        // Add promocode button
        View promoBlock = getLayoutInflater().inflate(R.layout.nav_promo_code_layout, null, false);
        DebouncedClicks.setOnDebouncedClickListener(promoBlock, view -> showPromoDialog(null));
        navView.addHeaderView(promoBlock);

        // The button starts gone; onPageSelected shows it only on the vendors page in list mode.
        fab = (FloatingActionButton) getLayoutInflater().inflate(R.layout.activity_main_fab, appBarLayout, false);
        fab.setVisibility(View.GONE);
        DebouncedClicks.setOnDebouncedClickListener(fab, view -> onFabClick());

        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        // Margins are given in dp and converted to pixels, e.g. at density 2.0, 29 dp gives 58 px
        // and 16 dp gives 32 px.
        layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29f, getResources().getDisplayMetrics());
        layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());
        layoutParams.setBehavior(new ScrollAwareFABBehavior());
        coordinatorLayout.addView(fab, layoutParams);

        //Bottom view
        bottomView = getLayoutInflater().inflate(R.layout.activity_main_bottom, bottomContainer, false);
        // The bottom area starts pushed down by the bottom bar height for animateIn to slide it
        // up.
        bottomView.setTranslationY(getResources().getDimension(R.dimen.bottom_bar_height));

        bottomBarLayout = bottomView.findViewById(R.id.layout_bottom_bar);
        bottomBar = bottomBarLayout.findViewById(R.id.bottom_navigation);
        bottomBar.setItems(R.xml.navigation);
        bottomBar.setOnTabSelectListener(this::onTabSelected);

        fadeView = bottomView.findViewById(R.id.layout_fade);

        bottomSheetView = bottomView.findViewById(R.id.layout_bottom_sheet);
        closeButton = bottomSheetView.findViewById(R.id.button_close_bottom_sheet);
        bottomSheetTitle = bottomSheetView.findViewById(R.id.text_bottom_sheet_title);
        // The sheet callback drives the fade, bottom bar slide and drawer lock; the close button
        // posts 4 (STATE_COLLAPSED) as the tab selection.
        bottomSheetBehavior = BottomSheetBehaviorWithRefresh.attachTo(bottomSheetView);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        closeButton.setOnClickListener(v -> {
            mainViewModel.postTabSelection(4);
        });

        bottomContainer.addView(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // With three pages, a limit of 3 exceeds the two neighbours any page has, so every page
        // stays alive when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MainActivity.this.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scroll position, fraction, pixels and the pager width go to the view model on
                // every scroll callback.
                mainViewModel.setScrollData(new ViewPagerScrollData(
                        position,
                        positionOffset,
                        positionOffsetPixels,
                        viewPager.getWidth()
                ));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Re-evaluates the sheet when a drag or settle begins; visibility follows the
                // pager's current item at that moment.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    updateBottomSheet();
                }
            }
        });
    }

    private void observeViewModel() {
        // The selected tab moves the pager without animation; when the pager already shows that
        // page, onPageSelected is called directly so the selection effects still run.
        mainViewModel.getSelectedTabData().observe(this, page -> {
            if (viewPager.getAdapter() != null && page != null) {
                int current = viewPager.getCurrentItem();
                if (current != page) {
                    viewPager.setCurrentItem(page, false);
                } else {
                    onPageSelected(current);
                }
            }
        });
        // Tab events carry a target sheet state and a condition, evaluated with the current state,
        // the target and the hideable flag; only if it passes is the state applied. Target 5
        // (STATE_HIDDEN) first makes the sheet hideable, and any other target makes it
        // non-hideable so it can't be dragged away.
        mainViewModel.getTabEvents().observe(this, action -> {
            if (bottomSheetBehavior != null && action != null) {
                int tab = action.getTab();
                if (action.dispatchScroll(bottomSheetBehavior.getState(), tab, bottomSheetBehavior.isHideable())) {
                    if (tab == 5) {
                        if (!bottomSheetBehavior.isHideable()) {
                            bottomSheetBehavior.setHideable(true);
                        }
                    } else {
                        if (bottomSheetBehavior.isHideable()) {
                            bottomSheetBehavior.setHideable(false);
                        }
                    }
                    bottomSheetBehavior.setState(tab);
                }
            }
        });
        mainViewModel.getBottomContentHeightData().observe(this, height -> {
            // Peek height is the code page's bottom content height plus the bottom bar and close
            // button heights. For example, a null height with a 56 px bar and a 48 px button gives
            // 104. The behavior is updated only when this differs from getPeekHeight().
            float peekHeight = (height == null ? 0f : height) + bottomBar.getHeight() + closeButton.getHeight();
            if (bottomSheetBehavior.getPeekHeight() != peekHeight) {
                bottomSheetBehavior.setPeekHeight((int) peekHeight);
            }
        });
        // Any non-negative count re-evaluates the sheet; null and negative counts are ignored.
        notificationsCountViewModel.getCount().observe(this, count -> {
            if (count != null) {
                if (count >= 0) {
                    updateBottomSheet();
                }
            }
        });

        // Content height is the coordinator height less the app bar height, e.g. 1800 - 168 = 1632
        // px.
        int peekHeight = coordinatorLayout.getHeight() - appBarLayout.getHeight();
        mainViewModel.setContentHeight(peekHeight);
    }

    private void animateIn() {
        // Slides the app bar and bottom area from their start offsets to 0 and fades the
        // background in, each over 300 ms.
        appBarView.animate().translationY(0).setDuration(300).start();
        bottomView.animate().translationY(0).setDuration(300).start();
        bgImage.animate().alpha(1).setDuration(300).start();
    }

    private void setupPagerAndSelectPage() {
        // Replaces the placeholder adapter with the active one, whose new item ids give pages 1
        // and 2 fresh tags so the real fragments are created. A pending page is then selected once
        // and cleared, else page 0.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), contentFragment, true);
        viewPager.setAdapter(pagerAdapter);

        if (pendingPageIndex != -1) {
            mainViewModel.setSelectedTab(pendingPageIndex);
            pendingPageIndex = -1;
        }  else {
            mainViewModel.setSelectedTab(0);
        }
    }

    private void checkPlayServices() {
        // Sends the Firebase token when Play Services is available; otherwise the result code is
        // logged and also sent as a warning error log.
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (result == ConnectionResult.SUCCESS) {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                PushInstanceIDService.sendDeviceToken(token);
            } else {
                LoggerFacade.warn(LOG_TAG, "Firebase token not yet available");
            }
        } else {
            LoggerFacade.warn(LOG_TAG, "Google Play Services unavailable: result=" + result);
            ErrorLog.builder().setType(LogType.INFO).setSeverity(SeverityType.WARNING)
                    .putData("tag", LOG_TAG).putData("message", "Google Play Services unavailable: code=" + result).send();
        }

        // Either way the customer subscription and the launch intent follow, so deep links and
        // pushes in the starting intent act only at the end of the startup sequence, about 1950 ms
        // after onCreate.
        subscribeToCustomer();
        handleIntent(getIntent());
    }

    /**
     * Called once per activity start path, from checkPlayServices or restoreState. The repository
     * stream rebinds the drawer on the main thread, and loadCustomer asks for fresh data for it.
     */
    private void subscribeToCustomer() {
        disposable = WelvatorCustomerApp.customerComponent().getCustomerRepository().observeCustomer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindCustomer);
        WelvatorCustomerApp.customerComponent().getCustomerRepository().loadCustomer();

        AppComponent.getInstance().getConnectivityObserver().getConnectivity().observe(this, connected -> {
            // A null connectivity value counts as connected, so the error shows only on an
            // explicit false.
            if (connected == null || connected) {
                hideConnectionError();
            } else {
                showConnectionError();
            }
        });
        // The flag is set before asking, so the request happens at most once, even if the dialog
        // is dismissed.
        if (!LocationService.hasLocationPermission(this) && !locationPermissionRequested) {
            locationPermissionRequested = true;
            locationRequester.requestPermission(this);
        }
    }

    private void openPersonalInfo() {
        Analytics.trackEvent("UX", "Click on compulsion", "Click on compulsion in menu");
        // Request code 3 gets only the news refresh and the default handling in onActivityResult.
        startActivityForResult(new Intent(this, EditPersonalInfoActivity.class), 3);
    }

    private void showPromoDialog(String code) {
        drawerLayout.closeDrawers();
        // DialogFragment.show commits a fragment transaction, which throws IllegalStateException
        // once the activity state is saved; the drawer has already been closed either way.
        try {
            EnterPromoCodeDialog.newInstance(code).show(getSupportFragmentManager(), null);
        } catch (IllegalStateException e) {
            // ignored when the dialog can't be shown
        }
    }

    private void onFabClick() {
        // Position 2 is the vendors tab; on any other tab the click does nothing.
        if (bottomBar.getCurrentTabPosition() == 2) {
            openAddVendor(null);
        }
    }

    /**
     * reEnterCode is null for a fresh scan and holds the previous code on a retry; the result
     * returns as request code 1.
     */
    private void openAddVendor(String reEnterCode) {
        Intent intent = new Intent(this, PreReceiveCodeActivity.class);
        intent.putExtra(ReceiveCodeActivity.EXTRA_CODE_TYPE_PATH, CodeType.VENDOR.path);
        intent.putExtra(ReceiveCodeActivity.EXTRA_TITLE, getString(R.string.vendor_add_vendor_title));
        intent.putExtra(ReceiveCodeActivity.EXTRA_REENTER_CODE, reEnterCode);
        intent.putExtra(ReceiveCodeActivity.EXTRA_MANUAL_ENTER_FRAGMENT_CLASS_NAME, ManualCodeEntryFragment.class.getName());
        intent.putExtra(ReceiveCodeActivity.EXTRA_ABOUT_QR_CODE_ACTIVITY_CLASS, AboutQRScanActivity.class.getName());
        startActivityForResult(intent, 1);
    }

    private void logout() {
        // Runs only from the confirmation dialog's OK button.
        AppComponent.getInstance().getAuthSession().forceLogout(this, false, true);
    }

    private void onTabSelected(int tabId) {
        // Unknown tab ids leave -1 and are ignored. The equality check also ends the loop
        // setSelectedTab, observer, onPageSelected, bottomBar.selectTabAtPosition, onTabSelected once the tab
        // already matches.
        int tab = -1;
        switch (tabId) {
            case R.id.tab_customer_code:
                tab = 0;
                break;
            case R.id.tab_news:
                tab = 1;
                break;
            case R.id.tab_vendors:
                tab = 2;
                break;
        }

        if (tab != -1 && tab != mainViewModel.getSelectedTab()) {
            mainViewModel.setSelectedTab(tab);
        }
    }

    protected void onPageSelected(int newIndex) {
        switch (newIndex) {
            case 0:
                Analytics.trackScreen("My_code");
                break;
            case 1:
                Analytics.trackScreen("News_list");
                break;
            case 2:
                Analytics.trackScreen("Vendor_list");
                break;
        }

        // The add button is enabled and shown only on page 2 in list mode; show and hide run only
        // when the visibility actually has to change.
        boolean showFab = newIndex == 2 && vendorsMode == 0;
        fab.setEnabled(showFab);
        if (showFab && fab.getVisibility() != View.VISIBLE) {
            fab.show();
        } else if (!showFab && fab.getVisibility() == View.VISIBLE) {
            fab.hide();
        }

        // The background image is shown only on the code page, animating from whatever alpha it
        // has now.
        boolean showBackground = newIndex == 0;
        if (showBackground && bgImage.getAlpha() < 1f) {
            bgImage.animate().alpha(1f).start();
        } else if (!showBackground && bgImage.getAlpha() > 0f) {
            bgImage.animate().alpha(0f).start();
        }

        // The page's fragment is found by the tag recorded in instantiateItem; before one is
        // recorded the adapter's primary fragment is used.
        Fragment fragment = pagerAdapter.getFragmentAt(newIndex);
        if (fragment == null) {
            fragment = pagerAdapter.getCurrentFragment();
        }

        if (fragment instanceof Dismissible) {
            setAppBarScrollable(((Dismissible) fragment).isAppBarScrollEnabled());
        }

        // Dismissible pages set app bar scrolling, and Refreshable pages reload on every
        // selection, including reselection of the same page.
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }

        updateBottomSheet();

        // Syncs the bottom bar when the change came from a swipe or the view model rather than a
        // tab tap.
        if (bottomBar.getCurrentTabPosition() != newIndex) {
            bottomBar.selectTabAtPosition(newIndex, true);
        }

        invalidateOptionsMenu();
    }

    private void checkVersionUpdate() {
        // Results 2 and 3 open the major and minor update dialogs; any other result shows nothing.
        final int versionResult = versionChecker.getVersionCheckResult();
        if (versionResult == 2) {
            versionChecker.showMajorVersionDialog();
        } else if (versionResult == 3) {
            versionChecker.showMinorVersionDialog();
        }
    }

    private void bindCustomer(Customer customer) {
        // A null customer closes the screen; otherwise the drawer header and menu are rebound and
        // CustomerData.sendToWear runs on every update.
        if (customer == null) {
            finish();
            return;
        }
        bindHeader(customer);
        bindMenu(customer);
        CustomerData.sendToWear();
    }

    private void bindHeader(Customer customer) {
        if (navView == null) {
            return;
        }

        // Fills the drawer's first header with name, formatted phone, avatar and a blurred
        // background.
        View view = navView.getHeaderView(0);

        ((TextView) view.findViewById(R.id.text_header_title)).setText(customer.getFullName());
        ((TextView) view.findViewById(R.id.text_header_subtitle)).setText(PhoneUtils.formatPhoneNumber(customer.phoneNumber));

        ImageView logo = view.findViewById(R.id.image_user_avatar);
        LogoLoader.load(glideRequests, logo, customer, Photo.Size.SMALL, true, false);

        ImageView bg = view.findViewById(R.id.image_nav_bg);
        String avatarUrl = customer.getLogoUrl(Photo.Size.ORIGINAL);
        // Without an original-size logo URL a blurred placeholder fills the header background;
        // with one, the blurred photo loads with Glide's ALL disk cache strategy and falls back to
        // the placeholder on error.
        if (TextUtils.isEmpty(avatarUrl)) {
            glideRequests
                    .load(R.drawable.drawer_placeholder)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .centerCrop()
                            .dontAnimate())
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new BlurTransformation(this)))
                    .into(bg);
        } else {
            glideRequests
                    .load(avatarUrl)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .error(R.drawable.drawer_placeholder)
                            .centerCrop()
                            .dontAnimate())
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new BlurTransformation(this)))
                    .into(bg);
        }

        ImageButton editButton = view.findViewById(R.id.button_edit_profile);
        DebouncedClicks.setOnDebouncedClickListener(editButton, v -> {
            Analytics.trackEvent("UX", "Click on profile", "Click on profile in menu header");
            drawerLayout.closeDrawers();
            EditCustomerActivity.start(this);
        });
    }

    private void bindMenu(Customer customer) {
        // A null customer counts as fully filled; pushes count as active only when system
        // notifications are on and the stored "is_push_active" flag, true by default, is set.
        boolean filledFully = customer == null || customer.isFullFilled;
        boolean pushActivated = NotificationManagerCompat.from(this).areNotificationsEnabled() && AppComponent.getInstance().getSharedPreferences().getBoolean("is_push_active", true);

        View homeBadge = findViewById(R.id.badge_home);
        // The burger badge hides only when both conditions hold.
        if (pushActivated && filledFully) {
            homeBadge.setVisibility(View.GONE);
        } else {
            homeBadge.setVisibility(View.VISIBLE);
            final int badgeWidth = drawerToggle.getDrawerArrowDrawable().getIntrinsicWidth();
            final int badgeHeight = drawerToggle.getDrawerArrowDrawable().getIntrinsicHeight();
            final int size = (int) getResources().getDimension(R.dimen.burger_badge_size);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            // Posted so the toolbar height is known; e.g. a 48 px arrow, 16 px left inset and 12
            // px badge give left 52, and a 56 px toolbar with that 48 px arrow gives top 4.
            toolbar.post(() -> {
                int left = badgeWidth + toolbar.getContentInsetLeft() - size;
                int top = (toolbar.getHeight() - badgeHeight) / 2;
                layoutParams.setMargins(left, top, 0, 0);
                homeBadge.setLayoutParams(layoutParams);
            });
        }

        MenuItem settings = navView.getMenu().findItem(R.id.nav_settings);
        if (!pushActivated) {
            // A red dot is appended to the title; the span covers only the last character, which
            // is that dot.
            String title = getString(R.string.common_preferences) + " \u25cf";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.app_red)), title.length() - 1, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            settings.setTitle(spannableStringBuilder);
        } else {
            settings.setTitle(R.string.common_preferences);
        }

        MenuItem profile = navView.getMenu().findItem(R.id.nav_my_profile);
        // An incompletely filled profile shows the motivation block with the reminder texts and
        // marks the profile item with the same red dot.
        if (!filledFully) {
            motivationBlock.setVisibility(View.VISIBLE);
            String title = getReminderText(customer);
            String subtitle = getReminderSubtitle(customer);
            ((TextView) motivationBlock.findViewById(R.id.text_block_title)).setText(title);
            TextView subtitleView = motivationBlock.findViewById(R.id.text_block_subtitle);
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(subtitle);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            String ts = getString(R.string.common_my_profile) + " \u25cf";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ts);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.app_red)), ts.length() - 1, ts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            profile.setTitle(spannableStringBuilder);
        } else {
            motivationBlock.setVisibility(View.GONE);
            profile.setTitle(R.string.common_my_profile);
        }
    }

    private String getReminderText(Customer customer) {
        String title;
        // A specific title is used only for exactly one reminder whose details are present; the
        // program type picks the wording, and types not listed share the percent-and-vendor text.
        // Any other reminder count gets the generic empty-fields title.
        if (customer.remindersCount == 1 && customer.singleReminder != null) {
            if (customer.singleReminder.programType == ProgramType.SUM) {
                title = getString(R.string.block_customer_single_reach_bmsm,
                        customer.singleReminder.percent, customer.singleReminder.vendorName);
            } else if (customer.singleReminder.programType == ProgramType.BONUS_FIXED) {
                title = getString(R.string.block_customer_bonus_payment_bonuses_vendor,
                        customer.singleReminder.vendorName);
            } else if (customer.singleReminder.programType == ProgramType.STICKER) {
                title = getString(R.string.block_customer_get_gifts,
                        customer.singleReminder.vendorName);
            } else {
                title = getString(R.string.block_customer_single_reach,
                        customer.singleReminder.percent, customer.singleReminder.vendorName);
            }
        } else {
            title = getString(R.string.sms_customer_empty_fields);
        }
        return title;
    }

    private String getReminderSubtitle(Customer customer) {
        String subtitle = null;
        // Null for exactly one reminder, which makes bindMenu hide the subtitle; any other count,
        // zero included, gets the generic body text.
        if (customer.remindersCount != 1) {
            subtitle = getString(R.string.push_customer_empty_fields_body);
        }
        return subtitle;
    }

    private void showConnectionError() {
        // Reuses a visible snackbar, resetting its text and indefinite duration; otherwise a new
        // one is made.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.setText(R.string.error_connection_label);
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        } else {
            snackbar = Snackbar.make(coordinatorLayout, R.string.error_connection_label, Snackbar.LENGTH_INDEFINITE);
        }
        if (!snackbar.isShown()) {
            snackbar.show();
            // After showing, a one-shot layout listener swaps in a behavior that blocks swipe
            // dismissal, when the view's params are CoordinatorLayout's, and then removes itself.
            snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                    if (params instanceof CoordinatorLayout.LayoutParams) {
                        ((CoordinatorLayout.LayoutParams) params).setBehavior(new NoSwipeDismissBehavior());
                        snackbar.getView().setLayoutParams(params);
                    }
                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        //noinspection deprecation
                        snackbar.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    private void hideConnectionError() {
        // Dismisses only a visible snackbar; the instance is kept for reuse by
        // showConnectionError.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    public void handleIntent(Intent intent) {
        // A deep link whose first path segment is "invite" opens the promo dialog with the second
        // segment as its code, e.g. /invite/ABC gives "ABC" and /invite alone gives null.
        if (intent.getData() != null && intent.getData().getPathSegments() != null
                && intent.getData().getPathSegments().size() > 0)
        {
            List<String> segments = intent.getData().getPathSegments();
            if (segments.get(0) != null && segments.get(0).equals("invite")) {
                showPromoDialog(segments.size() > 1 ? segments.get(1) : null);
            }
        }

        List<Push> pushes = intent.getParcelableArrayListExtra(EXTRA_PUSHES);
        // All pushes in the extra are marked deleted in one service call, e.g. ids 7, 9 and 12
        // become [7, 9, 12]; only the first push decides where to navigate.
        if (pushes != null && pushes.size() > 0) {
            long[] pushIds = new long[pushes.size()];
            int k = 0;
            for (Push p : pushes) {
                pushIds[k] = p.id;
                k++;
            }

            Intent service = new Intent(this, MarkPushesDeletedService.class);
            service.setAction("com.welvator.customer.ACTION_MARK_PUSHES_DELETED");
            service.putExtra(MarkPushesDeletedService.EXTRA_PUSH_IDS, pushIds);
            startService(service);

            Push push = pushes.get(0);

            // A missing first push or push type stops here, after the marking has already been
            // started.
            if (push == null || push.type == null) {
                return;
            }

            // One push opens its detail: a post, a purchase rating, the personal info screen, the
            // bonus screen (result as request 5), a vendor page or the bonus transfer screen.
            // Other types are only marked deleted.
            if (pushes.size() == 1) {
                switch (push.type) {
                    case NEWS_CREATED: {
                        Analytics.trackEvent("Push", "Click on push", "Click on push of one news");
                        Intent i = new Intent(this, ViewPostActivity.class);
                        i.putExtra(ViewPostActivity.EXTRA_POST_ID, push.contentId);
                        startActivity(i);
                        break;
                    }
                    case PURCHASE_CREATED: {
                        Analytics.trackEvent("Push", "Click on push", "Click on push of one purchase");
                        Intent i = new Intent(this, RateVendorActivity.class);
                        i.putExtra(RateVendorActivity.EXTRA_PURCHASE_ID, push.purchaseId);
                        startActivity(i);
                        break;
                    }
                    case CUSTOMER_PURCHASE_FILL_PROFILE_REMIND:
                    case CUSTOMER_NOT_FULLFILLED:
                        openPersonalInfo();
                        break;
                    case BONUS_FIXED_BONUS_RECEIVED: {
                        startActivityForResult(BonusReceivedActivity.createIntentFromPush(this, push), 5);
                        break;
                    }
                    case PERSONAL_DISCOUNT_CREATED: {
                        Intent i = new Intent(this, ViewVendorActivity.class);
                        i.putExtra(ViewVendorActivity.EXTRA_VENDOR_ID, push.contentId);
                        i.putExtra(ViewVendorActivity.EXTRA_PAGE, 0);
                        i.putExtra(ViewVendorActivity.EXTRA_PUSH, push);
                        startActivity(i);
                        break;
                    }
                    case CUSTOMER_BONUS_FIXED_BONUS_REFERRAL_PROGRAM_CREATED: {
                        Intent i = new Intent(this, ViewVendorActivity.class);
                        i.putExtra(ViewVendorActivity.EXTRA_VENDOR_ID, push.contentId);
                        i.putExtra(ViewVendorActivity.EXTRA_PAGE, 0);
                        i.putExtra(ViewVendorActivity.EXTRA_PUSH, push);
                        startActivity(i);
                        break;
                    }
                    case BONUS_FIXED_BONUSES_WILL_EXPIRE_SOON: {
                        BonusesTransferActivity.start(this, push.vendorId);
                        break;
                    }
                }
            } else { //if pushes more one
                // Several pushes open a list instead: news selects page 1 and keeps it as the
                // pending page, and purchases post 3, BottomSheetBehavior's expanded state value;
                // other types do nothing more.
                switch (push.type) {
                    case NEWS_CREATED: {
                        Analytics.trackEvent("Push", "Click on push", "Click on push of many news");
                        pendingPageIndex = 1;
                        mainViewModel.setSelectedTab(pendingPageIndex);
                        break;
                    }
                    case PURCHASE_CREATED: {
                        Analytics.trackEvent("Push", "Click on push", "Click on push of many purchases");
                        mainViewModel.postTabSelection(3);
                        break;
                    }
                }
            }
        }
    }

    private void setAppBarScrollable(boolean scrollable) {
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) appBarView.getLayoutParams();
        // Scrolling sets scroll, enter-always and snap flags, so the bar leaves on scroll up,
        // returns on any scroll down and settles fully shown or hidden. Disabling first expands
        // the bar with animation and leaves clearing the flags to appBarOffsetListener once the
        // offset reaches 0.
        if (scrollable) {
            lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            appBarView.setLayoutParams(lp);
        } else {
            appBarLayout.addOnOffsetChangedListener(appBarOffsetListener);
            appBarLayout.setExpanded(true, true);
        }
    }

    public void setBadgeCount(int position, int count) {
        if (bottomBar == null) {
            return;
        }
        // Every tab except 0 shows its badge; a count set on tab 0 also re-evaluates the
        // notifications sheet. Nothing happens before setupViews creates the bar.
        bottomBar.getTabAtPosition(position).setBadgeVisible(position != 0);
        bottomBar.getTabAtPosition(position).setBadgeCount(count);
        if (position == 0) {
            updateBottomSheet();
        }
    }

    public void decrementBadge(int position) {
        if (bottomBar == null) {
            return;
        }

        // Reads the current badge and sets one less through setBadgeCount, e.g. 3 becomes 2.
        int current = bottomBar.getTabAtPosition(position).getBadgeCount();
        setBadgeCount(position, current - 1);
    }

    private void updateBottomSheet() {
        // The sheet shows only on page 0 while there are notifications. The 4 (STATE_COLLAPSED)
        // event carries a condition that passes unless the current state is 3 (STATE_EXPANDED), so
        // an open sheet is not pulled down; otherwise the sheet is hidden with 5 (STATE_HIDDEN).
        if (viewPager.getCurrentItem() == 0 && notificationsCountViewModel.hasNotifications()) {
            bottomSheetView.setVisibility(View.VISIBLE);
            mainViewModel.postTabEvent(4, (state, newTab, wasVisible) -> state != 3);
        } else {
            bottomSheetView.setVisibility(View.INVISIBLE);
            mainViewModel.postTabSelection(5);
        }
        bottomSheetTitle.setText(R.string.common_notifications_title);

        // The notifications fragment lives under one tag and is recreated only when missing,
        // detached or not added; commitAllowingStateLoss lets this run after the state was saved,
        // where commit would throw.
        String currentTag = "bottom_sheet";
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        if (fragment == null || !fragment.isAdded() || fragment.isDetached()) {
            fragment = new NotificationsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_bottom_sheet_content, fragment, currentTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Blocks swipe dismissal, so the connection error stays until connectivity returns and
     * hideConnectionError dismisses it.
     */
    private class NoSwipeDismissBehavior extends SwipeDismissBehavior<Snackbar.SnackbarLayout> {
        @Override
        public boolean canSwipeDismissView(View child) {
            return false;
        }
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Every state change goes to the view model; while expanded the drawer is locked
            // closed so a swipe can't open it over the sheet, and any other state unlocks it.
            mainViewModel.setScrollTarget(newState);
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                Analytics.trackScreen("Notification_list");
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // The fade reaches full opacity halfway up: offset 0.3 gives 0.6, offset 0.5 or more
            // gives 1, and negative offsets toward hidden give 0.
            float alpha = slideOffset >= 0 ? 2 * slideOffset : 0;
            if (alpha > 1) {
                alpha = 1;
            }
            fadeView.setAlpha(alpha);

            float offset = slideOffset > 0 ? slideOffset : 0;
            // Positive offsets push the bottom bar down by that share of its height, e.g. 0.5 of
            // 56 px is 28 px.
            bottomBarLayout.setTranslationY(bottomBarLayout.getHeight() * offset);
            // The close button and title fade in over the last 5 % of the slide: offset 0.97 gives
            // (0.97 - 0.95) / 0.05 = 0.4, and offset 1 gives 1.
            closeButton.setAlpha(offset < 0.95f ? 0f : (offset - 0.95f) / 0.05f);
            bottomSheetTitle.setAlpha(offset < 0.95f ? 0f : (offset - 0.95f) / 0.05f);
            mainViewModel.setScrollOffset(offset);
        }
    };

    /**
     * Installed by setAppBarScrollable(false): waits for the expand to reach offset 0, then
     * removes itself and clears the scroll flags so the bar stays fixed and fully shown.
     */
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) appBarView.getLayoutParams();
            if (i == 0) {
                appBarLayout.removeOnOffsetChangedListener(this);
                lp.setScrollFlags(0);
                appBarView.setLayoutParams(lp);
            }
        }
    };

    /**
     * Serves the three pages and records each page's fragment tag so onPageSelected can reach the
     * live fragment.
     */
    private class MainPagerAdapter extends BasePagerAdapter {
        private Fragment currentFragment;
        private final Fragment homeFragment;
        private final boolean isCustomerActive;
        private FragmentManager fragmentManager;
        /**
         * Fragment tags by position, filled in instantiateItem and read by getFragmentAt.
         */
        private SparseArray<String> tagsByPosition = new SparseArray<>();

        MainPagerAdapter(FragmentManager fm, Fragment homeFragment, boolean isCustomerActive) {
            super(fm);
            this.fragmentManager = fm;
            this.homeFragment = homeFragment;
            this.isCustomerActive = isCustomerActive;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return homeFragment;
                case 1:
                    // Until the customer is active, pages 1 and 2 are empty plain fragments.
                    return isCustomerActive ? new AllNewsFragment() : new Fragment();
                case 2:
                    if (!isCustomerActive) {
                        return new Fragment();
                    } else {
                        // Vendors mode 0 gives the list, any other value the map.
                        if (vendorsMode == 0) {
                            return new MyVendorsFragment();
                        } else {
                            return new VendorMapFragment();
                        }
                    }
            }
            return new Fragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The tag of whatever fragment the manager returns, new or reattached, is recorded for
            // its position.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof Fragment) {
                tagsByPosition.put(position, ((Fragment) fragment).getTag());
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Tracks the page the pager treats as primary, read by setScrollableForFragment and as
            // the fallback in onPageSelected.
            if (currentFragment != object) {
                currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        Fragment getCurrentFragment() {
            return currentFragment;
        }

        private Fragment getFragmentAt(int i) {
            String tag = tagsByPosition.get(i);
            // Null when the position was never instantiated or its fragment is no longer in the
            // manager.
            return tag != null ? fragmentManager.findFragmentByTag(tag) : null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Pages 1 and 2 get other ids once the customer is active (and page 2 per vendors mode),
         * so their fragment tags differ and the placeholders are not reattached in their place.
         */
        @Override
        public long getItemId(int position) {
            if (position == 0 || !isCustomerActive) {
                return position;
            }
            // Active ids: page 1 is 11, page 2 is 22 in list mode (10 * (0 + 2) + 2) and 32 in map
            // mode; inactive ids are just 0, 1 and 2.
            return position == 2 ? 10 * (vendorsMode + 2) + position : 10 + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop every page and request it again whenever the
            // adapter reports a change.
            return POSITION_NONE;
        }
    }
}
