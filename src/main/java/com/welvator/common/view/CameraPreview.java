/*
 * Hosts a single SurfaceView child and starts a CameraSource on its surface only once two
 * conditions are both true: a source has been supplied, and the surface exists. setCameraSource
 * sets the first condition, and surfaceCreated sets the second. setCameraSource, surfaceCreated
 * and onLayout each call startIfReady, which tries the start only when both flags are set.
 * onLayout also scales the child so that the preview keeps its aspect ratio while covering the
 * whole view, and it crops the overflow evenly. A failed start drops the source and passes the
 * exception to the listener.
 */
package com.welvator.common.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.welvator.common.logging.LoggerFacade;

import java.io.IOException;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreview";

	public interface OnCameraExceptionListener {
		void onCameraException(Exception e);
	}

	private OnCameraExceptionListener exceptionListener;

	private CameraSource cameraSource;
	private SurfaceView surfaceView;

	/**
	 * Set by setCameraSource for a non-null source and cleared by any start attempt, whether it
	 * succeeds or fails.
	 */
	private boolean startPending = false;
	/**
	 * Follows the SurfaceHolder callbacks; a start asked for before surfaceCreated waits until
	 * this becomes true.
	 */
	private boolean surfaceReady = false;

	public CameraPreview(Context context) {
		this(context, null);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView);
	}

	public void setOnCameraExceptionListener(OnCameraExceptionListener listener) {
		this.exceptionListener = listener;
	}

	/**
	 * The old source is stopped before it is replaced. A non-null source starts at once if the
	 * surface already exists; otherwise it starts when surfaceCreated or the next layout calls
	 * startIfReady.
	 */
	public void setCameraSource(CameraSource cameraSource) {
		if (this.cameraSource != null) {
			this.cameraSource.stop();
		}
		this.cameraSource = cameraSource;
		if (this.cameraSource != null) {
			startPending = true;
			startIfReady();
		}
	}

	public void stop() {
		if (cameraSource != null) {
			cameraSource.stop();
		}
	}

	/**
	 * Clearing the reference also makes onLayout fall back to its default preview size.
	 */
	public void release() {
		if (cameraSource != null) {
			cameraSource.release();
			cameraSource = null;
		}
	}

	private void startIfReady() {
		if (startPending && surfaceReady) {
			Exception e = null;
			try {
				cameraSource.start(surfaceView.getHolder());
				// Cleared here after a successful start; a failed start clears it below, so no
				// later surface or layout event retries a dropped source.
				startPending = false;
			} catch (IOException ex) {
				LoggerFacade.warn(TAG, "Could not start camera source.", ex);
				e = ex;
			} catch (SecurityException ex) {
				LoggerFacade.warn(TAG, "Do not have permission to start the camera", ex);
				e = ex;
			} catch (RuntimeException ex) {
				LoggerFacade.warn(TAG, "RuntimeException: ", ex);
				e = ex;
			}

			// On failure the source reference is cleared, so later layouts use the default size,
			// and the listener, if one is set, receives the caught exception.
			if (e != null) {
				startPending = false;
				cameraSource = null;
				if (exceptionListener != null) {
					exceptionListener.onCameraException(e);
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		surfaceReady = true;
		startIfReady();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		surfaceReady = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) { }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Default size, used while there is no source or the source reports no preview size.
		int previewWidth = 1024;
		int previewHeight = 768;

		if (cameraSource != null) {
			Size size = cameraSource.getPreviewSize();

			if (size != null) {
				previewWidth = size.getWidth();
				previewHeight = size.getHeight();
			}
		}

		// When not in portrait, width and height are swapped before the ratios are computed; the
		// ratios pair the view width with the preview height and the view height with the preview
		// width.
		if (!isPortrait()) {
			int swapped = previewWidth;
			//noinspection SuspiciousNameCombination
			previewWidth = previewHeight;
			previewHeight = swapped;
		}

		int viewWidth = r - l;
		int viewHeight = b - t;

		float widthRatio = viewWidth / (float) previewHeight;
		float heightRatio = viewHeight / (float) previewWidth;
		float scale;

		int adjustedWidth = viewWidth;
		int adjustedHeight = viewHeight;

		int xOffset = 0;
		int yOffset = 0;
		// The larger ratio wins, so the preview covers the view. Example in portrait with a
		// 1024x768 preview and a 1080x1920 view: widthRatio = 1080/768 = 1.406 and heightRatio =
		// 1920/1024 = 1.875. The else branch runs, giving adjustedWidth = 768*1.875 = 1440 and
		// xOffset = (1440-1080)/2 = 180.
		if (widthRatio > heightRatio) {
			// Fill the width with the preview, and let the height be off.
			scale = widthRatio;
			adjustedHeight = (int) (previewWidth * scale);
			yOffset = (adjustedHeight - viewHeight) / 2;
		} else {
			// Fill the height with the preview, and let the width be off.
			scale = heightRatio;
			adjustedWidth = (int) (previewHeight * scale);
			xOffset = (adjustedWidth - viewWidth) / 2;
		}

		// Negative offsets place the child so that the overflow is cut equally on both sides; in
		// the example the child spans -180 to 1260 horizontally.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(
					-1 * xOffset, -1 * yOffset, adjustedWidth - xOffset, adjustedHeight - yOffset);
		}

		// Layout can happen after the surface and source are both ready; when no start is pending,
		// this call does nothing.
		startIfReady();
	}

	/**
	 * Any orientation other than portrait, including undefined values, is treated as landscape.
	 */
	private boolean isPortrait() {
		switch (getContext().getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				return true;
			case Configuration.ORIENTATION_LANDSCAPE:
				return false;
			default:
				return false;
		}
	}

}
