package com.welvator.customer.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.welvator.common.AppComponent;
import com.welvator.common.utils.OtpGenerator;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.session.CustomerSessionManager;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The code tab as the app shows it after the start: its code, QR and barcode are the customer's
 * TOTP (secure code as key, 120 s windows) for the time shown, and they change when the window
 * passes. The model and Joda are instrumented so that the app's clock is Robolectric's, which
 * runs with the main looper; it is set to the real time first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.welvator.common.model.api", "org.joda.time"})
public class CustomerCodeFragmentTest {

    @Test
    public void codeQrAndBarcodeAreTheOtpOfTheWindowAndChangeWithIt() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        SignedIn.as(SignedIn.ANNA);
        String key = CustomerSessionManager.getSecureCode();
        Activity activity = AppRun.follow(AppRun.launch());
        AppRun.settle();
        assertTrue(activity instanceof MainActivity);
        View page = activity.findViewById(R.id.qrcode_view).getRootView();
        android.net.Uri web = AppComponent.getInstance().getWebUri();
        String webCode = web.getScheme() + "://" + web.getEncodedAuthority() + "/code/customer/" + SignedIn.ANNA + "/";

        String otp = otpNow(key);
        assertEquals(otp.substring(0, 3) + "-" + otp.substring(3), text(activity, R.id.text_code));
        assertEquals(webCode + otp, decode(activity.findViewById(R.id.qrcode_view)));

        activity.findViewById(R.id.qrcode_view).performClick();
        AppRun.settle();
        otp = otpNow(key);
        assertEquals("@" + SignedIn.ANNA + "-" + otp, decode(activity.findViewById(R.id.qrcode_view)));

        long windowEnd = (DateTimeUtils.currentTimeMillis() / 120_000 + 1) * 120_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(windowEnd - DateTimeUtils.currentTimeMillis() + 1_500));
        AppRun.settle();
        String next = otpNow(key);
        assertNotEquals(otp, next);
        assertEquals(next.substring(0, 3) + "-" + next.substring(3), text(activity, R.id.text_code));
        assertEquals("@" + SignedIn.ANNA + "-" + next, decode(activity.findViewById(R.id.qrcode_view)));
    }

    /** The OTP of the app's current window, computed from its rule. */
    private static String otpNow(String key) {
        return OtpGenerator.generateCode(key, DateTimeUtils.currentTimeMillis() / 1000, 120, 6, "HmacSHA1");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Reads the code the view draws, as a cashier's scanner does. */
    private static String decode(View view) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() + 40, view.getHeight() + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(20, 20);
        view.draw(canvas);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }
}
