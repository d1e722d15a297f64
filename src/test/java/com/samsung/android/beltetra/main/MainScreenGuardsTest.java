/*
 * Tests that the main screen finishes, or stays, under back, inactivity, screen pinning, split
 * screen and desktop mode. Every test first waits, through openPreviewing(), for the preview to
 * run. It then acts by key events, shadow state, direct callbacks or idle main-looper time, and
 * checks isFinishing() and any toast.
 */
package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.start.StartRun;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's session guards (back, inactivity, multi-window and desktop mode). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenGuardsTest {
    @Test
    public void backFinishes() throws Exception {
        BelteTraActivity activity = openPreviewing();
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithTheRatioBarOpenClosesTheBarOnly() throws Exception {
        BelteTraActivity activity = openPreviewing();
        // The ratio button opens the bar, which the first back press must then close.
        activity.findViewById(R.id.button_ratio).performClick();
        View bar = activity.findViewById(R.id.ratio_settings_bar);
        assertTrue(bar.isShown());

        pressBack(activity);

        assertFalse(bar.isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void twoMinutesWithoutInteractionFinish() throws Exception {
        BelteTraActivity activity = openPreviewing();
        // After 100 s idle, a touch restarts the timer. Then 119 s keeps the screen open, and 2 s
        // more makes 121 s, past the 120 s limit.
        idle(100);
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(119);
        assertFalse("120 s from the last touch", activity.isFinishing());
        idle(2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPinnedScreenStays() throws Exception {
        BelteTraActivity activity = openPreviewing();
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // When the screen is pinned, 250 s idle, well past the limit, still does not finish it.
        shadowOf(manager).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_PINNED);
        idle(250);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void splitScreenIsRefused() throws Exception {
        BelteTraActivity activity = openPreviewing();
        shadowOf(activity).setInMultiWindowMode(true);
        // The shadow's flag is set first, so the callback sees the screen in multi-window mode.
        activity.onMultiWindowModeChanged(true, activity.getResources().getConfiguration());

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.not_support_multiwindow, activity.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void desktopModeIsRefused() throws Exception {
        BelteTraActivity activity = openPreviewing();
        // "+desk" puts the configuration in desk UI mode.
        RuntimeEnvironment.setQualifiers("+desk");
        StartRun.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.dex_not_supported, activity.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
    }

    private static BelteTraActivity openPreviewing() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        // runUntil waits at most 10 s; the assert then fails the test if the preview never
        // started.
        StartRun.runUntil(activity.engine::isPreviewing, 10_000);
        assertTrue("the preview runs", activity.engine.isPreviewing());
        return activity;
    }

    private static void pressBack(BelteTraActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // Back is sent as a down and up pair to the decor view.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void idle(int seconds) {
        // idleFor advances the main looper's clock and runs every task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
