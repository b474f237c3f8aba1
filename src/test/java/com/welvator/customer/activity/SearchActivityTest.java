/*
 * Checks that the search screen, opened from the vendors tab's search menu item, filters the
 * signed-in customer's vendors by the typed query.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.widget.EditText;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.fragments.VendorsRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vendors tab's search finds the customer's own vendors by the text typed. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchFindsOwnVendorsByText() throws Throwable {
        SignedIn.as(SignedIn.ANNA);
        // VendorsRun.vendorsTab yields the main screen on the vendors tab, where the search action
        // is offered.
        MainActivity main = VendorsRun.vendorsTab();
        shadowOf(main).clickMenuItem(R.id.action_search);
        Activity search = AppRun.follow(main);
        assertTrue(search instanceof SearchActivity);

        ((EditText) search.findViewById(R.id.edit_query)).setText("покров");
        // After settling on the text change, the coffee house must be listed and the bakery must
        // not.
        AppRun.settle();

        List<String> texts = AppRun.texts(search.findViewById(R.id.layout_content));
        assertTrue(texts.toString(), texts.contains("Кофейня «Зерно»"));
        assertFalse(texts.toString(), texts.contains("Пекарня «Колосок»"));
    }
}
