/*
 * Robolectric test of news search opened from the news tab's menu. Typing a word must leave only
 * the followed vendors' posts that contain it, and tapping a result must start ViewPostActivity
 * with that post's id. Starting SearchActivity again with its own intent must show the word in the
 * history list.
 */
package com.welvator.customer.arch.news.search;

import android.app.Activity;
import android.widget.EditText;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.activity.SearchActivity;
import com.welvator.customer.arch.news.NewsRun;
import com.welvator.customer.arch.news.all.AllNewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab's search finds the followed vendors' posts by a word, and a result opened goes into the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchNewsFragmentTest {

    @Test
    public void searchFindsPostsByWordAndRemembersTheQuery() {
        // Two followed vendors, so the results have a post they must leave out.
        NewsRun.newReader("100-104", "100-102");
        MainActivity main = NewsRun.main();
        NewsRun.newsTab(main, AllNewsFragment.class);
        shadowOf(main).clickMenuItem(R.id.action_search);
        Activity search = AppRun.follow(main);
        assertTrue(search instanceof SearchActivity);

        ((EditText) search.findViewById(R.id.edit_query)).setText("хлеб");
        AppRun.settle();
        List<String> texts = AppRun.texts(search.findViewById(R.id.layout_content));
        assertTrue(texts.toString(), texts.contains("С понедельника — ржаной хлеб с тмином."));
        // The coffee shop's post lacks the word and must not be listed.
        assertFalse(texts.toString(), texts.contains("Открылась вторая кофейня — у парка."));

        NewsRun.withText(search.findViewById(R.id.layout_content), "С понедельника — ржаной хлеб с тмином.").performClick();
        assertEquals("post-bakery-1", shadowOf(search).getNextStartedActivity().getStringExtra(com.welvator.customer.activity.ViewPostActivity.EXTRA_POST_ID));
        // A new SearchActivity from the same intent; its history must hold the query saved when
        // the result was opened.
        Activity again = AppRun.start(search.getIntent());
        AppRun.settle();
        assertTrue(AppRun.texts(again.findViewById(R.id.recyclerview_history)).contains("хлеб"));
    }
}
