package standin.display;

import android.os.Handler;
import android.os.Looper;
import android.view.DisplayEventReceiver;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.res.android.NativeObjRegistry;
import org.robolectric.shadows.ShadowDisplayEventReceiver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the display's vsync as a Choreographer on a thread of its own (the AR renderer's) sees it.
 * Robolectric keeps one next-vsync time for all receivers, driven by the main thread's clock, so the main
 * thread's receiver takes every frame; here a receiver on another looper gets its next frame 16 ms after it
 * asks, on that looper, as the display goes on while the main thread waits for that thread.
 */
@Implements(value = DisplayEventReceiver.class, isInAndroidSdk = false)
public class ShadowVsync extends ShadowDisplayEventReceiver {
    private static final ScheduledExecutorService DISPLAY = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "vsync");
        thread.setDaemon(true);
        return thread;
    });

    @Implementation
    protected static void nativeScheduleVsync(long receiverPtr) {
        Looper looper = Looper.myLooper();
        if (looper == null || looper == Looper.getMainLooper()) {
            ShadowDisplayEventReceiver.nativeScheduleVsync(receiverPtr);
            return;
        }
        NativeObjRegistry<?> receivers = ReflectionHelpers.getStaticField(ShadowDisplayEventReceiver.class, "nativeObjRegistry");
        Object receiver = receivers.getNativeObject(receiverPtr);
        Handler handler = new Handler(looper);
        DISPLAY.schedule(() -> handler.post(() -> ReflectionHelpers.callInstanceMethod(receiver, "doVsync")), 16, TimeUnit.MILLISECONDS);
    }
}
