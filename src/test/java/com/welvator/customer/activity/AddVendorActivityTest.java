/*
 * Robolectric tests of adding a vendor: typing its code through the vendors tab's add button,
 * scanning a QR code on the code screen, retrying an unknown code, and opening a vendor link. Each
 * flow that needs a customer signs a freshly generated phone in, so the vendor is not yet among
 * its vendors. typeCode drives the chain from main to PreReceiveCodeActivity to
 * ReceiveCodeActivity and hands each result back with VendorsRun.back, after which main has
 * started AddVendorActivity. Cameras are switched off before every test.
 */
package com.welvator.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.welvator.common.activity.PreReceiveCodeActivity;
import com.welvator.common.activity.ReceiveCodeActivity;
import com.welvator.common.model.CodeType;
import com.welvator.common.model.api.Code;
import com.welvator.common.scanner.ScanFragment;
import com.welvator.common.view.EnterCodeView;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.fragments.VendorsRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "+" on the vendors tab (scan or type a vendor's code) and a vendor's link, for a
 * new customer; the vendor is 100106 «Лапа» of the server stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
public class AddVendorActivityTest {

    @Before
    public void noCamera() {
        // without a camera the code screen opens on manual entry, as on such a phone
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Both the back and the front camera are turned off, so neither kind of camera is reported
        // present.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
    }

    /** From the vendors tab's "+" through the code screen's manual entry, back to the main screen. */
    private static void typeCode(MainActivity main, String value) {
        // VendorsRun.child returns the screen that its argument started, so the chain is taken one
        // screen at a time: main opens the pre-code screen, which opens the code screen.
        VendorsRun.fab(main.getWindow().getDecorView()).performClick();
        PreReceiveCodeActivity pre = VendorsRun.child(main);
        ReceiveCodeActivity code = VendorsRun.child(pre);
        // the form starts below the opaque toolbar
        int top = code.findViewById(R.id.container).getPaddingTop();
        // top > 0 keeps the check from passing on a layout that never ran, where padding and
        // toolbar height would both be 0 and so equal.
        assertTrue(top > 0 && top == code.findViewById(R.id.toolbar).getHeight());
        ((EnterCodeView) code.findViewById(R.id.enter_code_view)).setValue(value);
        code.findViewById(R.id.button_verify).performClick();
        // Results go back up in reverse order: the code screen's result to the pre-code screen,
        // then that one's to main, which answers by starting AddVendorActivity.
        VendorsRun.back(pre, code);
        VendorsRun.back(main, pre);
    }

    @Test
    public void typedCodeAddsTheVendorAndOpensItsPage() throws Throwable {
        SignedIn.as(SignedIn.newPhone());
        MainActivity main = VendorsRun.vendorsTab();
        typeCode(main, "100106");
        AddVendorActivity add = VendorsRun.child(main);
        // Handing AddVendorActivity's result back to main is what makes main open the vendor's
        // page that is checked next.
        VendorsRun.back(main, add);

        Activity page = AppRun.follow(main);
        assertTrue(page instanceof ViewVendorActivity);
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("Зоомагазин «Лапа»"));
        // Once the vendor is added, its page shows no join button.
        assertEquals(View.GONE, page.findViewById(R.id.button_join).getVisibility());
    }

    @Test
    public void scannedQrIsReadAsTheCodeAndForeignQrIsIgnored() throws Throwable {
        // The code screen is started directly with the extras a vendor code needs, so no sign-in
        // or main screen is involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveCodeActivity.class)
                .putExtra(ReceiveCodeActivity.EXTRA_CODE_TYPE_PATH, CodeType.VENDOR.path)
                .putExtra(ReceiveCodeActivity.EXTRA_TITLE, "+")
                .putExtra(ReceiveCodeActivity.EXTRA_MANUAL_ENTER_FRAGMENT_CLASS_NAME,
                        com.welvator.customer.fragments.ManualCodeEntryFragment.class.getName());
        ReceiveCodeActivity code = AppRun.start(intent);

        // A QR from another host leaves the screen open. Only a URI built by Code.getUri for
        // CodeType.VENDOR is read, and its code comes back as RESULT_CODE_VALUE.
        code.onCodeScanned(ScanFragment.ScanFormat.QRCODE, "https://elsewhere.example/code/vendor/100106");
        assertFalse(code.isFinishing());
        code.onCodeScanned(ScanFragment.ScanFormat.QRCODE, new Code("100106").getUri(CodeType.VENDOR).toString());
        assertTrue(code.isFinishing());
        assertEquals("100106", shadowOf(code).getResultIntent().getStringExtra(ReceiveCodeActivity.RESULT_CODE_VALUE));
        // The default of true makes this fail if the extra is missing, so RESULT_IS_MANUAL must
        // actually be set to false for a scan.
        assertFalse(shadowOf(code).getResultIntent().getBooleanExtra(ReceiveCodeActivity.RESULT_IS_MANUAL, true));
    }

    @Test
    public void unknownCodeOffersToTypeItAgain() throws Throwable {
        SignedIn.as(SignedIn.newPhone());
        MainActivity main = VendorsRun.vendorsTab();
        // 999999 is not a code the server knows, so AddVendorActivity shows its error layout
        // instead of finishing.
        typeCode(main, "999999");
        AddVendorActivity add = VendorsRun.child(main);

        assertEquals(View.VISIBLE, add.findViewById(R.id.layout_error).getVisibility());
        add.findViewById(R.id.button_retry).performClick();
        VendorsRun.back(main, add);
        // After retry, main reopens the pre-code screen and that one opens the code screen,
        // prefilled with the rejected value.
        ReceiveCodeActivity again = VendorsRun.child(VendorsRun.child(main));
        // The view may group the digits with dashes, which are dropped before comparing with the
        // plain code.
        assertEquals("999999", ((EnterCodeView) again.findViewById(R.id.enter_code_view)).getValue().replace("-", ""));
    }

    @Test
    public void vendorLinkAddsTheVendorAndOpensItsPage() throws Throwable {
        SignedIn.as(SignedIn.newPhone());
        Intent link = new Intent(Intent.ACTION_VIEW, new Code("100106").getUri(CodeType.VENDOR));
        // The link is bound to whichever activity of the app resolves it through the manifest's
        // intent filters, as a tap on the link in another app would be.
        link.setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        AppRun.bindServices();
        Activity add = AppRun.start(link);

        Activity page = AppRun.follow(add);
        assertTrue(page instanceof ViewVendorActivity);
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("Зоомагазин «Лапа»"));
    }
}
