// Stand-in for Google Play services Vision (not served here): runs an android.hardware.Camera preview on a surface and feeds its frames to the detector on a worker thread.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    public static class Builder {
        private final CameraSource source = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) {
                throw new IllegalArgumentException("No context or detector supplied.");
            }
            source.detector = detector;
        }

        public Builder setFacing(int facing) {
            if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            source.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            source.autoFocus = enabled;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    private Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30f;
    private boolean autoFocus;
    private Camera camera;
    private Size previewSize;
    private HandlerThread worker;
    private int frameId;
    private volatile boolean busy;

    private CameraSource() {
    }

    public int getCameraFacing() {
        return facing;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            throw new IOException("Could not find requested camera.");
        }
        camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                        < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            previewSize = new Size(best.width, best.height);
        } else {
            previewSize = new Size(requestedWidth, requestedHeight);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (autoFocus && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);

        worker = new HandlerThread("CameraSource");
        worker.start();
        final Handler handler = new Handler(worker.getLooper());
        final int width = previewSize.getWidth();
        final int height = previewSize.getHeight();
        // The fps setting only throttles delivered frames by time and leaves the camera's preview
        // fps range as it is, whereas the library selects a range near the request.
        final long minGapMillis = (long) (1000f / Math.max(1f, requestedFps));
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            private long last;

            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                long now = System.currentTimeMillis();
                if (busy || data == null || now - last < minGapMillis) {
                    return;
                }
                last = now;
                busy = true;
                final byte[] copy = data.clone();
                final int id = frameId++;
                handler.post(() -> {
                    try {
                        // Rotation stays 0 and no display orientation is set, whereas the library
                        // derives both from the device rotation.
                        Frame frame = new Frame.Builder()
                                .setImageData(ByteBuffer.wrap(copy), width, height, ImageFormat.NV21)
                                .setId(id)
                                .setTimestampMillis(now)
                                .build();
                        detector.receiveFrame(frame);
                    } finally {
                        busy = false;
                    }
                });
            }
        });
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return this;
    }

    public synchronized void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (worker != null) {
            // quitSafely does not wait, so a detection already posted may still run after stop
            // returns; the library waits for its processing thread.
            worker.quitSafely();
            worker = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }
}
