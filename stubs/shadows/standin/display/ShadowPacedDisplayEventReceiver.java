package standin.display;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.res.android.NativeObjRegistry;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplayEventReceiver;
import org.robolectric.util.ReflectionHelpers;

/**
 * The display's vsync for each thread that draws, as a device gives it. With the frames paced by the clock
 * (ShadowChoreographer paused, as the start sets it), Robolectric's display stand-in keeps one next-vsync time for
 * all receivers and the main thread's takes it, so a Choreographer on another looper (the AR renderer thread) never
 * gets a frame. Here a receiver on another looper gets its vsync on that looper a frame later by the clock.
 */
@Implements(className = "android.view.DisplayEventReceiver", isInAndroidSdk = false)
public class ShadowPacedDisplayEventReceiver extends ShadowDisplayEventReceiver {
    @Implementation
    protected static void nativeScheduleVsync(long receiverPtr) {
        Looper looper = Looper.myLooper();
        if (!ShadowChoreographer.isPaused() || looper == null || looper == Looper.getMainLooper()) {
            ShadowDisplayEventReceiver.nativeScheduleVsync(receiverPtr);
            return;
        }
        NativeObjRegistry<?> receivers = ReflectionHelpers.getStaticField(ShadowDisplayEventReceiver.class, "nativeObjRegistry");
        Object receiver = receivers.getNativeObject(receiverPtr);
        new Handler(looper).postDelayed(() -> ReflectionHelpers.callInstanceMethod(receiver, "doVsync"),
                ShadowChoreographer.getFrameDelay().toMillis());
    }
}
