/*
 * Shows the photos passed in the launching intent as a swipeable pager, with a dot indicator bound
 * to the same pager, opening on a photo that was passed separately. onCreate reads both extras and
 * closes at once when the list is missing or empty. Otherwise it copies the list into the
 * adapter's backing list. On first launch the start index is found by matching ids; on recreation
 * it is read back from the state saved by onSaveInstanceState.
 */
package com.welvator.common.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.welvator.common.R;
import com.welvator.common.pager.PhotoPagerAdapter;
import com.welvator.common.model.api.Photo;
import com.welvator.common.utils.Analytics;
import com.welvator.common.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends AppCompatActivity {
	public static final String EXTRA_PHOTOS = PhotoViewActivity.class.getName() + ".EXT_PHOTOS";
	public static final String EXTRA_PHOTO = PhotoViewActivity.class.getName() + ".EXT_PHOTO";

	private static final String STATE_CURRENT_POSITION = PhotoViewActivity.class.getName() + ".STATE_CURRENT_POSITION";

	private final List<Photo> photos = new ArrayList<>();

	private int currentPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_view);
		Analytics.trackScreen("View_photo");

		// The result stays cancelled whichever way the screen closes, since nothing here sets
		// another result.
		setResult(RESULT_CANCELED);

		// Toolbar config
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setContentInsetStartWithNavigation(0);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Get arguments
		List<Photo> photosArg;
		Photo photoArg;

		//noinspection unchecked
		photosArg = getIntent().getParcelableArrayListExtra(EXTRA_PHOTOS);
		photoArg = getIntent().getParcelableExtra(EXTRA_PHOTO);

		// Finishing here returns before any view is bound, so the pager never gets an empty
		// adapter.
		if (photosArg == null || photosArg.size() == 0) {
			finish();
			return;
		}

		photos.addAll(photosArg);
		if (savedInstanceState == null) {
			// Linear search by id: for ids a, b, c and a selected photo b the start index is 1.
			// With no selected photo or no match it stays at the field default of 0.
			for (int i = 0, count = photosArg.size(); i < count; i++) {
				if (photoArg != null && photoArg.id.equals(photosArg.get(i).id)) {
					currentPosition = i;
					break;
				}
			}
		} else {
			currentPosition = savedInstanceState.getInt(STATE_CURRENT_POSITION);
		}

		// View pager with photos
		ViewPager viewPager = findViewById(R.id.view_pager);
		assert viewPager != null;
		viewPager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager(), photos));

		// Page indicator
		CirclePageIndicator pageIndicator = findViewById(R.id.indicator);
		assert pageIndicator != null;
		pageIndicator.setViewPager(viewPager);
		viewPager.setCurrentItem(currentPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the index set in onCreate, so a recreated screen skips the id search.
		outState.putInt(STATE_CURRENT_POSITION, currentPosition);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
