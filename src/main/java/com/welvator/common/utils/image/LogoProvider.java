package com.welvator.common.utils.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.welvator.common.model.api.Photo;

/**
 * Something shown with a logo or avatar (vendor, customer, vendor user), loaded by LogoLoader.
 */
public interface LogoProvider {

    /**
     * The logo's address at the given size, or null when there is none.
     */
    String getLogoUrl(Photo.Size size);

    /**
     * The name whose initials stand in for a missing logo.
     */
    String getTitleForLogo();

    float getLogoRoundRectRadius();

    Transformation<Bitmap> getLogoTransformation();

    /**
     * Drawable behind the initials when there is no logo; 0 for none.
     */
    int getLogoBackgroundResId();
}
