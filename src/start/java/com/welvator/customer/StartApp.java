package com.welvator.customer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric as Android would (see AppRun), following each screen the
 * app starts, then prints the texts of the screen shown and writes its picture to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        server.ApiServer.ensureRunning();
        Activity activity = AppRun.launch();
        for (Activity next = AppRun.follow(activity); next != activity; next = AppRun.follow(activity)) {
            System.out.println("-> " + next.getClass().getName());
            activity = next;
        }
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File("target/start-screen.png");
        writePng(activity.getWindow().getDecorView(), png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    static void writePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // a second frame, so that animations started by the first (Glide's cross-fade) have run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
