/*
 * Shows one photo full size with pinch-zoom, downloading it as a bitmap with Glide while a
 * progress bar is visible. The Photo arrives as a parcelable argument. onViewCreated wraps the
 * PhotoView in a PhotoViewAttacher before the download starts. The Glide listener then hides the
 * progress bar, places the bitmap into the view itself, and refreshes the attacher so zoom bounds
 * match the new image.
 */
package com.welvator.common.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.welvator.common.AppResources;
import com.welvator.common.model.api.Photo;

public class PhotoViewFragment extends Fragment {

    private static final String argPhoto = PhotoViewFragment.class.getName() + ".ARG_PHOTO";

    /**
     * Kept as a field because the Glide callback must call update() on the same attacher after the
     * bitmap is set.
     */
    private PhotoViewAttacher photoViewAttacher;

    public static Fragment newInstance(Photo photo) {
        final Bundle args = new Bundle();
        args.putParcelable(argPhoto, photo);

        final Fragment fragment = new PhotoViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.fragment_photo_view, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        final ProgressBar progressBar = view.findViewById(AppResources.IdRes.progress);
        final PhotoView photoView = view.findViewById(AppResources.IdRes.photoview);
        photoViewAttacher = new PhotoViewAttacher(photoView);

        final Photo photo = getArguments().getParcelable(argPhoto);
        // With no photo the view stays empty, the progress bar keeps showing, and no request is
        // made.
        if (photo == null) {
            return;
        }

        Glide.with(this)
                .asBitmap()
                .load(photo.getPhotoUrl(Photo.Size.ORIGINAL))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning true stops Glide from passing the failure to the target, so
                        // only the progress bar is hidden and no error drawable is applied.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);

                        // Returning true below means Glide will not set the bitmap itself, so it
                        // must be set here.
                        photoView.setImageBitmap(resource);
                        // The attacher recomputes its matrix from the new drawable size; without
                        // this, zoom and pan would use the empty view's bounds.
                        photoViewAttacher.update();

                        return true;
                    }
                })
                .into(photoView);
    }
}
