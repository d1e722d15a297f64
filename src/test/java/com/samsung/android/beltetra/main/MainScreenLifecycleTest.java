package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.ar.core.Session;
import com.samsung.android.beltetra.start.StartRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.camera2.ShadowBurstCaptureSession;

/** The main screen's pause, resume and destroy stop, restart and release the engine and its camera session. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenLifecycleTest {
    @Test
    public void pauseAndResumeStopAndRestartTheCameraSession() throws Exception {
        StartRun.open(null);
        framesAfter(ShadowBurstCaptureSession.frames());

        StartRun.blocking(StartRun.controller::pause);
        StartRun.run(100);
        long paused = ShadowBurstCaptureSession.frames();
        StartRun.run(1000);
        assertEquals("no frames while paused", paused, ShadowBurstCaptureSession.frames());

        StartRun.controller.resume();
        framesAfter(paused);
    }

    @Test
    public void destroyClosesTheArSession() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        framesAfter(ShadowBurstCaptureSession.frames());
        Session session = activity.engine.arSession;

        StartRun.blocking(() -> StartRun.controller.pause().stop().destroy());

        assertThrows(IllegalStateException.class, session::resume);
    }

    /** Lets the preview run (up to 10 s, the machine may be busy) until the camera delivers frames after the given count. */
    private static void framesAfter(long count) throws InterruptedException {
        for (int i = 0; i < 100 && ShadowBurstCaptureSession.frames() <= count; i++) {
            StartRun.run(100);
        }
        if (ShadowBurstCaptureSession.frames() <= count) {
            throw new AssertionError("no preview frames");
        }
    }
}
