/*
 * Shows a single intro image, identified by a drawable resource id passed through the fragment
 * arguments. newInstance stores the id, and onViewCreated loads it into the layout's ImageView
 * with Glide. The image is cached on disk, scaled to fit inside the view, and cross-faded in when
 * loaded.
 */
package com.welvator.common.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welvator.common.AppResources;

public class IntroPageFragment extends Fragment {

    private static final String argImage = IntroPageFragment.class.getName() + ".ARG_IMAGE";

    public static Fragment newInstance(int imageResId) {
        final Bundle args = new Bundle();
        args.putInt(argImage, imageResId);

        final Fragment fragment = new IntroPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.fragment_intro_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A missing argument yields resource id 0, which Glide is then asked to load.
        final int imageId = getArguments().getInt(argImage);

        final ImageView imageView = view.findViewById(AppResources.IdRes.image_intro);
        // Glide.with(this) ties the request to this fragment's lifecycle, so loading stops when
        // the fragment is stopped or destroyed.
        Glide.with(this)
                .load(imageId)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
}
