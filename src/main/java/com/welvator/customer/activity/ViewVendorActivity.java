/*
 * Shows one vendor's screen: a collapsing header with name, logo, category, distance and discount
 * program, above a two-tab pager of news and purchase history. onCreate resolves the vendor id
 * from the intent, seeds the shared view model with any vendor passed in, and loadVendor then
 * fetches a fresh copy over the network. Every vendor value written to the view model reaches
 * bindVendor through the LiveData observer, so the header is redrawn each time. Location and
 * subscribe results arrive through EventBus only between onStart and onStop and update the
 * distance line and the join button. A fetched vendor is also written to the vendors cache service
 * and the local database.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welvator.common.AppComponent;
import com.welvator.common.activity.ServicePointsMapActivity;
import com.welvator.common.activity.WorkTimeActivity;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.api.ApiException;
import com.welvator.common.event.LocationEvent;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.Location;
import com.welvator.common.model.api.PersonalDiscount;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.categories.Categories;
import com.welvator.common.model.categories.CategoryResource;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.service.LocationService;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.DistanceUtils;
import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.utils.version.VersionChecker;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.ErrorView;
import com.welvator.common.view.ProgramButtonLayout;
import com.welvator.common.view.WelvatorButton;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.arch.ViewVendorViewModel;
import com.welvator.customer.arch.news.vendor.VendorNewsFragment;
import com.welvator.customer.arch.purchases.vendor.VendorPurchasesFragment;
import com.welvator.customer.cache.vendors.VendorsTable;
import com.welvator.customer.cache.vendors.VendorsUpdateService;
import com.welvator.customer.db.push.Push;
import com.welvator.customer.db.vendor.VendorRecord;
import com.welvator.customer.dialog.VendorActionsDialog;
import com.welvator.customer.event.SubscribeResult;
import com.welvator.customer.fragments.ReferralInvitesFragment;
import com.welvator.customer.service.SubscribeService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity reports RESULT_CANCELED from the start, and nothing in this class sets another
 * result.
 */
public class ViewVendorActivity extends AppCompatActivity {
	/**
	 * Intent extras are tried in order: a parcelable Vendor under EXTRA_VENDOR, then a plain id
	 * under EXTRA_VENDOR_ID, then a Push under EXTRA_PUSH whose vendorId is used.
	 */
	public static final String EXTRA_VENDOR = ViewVendorActivity.class.getName() + ".EXT_VENDOR";
	public static final String EXTRA_VENDOR_ID = ViewVendorActivity.class.getName() + ".EXT_VENDOR_ID";
	/**
	 * Holds the tab index to open, 0 for news or 1 for purchase history. A missing extra reads as
	 * -1 and leaves the pager on its default page.
	 */
	public static final String EXTRA_PAGE = ViewVendorActivity.class.getName() + ".EXT_PAGE";
	public static final String EXTRA_PUSH = ViewVendorActivity.class.getName() + ".EXT_PUSH";

	public static final String RESULT_VENDOR_WAS_UNSUBSCRIBED = ViewVendorActivity.class.getName() + ".RESULT_VENDOR_WAS_UNSUBSCRIBED";

	/**
	 * Set once in onCreate and never null past its early finish. Subscribe events are matched
	 * against it, and both tab fragments are built with it.
	 */
	private String vendorId;
	private AppBarLayout appBarLayout;
	private View collapsingLayout;
	private ImageView vendorLogo;
	private TextView vendorNameView;
	private TextView categoryCityView;
	private TextView workTimeView;
	private TextView distanceView;
	private View discountProgramLayout;
	private ProgramButtonLayout programButtonLayout;
	private ProgressBar progressBar;
	private WelvatorButton joinButton;
	private LinearLayout viewPagerLayout;
	private ErrorView errorView;
	private TabLayout tabLayout;

	private ViewVendorViewModel viewModel;

