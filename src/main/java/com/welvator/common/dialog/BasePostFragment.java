/*
 * Displays one post with its vendor, time, text, an optional views counter and a grid of photos.
 * onViewCreated binds a post passed as a Parcelable argument directly. Otherwise it gets a
 * LiveData from the subclass's loadPost by id and binds each value it emits; onDestroyView removes
 * that observer. Subclasses call showProgress and showError while loading, and the postLoaded flag
 * decides whether these take over the screen or stay out of the way of shown content. Photo taps
 * open PhotoViewActivity, and logo taps reach the host activity through VendorClickListener.
 */
package com.welvator.common.dialog;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.welvator.common.R;
import com.welvator.common.activity.PhotoViewActivity;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.Post;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.DateFormatUtils;
import com.welvator.common.utils.LinkUtils;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.PhotosLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePostFragment extends Fragment {

    /**
     * Keys carry the class name as a prefix so they do not clash with other entries in the same
     * argument Bundle.
     */
    protected static final String ARG_POST = BasePostFragment.class.getName() + ".ARG_POST";
    protected static final String ARG_POST_ID = BasePostFragment.class.getName() + ".ARG_POST_ID";
    protected static final String ARG_VENDOR = BasePostFragment.class.getName() + ".ARG_VENDOR";
    protected static final String ARG_SHOW_VIEWS_COUNTER = BasePostFragment.class.getName() + ".ARG_SHOW_VIEWS_COUNTER";
    protected static final String ARG_ANALYTICS_LABEL_PHOTO_CLICK = BasePostFragment.class.getName() + ".ARG_ANALYTICS_LABEL_PHOTO_CLICK";


    private View layoutPost;
    private ImageView vendorLogo;
    private TextView vendorName;
    private TextView postTime;
    private TextView postText;
    private LinearLayout photosLayout;
    private View footerDivider;
    private TextView viewsCounter;
    private View progress;
    private View errorLayout;
    private TextView errorText;
    private Button retryButton;

    private RequestManager requestManager;

    private LiveData<Post> postLiveData;

    /**
     * Set once a non-null post has been bound and never cleared, so later errors appear as a toast
     * and later requests to show progress are ignored.
     */
    private boolean postLoaded;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Glide.with(this) ties image requests to this fragment's lifecycle.
        requestManager = Glide.with(this);

        layoutPost = view.findViewById(R.id.layout_post);
        vendorLogo = view.findViewById(R.id.image_vendor_logo);
        vendorName = view.findViewById(R.id.text_vendor_name);
        postTime = view.findViewById(R.id.text_post_time);
        postText = view.findViewById(R.id.text_post_text);
        photosLayout = view.findViewById(R.id.layout_photos);
        footerDivider  = view.findViewById(R.id.footer_divider);
        viewsCounter = view.findViewById(R.id.text_views_counter);
        progress = view.findViewById(R.id.progress);
        errorLayout = view.findViewById(R.id.layout_error);
        errorText = view.findViewById(R.id.text_error);
        retryButton = view.findViewById(R.id.button_retry);

        progress.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);


        Bundle args = getArguments();
        // A ready post takes priority over an id; when both are absent nothing is bound and
        // loadPost is never called.
        Post post = args != null ? (Post) args.getParcelable(ARG_POST) : null;
        if (post != null) {
            bindPost(post);
            return;
        }

        String postId = args != null ? args.getString(ARG_POST_ID) : null;
        if (!TextUtils.isEmpty(postId)) {
            postLiveData = loadPost(postId);
            // The lifecycle owner here is the fragment, not its view, so the observer has to be
            // removed explicitly in onDestroyView.
            postLiveData.observe(this, this::bindPost);
        }

    }

    @Override
    public void onDestroyView() {
        // Without this, the observer outlives the destroyed view and keeps binding into stale
        // views, and a recreated view would register a second observer.
        if (postLiveData != null) {
            postLiveData.removeObservers(this);
            postLiveData = null;
        }
        super.onDestroyView();
    }

    private void bindPost(@Nullable final Post post) {
        // A null emission hides the post without marking it loaded, so showError and showProgress
        // still use their full-screen states.
        if (post == null) {
            layoutPost.setVisibility(View.GONE);
            return;
        }
        postLoaded = true;
        layoutPost.setVisibility(View.VISIBLE);

        Bundle args = getArguments();
        boolean showViewsCounter = args != null && args.getBoolean(ARG_SHOW_VIEWS_COUNTER);
        //noinspection ConstantConditions
        final Vendor vendor = args != null ? args.getParcelable(ARG_VENDOR) : null;

        // A vendor passed in the arguments takes the place of post.vendor for the name, the logo
        // and the click target.
        Vendor clickVendor = vendor != null ? vendor : post.vendor;
        if (clickVendor != null && clickVendor.name != null) {
            vendorName.setText(clickVendor.name);
            LogoLoader.load(requestManager, vendorLogo, post.vendor, Photo.Size.SMALL);
        }

        postTime.setText(DateFormatUtils.formatRelative(post.getCreationTime()));

        // Text made only of whitespace counts as empty; clearing the text keeps content from a
        // previous bind from showing.
        if (post.text != null && post.text.trim().length() > 0) {
            postText.setVisibility(View.VISIBLE);
            postText.setText(post.text);
            LinkUtils.enableUrlTransformation(postText);
        } else {
            postText.setVisibility(View.GONE);
            postText.setText("");
        }

        if (showViewsCounter) {
            viewsCounter.setVisibility(View.VISIBLE);
            viewsCounter.setText(String.valueOf(post.openCount));
        } else {
            viewsCounter.setVisibility(View.GONE);
        }

        LogoLoader.load(requestManager, vendorLogo, clickVendor, Photo.Size.SMALL);

        if (post.photos != null && post.photos.size() > 0) {
            photosLayout.setVisibility(View.VISIBLE);
            // Old rows are removed because bindPost runs again for each LiveData emission.
            photosLayout.removeAllViews();

            // Photos are laid out in rows of at most three.
            if (post.photos.size() <= 3) {
                addPhotos(post, post.photos);
            } else {
                // For example, seven photos fill two rows of three, and the one left over goes
                // into a final row of its own.
                List<Photo> rowPhotos = new ArrayList<>();
                for (Photo photo : post.photos) {
                    rowPhotos.add(photo);
                    if (rowPhotos.size() == 3) {
                        addPhotos(post, rowPhotos);
                        rowPhotos.clear();
                    }
                }
                if (rowPhotos.size() > 0)
                    addPhotos(post, rowPhotos);
            }

            // The divider shows only when there are no photos and the views counter is visible.
            footerDivider.setVisibility(View.GONE);
        } else {
            photosLayout.setVisibility(View.GONE);
            footerDivider.setVisibility(showViewsCounter ? View.VISIBLE : View.GONE);
        }


        // The listener captures clickVendor and does nothing unless the host activity implements
        // VendorClickListener.
        DebouncedClicks.setOnDebouncedClickListener(vendorLogo,
                view -> {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof VendorClickListener && clickVendor != null) {
                        ((VendorClickListener) activity).onVendorClick(clickVendor);
                    }
                });

    }

    private void addPhotos(final Post post, List<Photo> photos) {
        // 4dp converted to pixels, e.g. 8 px at density 2.0, is passed to PhotosLayout and also
        // used as each row's bottom margin.
        float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) space;

        PhotosLayout layout = new PhotosLayout(getActivity(), space, photos.size());
        photosLayout.addView(layout, params);
        // Each row is a PhotosLayout sized for its own photo count; a tap opens the viewer with
        // all of the post's photos.
        layout.bindPhotos(requestManager, photos, photos.size(), photo -> openPhoto(post, photo));
    }

    private void openPhoto(Post post, Photo photo) {
        Bundle args = getArguments();
        final String analyticsLabel = args != null ? args.getString(ARG_ANALYTICS_LABEL_PHOTO_CLICK) : null;

        // The analytics event is sent only when the caller supplied a non-empty label.
        if (!TextUtils.isEmpty(analyticsLabel)) {
            Analytics.trackEvent("UX", "Click on news photos", analyticsLabel);
        }

        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
        // The post's full photo list goes into the intent along with the tapped photo.
        intent.putParcelableArrayListExtra(PhotoViewActivity.EXTRA_PHOTOS, (ArrayList)post.photos);
        intent.putExtra(PhotoViewActivity.EXTRA_PHOTO, photo);
        startActivity(intent);
    }

    protected void showError(@StringRes int messageResId, String retryText, DebouncedClicks.ClickCallback retryCallback) {
        // Nothing happens while the fragment is not attached, since its views and activity may be
        // missing then.
        if (!isAdded() || isDetached())
            return;

        // Before any post is shown, the error replaces the content area; after that, a toast
        // leaves the shown post in place.
        if (!postLoaded) {
            layoutPost.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(messageResId);
            // The retry button is shown only when retryText is non-null; the callback is attached
            // either way.
            retryButton.setVisibility(retryText != null ? View.VISIBLE : View.GONE);
            DebouncedClicks.setOnDebouncedClickListener(retryButton, retryCallback);
        } else {
            Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showProgress(boolean visible) {
        if (!isAdded() || isDetached())
            return;

        if (visible) {
            // Progress appears only while no post is loaded, and showing it hides any earlier
            // error; hiding always applies.
            if (!postLoaded) {
                errorLayout.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        } else {
            progress.setVisibility(View.GONE);
        }
    }



    /**
     * Supplies the post for an id; each value it emits is bound, and a null value hides the post
     * layout.
     */
    protected abstract LiveData<Post> loadPost(String postId);


    /**
     * Implemented by the host activity to receive taps on the vendor logo.
     */
    public interface VendorClickListener {

        void onVendorClick(Vendor vendor);

    }


}
