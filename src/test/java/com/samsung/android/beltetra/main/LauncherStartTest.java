/*
 * Runs StartRun's start() as a launcher start, with system properties that name the kind and a
 * temporary PNG path. It then checks that the camera-start broadcast was sent and that the PNG was
 * written.
 */
package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.beltetra.start.StartRun;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the camera screen and its preview starts, as the program's start command does it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void launcherOpensTheCameraScreenAndStartsThePreview() throws Exception {
        File png = File.createTempFile("main", ".png");
        System.setProperty("start.kind", "launcher");
        System.setProperty("start.png", png.getPath());
        new StartRun().start();

        boolean started = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // With |= the flag stays true once any sent broadcast matches.
            started |= "com.sec.android.app.camera.ACTION_CAMERA_START".equals(sent.getAction());
        }
        assertTrue("the camera-start broadcast", started);
        // A non-empty file shows that the start wrote an image to the given path.
        assertTrue(png.length() > 0);
    }
}
