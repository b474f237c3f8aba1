/*
 * Opens a post screen on news data prepared by NewsRun and clicks the second photo of its first
 * photo row. It then builds PhotoViewActivity from the intent that click started, checks the
 * pager, turns it, and recreates the activity.
 */
package com.welvator.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.welvator.common.R;
import com.welvator.customer.AppRun;
import com.welvator.customer.activity.ViewPostActivity;
import com.welvator.customer.arch.news.NewsRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A post's photo opens the full-screen pager at that photo; the photo turned to stays shown when the screen is recreated. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    @Test
    public void postPhotoOpensThePagerAtItAndKeepsThePageTurnedTo() {
        NewsRun.newReader("100-102");
        Activity post = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ViewPostActivity.class)
                .putExtra(ViewPostActivity.EXTRA_POST_ID, "post-coffee-1"));
        AppRun.settle();
        // The first child of layout_photos is taken as a row of photos; its child 1 is the second
        // photo, which is why the pager should open at index 1.
        ViewGroup row = (ViewGroup) ((ViewGroup) post.findViewById(R.id.layout_photos)).getChildAt(0);
        row.getChildAt(1).performClick();
        Intent photos = shadowOf(post).getNextStartedActivity();

        // setup() drives the activity through create, start and resume with the captured intent.
        ActivityController<PhotoViewActivity> screen = Robolectric.buildActivity(PhotoViewActivity.class, photos).setup();
        ViewPager pager = screen.get().findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        // recreate() goes through save and restore. The assertion looks up the pager again because
        // the new activity has new views.
        screen.recreate();
        assertEquals(0, ((ViewPager) screen.get().findViewById(R.id.view_pager)).getCurrentItem());
    }
}
