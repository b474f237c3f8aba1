/*
 * Shows one post in a feed: an optional vendor header, the relative creation time, the text with a
 * read-more marker, up to three photos, and for rows bound with isLast a footer with a views
 * counter. Click handlers are set once in the constructor and read the post field, which bind
 * replaces, so a recycled holder always acts on the post it currently shows. Colors and counter
 * icons are resolved once per holder. Taps go to PostActions, which also supplies the footer's
 * views text.
 */
package com.welvator.common.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvator.common.AppResources;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.Post;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.DateFormatUtils;
import com.welvator.common.utils.LinkUtils;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.PhotosLayout;

import java.util.List;

public class PostViewHolder extends BaseViewHolder {

    private final Guideline guideline;
    private final ImageView logoView;
    private final TextView nameView;
    private final TextView timeView;
    private final TextView textView;
    private final View readMoreView;
    private final PhotosLayout photosLayout;
    private final View footerDivider;
    private final View footerLayout;
    private final TextView viewsCounter;
    /**
     * The accent color and not-views icon mark new posts. The secondary color and views icon are
     * used for others.
     */
    private final int accentColor;
    private final int secondaryColor;
    private final Drawable viewsIcon;
    /**
     * Bounds are set here because bind uses setCompoundDrawables, which does not size the drawable
     * itself.
     */
    private final Drawable notViewsIcon;
    private final PostActions actions;
    private Post post;

    public PostViewHolder(ViewGroup parent, PostActions actions) {
        super(AppResources.LayoutRes.listitem_post, parent);
        guideline = itemView.findViewById(AppResources.IdRes.guideline_header);
        logoView = itemView.findViewById(AppResources.IdRes.image_vendor_logo);
        nameView = itemView.findViewById(AppResources.IdRes.text_vendor_name);
        timeView = itemView.findViewById(AppResources.IdRes.text_post_time);
        textView = itemView.findViewById(AppResources.IdRes.text_post_text);
        readMoreView = itemView.findViewById(AppResources.IdRes.text_read_more);
        photosLayout = itemView.findViewById(AppResources.IdRes.photos_layout);
        footerDivider = itemView.findViewById(AppResources.IdRes.footer_divider);
        footerLayout = itemView.findViewById(AppResources.IdRes.layout_footer);
        viewsCounter = itemView.findViewById(AppResources.IdRes.text_views_counter);

        Context context = itemView.getContext();
        accentColor = ContextCompat.getColor(context, AppResources.ColorRes.app_red);
        secondaryColor = ContextCompat.getColor(context, AppResources.ColorRes.text_secondary);
        viewsIcon = ContextCompat.getDrawable(context, AppResources.DrawableRes.ic_views);
        // ContextCompat.getDrawable can return null, so bounds are set only when a drawable
        // exists.
        if (viewsIcon != null) {
            viewsIcon.setBounds(0, 0, viewsIcon.getIntrinsicWidth(), viewsIcon.getIntrinsicHeight());
        }
        notViewsIcon = ContextCompat.getDrawable(context, AppResources.DrawableRes.ic_not_views);
        if (notViewsIcon != null) {
            notViewsIcon.setBounds(0, 0, notViewsIcon.getIntrinsicWidth(), notViewsIcon.getIntrinsicHeight());
        }

        this.actions = actions;
        // The header area and the logo both open the vendor. A click before the first bind is
        // ignored because post is still null.
        DebouncedClicks.setOnDebouncedClickListener(itemView.findViewById(AppResources.IdRes.layout_header), v -> {
            if (actions != null && post != null) {
                actions.onVendorClick(post.vendor, post);
            }
        });
        DebouncedClicks.setOnDebouncedClickListener(logoView, v -> {
            if (actions != null && post != null) {
                actions.onVendorClick(post.vendor, post);
            }
        });
        DebouncedClicks.setOnDebouncedClickListener(itemView.findViewById(AppResources.IdRes.button_share), v -> {
            if (actions != null && post != null) {
                actions.onShareClick(post);
            }
        });
        CardView cardview = itemView.findViewById(AppResources.IdRes.cardview);
        // One callback is shared by the card and the text view, so a tap on either opens the post.
        DebouncedClicks.ClickCallback postClick = v -> {
            if (actions != null && post != null) {
                actions.onPostClick(post);
            }
        };

        DebouncedClicks.setOnDebouncedClickListener(cardview, postClick);
        DebouncedClicks.setOnDebouncedClickListener(textView, postClick);
    }

