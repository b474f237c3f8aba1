/*
 * Shows the service points of cached vendors as markers on a Google map, with a swipeable strip of
 * point cards below it. A cursor loader reads the vendors table into the vendor list, and
 * showPointsOnMap draws markers only once the map is ready and loaded and the vendors have
 * arrived, so both the load callback and the map-loaded callback call it. A GoogleApiClient built
 * in onAttach supplies location updates, registered on connect or resume and removed on pause; the
 * user location sorts the points and frames the first camera move. The shared selectedPoint is
 * kept in step between marker taps and pager swipes, and marker pins are composed per category and
 * state and then cached.
 */
package com.welvator.customer.fragments;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.welvator.common.arch.viewmodel.MainActivityViewModel;
import com.welvator.common.copy.Dismissible;
import com.welvator.common.db.log.ErrorLog;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.LogType;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.SeverityType;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.categories.CategoryResource;
import com.welvator.common.utils.PermissionUtils;
import com.welvator.customer.R;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.activity.SearchActivity;
import com.welvator.customer.activity.ViewVendorActivity;
import com.welvator.customer.cache.vendors.VendorsTable;
import com.welvator.customer.event.LocationHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorMapFragment extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
				OnMapReadyCallback, Dismissible, ServicePointFragment.OnServicePointClickListener
{
	private static final String TAG = VendorMapFragment.class.getSimpleName();
	/**
	 * Bundle key that carries requestingUpdates across re-creation.
	 */
	private static final String KEY_REQUESTING_UPDATES = VendorMapFragment.class.getName() + ".STATE_REQUESTING_UPDATES";
	/**
	 * Requested with request code 1 in onConnected; checkLocationPermission also accepts the
	 * coarse permission.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

	/**
	 * Stays null until the first load finishes, and showPointsOnMap does nothing while it is null.
	 */
	private List<Vendor> vendors;

	private View contentLayout;
	private TextView unavailableText;
	private View bottomLayout;
	private ViewPager viewPager;
	private PointsPagerAdapter pagerAdapter;

	private GoogleApiClient googleApiClient;
	private GoogleMap map;
	/**
	 * Markers currently on the map, each tagged with a MarkerTag; showPointsOnMap removes and
	 * rebuilds them all.
	 */
	private List<Marker> markers = new ArrayList<>();
	/**
	 * Set once zoomToMarkers runs with a known user location; after that, location updates no
	 * longer move the camera.
	 */
	private boolean locationFocused;

	/**
	 * Set by the map-loaded callback, so that bounds-based camera moves only run once the map has
	 * a size.
	 */
	private volatile boolean mapLoaded;
	/**
	 * Guards against registering for location updates twice; it is saved in the instance state.
	 */
	private boolean requestingUpdates;
	private LatLng userLocation;
	/**
	 * Selection shared by marker taps, pager swipes and the icon refresh, which match it against
	 * markers by id.
	 */
	private ServicePoint selectedPoint;
	/**
	 * Created in onAttach with the attached context.
	 */
	private MarkerIconCache markerIcons;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity)
		{
			// Moves the content up by the bottom inset that the activity's view model publishes; a
			// null inset counts as 0, so for example 48 gives a translation of -48.
			ViewModelProviders.of(activity).get(MainActivityViewModel.class)
					.getContentOffset()
					.observe(this, bottomInset -> {
						if (!isAdded() || isDetached())
							return;

						if (bottomInset == null)
							bottomInset = 0;

						contentLayout.setTranslationY(-bottomInset);
					});
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.fragment_my_vendors_map, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		menu.findItem(R.id.action_search).setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_search)
		{
			SearchActivity.startVendorsSearch(getActivity());
			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_my_vendors_map, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		contentLayout = view.findViewById(R.id.layout_content);
		unavailableText = view.findViewById(R.id.text_map_unavailable);
		bottomLayout = view.findViewById(R.id.layout_bottom);
		viewPager = view.findViewById(R.id.view_pager);
		// Uses the child fragment manager, so this fragment owns the card fragments.
		pagerAdapter = new PointsPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Ignores positions past the end, which can occur while the adapter's list is
				// being replaced.
				if (position >= pagerAdapter.getCount())
					return;

				selectedPoint = pagerAdapter.getPoint(position);
				// The returned marker is the one that matches the selection; the camera zooms in
				// to 12 when it is farther out than that, otherwise it only pans.
				Marker marker = updateMarkerIcons();
				if (marker != null)
				{
					if (map.getCameraPosition().zoom < 12)
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 12f));
					else
						map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				}
			}
		});

		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity)
		{
			// A height from the view model is applied only when it is positive; otherwise the
			// layout's own height stays.
			int contentHeight = ViewModelProviders.of(activity).get(MainActivityViewModel.class).getContentHeight();
			if (contentHeight > 0)
			{
				ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
				layoutParams.height = contentHeight;
				contentLayout.setLayoutParams(layoutParams);
			}
		}

		if (savedInstanceState != null)
		{
			requestingUpdates = savedInstanceState.getBoolean(KEY_REQUESTING_UPDATES);
		}

		// Reloads the vendors each time the view is created; the rows arrive in onLoadFinished.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		bundle.putBoolean(KEY_REQUESTING_UPDATES, requestingUpdates);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		markerIcons = new MarkerIconCache(context);
		// The client is built only on SUCCESS. Otherwise googleApiClient stays null, which
		// onResume takes as the signal to show the unavailable text and drop the map, and a
		// warning with the result code is logged.
		int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (result == ConnectionResult.SUCCESS)
		{
			googleApiClient = new GoogleApiClient.Builder(context)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			googleApiClient.connect();
		}
		else
		{
			ErrorLog.builder()
					.setType(LogType.INFO)
					.setSeverity(SeverityType.WARNING)
					.putData("tag", VendorMapFragment.class.getSimpleName())
					.putData("message", "Google Play Services unavailable: code=" + result)
					.send();
		}
	}

	@Override
	public void onDetach()
	{
		// The client is disconnected and dropped, whether connected or still connecting; onAttach
		// builds a new one on the next attach.
		if (googleApiClient != null)
		{
			googleApiClient.disconnect();
			googleApiClient = null;
		}
		super.onDetach();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A null client means Play Services was unavailable at attach.
		if (googleApiClient != null)
		{
			unavailableText.setVisibility(View.GONE);
			showMapFragment();
		}
		else
		{
			unavailableText.setVisibility(View.VISIBLE);
			removeMapFragment();
		}

		// Does nothing until the client is connected; onConnected tries again.
		requestLocationUpdates();
	}

	@Override
	public void onPause()
	{
		// Clears requestingUpdates, so the next resume registers again.
		removeLocationUpdates();
		super.onPause();
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		// Request code 1 is matched in onRequestPermissionsResult.
		if (!checkLocationPermission())
			ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 1);
		else
			requestLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		removeLocationUpdates();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		LoggerFacade.warn(TAG, "GoogleApiClient: Connection failed. " + result.getErrorMessage());
		removeLocationUpdates();
	}

	@Override
	public boolean onBackPressed()
	{
		// Never consumes the back press.
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == 1)
		{
			// Checks the actual permission state rather than grantResults, so a coarse-only grant
			// also counts.
			if (checkLocationPermission())
				requestLocationUpdates();
		}
		else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// A null location clears userLocation; the adapter passes the new value to cards it
		// creates later.
		userLocation = (location != null) ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
		pagerAdapter.setUserLocation(userLocation);

		if (!locationFocused)
			zoomToMarkers();

		// Publishes the location, or null, to other EventBus subscribers.
		EventBus.getDefault().post(new LocationHolder(userLocation));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Reads two columns, ordered by name; that order stays in the point list when no user
		// location is known.
		return new CursorLoader(getContext(), VendorsTable.CONTENT_URI, new String[]{"vendor", "cdp"}, null, null,
				"name ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// Rebuilt from scratch; a null or empty cursor gives an empty list, which still counts as
		// loaded.
		vendors = new ArrayList<>();
		if (data != null && data.moveToFirst())
		{
			VendorsTable.ColumnIndexes columns = new VendorsTable.ColumnIndexes(data);
			do
			{
				vendors.add(VendorsTable.fromCursor(data, columns));
			} while (data.moveToNext());
		}
		// Returns early if the map is not loaded yet; the map-loaded callback calls it again.
		showPointsOnMap();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}

	private void showMapFragment()
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		// Reuses a map fragment that is already in the container, for example after re-creation,
		// and re-attaches it if it is detached, instead of adding a second one.
		Fragment mapFragment = fragmentManager.findFragmentById(R.id.map_container);
		if (mapFragment == null)
		{
			GoogleMapOptions options = new GoogleMapOptions()
					.mapType(GoogleMap.MAP_TYPE_NORMAL)
					.liteMode(false)
					.mapToolbarEnabled(true)
					.compassEnabled(true)
					.rotateGesturesEnabled(true)
					.scrollGesturesEnabled(true)
					.tiltGesturesEnabled(true)
					.zoomGesturesEnabled(true)
					.zoomControlsEnabled(true);
			mapFragment = SupportMapFragment.newInstance(options);

			fragmentManager.beginTransaction()
					.add(R.id.map_container, mapFragment)
					.commit();
		}
		else if (mapFragment.isDetached())
		{
			fragmentManager.beginTransaction()
					.attach(mapFragment)
					.commit();
		}
		// Requests the map on each resume, so onMapReady can run again and set its listeners
		// again.
		if (mapFragment instanceof SupportMapFragment)
			((SupportMapFragment) mapFragment).getMapAsync(this);
	}

	private void removeMapFragment()
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.map_container);
		if (fragment != null)
		{
			fragmentManager.beginTransaction().remove(fragment).commit();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		map = googleMap;
		map.setBuildingsEnabled(true);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// The my-location layer and button appear only with a location permission; the check also
		// refreshes userLocation as a side effect.
		boolean myLocationEnabled = checkLocationPermission();
		map.setMyLocationEnabled(myLocationEnabled);
		map.getUiSettings().setMyLocationButtonEnabled(myLocationEnabled);

		UiSettings settings = map.getUiSettings();
		settings.setMapToolbarEnabled(true);
		settings.setCompassEnabled(true);
		settings.setAllGesturesEnabled(true);
		settings.setZoomControlsEnabled(true);
		settings.setTiltGesturesEnabled(true);
		settings.setScrollGesturesEnabled(true);

		// Returning false lets the map also apply its default marker-click handling.
		map.setOnMarkerClickListener(marker -> {
			VendorMapFragment.this.onMarkerSelected(marker);
			return false;
		});

		// Seeds userLocation from the last known fix before any update arrives. When the client is
		// not connected or permission is missing, the exception is ignored and userLocation keeps
		// its value.
		try
		{
			Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			if (location != null)
				userLocation = new LatLng(location.getLatitude(), location.getLongitude());
		}
		catch (IllegalStateException | SecurityException ignored)
		{
		}

		map.setOnMapLoadedCallback(() -> {
			mapLoaded = true;
			showPointsOnMap();
		});
	}

	private void requestLocationUpdates()
	{
		// Does nothing when already registered, when the client is missing or when it is not yet
		// connected. A SecurityException leaves the flag false, so a later call can try again.
		if (!requestingUpdates && googleApiClient != null && googleApiClient.isConnected())
		{
			try
			{
				LocationRequest request = LocationRequest.create();
				request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				// Asks for an update every 30 s, but accepts them as often as every 5 s.
				request.setInterval(30 * 1000);
				request.setFastestInterval(5 * 1000);
				LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
				requestingUpdates = true;
			}
			catch (SecurityException ignored)
			{
			}
		}
	}

	private void removeLocationUpdates()
	{
		if (requestingUpdates && googleApiClient != null && googleApiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		// Cleared in every case, so the next requestLocationUpdates registers afresh.
		requestingUpdates = false;
	}

	private boolean checkLocationPermission()
	{
		boolean enabled = true;
		// Either the fine or the coarse permission is enough; the result is false only when both
		// are missing.
		if (!PermissionUtils.hasPermissions(getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
				&& !PermissionUtils.hasPermissions(getContext(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}))
			enabled = false;

		try
		{
			// With a permission granted and a connected client, also refreshes userLocation from
			// the last known fix.
			if (enabled && googleApiClient.isConnected())
			{
				Location location;
				location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
				if (location != null)
					userLocation = new LatLng(location.getLatitude(), location.getLongitude());
			}
		}
		catch (IllegalStateException | SecurityException e)
		{
			e.printStackTrace();
			// A failure while reading the location also makes the method report no permission.
			enabled = false;
		}
		return enabled;
	}

	private void showPointsOnMap()
	{
		LoggerFacade.verbose(TAG, "showPointsOnMapIfReady");
		// Whichever of the load finishing and the map loading comes last does the drawing.
		if (map == null || !mapLoaded || vendors == null)
			return;

		if (markers.size() > 0)
		{
			for (Marker marker : markers)
				marker.remove();
		}
		markers.clear();
		// A 1×1 bitmap that starts transparent keeps new markers invisible until updateMarkerIcons
		// sets their real pins below.
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

		List<ServicePoint> points = new ArrayList<>();
		for (Vendor vendor : vendors)
		{
			// Vendors without service points are skipped, and so are null points and points
			// without a location.
			if (vendor.servicePoints == null || vendor.servicePoints.size() <= 0)
				continue;

			for (ServicePoint servicePoint : vendor.servicePoints)
			{
				if (servicePoint == null || servicePoint.location == null)
					continue;

				points.add(servicePoint);
				// Links the point back to its vendor, which the pager's getItem passes to each
				// card.
				servicePoint.vendor = vendor;
				MarkerOptions options = new MarkerOptions()
						.icon(icon)
						.anchor(0.5f, 0.5f)
						.position(new LatLng(servicePoint.location.latitude, servicePoint.location.longitude));
				Marker marker = map.addMarker(options);
				marker.setTag(new MarkerTag(vendor, servicePoint));
				markers.add(marker);
			}
		}

		if (userLocation != null)
		{
			// Sorts by distance when the user location is known; otherwise the name order from the
			// cursor stays.
			ServicePoint.sortByDistance(points, userLocation);
			pagerAdapter.setUserLocation(userLocation);
		}
		pagerAdapter.setPoints(points);

		int currentItem;
		// Without a selection, the first point becomes selected. Otherwise indexOf (which uses
		// ServicePoint.equals) finds its page; a selection that is not found falls back to page 0
		// without changing selectedPoint.
		if (selectedPoint == null)
		{
			selectedPoint = points.isEmpty() ? null : points.get(0);
			currentItem = 0;
		}
		else
		{
			currentItem = points.indexOf(selectedPoint);
			if (currentItem < 0)
				currentItem = 0;
		}
		viewPager.setCurrentItem(currentItem, true);
		if (points.size() == 0)
		{
			bottomLayout.setVisibility(View.GONE);
			map.setPadding(0, 0, 0, 0);
		}
		else
		{
			bottomLayout.setVisibility(View.VISIBLE);
			// Bottom padding equal to the card strip's height keeps camera framing and map
			// controls above the cards.
			map.setPadding(0, 0, 0, bottomLayout.getHeight());
		}
		updateMarkerIcons();
		zoomToMarkers();
	}

	/**
	 * Points farther than this from the user are left out of the framing once any point lies
	 * beyond it.
	 */
	private static final double MAX_RANGE_KM = 10;

	// Side of the area shown around the user when all nearby points are close.
	private static final float GRID_SIZE_KM = 2.5f;

	/**
	 * No markers: nothing happens. One marker: it is shown at zoom 12, or framed together with the
	 * user with 64 dp padding. Several markers and no user location: all are framed. With a user
	 * location: all are framed if all lie within 10 km. Otherwise, if the farthest point within
	 * range is under 1.25 km, or no point is in range, a fixed 2.5 km square around the user is
	 * shown; else the in-range markers are framed.
	 */
	private void zoomToMarkers()
	{
		if (userLocation != null)
			locationFocused = true;

		LatLng center = userLocation;
		if (markers.size() == 1)
		{
			if (center == null)
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 12f));
			else
			{
				LatLngBounds bounds = new LatLngBounds.Builder()
						.include(markers.get(0).getPosition())
						.include(center)
						.build();
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
			}
		}
		else if (markers.size() > 1)
		{
			if (center == null)
			{
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (Marker marker : markers)
					builder.include(marker.getPosition());
				animateToBounds(builder.build(), true);
			}
			else
			{
				// minRadius ends up as the largest distance among the in-range markers.
				double minRadius = 0;
				List<Marker> includedMarkers = new ArrayList<>();
				for (Marker marker : markers)
				{
					double distance = SphericalUtil.computeDistanceBetween(center, marker.getPosition());
					if (distance <= MAX_RANGE_KM * 1000)
					{
						includedMarkers.add(marker);
						if (distance > minRadius)
							minRadius = distance;
					}
				}

				if (includedMarkers.size() == markers.size())
				{
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (Marker marker : markers)
						builder.include(marker.getPosition());
					animateToBounds(builder.build(), true);
				}
				else if (minRadius < GRID_SIZE_KM * 1000 / 2)
				{
					// The half side is 1250 m, so the half diagonal is about 1768 m; offsets at
					// bearings 45 and 225 give the NE and SW corners of a 2.5 km square centred on
					// the user.
					double hypotenuse = Math.sqrt(2) * GRID_SIZE_KM * 1000 / 2;
					LatLng ne = SphericalUtil.computeOffset(center, hypotenuse, 45);
					LatLng sw = SphericalUtil.computeOffset(center, hypotenuse, 225);
					animateToBounds(new LatLngBounds(sw, ne), false);
				}
				else
				{
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (Marker marker : includedMarkers)
						builder.include(marker.getPosition());
					animateToBounds(builder.build(), true);
				}
			}
		}
	}

	private void animateToBounds(LatLngBounds bounds, boolean bounded)
	{
		// 32 dp padding when fitting markers; none for the fixed square, which already has margin
		// around the user.
		int padding = bounded ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()) : 0;
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
	}

	private void onMarkerSelected(Marker marker)
	{
		// Cleared first, so a marker without a MarkerTag leaves nothing selected.
		selectedPoint = null;
		Object rawTag = marker.getTag();
		if (rawTag instanceof MarkerTag)
			selectedPoint = ((MarkerTag) rawTag).servicePoint;

		updateMarkerIcons();

		if (map.getCameraPosition().zoom < 12)
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 12f));
		else
			map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

		marker.showInfoWindow();

		if (selectedPoint != null)
		{
			// An index of -1 leaves the pager where it is.
			int index = pagerAdapter.indexOfPoint(selectedPoint);
			if (index >= 0)
			{
				viewPager.setCurrentItem(index, true);
			}
		}
	}

	/**
	 * Gives every tagged marker the pin for its category and selection state, raises the selected
	 * pin with z-index 1, and returns the first marker whose point id matches the selection, or
	 * null.
	 */
	private Marker updateMarkerIcons()
	{
		Marker selectedMarker = null;
		for (Marker marker : markers)
		{
			Object rawTag = marker.getTag();
			if (!(rawTag instanceof MarkerTag))
				continue;
			MarkerTag tag = (MarkerTag) rawTag;
			boolean isSelected = selectedPoint != null && selectedPoint.id.equals(tag.servicePoint.id);
			if (selectedMarker == null && isSelected)
				selectedMarker = marker;

			marker.setIcon(markerIcons.getIcon(tag.vendor.category,
					isSelected ? MarkerIconCache.MarkerState.SELECTED : MarkerIconCache.MarkerState.NORMAL));
			// Anchors near the bottom centre of the pin, so that point of the pin sits on the
			// location.
			marker.setAnchor(0.51f, 0.94f);
			marker.setZIndex(isSelected ? 1 : 0);
		}

		return selectedMarker;
	}

	@Override
	public void onServicePointClick(Vendor vendor, ServicePoint servicePoint)
	{
		Intent intent = new Intent(getContext(), ViewVendorActivity.class);
		intent.putExtra(ViewVendorActivity.EXTRA_VENDOR_ID, vendor.id);
		// Only the vendor id is passed; the result comes back under request code 1.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != 1)
			super.onActivityResult(requestCode, resultCode, data);
		else if (resultCode == FragmentActivity.RESULT_OK && data.getBooleanExtra(ViewVendorActivity.RESULT_VENDOR_WAS_UNSUBSCRIBED, false))
		{
			selectedPoint = null;
		}
	}

	/**
	 * Keeps its own copy of the points. Because getItemPosition returns POSITION_NONE, every page
	 * is re-created on notifyDataSetChanged, so the cards reflect the new list and location.
	 */
	private class PointsPagerAdapter extends FragmentStatePagerAdapter
	{
		private final List<ServicePoint> points;
		private LatLng userLocation;

		PointsPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
			points = new ArrayList<>();
		}

		synchronized void setPoints(List<ServicePoint> points)
		{
			// A null list keeps the previous points but still notifies the pager.
			if (points != null)
			{
				this.points.clear();
				this.points.addAll(points);
			}
			notifyDataSetChanged();
		}

		synchronized void setUserLocation(LatLng userLocation)
		{
			this.userLocation = userLocation;
		}

		@Override
		public int getCount()
		{
			return points.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			// An out-of-range position gives an empty fragment; the two flags tell the card
			// whether a previous or next page exists.
			ServicePoint point = position < points.size() && position >= 0 ? points.get(position) : null;
			return point != null ?
					ServicePointFragment.newInstance(point.vendor, point, userLocation, position > 0, position < points.size() - 1) : new Fragment();
		}

		synchronized ServicePoint getPoint(int index)
		{
			return points.get(index);
		}

		synchronized int indexOfPoint(ServicePoint point)
		{
			return points.indexOf(point);
		}

		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}
	}

	/**
	 * Builds one pin bitmap per category and state on first use, then returns the cached
	 * descriptor.
	 */
	private static class MarkerIconCache
	{
		private final Map<String, Map<MarkerState, BitmapDescriptor>> iconCache = new HashMap<>();

		private final Context context;

		private enum MarkerState
		{
			NORMAL(R.drawable.pin_passive),
			SELECTED(R.drawable.pin_active);

			private final int resId;

			MarkerState(int resId)
			{
				this.resId = resId;
			}
		}

		private MarkerIconCache(Context context)
		{
			this.context = context;
		}

		private synchronized BitmapDescriptor getIcon(String category, MarkerState markerState)
		{
			Map<MarkerState, BitmapDescriptor> descriptors = iconCache.get(category);
			BitmapDescriptor descriptor;
			if (descriptors != null)
			{
				descriptor = descriptors.get(markerState);
				if (descriptor != null)
					return descriptor;
			}

			// Draw the pin background, then the white category icon on top of it
			Drawable background = ContextCompat.getDrawable(context, markerState.resId).mutate();
			// The bitmap takes the pin drawable's intrinsic size.
			int width = background.getIntrinsicWidth();
			int height = background.getIntrinsicHeight();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			background.setBounds(0, 0, width, height);
			background.draw(canvas);

			// An icon id of 0 leaves just the pin.
			int categoryIconId = CategoryResource.get(category).iconResId;
			if (categoryIconId != 0)
			{
				Drawable categoryIcon = ContextCompat.getDrawable(context, categoryIconId).mutate();
				int iconWidth = categoryIcon.getIntrinsicWidth();
				int iconHeight = categoryIcon.getIntrinsicHeight();

				// The icon width is 27.8% of the pin width, with the aspect ratio kept, centred at
				// 50.7% of the width and 34% of the height. For a 100×120 pin and a 48×48 icon:
				// draw size 27.8×27.8, dx = 50.7 − 13.9 = 36.8, dy = 40.8 − 13.9 = 26.9.
				float scaleIcon = 0.278f;
				float drawWidth = scaleIcon * width;
				float drawHeight = iconHeight * (drawWidth / iconWidth);
				float moveXIcon = 0.507f;
				float moveYIcon = 0.34f;
				float dx = width * moveXIcon - drawWidth / 2f;
				float dy = height * moveYIcon - drawHeight / 2f;
				canvas.translate(dx, dy);

				// SRC_ATOP with white turns the icon's opaque pixels white and keeps its
				// transparency.
				categoryIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
				categoryIcon.setBounds(0, 0, (int) drawWidth, (int) drawHeight);
				categoryIcon.draw(canvas);
			}

			if (descriptors == null)
			{
				descriptors = new HashMap<>(MarkerState.values().length);
				iconCache.put(category, descriptors);
			}
			// Stored under category and state, so later calls return it without drawing.
			descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
			descriptors.put(markerState, descriptor);
			return descriptor;
		}
	}

	/**
	 * Pairs a marker with its vendor and service point, for clicks and for choosing the icon.
	 */
	private static class MarkerTag
	{
		private final Vendor vendor;
		private final ServicePoint servicePoint;

		private MarkerTag(Vendor vendor, ServicePoint servicePoint)
		{
			this.vendor = vendor;
			this.servicePoint = servicePoint;
		}
	}
}