	/**
	 * Both connectors are bound in onStart and unbound in onStop. bindVendor and the work-time
	 * click read the last location from locationListener.
	 */
	private final LocationService.LocationConnector locationListener = new LocationService.LocationConnector();
	private final SubscribeService.ServiceClient subscribeListener = new SubscribeService.ServiceClient();

	/**
	 * Selecting or reselecting a tab collapses the app bar with animation, so the tab content gets
	 * the full height, and logs analytics. onSupportNavigateUp removes this listener.
	 */
	private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			appBarLayout.setExpanded(false, true);
			trackTab(tab.getPosition());
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
			appBarLayout.setExpanded(false, true);
			trackTab(tab.getPosition());
		}

		// Positions follow VendorPagerAdapter's order. Any other position is not tracked.
		private void trackTab(int position) {
			switch (position) {
				case 0:
					Analytics.trackEvent("UX", "Click on vendor screen", "Click on vendor screen news");
					break;
				case 1:
					Analytics.trackEvent("UX", "Click on vendor screen", "Click on vendor screen purchase history");
					break;
			}
		}
	};

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_vendor);
		Analytics.trackScreen("Vendor_screen");
		setResult(Activity.RESULT_CANCELED);

		Vendor vendor = getIntent().getParcelableExtra(EXTRA_VENDOR);
		vendorId = vendor != null ? vendor.id : getIntent().getStringExtra(EXTRA_VENDOR_ID);
		// Checked again because an intent with neither a Vendor nor an id string may still carry a
		// Push.
		if (vendorId == null) { // maybe it was a vendor id taken from push notification
			Push push = getIntent().getParcelableExtra(EXTRA_PUSH);
			vendorId = push != null ? push.vendorId : null;
		}

		// With no id there is nothing to load, so the activity ends before the view model or any
		// view is touched.
		if (vendorId == null) {
			finish();
			return;
		}

		viewModel = ViewModelProviders.of(this).get(ViewVendorViewModel.class);
		viewModel.loadVendor(vendorId);
		// The intent's vendor goes in only when getVendor().getValue() is null, so a value the view model
		// already holds, which survives a configuration change, is not replaced by the intent's
		// copy.
		if (vendor != null && viewModel.getVendor().getValue() == null) {
			viewModel.setVendor(vendor);
		}

		// setSupportActionBar must run before getSupportActionBar, or the assert below would see
		// null.
		appBarLayout = findViewById(R.id.app_bar_layout);
		setSupportActionBar(findViewById(R.id.toolbar));

		ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setDisplayHomeAsUpEnabled(true);

		ViewPager viewPager = findViewById(R.id.viewpager);
		viewPager.setAdapter(new VendorPagerAdapter(getSupportFragmentManager()));
		tabLayout = findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(tabListener);

		// Posted so the collapse and page switch run after the first layout pass. For example,
		// EXTRA_PAGE = 1 opens purchase history with the header already collapsed and no
		// animation.
		int page = getIntent().getIntExtra(EXTRA_PAGE, -1);
		if (page != -1) {
			appBarLayout.post(() -> {
				appBarLayout.setExpanded(false, false);
				viewPager.setCurrentItem(page);
			});
		}

		collapsingLayout = findViewById(R.id.layout_collapsing);
		vendorNameView = findViewById(R.id.text_vendor_name);
		categoryCityView = findViewById(R.id.text_category_city);
		workTimeView = findViewById(R.id.text_work_time);
		vendorLogo = findViewById(R.id.image_vendor_logo);

		// Tapping the vendor card opens the same service points list as the menu's info action.
		DebouncedClicks.setOnDebouncedClickListener(findViewById(R.id.layout_vendor_info), v -> {
			Analytics.trackEvent("UX", "Click on vendor screen", "Click on vendor screen card of vendor");
			openServicePoints();
		});

		joinButton = findViewById(R.id.button_join);
		// Stays hidden until bindVendor finds a program and no subscription.
		joinButton.setVisibility(View.GONE);

		progressBar = findViewById(R.id.progress);
		viewPagerLayout = findViewById(R.id.viewpager_layout);
		errorView = findViewById(R.id.layout_error_full);
		errorView.setVisibility(View.GONE);
		discountProgramLayout = findViewById(R.id.layout_discout_program);

		distanceView = findViewById(R.id.text_distance);

		programButtonLayout = findViewById(R.id.program_button_layout);

		// A vendor passed in the intent is already in the view model, so the header fills before
		// the network answers. A fresh response then rebinds it.
		viewModel.getVendor().observe(this, this::bindVendor);

		loadVendor();
	}

	/**
	 * Join clicks are disabled and the tab listener is dropped before going back, so neither can
	 * start a subscribe or collapse the header while the activity closes.
	 */
	@Override public boolean onSupportNavigateUp() {
		joinButton.setClickable(false);
		if (tabLayout != null) {
			tabLayout.removeOnTabSelectedListener(tabListener);
		}
		onBackPressed();
		return true;
	}

	@Override protected void onStart() {
		super.onStart();
		// Registration is paired with the unregister in onStop, so neither event handler runs
		// while the activity is stopped.
		EventBus.getDefault().register(this);
		locationListener.bind((Context) this);
		subscribeListener.bind(this);
	}

	@Override protected void onStop() {
		locationListener.unbind(this);
		subscribeListener.unbind(this);
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * Location updates are ignored until a vendor is known, because the distance needs its service
	 * points.
	 */
	@Subscribe
	public void onLocationChangedEvent(LocationEvent e) {
		Vendor v = viewModel.getVendor().getValue();
		if (v != null) {
			updateDistance(v, e.location);
		}
	}

	/**
	 * Only results whose message equals vendorId change the loading state.
	 * CONNECTED_TO_SUBSCRIBE_SERVICE asks the service instead, so a subscribe already in progress
	 * shows as loading when the screen comes back.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVendorSubscribeEvent(SubscribeResult event) {
		switch (event.status) {
			case CONNECTED_TO_SUBSCRIBE_SERVICE:
				if (subscribeListener.isSubscribed(vendorId)) {
					joinButton.showLoading();
				}
				break;
			case ADDED_TO_SUBSCRIBE_QUEUE:
				if (event.message != null && event.message.equals(vendorId)) {
					joinButton.showLoading();
				}
				break;
			case SUBSCRIBE_SUCCESS:
				if (event.message != null && event.message.equals(vendorId)) {
					joinButton.hideLoading();
					joinButton.setVisibility(View.GONE);
				}
				break;
			// Error handling does not check which vendor failed. An unauthorized cause inside an
			// ApiException forces a logout, an update-required error locks the app to the given
			// version, and any other error just stops the spinner.
			case SUBSCRIBE_ERROR:
				if (event.error instanceof ApiException && event.error.getCause() instanceof UnathorizedException) {
					AppComponent.getInstance().getAuthSession().forceLogout(this, true, true);
				} else if (event.error instanceof UpdateRequiredException) {
					VersionChecker.lockWithVersion(this, ((UpdateRequiredException)event.error).lockVersion);
				} else {
					joinButton.hideLoading();
				}
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_view_vendor, menu);
		return true;
	}

	/**
	 * The dots action does nothing until a vendor is loaded, yet still consumes the click. The
	 * dialog receives the subscribed flag, program type and referral program.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_dots_vertical: {
				Vendor v = viewModel.getVendor().getValue();
				if (v != null) {
					new VendorActionsDialog(v.customerVendorRelation != null && v.customerVendorRelation.isVendorSubscribed, v.getProgramType(), v.getReferralProgram())
						.showWithGravity(this, v, Gravity.TOP | Gravity.END);
				}
				return true;
			}
			case R.id.action_service_points_info:
				Analytics.trackEvent("UX", "Click on vendor screen", "Click on vendor screen tab information");
				openServicePoints();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * When offline, a retry is registered with the connectivity observer and the error state is
	 * shown at once. Online, the spinner shows, and the header is hidden only when there is no
	 * vendor to keep on screen.
	 */
	private void loadVendor() {
		if (!HttpClientFactory.isNetworkAvailable()) {
			// retry once the connection is back
			AppComponent.getInstance().getConnectivityObserver().whenOnline(this, this::loadVendor);
			showErrorState(true);
			return;
		}

		boolean hasVendor = viewModel.getVendor().getValue() != null;

		progressBar.setVisibility(View.VISIBLE);
		if (!hasVendor) {
			collapsingLayout.setVisibility(View.GONE);
		}

		// Captured before the request, so the failure callback knows whether a vendor was already
		// on screen.
		boolean hadVendor = hasVendor;
		CustomerApiAccessor.getCustomerApi().getVendor(vendorId).enqueue(new ApiCallback<Vendor>(this) {
			@Override public void onResponse(Call<Vendor> call, Response<Vendor> response, Vendor vendor) {
				// Every callback returns early on a destroyed activity, because the views it would
				// touch are gone.
				if (ActivityUtils.isActivityDestroyed(ViewVendorActivity.this)) {
					return;
				}

				collapsingLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				showErrorState(false);
				// A null body leaves the previous vendor and views as they were, apart from the
				// error and spinner resets above.
				if (vendor != null) {
					// Keeps the vendors cache in step with the subscription: subscribed vendors
					// are added or updated, others are deleted.
					if (vendor.customerVendorRelation != null && vendor.customerVendorRelation.isVendorSubscribed) {
						VendorsUpdateService.enqueueAddVendor(ViewVendorActivity.this, VendorsTable.CONTENT_URI, vendor);
					} else {
						VendorsUpdateService.enqueueDeleteVendor(ViewVendorActivity.this, VendorsTable.CONTENT_URI, vendor.id);
					}
					WelvatorCustomerApp.customerComponent().getCustomerRepository().resetFullFilledIfBlocked(vendor);

					// Triggers the observer, so bindVendor redraws with the fresh data.
					viewModel.setVendor(vendor);
					// The database insert runs off the main thread. shutdown lets the one queued
					// task finish, after which the executor's thread ends.
					ExecutorService executor = Executors.newSingleThreadExecutor();
					executor.execute(() -> {
						WelvatorCustomerApp.customerComponent().getCustomerDatabase().getVendorDao().insertAll(java.util.Collections.singletonList(new VendorRecord(vendor)));
						LoggerFacade.verbose(ViewVendorActivity.class.getSimpleName(), "Vendor updated in database");
					});
					executor.shutdown();
				}
			}

			@Override public void onNotFound(Call<Vendor> call, Response<Vendor> response, String code) {
				if (ActivityUtils.isActivityDestroyed(ViewVendorActivity.this)) {
					return;
				}

				// A vendor the server no longer knows is removed from the cache before the default
				// not-found handling runs.
				VendorsUpdateService.enqueueDeleteVendor(ViewVendorActivity.this, VendorsTable.CONTENT_URI, vendorId);
				super.onNotFound(call, response, code);
			}

			@Override public void onFailure(Call<Vendor> call, Throwable t) {
				if (ActivityUtils.isActivityDestroyed(ViewVendorActivity.this)) {
					return;
				}

				// A failed refresh keeps an already shown vendor on screen and only shows a toast.
				// The full error view appears only when nothing was shown.
				if (!hadVendor) {
					showErrorState(true);
				}
				progressBar.setVisibility(View.GONE);
				Toast.makeText(ViewVendorActivity.this, R.string.error_get_data_label, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The two branches set the same five views to opposite states. Both retry buttons call
	 * loadVendor, and the connection message is chosen when the network is down at the time of the
	 * call.
	 */
	private void showErrorState(boolean error) {
		if (error) {
			viewPagerLayout.setVisibility(View.GONE);
			appBarLayout.setExpanded(false);
			discountProgramLayout.setVisibility(View.GONE);
			collapsingLayout.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			if (!HttpClientFactory.isNetworkAvailable()) {
				errorView.showError(R.string.error_connection_label, R.string.error_connection_text, R.string.common_retry, v -> loadVendor());
			} else {
				errorView.showError(R.string.error_get_data_label, R.string.error_get_data_text, R.string.common_retry, v -> loadVendor());
			}
		} else {
			viewPagerLayout.setVisibility(View.VISIBLE);
			appBarLayout.setExpanded(true);
			discountProgramLayout.setVisibility(View.VISIBLE);
			collapsingLayout.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Null values from the view model are skipped, so the header keeps its last content.
	 */
	private void bindVendor(Vendor vendor) {
		if (vendor == null) {
			return;
		}

		if (vendor.name != null) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(vendor.name);
			}
			vendorNameView.setText(vendor.name);
		}

		LogoLoader.load(Glide.with(this), vendorLogo, vendor, Photo.Size.SMALL);

		// Categories without a title resource fall back to the "other" label. An icon is set only
		// when one exists, so an icon from an earlier category stays.
		CategoryResource categoryResource = CategoryResource.get(vendor.category);
		if (categoryResource.titleResId != 0) {
			categoryCityView.setText(categoryResource.titleResId);
		} else {
			categoryCityView.setText(R.string.category_other);
		}
		if (categoryResource.iconResId != 0) {
			categoryCityView.setCompoundDrawablesWithIntrinsicBounds(categoryResource.iconResId, 0, 0, 0);
		}

		updateDistance(vendor, locationListener.getLocation());

		// Rebuilds the options menu for the new vendor.
		invalidateOptionsMenu();

		boolean subscribed = vendor.customerVendorRelation != null && vendor.customerVendorRelation.isVendorSubscribed;
		boolean customerFull = WelvatorCustomerApp.customerComponent().getCustomerRepository().isProfileFilled();
		Currency currency = AppComponent.getInstance().getLocalization().getCurrencyForCountry(vendor.countryCode);
		CustomerProgram cp = vendor.getCustomerProgram();
		PersonalDiscount personalDiscount = vendor.personalDiscount;
		Program program = vendor.getVendorProgram();
		if (program != null) {
			programButtonLayout.setVisibility(View.VISIBLE);
			// The first listener opens the current-discount screen only when the vendor is
			// subscribed and has a personal discount, and the program screen otherwise. The second
			// listener opens the personal info editor.
			programButtonLayout.bind(program, cp, personalDiscount, currency, subscribed, customerFull, v -> {
				if (subscribed && vendor.personalDiscount != null) {
					CustomerCurrentDiscountActivity.start(this, vendor.id, program, cp, personalDiscount, customerFull);
				} else {
					CustomerProgramActivity.start(this, vendor.id);
				}
			}, v -> {
				Analytics.trackEvent("UX", "Click on compulsion", "Click on compulsion in vendor screen");
				startActivity(new Intent(this, EditPersonalInfoActivity.class));
			});

			// The join button needs both a program and no subscription. Its listener captures this
			// vendor, so each rebind replaces it with the latest copy.
			if (subscribed) {
				joinButton.setVisibility(View.GONE);
			} else {
				joinButton.setVisibility(View.VISIBLE);
				DebouncedClicks.setOnDebouncedClickListener(joinButton, v -> {
					Analytics.trackEvent("UX", "Click on manual subscribing", "Click on manual subscribing in vendor screen");
					SubscribeService.subscribe(vendor);
				});
			}
		} else {
			programButtonLayout.setVisibility(View.GONE);
			joinButton.setVisibility(View.GONE);
		}

		progressBar.setVisibility(View.GONE);

		// The referral fragment is added only once: the vendor must be subscribed, its program
		// type must allow referrals, and the container must be empty. commitAllowingStateLoss lets
		// this run even if the observer fires after state is saved.
		if (subscribed
			&& program != null && program.getType().canHasReferralProgram()
			&& getSupportFragmentManager().findFragmentById(R.id.fragment_referral_program) == null)
		{
			getSupportFragmentManager()
				.beginTransaction().replace(R.id.fragment_referral_program, new ReferralInvitesFragment())
				.commitAllowingStateLoss();
		}
	}

	/**
	 * getNearestServicePoint pairs a point with its distance. With no pair, the distance is hidden
	 * and the vendor-wide timetable summary is shown if it formats to non-empty text.
	 */
	private void updateDistance(Vendor vendor, Location location) {
		Pair<ServicePoint,Double> pair = vendor.getNearestServicePoint(location);
		if (pair == null) {
			distanceView.setVisibility(View.GONE);
			String timeTable = AppUtils.formatWorkingHours(vendor.servicePointsInfo != null ? vendor.servicePointsInfo.timetableSummary : null);
			if (!TextUtils.isEmpty(timeTable)) {
				workTimeView.setVisibility(View.VISIBLE);
				workTimeView.setText(timeTable);
			} else {
				workTimeView.setVisibility(View.GONE);
			}
		} else {
			distanceView.setVisibility(View.VISIBLE);
			DebouncedClicks.setOnDebouncedClickListener(distanceView, v -> {
				Intent i = new Intent(this, ServicePointsMapActivity.class);
				i.putExtra(ServicePointsMapActivity.EXTRA_VENDOR, (Parcelable) vendor);
				i.putParcelableArrayListExtra(ServicePointsMapActivity.EXTRA_SERVICE_POINTS, (ArrayList<? extends Parcelable>) vendor.servicePoints);
				i.putExtra(ServicePointsMapActivity.EXTRA_SERVICE_POINT, (Parcelable) pair.first);
				startActivity(i);
			});
			// For a distance that formats as "1.2", the text is the customer_distance string
			// filled with it, then a space and the customer_from_you string.
			distanceView.setText(getString(R.string.customer_distance, DistanceUtils.formatDistanceKm(pair.second))
				+ " " + getString(R.string.customer_from_you));
			workTimeView.setVisibility(View.VISIBLE);
			// With a nearest point, its own timetable replaces the vendor-wide summary.
			workTimeView.setText(AppUtils.formatWorkingHours(pair.first.timetable));
		}

		// Set on every call, even when the view is hidden. It reads the location at click time
		// rather than the one passed in.
		DebouncedClicks.setOnDebouncedClickListener(workTimeView, v -> {
			WorkTimeActivity.startForVendor(this, vendor, locationListener.getLocation());
		});
	}

	private void openServicePoints() {
		Vendor vendor = viewModel.getVendor().getValue();

		// Does nothing until a vendor is known, because the list screen needs the Vendor extra.
		if (vendor == null) return;

		Intent i = new Intent(this, ServicePointsListActivity.class);
		i.putExtra(ServicePointsListActivity.EXTRA_VENDOR, vendor);
		startActivity(i);
	}

	/**
	 * Has a fixed two-page layout. getItem, getPageTitle, trackTab and getCount must agree on
	 * position 0 being news and 1 being purchase history.
	 */
	private class VendorPagerAdapter extends FragmentStatePagerAdapter {
		VendorPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override public Fragment getItem(int position) {
			switch (position) {
				case 0:
					// Reads the vendor when the fragment is created. If it is still unknown, the
					// news flag is passed as true, the same as for a shop category.
					Vendor vendor = viewModel.getVendor().getValue();
					return VendorNewsFragment.newInstance(vendorId, vendor == null || Categories.isShop(vendor.category));
				case 1:
					return VendorPurchasesFragment.newInstance(vendorId);
				default:
					return null;
			}
		}

		@Override public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0: return getString(R.string.common_news);
				case 1: return getString(R.string.common_purchase_history);
				default: return null;
			}
		}

		@Override public int getCount() {
			return 2;
		}
	}
}
