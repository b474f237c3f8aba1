/*
 * Checks permission results and grants, treating permissions that don't exist on the running API
 * level as granted.
 */
package com.welvator.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;


/**
 * 支持API渐进
 */
public final class PermissionUtils {

	//检查权限
	public static boolean allGranted(int... grantResults) {
		// An empty array, which the platform delivers when a request is interrupted, counts as not
		// granted.
		if (grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	//检查设备支持和权限
	public static boolean hasPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			// Skipped permissions count as granted, and with no permissions at all the result is
			// true.
			if (!isPermissionSupported(permission)) {
				continue;
			}
			if (!isPermissionGranted(context, permission)) {
				return false;
			}
		}
		return true;
	}

	//检查设备支持
	private static boolean isPermissionSupported(String permission) {
		Integer minSdk = null;

		//部分权限需要最低SDK版本
		if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
			// READ_EXTERNAL_STORAGE exists from API 16; every other permission has no minimum
			// here.
			minSdk = Build.VERSION_CODES.JELLY_BEAN;
		}

		return minSdk == null || Build.VERSION.SDK_INT >= minSdk;
	}

	@SuppressWarnings("WeakerAccess")
	private static boolean isPermissionGranted(Context context, String permission) {
		try {
			return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}
}
