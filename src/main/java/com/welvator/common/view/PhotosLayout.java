/*
 * Lays out one to three photo cells side by side in one row. When more photos exist, a dark
 * overlay and a "+N" counter cover the third cell. The constructors read the spacing and cell
 * count, and createViews builds or reuses the image views plus the overlay and counter. bindPhotos
 * resizes the row to the photo list and loads each URL with Glide. onMeasure and onLayout share
 * computeItemHeight, so the row height follows the cell count and the width.
 */
package com.welvator.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestManager;
import com.welvator.common.R;
import com.welvator.common.model.api.Photo;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.drawable.CenteredBitmapDrawable;

import java.util.ArrayList;
import java.util.List;

public class PhotosLayout extends ViewGroup {
	private final float spacing;
	/**
	 * Image cells in left-to-right order; their count is what the measure and layout passes use.
	 */
	private List<ImageView> imageViews;

	private View overlayView;
	private TextView overflowCountView;

	public PhotosLayout(Context context) {
		this(context, null);
	}

	public PhotosLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotosLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// ViewGroups skip onDraw by default; this clears that flag.
		setWillNotDraw(false);


		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PhotosLayout,
				defStyleAttr, 0);

		spacing = attributes.getDimension(R.styleable.PhotosLayout_photos_spacing, 0);
		int imageViewsCount = attributes.getInt(R.styleable.PhotosLayout_image_views_count, 1);

		attributes.recycle();

		initViews(context, imageViewsCount);
	}

	public PhotosLayout(Context context, float spacing, int imageViewsCount) {
		super(context);

		this.spacing = spacing;
		initViews(context, imageViewsCount);
	}

	private void initViews(Context context, int imageViewsCount) {
		// Clamps the requested cell count to 1 to 3, so 5 becomes 3 and 0 becomes 1.
		if (imageViewsCount < 1) {
			imageViewsCount = 1;
		}

		if (imageViewsCount > 3) {
			imageViewsCount = 3;
		}

		createViews(context, imageViewsCount);
	}

	private void createViews(Context context, int imageViewsCount) {
		// Removes every child, then re-adds the cells, the overlay and the counter in that order,
		// so the overlay and counter draw above the cells. Image views past the new count are
		// dropped; the rest are reused with a fresh placeholder.
		removeAllViews();

		if (imageViews == null) {
			imageViews = new ArrayList<>(imageViewsCount);
		} else {
			while (imageViews.size() > imageViewsCount) {
				imageViews.remove(imageViews.size() - 1);
			}
		}

		Drawable placeholder = placeholderFor(context, imageViewsCount);

		for (int i = 0; i < imageViewsCount; i++) {
			ImageView imageView = i < imageViews.size()
					? imageViews.get(i)
					: null;

			if (imageView == null) {
				imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setBackgroundColor(0xffeeeeee);

				imageViews.add(imageView);
			}

			imageView.setImageDrawable(placeholder);
			addView(imageView);
		}

		if (overlayView == null) {
			overlayView = new View(context);
			overlayView.setBackgroundColor(0x88000000);

			overlayView.setVisibility(GONE);
		}

		addView(overlayView);

		if (overflowCountView == null) {
			overflowCountView = new TextView(context);
			overflowCountView.setGravity(Gravity.CENTER_HORIZONTAL);
			overflowCountView.setTextColor(0xffffffff);
			// 28 is in scaled pixels, the default unit of TextView.setTextSize.
			overflowCountView.setTextSize(28);

			overflowCountView.setText("");
		}

		addView(overflowCountView);
	}

	public void bindPhotos(RequestManager glide, List<Photo> photos, int photosCount,
			PhotoClickListener clickListener) {

		// Rebuilds to photos.size(), kept within the same 1..3 range as initViews.
		int cellsCount = Math.max(1, Math.min(3, photos.size()));
		if (imageViews.size() != cellsCount) {
			createViews(getContext(), cellsCount);
		}

		// Placeholder and requested photo size both follow the cell count, matching the size each
		// cell is laid out at.
		Drawable placeholder = placeholderFor(getContext(), imageViews.size());

		Photo.Size size = sizeFor(imageViews.size());

		int count = Math.min(imageViews.size(), photos.size());

		for (int i = 0; i < count; i++) {
			ImageView imageView = imageViews.get(i);
			Photo photo = photos.get(i);

			if (clickListener != null && photo != null) {
				DebouncedClicks.setOnDebouncedClickListener(imageView,
						view -> clickListener.onPhotoClick(photo));
			}

			String url = photo != null ? photo.getPhotoUrl(size) : null;

			// Loading is posted to the image view's queue, so it runs after the current pass; url
			// and placeholder are captured as locals for the deferred lambda.
			imageView.post(() -> {
				glide.load(url)
						.apply(new RequestOptions()
								.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
								.placeholder(placeholder)
								.centerCrop())
						.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
						.into(imageView);
			});
		}

		// photosCount is the full total and may exceed photos.size(). Above three, the third cell
		// shows "+N" with N = photosCount - 2, which counts the covered third photo too, so 7
		// photos give "+5".
		if (photosCount > 3) {
			overlayView.setVisibility(VISIBLE);

			overflowCountView.setText("+" + String.valueOf(photosCount - 2));
		} else {
			overlayView.setVisibility(GONE);

			overflowCountView.setText("");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from getDefaultSize, with the total spacing as the minimum. Height is the
		// cell height for that width, clamped under AT_MOST and replaced under EXACTLY.
		int imageViewsCount = imageViews.size();

		int paddingSpacing = 0;

		if (imageViewsCount > 0) {
			paddingSpacing = (int) (spacing * (imageViewsCount - 1));
		}

		int width = getDefaultSize((int) Math.max(paddingSpacing, getSuggestedMinimumWidth()),
				widthMeasureSpec);

		float height = computeItemHeight(width, imageViewsCount);

		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		switch (MeasureSpec.getMode(heightMeasureSpec)) {
			case MeasureSpec.AT_MOST:
				height = Math.min(height, specSize);
				break;
			case MeasureSpec.UNSPECIFIED:

				break;
			case MeasureSpec.EXACTLY:
				height = specSize;

				break;
		}

		setMeasuredDimension(width, (int) height);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int imageViewsCount = imageViews.size();

		// Cells use the computed height, not the measured height, so an EXACTLY height spec
		// changes the view's bounds but not the cells.
		int height = (int) computeItemHeight(getMeasuredWidth(), imageViewsCount);

		// Each cell gets an equal share of the width left after the gaps: width 320, spacing 10
		// and three cells give 100 each at x 0, 110 and 220.
		float itemWidth = getMeasuredWidth() - spacing * (imageViewsCount - 1);
		itemWidth /= imageViewsCount;

		for (int i = 0; i < imageViewsCount; i++) {
			float x = i * (spacing + itemWidth);

			imageViews.get(i).layout((int) x, 0, (int) (x + itemWidth), height);
		}

		// The counter is as tall as its font's top-to-bottom extent and is centered vertically on
		// the cells.
		Paint.FontMetrics fontMetrics = overflowCountView.getPaint().getFontMetrics();
		float viewHeight = fontMetrics.bottom - fontMetrics.top;

		float labelTop = (height - viewHeight) / 2;
		// The overlay and counter are placed at the third slot, 2 * (spacing + itemWidth),
		// whatever the cell count.
		float thirdCellLeft = 2 * (spacing + itemWidth);
		overflowCountView.layout((int) thirdCellLeft, (int) labelTop,
				(int) (thirdCellLeft + itemWidth), (int) (labelTop + viewHeight));

		overlayView.layout((int) thirdCellLeft, 0, (int) (thirdCellLeft + itemWidth), height);
	}

	/**
	 * Gives the row height from the width left after the gaps. One cell is 16:9, and two or three
	 * cells are square, each cell's height equal to its width; width 320, spacing 10 and three
	 * cells give (320 - 20) / 3 = 100.
	 */
	private float computeItemHeight(int width, int imageViewsCount) {
		float availableWidth = width - spacing * (imageViewsCount - 1);

		switch (imageViewsCount) {
			case 1:
				return availableWidth * 9f / 16f;
			case 2:
				return availableWidth / 2f;
			case 3:
				return availableWidth / 3f;
			default:
				return availableWidth;
		}
	}

	/**
	 * One cell uses the large placeholder, two the medium one, and three the small one.
	 */
	private static Drawable placeholderFor(Context context, int count) {
		int resId;

		if (count < 2) {
			resId = R.drawable.ic_photo_placeholder_large;
		} else if (count == 2) {
			resId = R.drawable.ic_photo_placeholder_medium;
		} else {
			resId = R.drawable.ic_photo_placeholder_small;
		}

		return new CenteredBitmapDrawable(context, resId);
	}

	/**
	 * Requests the original image for a single cell, medium for two and small for three, matching
	 * the smaller cells.
	 */
	private static Photo.Size sizeFor(int imageViewsCount) {
		if (imageViewsCount < 2) {
			return Photo.Size.ORIGINAL;
		} else if (imageViewsCount == 2) {
			return Photo.Size.MEDIUM;
		} else {
			return Photo.Size.SMALL;
		}
	}

	public interface PhotoClickListener {
		void onPhotoClick(Photo photo);
	}
}
