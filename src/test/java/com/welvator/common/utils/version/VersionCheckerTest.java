package com.welvator.common.utils.version;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvator.common.AppComponent;
import com.welvator.common.utils.version.model.Version;
import com.welvator.common.utils.version.model.VersionInfo;
import com.welvator.common.utils.version.model.VersionPlatform;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's lock of the app's version stops the start at the update dialog; and the lock/warn decision. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    @Test
    public void lockedVersionShowsTheUpdateDialogAtStart() throws Exception {
        // the server stand-in, started from a copy of its data file that locks this version
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("settings").addProperty("android_lock_version", AppComponent.getInstance().getVersionName());
        Path file = Files.createTempFile("data-locked", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server.ApiServer.stop();
        System.setProperty("server.data", file.toString());
        server.ApiServer.start();
        try {
            // the service the screen binds and starts, run as Android would (AppRun only binds)
            Application app = RuntimeEnvironment.getApplication();
            Intent service = new Intent(app, VersionCheckerService.class);
            ServiceController<VersionCheckerService> checker = Robolectric.buildService(VersionCheckerService.class, service).create();
            AppRun.bindServices();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(), checker.get().onBind(service));
            Activity start = AppRun.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            checker.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
            AppRun.settle();

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            assertTrue(message, message.startsWith(start.getString(R.string.error_major_version_label)));
        } finally {
            server.ApiServer.stop();
            System.clearProperty("server.data");
            Files.delete(file);
            VersionChecker.checkVersion("0", version(null, null)); // the lock is kept in a static for later tests
        }
    }

    private static Version version(String lock, String warn) {
        Version v = new Version();
        v.android = new VersionPlatform();
        v.android.lockLessOrEqual = info(lock);
        v.android.warnLessOrEqual = info(warn);
        return v;
    }

    private static VersionInfo info(String code) {
        if (code == null) return null;
        VersionInfo i = new VersionInfo();
        i.versionCode = code;
        return i;
    }

    @Test
    public void lockBeforeWarnComparedOnThreeNumericParts() {
        // at or below both: lock; the fourth part is not compared
        assertEquals(VersionChecker.RESULT_LOCK, VersionChecker.checkVersion("2.5.3.2", version("2.5.3", "3.0")));
        // parts compare as numbers: 5 <= 10
        assertEquals(VersionChecker.RESULT_WARN, VersionChecker.checkVersion("2.5.3.2", version("2.5.2", "2.10")));
        // the stand-in's data: lock 1.0.0, warn 2.0.0
        assertEquals(VersionChecker.RESULT_ALLOW, VersionChecker.checkVersion("2.5.3.2", version("1.0.0", "2.0.0")));
        // a missing or empty threshold is skipped
        assertEquals(VersionChecker.RESULT_ALLOW, VersionChecker.checkVersion("2.5.3.2", version(null, "")));
    }
}
