/*
 * Robolectric test, with the HostRun.Jobs shadow installed, of the news tab on a vendor page
 * started directly for vendor v-pets. It checks that a post already on the server is listed. It
 * then has the in-process server publish a new post and delivers the pushes that produced through
 * HostRun. After that the new post must appear above the old one.
 */
package com.welvator.customer.arch.news.vendor;

import android.app.Activity;
import android.content.Intent;

import com.welvator.customer.AppRun;
import com.welvator.customer.HostRun;
import com.welvator.customer.activity.ViewVendorActivity;
import com.welvator.customer.arch.news.NewsRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The vendor page's news tab lists that vendor's posts, and a news push brings a new post into it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRun.Jobs.class)
public class VendorNewsFragmentTest {

    @Test
    public void vendorNewsListsItsPostsAndReloadsOnANewsPush() {
        NewsRun.newReader("100-106");
        AppRun.bindServices();
        Activity vendor = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ViewVendorActivity.class)
                .putExtra(ViewVendorActivity.EXTRA_VENDOR_ID, "v-pets").putExtra(ViewVendorActivity.EXTRA_PAGE, 0));
        AppRun.settle();
        VendorNewsFragment news = NewsRun.fragment((ViewVendorActivity) vendor, VendorNewsFragment.class);
        assertTrue(AppRun.texts(news.getView()).toString(), AppRun.texts(news.getView()).contains("Новое поступление кормов для кошек."));

        // The post is created on the server side; takePushes hands over the pushes this produced,
        // and HostRun.push delivers them to the app.
        server.ApiServer.publishPost("v-pets", "Скидка на когтеточки до воскресенья.");
        HostRun.push(server.ApiServer.takePushes());

        List<String> texts = AppRun.texts(news.getView());
        // Index order in the view texts stands for list order: the new post must come first.
        assertTrue(texts.toString(), texts.indexOf("Скидка на когтеточки до воскресенья.") >= 0
                && texts.indexOf("Скидка на когтеточки до воскресенья.") < texts.indexOf("Новое поступление кормов для кошек."));
    }
}
