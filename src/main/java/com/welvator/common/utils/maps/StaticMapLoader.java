/*
 * Fills an ImageView with a Google Static Maps road map, optionally with markers at the given
 * points. Loading waits for the view's first pre-draw so its measured size can set the image size.
 * It then fetches asynchronously through the app's shared OkHttp client and posts the decoded
 * bitmap back to the view. Failures are only logged as warnings.
 */
package com.welvator.common.utils.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.logging.LoggerFacade;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class StaticMapLoader {
    private static final String TAG = "StaticMapLoader";

    public static void load(final ImageView imageView, final List<LatLng> points, final int color) {
        // Before layout the view's size is unknown. The listener runs once, just before the first
        // draw after layout, when getWidth and getHeight are set.
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Remove after the first run so it doesn't fire forever
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                // Scale 2 asks for half the view's pixel size at double density. For example, a
                // 600x400 view requests size=300x200&scale=2 and gets back a 600x400 image; a view
                // of zero size still sends a request with size=0x0.
                String url = buildUrl(imageView.getContext(), imageView.getWidth(), imageView.getHeight(), 2, points, color);

                Request request = new Request.Builder()
                        .url(url)
                        .cacheControl(new CacheControl.Builder().maxAge(1, TimeUnit.DAYS).build())
                        .build();
                // The callback holds only a weak reference, so a pending request does not keep the
                // view or its context alive.
                final WeakReference<ImageView> reference = new WeakReference<>(imageView);
                AppComponent.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        ImageView imageView = reference.get();
                        if (imageView == null) {
                            // The response is closed on this early exit to release the connection.
                            response.close();
                            return;
                        }
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                final Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                                body.close();

                                if (bitmap != null) {
                                    // OkHttp runs callbacks on a background thread, so the bitmap
                                    // is handed to the view's UI thread through post.
                                    imageView.post(() -> imageView.setImageBitmap(bitmap));

                                    return;
                                }

                            }
                            // Reached when the body is null or the stream does not decode into a
                            // bitmap.
                            logError("Error loading static map image: can't decode bitmap");
                        } else {
                            logError("Error loading static map image: HTTP " + response.code() + " " + response.message());
                            response.close();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        logError(Log.getStackTraceString(e));
                    }

                    private void logError(String message) {
                        LoggerFacade.warn(TAG, message);
                    }
                });
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    private static String buildUrl(Context context, int width, int height, int scale, List<LatLng> points, int color) {
        StringBuilder url = new StringBuilder("https://maps.googleapis.com/maps/api");
        url.append("/staticmap");
        url.append("?key=").append(context.getString(R.string.google_server_api_key));
        // Integer division, so an odd size loses one pixel, e.g. 301 / 2 = 150.
        url.append("&size=").append(width / scale).append('x').append(height / scale);
        url.append("&scale=").append(scale);
        url.append("&maptype=roadmap");
        // Map labels follow the device's default language.
        url.append("&language=").append(java.util.Locale.getDefault().getLanguage());
        if (points != null && points.size() > 0) {
            // Masks off alpha and keeps 24-bit RGB, e.g. 0xFFFF0000 becomes 0xFF0000. All points
            // share one marker style.
            url.append("&markers=color:").append(String.format("0x%06X", 0xFFFFFF & color));
            for (LatLng point : points) {
                url.append('|');
                // Locale.US keeps a dot as the decimal separator whatever the device locale,
                // giving six decimals such as 52.520008.
                url.append(String.format(Locale.US, "%.6f", point.latitude)).append(',');
                url.append(String.format(Locale.US, "%.6f", point.longitude));
            }
        }
        return url.toString();
    }
}
