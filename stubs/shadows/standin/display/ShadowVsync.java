package standin.display;

import android.os.Handler;
import android.os.Looper;
import android.view.DisplayEventReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.res.android.NativeObjRegistry;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplayEventReceiver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the display's vsync signal while frames come at the clock's pace
 * ({@code ShadowChoreographer.setPaused(true)}): each receiver that asks for a vsync gets its own,
 * one frame delay later on the clock. Robolectric's keeps one pending vsync for all receivers, so
 * a second thread's Choreographer (the renderer thread's) loses its request whenever the main
 * thread's asks at the same time, and gets no frame after that.
 */
@Implements(value = DisplayEventReceiver.class, isInAndroidSdk = false)
public class ShadowVsync extends ShadowDisplayEventReceiver {
    @Implementation
    protected static void nativeScheduleVsync(long receiverPtr) {
        if (!ShadowChoreographer.isPaused()) {
            ShadowDisplayEventReceiver.nativeScheduleVsync(receiverPtr);
            return;
        }
        NativeObjRegistry<?> receivers = ReflectionHelpers.getStaticField(ShadowDisplayEventReceiver.class, "nativeObjRegistry");
        Object receiver = receivers.getNativeObject(receiverPtr);
        // Asynchronous, as the display's signal is: a traversal's sync barrier waits for it.
        Handler.createAsync(Looper.getMainLooper()).postDelayed(() -> ReflectionHelpers.callInstanceMethod(receiver, "doVsync"),
                ShadowChoreographer.getFrameDelay().toMillis());
    }
}
