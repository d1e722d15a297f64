package standin.display;

import android.os.Handler;
import android.os.Looper;
import android.view.DisplayEventReceiver;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.res.android.NativeObjRegistry;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplayEventReceiver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the display's vsync signal while frames come at the clock's pace
 * ({@code ShadowChoreographer.setPaused(true)}): each receiver that asks for a vsync gets its own,
 * one frame delay later. Robolectric's keeps one pending vsync for all receivers, so a second
 * thread's Choreographer (the renderer thread's) loses its request whenever the main thread's asks
 * at the same time, and gets no frame after that. The main thread's vsync comes on the main
 * looper's clock; another thread's comes in real time, as a display's does, so it does not wait
 * for the main thread (which may be waiting for that thread). A thread's receiver left running by
 * an earlier test (its application gone) gets no vsync.
 */
@Implements(value = DisplayEventReceiver.class, isInAndroidSdk = false)
public class ShadowVsync extends ShadowDisplayEventReceiver {
    private static final Map<Object, Object> APPLICATIONS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final ScheduledExecutorService DISPLAY = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "vsync");
        thread.setDaemon(true);
        return thread;
    });

    @Implementation
    protected static void nativeScheduleVsync(long receiverPtr) {
        if (!ShadowChoreographer.isPaused()) {
            ShadowDisplayEventReceiver.nativeScheduleVsync(receiverPtr);
            return;
        }
        NativeObjRegistry<?> receivers = ReflectionHelpers.getStaticField(ShadowDisplayEventReceiver.class, "nativeObjRegistry");
        Object receiver = receivers.getNativeObject(receiverPtr);
        long delay = ShadowChoreographer.getFrameDelay().toMillis();
        Runnable vsync = () -> ReflectionHelpers.callInstanceMethod(receiver, "doVsync");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Asynchronous, as the display's signal is: a traversal's sync barrier waits for it.
            Handler.createAsync(Looper.getMainLooper()).postDelayed(vsync, delay);
        } else if (APPLICATIONS.computeIfAbsent(receiver, r -> RuntimeEnvironment.getApplication()) == RuntimeEnvironment.getApplication()) {
            DISPLAY.schedule(vsync, delay, TimeUnit.MILLISECONDS);
        }
    }
}
