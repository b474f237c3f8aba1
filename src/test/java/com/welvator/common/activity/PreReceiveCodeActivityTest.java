/*
 * Runs the sign-in-by-scan flow against the local API server. A second account is registered and
 * signed in through the server's internal SMS calls to get an auth token and secure code, which
 * become the scanned QR text. The splash starts the pre-receive screen, which starts the scanner.
 * The test hands results back itself with receiveResult, from scanner to pre-receive to splash,
 * then expects the main screen and the stored secure code.
 */
package com.welvator.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.request.InternalSmsSendRequest;
import com.welvator.common.model.api.request.ValidateInternalSmsRequest;
import com.welvator.common.scanner.ScanFragment;
import com.welvator.customer.AppRun;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.session.CustomerSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreReceiveCodeActivityTest {

    private static Intent nextStarted(Activity activity) {
        // Runs pending work first, so a start the screen posted has happened before the next
        // started intent is read.
        AppRun.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    private static void returnResult(Activity child, Activity parent, Intent started) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void scannedAuthTokenSignsInAndOpensTheMainScreen() throws Throwable {
        server.ApiServer.ensureRunning();
        // Another device, signed in, shows its auth token and secure code as a QR code.
        String phone = "7999" + (1_000_000 + new Random().nextInt(9_000_000));
        // 1_000_000 plus nextInt(9_000_000) is a seven-digit number, so phones run from
        // 79991000000 to 79999999999 and repeated runs on one server rarely reuse an account.
        CustomerApi api = ApiServiceFactory.createService(CustomerApi.class);
        api.sendInternalSms(new InternalSmsSendRequest(phone, "support", InternalSmsSendRequest.Type.REGISTER)).execute();
        // The SMS code is read back from the server's record of the last code sent to that number.
        Response<Customer> signedIn = api.validateInternalSms(
                new ValidateInternalSmsRequest("support", server.ApiServer.lastSmsCode(phone), phone)).execute();
        String secureCode = signedIn.headers().get("X-SECURE-CODE");
        // The QR text is "Token " plus the auth token, a bar, then the secure code; onCodeScanned
        // gets exactly this string.
        String qr = "Token " + signedIn.headers().get("X-AUTH-TOKEN") + "|" + secureCode;

        // Reports a camera and grants the CAMERA permission up front, so the app's camera checks
        // pass with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SplashActivity start = (SplashActivity) AppRun.launch();
        AppRun.settle();
        start.openAuthScanner();
        Intent toPre = nextStarted(start);
        Activity pre = AppRun.start(toPre);
        Intent toScanner = nextStarted(pre);
        ReceiveCodeActivity scanner = AppRun.start(toScanner);
        scanner.onCodeScanned(ScanFragment.ScanFormat.QRCODE, qr);
        // Results go back in reverse order of the starts: first the scanner's to the pre-receive
        // screen, then the pre-receive screen's own to the splash.
        returnResult(scanner, pre, toScanner);
        returnResult(pre, start, toPre);

        assertTrue(AppRun.follow(start) instanceof MainActivity);
        assertEquals(secureCode, CustomerSessionManager.getSecureCode());
    }
}
