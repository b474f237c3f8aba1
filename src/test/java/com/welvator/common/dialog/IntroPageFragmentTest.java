/*
 * Launches the app with no stored session, so the splash shows its intro pager. Checks that the
 * pager has four pages, that the first page's image holds a loaded drawable, and that turning to
 * the second page shows its title text.
 */
package com.welvator.common.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IntroPageFragmentTest {

    @Test
    public void introPagesShowTheirPicturesAndTitles() {
        server.ApiServer.ensureRunning();
        Activity activity = AppRun.launch();
        AppRun.settle();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Glide has put the page's picture (drawable/customer_intro_1) into the view.
        Drawable picture = ((ImageView) pager.getChildAt(0).findViewById(R.id.image_intro)).getDrawable();
        // A drawable with positive intrinsic width shows that image data was loaded, not just an
        // empty view.
        assertTrue(picture != null && picture.getIntrinsicWidth() > 0);

        pager.setCurrentItem(1);
        // Settling runs pending work so the second page is built before its texts are read.
        AppRun.settle();
        assertTrue(AppRun.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.customer_intro_2)));
    }
}
