/*
 * Gates the code-receiving screen behind a camera permission request. On a device with a camera it
 * asks for the permission if it is missing. In every case it then launches ReceiveCodeActivity
 * with a copy of its own intent and relays that activity's result to its caller before finishing.
 */
package com.welvator.common.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.welvator.common.R;
import com.welvator.common.utils.PermissionUtils;

public class PreReceiveCodeActivity extends AppCompatActivity {

	private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the permission request or child activity started by the first launch is
		// already pending, so nothing is started twice.
		if(savedInstanceState != null) {
			return;
		}

		setResult(RESULT_CANCELED);

		PackageManager packageManager = getPackageManager();
		// Если смартфон умеет в камеру
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				| packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {

			if (PermissionUtils.hasPermissions(this,CAMERA_PERMISSIONS)) {
				startReceiveCode();
			} else {
				ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, 0);
			}
		} else {
			startReceiveCode();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @android.support.annotation.NonNull String[] permissions,
										   @android.support.annotation.NonNull int[] grantResults) {
		if (requestCode == 0) {
			if (!PermissionUtils.allGranted(grantResults)) {
				Toast.makeText(this, R.string.common_scan_code_camera_access_denied, Toast.LENGTH_SHORT).show();
			}
			// A denial only shows a notice; the next screen still opens and, failing its own
			// permission check, decides without the camera.
			startReceiveCode();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void startReceiveCode() {
		// Copying the intent forwards all extras, such as the title and code type, to the next
		// screen unchanged.
		Intent intent = new Intent(getIntent());
		intent.setClass(this, ReceiveCodeActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0) {
			setResult(resultCode, data);
		}
		finish();
	}
}
