package cn.welretix.lyrics.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.welretix.lyrics.activitys.LaunchActivity;

/**
 * The app's start (README): the backend stand-in on 127.0.0.1, then the app from its manifest
 * under Robolectric, from the launcher to the screen it reaches, printed and drawn to
 * target/screens/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + AppHost.backend().baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = AppHost.launch(LaunchActivity.class, launcher);
        for (int step = 0; step < 5; step++) {
            AppHost.waitUntil(() -> AppHost.dialog() != null || AppHost.hasStarted(), 15000);
            if (!AppHost.hasStarted()) {
                break;
            }
            screen = AppHost.follow();
            AppHost.idle(1000);
        }
        System.out.println("screen reached:\n" + AppHost.describe(screen));
        System.out.println("picture: " + AppHost.png(screen, "target/screens/start.png").getAbsolutePath());
    }
}
