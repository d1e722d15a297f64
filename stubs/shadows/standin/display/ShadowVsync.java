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
 * The display's vsync while Robolectric's choreographer is paused: each receiver that asks for a vsync gets its own,
 * a frame delay of the clock later, as each thread's choreographer does on a device. (Robolectric keeps one next-vsync
 * time for all receivers and the first one registered, the main thread's, takes every vsync, so a renderer thread's
 * own choreographer never gets a frame.)
 */
@Implements(className = "android.view.DisplayEventReceiver", isInAndroidSdk = false)
public class ShadowVsync extends ShadowDisplayEventReceiver {
    @Implementation
    protected static void nativeScheduleVsync(long receiverPtr) {
        if (!ShadowChoreographer.isPaused()) {
            ShadowDisplayEventReceiver.nativeScheduleVsync(receiverPtr);
            return;
        }
        NativeObjRegistry<?> receivers = ReflectionHelpers.getStaticField(ShadowDisplayEventReceiver.class, "nativeObjRegistry");
        Object receiver = receivers.getNativeObject(receiverPtr);
        // Asynchronous, as a vsync passes the sync barrier a pending traversal sets.
        Handler.createAsync(Looper.myLooper()).postDelayed(() -> ReflectionHelpers.callInstanceMethod(receiver, "doVsync"),
                ShadowChoreographer.getFrameDelay().toMillis());
    }
}
