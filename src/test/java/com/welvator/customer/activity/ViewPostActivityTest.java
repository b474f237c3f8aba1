/*
 * Robolectric tests of ViewPostActivity, reached in two ways: a VIEW intent for the post's web
 * link, resolved through the package manager, and an explicit intent carrying a whole Post. Each
 * test starts with a fresh reader who follows the vendor with code 100-102. Each then taps the
 * share item and expects the chooser's text to be the same web link. The link test also fetches
 * the post from the server afterwards to see that opening it cleared isNew.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.welvator.common.AppComponent;
import com.welvator.common.model.api.Post;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.arch.news.NewsRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shared link <web>/post/<id> opens the post, which marks it read, and it shares that same link. */
@RunWith(RobolectricTestRunner.class)
public class ViewPostActivityTest {

    @Test
    public void postLinkOpensThePostMarksItReadAndSharesTheLink() throws Throwable {
        // A new phone rather than a shared customer, so clearing this post's new flag changes no
        // other test's data.
        NewsRun.newReader("100-102");
        AppRun.bindServices();
        // path() replaces any path on the base URI, so the link is the web URI with path
        // post/post-coffee-1.
        String link = AppComponent.getInstance().getWebUri().buildUpon().path("post/post-coffee-1").build().toString();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The intent is resolved the way the system would route the link, which proves the app's
        // manifest claims it; a null handler here fails the test.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Setting the class makes the start explicit, aimed at the activity the link resolved to.
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);

        Activity post = AppRun.start(view);
        AppRun.settle();

        assertTrue(post instanceof ViewPostActivity);
        List<String> texts = AppRun.texts(post.findViewById(R.id.layout_content));
        assertTrue(texts.toString(), texts.contains("Кофейня «Зерно»"));
        assertTrue(texts.toString(), texts.contains("Новый сорт: Эфиопия Иргачефф. Попробуйте в альтернативе!"));
        // Read from the server after settle(), so isNew is false only if the activity's read
        // report has gone through.
        Post onServer = CustomerApiAccessor.getCustomerApi().getPost("post-coffee-1").execute().body();
        assertFalse(onServer.isNew);

        // The share item starts a chooser; sharedText unwraps the intent inside it and returns its
        // EXTRA_TEXT.
        shadowOf(post).clickMenuItem(R.id.action_share_post);
        assertEquals(link, NewsRun.sharedText(post));
    }

    @Test
    public void aPostHandedOverWholeSharesItsLink() throws Throwable {
        NewsRun.newReader("100-102");
        Post onServer = CustomerApiAccessor.getCustomerApi().getPost("post-coffee-1").execute().body();
        // No link or post id is passed here, only the Post itself, so the shared link must be
        // built from that object's id.
        Activity post = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ViewPostActivity.class)
                .putExtra(ViewPostActivity.EXTRA_POST, onServer));
        AppRun.settle();

        shadowOf(post).clickMenuItem(R.id.action_share_post);
        assertEquals(AppComponent.getInstance().getWebUri().buildUpon().path("post/post-coffee-1").build().toString(),
                NewsRun.sharedText(post));
    }
}
