package com.welvator.customer.activity;

import android.app.Activity;
import android.content.Intent;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The program button of a vendor's page opens my loyalty program there. */
@RunWith(RobolectricTestRunner.class)
public class CustomerProgramActivityTest {

    @Test
    public void programButtonShowsMyLevelAtTheVendor() {
        SignedIn.as(SignedIn.ANNA);
        Activity main = AppRun.follow(AppRun.launch());
        assertTrue(main instanceof MainActivity);
        // as the vendor list opens a vendor
        Activity vendorPage = AppRun.start(new Intent(main, ViewVendorActivity.class)
                .putExtra(ViewVendorActivity.EXTRA_VENDOR_ID, "v-coffee"));
        AppRun.settle();

        vendorPage.findViewById(R.id.view_clickable).performClick();
        Activity program = AppRun.follow(vendorPage);

        assertTrue(program instanceof CustomerProgramActivity);
        List<String> texts = AppRun.texts(program.getWindow().getDecorView());
        // 2630 points of purchases reach the second stage (from 1000) of 3, 5, 7, 10 %
        assertTrue(texts.toString(), texts.contains("Скидка 5 %"));
        assertTrue(texts.toString(), texts.contains(program.getString(R.string.program_level_2)));
    }
}
