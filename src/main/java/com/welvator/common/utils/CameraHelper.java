/*
 * Looks up cameras by facing direction, choosing per API level between the older Camera class
 * below Lollipop and camera2's CameraManager from Lollipop on. Both paths work with int ids: the
 * legacy path uses indexes 0 to getNumberOfCameras()-1, and the camera2 path parses each id string
 * as an int. The finders return the first match in enumeration order, or -1 when nothing matches
 * or the list can't be read. isFrontCamera answers false for unknown ids and on access errors.
 * hasCamera and hasFrontCamera only check package-manager features and give false for a null
 * context.
 */
package com.welvator.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

public class CameraHelper {

	//检测前置摄像头
	public static boolean hasFrontCamera(Context context){
		return context != null && context.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	//检测摄像头
	public static boolean hasCamera(Context context) {
		return context != null && context.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	//区分API得到前置摄像头ID
	public static int getFrontCameraId(Context context)
	{
		int cameraId;
		if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
			cameraId = findLegacyCameraId(true);
		}
		else {
			cameraId = findCameraIdApi21(context, true);
		}
		return cameraId;
	}

	//区分API得到后置摄像头ID
	public static int getBackCameraId(Context context) {
		int cameraId;
		if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
			cameraId = findLegacyCameraId(false);
		}
		else {
			cameraId = findCameraIdApi21(context, false);
		}
		return cameraId;
	}

	//区分API判断是否前置摄像头
	public static boolean isFrontCamera(Context context, int cameraId) {
		boolean res;
		if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
			res = isLegacyFrontCamera(cameraId);
		}
		else {
			res = isFrontCameraApi21(context, cameraId);
		}
		return res;
	}

	//低于LOLLIPOP判断是否前置摄像头
	@SuppressWarnings("deprecation")
	private static boolean isLegacyFrontCamera(int cameraId) {
		// Ids at or past the camera count are reported as not front-facing rather than passed to
		// getCameraInfo.
		if (cameraId >= Camera.getNumberOfCameras()) {
			return false;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	//于LOLLIPOP判断是否前置摄像头
	@TargetApi(VERSION_CODES.LOLLIPOP)
	private static boolean isFrontCameraApi21(Context context, int cameraId) {
		CameraManager manager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
		boolean res = false;
		try {
			CameraCharacteristics characteristics =
					manager.getCameraCharacteristics(String.valueOf(cameraId));
			Integer value = characteristics.get(CameraCharacteristics.LENS_FACING);
			// A missing LENS_FACING value leaves res false.
			if (value != null) {
				res = value == CameraCharacteristics.LENS_FACING_FRONT;
			}
		}
		catch (IllegalArgumentException | CameraAccessException e) {
			return false;
		}
		return res;
	}

	//低于LOLLIPOP查找前置摄像头ID是否前置摄像头:true/后置摄像头:false
	@SuppressWarnings("deprecation")
	private static int findLegacyCameraId(boolean facingFront) {
		int id = -1;

		int nCameras = Camera.getNumberOfCameras();
		if (nCameras > 0) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < nCameras; i++) {
				// One CameraInfo is reused and overwritten for each index.
				Camera.getCameraInfo(i, info);
				if ((facingFront && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
						|| (!facingFront && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)) {
					// First match wins: with front cameras at indexes 1 and 2, the result is 1.
					return i;
				}
			}
		}
		return id;
	}

	//于LOLLIPOP查找前置摄像头ID是否前置摄像头:true/后置摄像头:false
	@TargetApi(VERSION_CODES.LOLLIPOP)
	private static int findCameraIdApi21(Context context, boolean facingFront) {
		CameraManager manager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
		String[] cameraIds = null;
		try {
			// If the list can't be read, cameraIds stays null and the method ends with -1.
			cameraIds = manager.getCameraIdList();
		}
		catch (CameraAccessException e) {
		}
		if (cameraIds != null) {
			for (String str : cameraIds) {
				int num;
				try {
					num = Integer.parseInt(str);
				}
				catch (NumberFormatException e) {
					// Ids that don't parse as an int are marked -1 and skipped, since the result
					// has to be an int id.
					num = -1;
				}
				if (num != -1) {
					try {
						// A failure for one camera is swallowed so the search moves on to the next
						// id.
						CameraCharacteristics characteristics = manager.getCameraCharacteristics(str);
						Integer value = characteristics.get(CameraCharacteristics.LENS_FACING);
						if (value != null) {
							if ((facingFront && value == CameraCharacteristics.LENS_FACING_FRONT)
									|| (!facingFront && value == CameraCharacteristics.LENS_FACING_BACK)) {
								return num;
							}
						}
					}
					catch (IllegalArgumentException | CameraAccessException e) {
					}
				}
			}
		}
		return -1;
	}
}
