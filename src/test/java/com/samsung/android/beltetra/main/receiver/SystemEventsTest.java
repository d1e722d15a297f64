/*
 * Opens the camera screen through StartRun, then broadcasts thermal, call, audio-mode, shutdown,
 * screen-ratio and headset events from the application, as the system would, to reach the
 * receivers the screen registered. The checks read toasts, the overheat dialog, whether the
 * activity is finishing, fields on the activity and its camera settings, and the calls made on the
 * recorder. Recorder calls are captured by a dynamic-proxy listener that logs each call's name
 * joined to its first argument, so a test can look for a string such as onRecordingRestrictedtrue.
 * Each send is followed by StartRun.run(100) before anything is checked.
 */
package com.samsung.android.beltetra.main.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.ar.drawing.DialogType;
import app.ar.drawing.RecordingController;
import app.ar.engine.RecordingManagerImpl;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.start.StartRun;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * System events while the camera runs, sent as the system sends them to the receivers the camera screen registers.
 * The recording side (what a stopped or restricted recording does) is the recorder's; here: what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    /**
     * The tests below attach boolean extras to this action: camera_ar_warning, camera_ar_disable
     * and camera_start_disable.
     */
    private static final String SIOP = "com.samsung.intent.action.SIOP_LEVEL_CHANGED";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The broadcast goes out from the application context rather than the activity, so it reaches
     * the screen the same way a system broadcast does.
     */
    private static void send(Intent intent) throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        StartRun.run(100);
    }

    /**
     * The app name comes from another module's R class and is the format argument of both
     * temperature messages.
     */
    private String appName() {
        return app.getString(com.arcsoft.libarccommon.R.string.app_name);
    }

    /** The calls the recorder hands to its recording listeners, as the presenters get them. */
    private static List<String> recorderCalls(RecordingManagerImpl recorder) {
        // The proxy below and the test share this list; the call test clears it between phases so
        // each check sees only the latest event's calls.
        List<String> calls = new ArrayList<>();
        recorder.addListener((RecordingController) Proxy.newProxyInstance(RecordingController.class.getClassLoader(),
                new Class<?>[] {RecordingController.class}, (proxy, method, args) -> {
                    // The proxy also receives Object's own methods. equals answers by identity and
                    // hashCode with a constant, so the recorder can keep and compare the listener;
                    // these calls are not logged.
                    if (method.getDeclaringClass() == Object.class) {
                        String name = method.getName();
                        return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? 0 : "listener";
                    }
                    // Each entry is the method name with the first argument appended. For example,
                    // onRecordingRestricted(true) becomes "onRecordingRestrictedtrue", and a call
                    // with no arguments, such as onRecordingInterrupted, is logged by its bare
                    // name.
                    calls.add(method.getName() + (args == null ? "" : args[0]));
                    return null;
                }));
        return calls;
    }

    @Test
    public void overheatWarnsThenClosesTheCamera() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        // The warning flag alone shows the warning toast and leaves the camera open.
        send(new Intent(SIOP).putExtra("camera_ar_warning", true));
        assertEquals(app.getString(R.string.temperature_too_high_ar_camera_warning, appName()), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // When the disable flag is also set, the disable message replaces the warning and the
        // activity finishes.
        send(new Intent(SIOP).putExtra("camera_ar_disable", true).putExtra("camera_ar_warning", true));
        assertEquals(app.getString(R.string.temperature_too_high_ar_camera_disable, appName()), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBlockedCameraStartShowsTheOverheatDialogAndClosesFiveSecondsLater() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        // The start-disable flag shows the overheat dialog instead of finishing right away.
        send(new Intent(SIOP).putExtra("camera_start_disable", true).putExtra("camera_ar_disable", true));
        assertTrue(activity.isDialogShowing(DialogType.OVERHEAT));
        // Only the first flag set counts: no AR-disable toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // After 4800 ms the activity is still open; 300 ms more brings the total to 5100 ms, past
        // the five-second delay.
        StartRun.run(4800);
        assertFalse(activity.isFinishing());
        StartRun.run(300);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCallRestrictsRecordingUntilItEnds() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        // The recorder is taken from the engine before the wait, and the logging listener is
        // attached to it afterwards.
        RecordingManagerImpl recorder = activity.engine.recordingManager;
        // The phone's call-state listener is registered (and first called) once the preview has started.
        for (int i = 0; i < 50 && activity.telephonyMonitor == null; i++) {
            StartRun.run(200);
        }
        // One more run after the monitor appears lets its first call finish before the listener is
        // added, so that call is not logged.
        StartRun.run(200);
        List<String> calls = recorderCalls(recorder);

        // An answered call sets callStatus to 1, and the recorder receives
        // onRecordingRestricted(true).
        send(new Intent("com.samsung.telecom.IncomingCallAnsweredDuringRecord"));
        assertEquals(1, activity.cameraSettings.callStatus);
        assertTrue(calls.contains("onRecordingRestrictedtrue"));
        // The audio mode back to normal ends the call.
        calls.clear();
        // An AUDIO_MODE extra of 0 returns callStatus to 0 and lifts the restriction.
        send(new Intent("android.samsung.media.action.AUDIO_MODE").putExtra("android.samsung.media.extra.AUDIO_MODE", 0));
        assertEquals(0, activity.cameraSettings.callStatus);
        assertTrue(calls.contains("onRecordingRestrictedfalse"));

        // The same through the phone's call state.
        calls.clear();
        // The shadow TelephonyManager reports the new state to the monitor registered above, with
        // no broadcast involved.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        StartRun.run(100);
        assertEquals(1, activity.cameraSettings.callStatus);
        assertTrue(calls.contains("onRecordingRestrictedtrue"));
    }

    @Test
    public void shutdownInterruptsTheRecording() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        List<String> calls = recorderCalls(activity.engine.recordingManager);
        // A system shutdown broadcast leads to onRecordingInterrupted with no arguments.
        send(new Intent(Intent.ACTION_SHUTDOWN));
        assertTrue(calls.contains("onRecordingInterrupted"));
    }

    @Test
    public void aScreenRatioChangeRecreatesTheScreenWithItsPreview() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        // This event goes through StartRun.broadcast rather than send, and StartRun.recreated then
        // checks that the activity was rebuilt.
        StartRun.broadcast(new Intent("com.samsung.intent.action.SET_SCREEN_RATIO_VALUE").putExtra("screenratiovalue", 1));
        StartRun.recreated(activity);
    }

    @Test
    public void anEarphoneMicIsNotedAndOnlyAnnouncedWhileRecording() throws Exception {
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        // state 1 means plugged in and microphone 1 means it has a mic; this sets pendingLaunch,
        // and no toast appears because nothing is recording.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        assertTrue(activity.pendingLaunch);
        assertNull(ShadowToast.getTextOfLatestToast());
        // A headset without a microphone.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertFalse(activity.pendingLaunch);
    }
}
