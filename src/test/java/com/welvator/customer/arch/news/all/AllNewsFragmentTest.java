/*
 * Robolectric test of the main screen's news tab for a fresh reader who follows the vendor with
 * code 100-104. It checks the order of two bakery posts and the number of new labels. It then
 * checks that tapping a post starts ViewPostActivity with the post's id, and that the mark-read
 * menu item clears the server's new count and the labels.
 */
package com.welvator.customer.arch.news.all;

import android.content.Intent;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.activity.ViewPostActivity;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.arch.news.NewsRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab lists the followed vendors' posts, newest first, opens one on a tap and marks all read. */
@RunWith(RobolectricTestRunner.class)
public class AllNewsFragmentTest {

    /**
     * Two posts of the followed bakery; the newer must be listed above the older.
     */
    private static final String BAKERY_NEW = "С понедельника — ржаной хлеб с тмином.";
    private static final String BAKERY_OLD = "Пригласите друга — получите 100 бонусов после его первой покупки.";

    @Test
    public void feedListsNewPostsOpensOneAndMarksAllRead() throws Throwable {
        NewsRun.newReader("100-104");
        MainActivity main = NewsRun.main();
        AllNewsFragment feed = NewsRun.newsTab(main, AllNewsFragment.class);

        List<String> texts = AppRun.texts(feed.getView());
        // The first check also fails if the newer post is missing, since indexOf then gives -1.
        assertTrue(texts.toString(), texts.indexOf(BAKERY_NEW) >= 0 && texts.indexOf(BAKERY_NEW) < texts.indexOf(BAKERY_OLD));
        // Exactly two rows may carry the new label for this reader.
        assertEquals(texts.toString(), 2, texts.stream().filter(main.getString(R.string.news_new)::equals).count());

        NewsRun.withText(feed.getView(), BAKERY_NEW).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPostActivity.class.getName(), opened.getComponent().getClassName());
        // The feed passes only the id, unlike the whole Post that ViewPostActivityTest hands over.
        assertEquals("post-bakery-1", opened.getStringExtra(ViewPostActivity.EXTRA_POST_ID));

        shadowOf(main).clickMenuItem(R.id.action_mark_news_as_read);
        AppRun.settle();
        // Checked first on the server, then in the list, so both the request and the list's
        // refresh must have happened.
        assertEquals(0, CustomerApiAccessor.getCustomerApi().getNewCount().execute().body().count);
        assertFalse(AppRun.texts(feed.getView()).contains(main.getString(R.string.news_new)));
    }

}
