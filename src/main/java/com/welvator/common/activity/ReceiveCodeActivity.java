/*
 * Receives a code and returns it to the caller as RESULT_OK with the value and a manual flag. The
 * code comes either from a camera scan of a QR or Code 128 barcode or from a manual entry fragment
 * named by an intent extra. onCreate checks the title and code type extras, decides whether the
 * camera can be used and puts the first fragment into the container. Fragments call back through
 * ItemActions: switchToManualEntry and showScanner swap the container content, while
 * onManualCodeEntered and onCodeScanned end the activity through finishWithResult.
 */
package com.welvator.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.copy.ItemActions;
import com.welvator.common.dialog.ReenterCodeFragment;
import com.welvator.common.scanner.BarcodeScannerFragment;
import com.welvator.common.scanner.ScanBarcodeFragment;
import com.welvator.common.scanner.ScanFragment;
import com.welvator.common.model.CodeType;
import com.welvator.common.model.api.Code;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.PermissionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReceiveCodeActivity extends AppCompatActivity
		implements ItemActions {

	/**
	 * Implemented by fragments in the container that want to handle back presses first;
	 * onBackPressed, and through it the toolbar up arrow, consult it.
	 */
	public interface BackPressHandler {
		/**
		 * @return true - обработка бэк пресса съедается фрагментом сверху, не хавать бэк прес в активитике, false - ничего не делаем и отдаём эвент дальше
		 */
		boolean consumeBackPress();
	}

	public static final String EXTRA_TITLE = ReceiveCodeActivity.class.getName() + ".EXT_TITLE";
	public static final String EXTRA_CODE_TYPE_PATH = ReceiveCodeActivity.class.getName() + ".EXT_CODE_TYPE_PATH";
	public static final String EXTRA_DISABLE_VALIDATION = ReceiveCodeActivity.class.getName() + ".EXT_DISABLE_VALIDATION";
	public static final String EXTRA_REENTER_CODE = ReceiveCodeActivity.class.getName() + ".EXT_REENTER_CODE";
	public static final String EXTRA_MANUAL_ENTER_FRAGMENT_CLASS_NAME = ReceiveCodeActivity.class.getName() + ".EXT_MANUAL_ENTER_FRAGMENT_CLASS_NAME";
	public static final String EXTRA_DISABLE_QR_SCANNER = ReceiveCodeActivity.class.getName() + ".EXT_DISABLE_QR_SCANNER";
	public static final String EXTRA_ABOUT_QR_CODE_ACTIVITY_CLASS = ReceiveCodeActivity.class.getName() + ".EXT_ABOUT_QR_CODE_ACTIVITY_CLASS";

	public static final String RESULT_CODE_VALUE = ReceiveCodeActivity.class.getName() + ".RESULT_CODE_VALUE";
	public static final String RESULT_IS_MANUAL = ReceiveCodeActivity.class.getName() + ".RESULT_IS_MANUAL";

	private static final String STATE_CAMERA_DISABLED = ReceiveCodeActivity.class.getName() + ".STATE_CAMERA_DISABLED";
	private CodeType codeType;
	private String reenterCode;
	private String manualFragmentClassName;
	private Toolbar toolbar;
	private View container;

	/**
	 * cameraDisabled survives recreation through the saved state, while cameraEnabled is
	 * recomputed in every onCreate from it, the device features and the permission.
	 */
	private boolean cameraEnabled;
	private boolean cameraDisabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_code);

		setResult(Activity.RESULT_CANCELED);

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		codeType = CodeType.byPath(getIntent().getStringExtra(EXTRA_CODE_TYPE_PATH));

		// A missing title or an unknown code type path ends the screen with the cancelled result
		// set above.
		if (TextUtils.isEmpty(title) || codeType == null) {
			finish();
			return;
		}

		manualFragmentClassName = getIntent().getStringExtra(EXTRA_MANUAL_ENTER_FRAGMENT_CLASS_NAME);
		reenterCode = getIntent().getStringExtra(EXTRA_REENTER_CODE);

		// init toolbar
		toolbar = findViewById(R.id.toolbar);
		toolbar.setContentInsetStartWithNavigation(0);
		setSupportActionBar(toolbar);

		// configure ActionBar
		ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);

		container = findViewById(R.id.container);

		// check camera access
		if(savedInstanceState != null) {
			// A choice made by switchToManualEntry(true) outlives recreation; on first launch the
			// caller's extra decides.
			cameraDisabled = savedInstanceState.getBoolean(STATE_CAMERA_DISABLED);
		}
		else {
			cameraDisabled = getIntent().getBooleanExtra(EXTRA_DISABLE_QR_SCANNER, false);
		}

		boolean isCameraAvailable;
		PackageManager packageManager = getPackageManager();
		// Since | binds tighter than &&, this reads as: not disabled, and either camera feature
		// present, and camera permission granted.
		isCameraAvailable = !cameraDisabled && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				| packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
				&& PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA});
		cameraEnabled = isCameraAvailable;

		// After recreation the fragment manager restores the container fragment, so adding one
		// again would stack a duplicate.
		if (savedInstanceState == null) {
			if (TextUtils.isEmpty(reenterCode)) {
				// start from camera or manual input
				if (cameraEnabled) {
					// show camera if granted
					boolean hasGaps = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE | Barcode.CODE_128).build().isOperational();
					// An operational detector selects ScanBarcodeFragment and a non-operational
					// one selects BarcodeScannerFragment, through the second argument of
					// replaceWithCodeFragment.
					replaceWithCodeFragment(false, hasGaps);
				} else if (codeType.manualPattern != null && manualFragmentClassName != null) {
					// or show manual entry form
					showCustomFragment(false, null, false);
				} else {
					// or stay nowhere
					finish();
				}
			} else {
				// preset manual entry
				showCustomFragment(false, reenterCode, false);
			}
		}


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_CAMERA_DISABLED, cameraDisabled);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		// Only a fragment that implements BackPressHandler and returns true stops the default back
		// handling from running.
		if(fragment instanceof BackPressHandler && ((BackPressHandler)fragment).consumeBackPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Hides the soft keyboard of any focused view before every finish, including the early
		// finishes in onCreate and the result path.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = AppComponent.getInstance().getInputMethodManager();
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		super.finish();
	}

	@Override
	public void switchToManualEntry(boolean disableCamera) {
		// switch to manual entry, disable camera, if requested
		if (ActivityUtils.isActivityDestroyed(this)) return;

		// Setting cameraDisabled lets the choice persist through onSaveInstanceState; without the
		// flag only the fragment changes.
		if (disableCamera) {
			cameraEnabled = false;
			cameraDisabled = true;
		}
		// Passing reenterExisting as true lets a ReenterCodeFragment receive the reenterCode
		// extra, and replace rather than add swaps out the scanner.
		showCustomFragment(true, null, true);
	}

	public void setActionBarTitle(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	@Override
	public void showScanner() {
		// Always uses BarcodeScannerFragment and replaces the current fragment, without checking
		// the detector or cameraEnabled.
		replaceWithCodeFragment(true, false);
	}

	@Override
	public void onManualCodeEntered(String code) {
		finishWithResult(code, true);
	}

	@Override
	public void onCodeScanned(ScanFragment.ScanFormat format, String code) {
		String result = code;
		// When validation is disabled, the raw scanned text is returned as it is.
		boolean skipValidation = getIntent().getBooleanExtra(EXTRA_DISABLE_VALIDATION, false);
		if (!skipValidation) {
			// The first matching rule decides. A qrPattern must match the whole text for any
			// format. Otherwise a QR code is parsed as a URI by Code.fromUri and its code field is
			// used. Otherwise a Code 128 code is searched with barcodePattern, and every other
			// case is rejected.
			if (codeType.qrPattern != null) {
				if (!Pattern.compile(codeType.qrPattern).matcher(code).matches()) {
					result = null;
				}
			} else if (format == ScanFragment.ScanFormat.QRCODE) {
				Uri uri = Uri.parse(code);
				Code codeObject = Code.fromUri(uri, codeType);
				if(codeObject != null && !TextUtils.isEmpty(codeObject.code)) {
					result = codeObject.code;
				}
				else {
					result = null;
				}
			} else if (format == ScanFragment.ScanFormat.CODE128 && codeType.barcodePattern != null) {
				Pattern pattern = Pattern.compile(codeType.barcodePattern);
				Matcher matcher = pattern.matcher(code);
				if (matcher.find()) { // may not start from first character
					// Example: if barcodePattern captures two groups as 12 and 345 anywhere in the
					// text, the result is 12/345. The pattern needs at least two groups, or
					// group(2) throws.
					result = matcher.group(1) + "/" + matcher.group(2);
				} else {
					result = null;
				}
			} else {
				result = null;
			}
		}

		// A rejected scan returns without feedback, leaving the activity and its current fragment
		// in place.
		if(result != null) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if(vibrator != null) {
				if(vibrator.hasVibrator()) {
					// Waveform of 0 ms delay, then 75 ms on, 75 ms off and 75 ms on, giving two
					// short pulses; -1 means no repeat. API 26 and up take a VibrationEffect,
					// while older versions use the array call.
					long[] VIBRATOR_PATTERN = new long[]{0, 75, 75, 75};
					if (Build.VERSION.SDK_INT >= 26) {
						vibrator.vibrate(VibrationEffect.createWaveform(VIBRATOR_PATTERN, -1));
					} else {
						vibrator.vibrate(VIBRATOR_PATTERN, -1);
					}
				}
			}
			finishWithResult(result, false);
		}
	}

	private void finishWithResult(final String code, final boolean isManual) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(RESULT_CODE_VALUE, code);
		resultIntent.putExtra(RESULT_IS_MANUAL, isManual);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	// switch container by one of two scanner implementations
	private void replaceWithCodeFragment(boolean reenter, boolean useDefaultImplementation) {
		// Restores the title from the extra, since it may have been changed through the public
		// setActionBarTitle.
		setActionBarTitle(getIntent().getStringExtra(ReceiveCodeActivity.EXTRA_TITLE));

		// hide keyboard
		View view = findViewById(R.id.container);
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

		String aboutQrCodeClass = getIntent().getStringExtra(EXTRA_ABOUT_QR_CODE_ACTIVITY_CLASS);
		Fragment fragment;
		String screen = null;
		// Only CUSTOMER and VENDOR get a screen name; any other code type passes null to the
		// fragment.
		switch (codeType) {
			case CUSTOMER:
				screen = "Customer_scan";
				break;
			case VENDOR:
				screen = "Add_vendor_scan";
				break;
		}
		if (useDefaultImplementation) {
			// The first argument is true only when both a manual pattern and a manual fragment
			// class exist, the same condition onCreate checks before showing manual entry.
			fragment = ScanBarcodeFragment.newInstance(codeType.manualPattern != null && manualFragmentClassName != null, aboutQrCodeClass, screen);
		} else {
			fragment = BarcodeScannerFragment.newInstance(codeType.manualPattern != null && manualFragmentClassName != null, aboutQrCodeClass, screen);
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (reenter) {
			transaction.replace(R.id.container, fragment);
		} else {
			transaction.add(R.id.container, fragment);
		}
		// commit throws if state was already saved, unlike the commitAllowingStateLoss used for
		// manual entry.
		transaction.commit();
		applyToolbarStyle(true);
	}

	// push or replace current fragment in container with a custom input fragment specified by class name
	private void showCustomFragment(boolean reenter, String code, boolean reenterExisting) {
		setActionBarTitle(getIntent().getStringExtra(ReceiveCodeActivity.EXTRA_TITLE));
		// With reenterExisting and no explicit code, the reenterCode extra is reused. For example,
		// switchToManualEntry passes null and so hands over that extra, which may itself be null.
		if (reenterExisting) {
			if (code == null) {
				code = reenterCode;
			}
		}
		if (manualFragmentClassName == null) {
			return;
		}
		Fragment fragment;
		try {
			fragment = Fragment.instantiate(this, manualFragmentClassName, null);
		} catch (Fragment.InstantiationException e) {
			e.printStackTrace();
			return;
		}
		// A ReenterCodeFragment gets the code as its argument and always replaces the container
		// content, even on the first show from onCreate.
		if (fragment instanceof ReenterCodeFragment) {
			Bundle bundle = new Bundle();
			bundle.putString(ReenterCodeFragment.argReenterCode, code);
			fragment.setArguments(bundle);
			reenter = true;
		}

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (reenter) {
			transaction.replace(R.id.container, fragment);
		} else {
			transaction.add(R.id.container, fragment);
		}
		// Allowing state loss keeps the switch from throwing when a fragment callback arrives
		// after onSaveInstanceState; the transaction may then be lost on recreation.
		transaction.commitAllowingStateLoss();
		applyToolbarStyle(false);
	}

	private void applyToolbarStyle(boolean transparent) {
		int color;
		// Transparent over the scanner, with a white title and icon and no padding; opaque primary
		// colour with a black title above manual entry.
		if (transparent) {
			toolbar.setBackgroundColor(Color.TRANSPARENT);
			container.setPadding(0, 0, 0, 0);
			color = Color.WHITE;
		} else {
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_primary));
			// The top padding keeps content below the opaque toolbar. Its layout height is known
			// before the toolbar has been laid out, as during onCreate.
			container.setPadding(0, toolbar.getLayoutParams().height, 0, 0);
			color = Color.BLACK;
		}

		toolbar.setTitleTextColor(color);
		Drawable drawable = toolbar.getNavigationIcon();
		if (drawable != null) {
			// mutate gives this toolbar its own drawable state, so the colour filter does not tint
			// the same icon where it is used elsewhere.
			drawable.mutate();
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

}