    /**
     * post must not be null, and post.vendor must not be null when showHeader is true. actions
     * must not be null when the post has photos or isLast is true, because those paths call it
     * without a check.
     */
    public void bind(Post post, com.bumptech.glide.RequestManager requestManager, boolean showHeader, boolean isLast) {

        this.post = post;

        timeView.setText(DateFormatUtils.formatRelative(post.getCreationTime()));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        if (showHeader) {
            logoView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(post.vendor.name);
            LogoLoader.load(requestManager, logoView, post.vendor, Photo.Size.SMALL);
            // The guideline begins at 90 dp when the header is shown and at 40 dp when it is
            // hidden.
            layoutParams.guideBegin = (int) AppUtils.dpToPx(90);
        } else {
            logoView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            layoutParams.guideBegin = (int) AppUtils.dpToPx(40);
        }
        // Setting the params again makes the changed guideBegin take effect.
        guideline.setLayoutParams(layoutParams);

        // Text that is only whitespace counts as empty. The text view is then cleared and hidden
        // together with read-more.
        if (post.text != null && post.text.trim().length() > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(post.text);
            // A line count of zero with non-empty text means the new text has not been laid out
            // yet. Read-more stays hidden until a layout pass gives a real count.
            if (textView.getLineCount() == 0 && textView.getText().length() != 0) {
                readMoreView.setVisibility(View.GONE);
                // The line count is only known once the text has been laid out
                textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Removing the listener first makes it run once per bind, so listeners do
                        // not pile up on a recycled holder.
                        v.removeOnLayoutChangeListener(this);
                        int lineCount = ((TextView) v).getLineCount();
                        // Four or more lines show read-more. For example, 3 lines hide it and 5
                        // lines show it.
                        readMoreView.setVisibility(lineCount >= 4 ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                int lineCount = textView.getLineCount();
                readMoreView.setVisibility(lineCount >= 4 ? View.VISIBLE : View.GONE);
            }
            LinkUtils.enableUrlTransformation(textView);
        } else {
            textView.setText("");
            textView.setVisibility(View.GONE);
            readMoreView.setVisibility(View.GONE);
        }

        // The count is the number of photos. With 5 photos, the first 3 are passed along with the
        // total of 5. A tap hands the full list, not only the shown three, to onPhotoClick.
        int accountsCount = post.photos != null ? post.photos.size() : 0;
        if (accountsCount > 0) {
            int maxPhotos = Math.min(3, accountsCount);
            photosLayout.setVisibility(View.VISIBLE);
            photosLayout.bindPhotos(requestManager, post.photos.subList(0, maxPhotos), accountsCount, (p) -> actions.onPhotoClick(post.photos, p, post));
            // The photos take the divider's place, so the divider shows only on an isLast row
            // without photos.
            footerDivider.setVisibility(View.GONE);
        } else {
            photosLayout.setVisibility(View.GONE);
            footerDivider.setVisibility(isLast ? View.VISIBLE : View.GONE);
        }

        // For a new post, the accent color and not-views icon are used and the counter stays
        // visible even when the text is empty. For other posts, empty text makes the counter
        // INVISIBLE, which keeps its space.
        if (isLast) {
            footerLayout.setVisibility(View.VISIBLE);
            String viewsText = actions.getViewsText(post);
            viewsCounter.setText(viewsText);
            if (post.isNew) {
                viewsCounter.setVisibility(View.VISIBLE);
                viewsCounter.setTextColor(accentColor);
                viewsCounter.setCompoundDrawables(notViewsIcon, null, null, null);
            } else if (TextUtils.isEmpty(viewsText)) {
                viewsCounter.setVisibility(View.INVISIBLE);
            } else {
                viewsCounter.setVisibility(View.VISIBLE);
                viewsCounter.setTextColor(secondaryColor);
                viewsCounter.setCompoundDrawables(viewsIcon, null, null, null);
            }
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks from the post row. getViewsText is called on every bind of an isLast row.
     */
    public interface PostActions {
        void onPostClick(Post post);

        void onVendorClick(Vendor vendor, Post post);

        void onPhotoClick(List<Photo> photos, Photo photo, Post post);

        void onShareClick(Post post);

        String getViewsText(Post post);
    }
}
