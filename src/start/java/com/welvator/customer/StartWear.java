package com.welvator.customer;

import android.app.Activity;

import com.welvator.customer.wear.WearRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The watch app's start: its manifest's application and launcher (see WearRunner and AppRun), then
 * the texts of the screen shown and its picture in target/start-wear-screen.png.
 */
@RunWith(WearRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-watch-hdpi")
public class StartWear {

    @Test
    public void start() throws Exception {
        Activity activity = AppRun.launch();
        AppRun.settle();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File("target/start-wear-screen.png");
        StartApp.writePng(activity.getWindow().getDecorView(), png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
