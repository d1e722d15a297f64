package standin.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.TotalCaptureResultBuilder;

/**
 * Robolectric's camera stand-in (its capture session) takes single and repeating requests but not
 * repeating bursts, which the camera framework starts its preview with. A repeating burst here
 * runs as a device runs it: a frame every 33 ms of the clock (the first one a frame after the
 * burst is set, so the caller has its sequence id before the first result), each request of the burst started
 * and completed in turn on the caller's handler (a result carrying the burst's sequence id and the
 * frame's sensor timestamp, its picture put into the YUV image readers it targets:
 * {@link ShadowStreamImageReader}), until the captures are aborted, the burst is replaced or the session is
 * closed, or {@link #reset()} (each start of the program) ends the sessions left from before.
 * {@link #frames()} counts the frames delivered since.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", minSdk = 28, isInAndroidSdk = false)
public class ShadowBurstCaptureSession extends ShadowCameraCaptureSessionImpl {
    private static final long FRAME_MILLIS = 33;
    private static final AtomicLong FRAMES = new AtomicLong();
    private static volatile int test;

    @RealObject private CameraCaptureSessionImpl session;
    private int sequenceId;
    private long frameNumber;
    private Runnable frames;
    private Handler handler;

    @Implementation
    protected synchronized int setRepeatingBurst(List<CaptureRequest> requests,
            CameraCaptureSession.CaptureCallback callback, Handler handler) {
        stopFrames();
        int sequence = ++sequenceId;
        List<CaptureRequest> burst = new ArrayList<>(requests);
        this.handler = handler;
        int started = test;
        this.frames = new Runnable() {
            @Override
            public void run() {
                synchronized (ShadowBurstCaptureSession.this) {
                    if (frames != this || started != test) {
                        return;
                    }
                    handler.postDelayed(this, FRAME_MILLIS);
                }
                for (CaptureRequest request : burst) {
                    long timestamp = SystemClock.elapsedRealtimeNanos();
                    long frame = frameNumber++;
                    FRAMES.incrementAndGet();
                    callback.onCaptureStarted(session, request, timestamp, frame);
                    for (Surface target : request.getTargets()) {
                        ShadowStreamImageReader.fill(target, timestamp);
                    }
                    callback.onCaptureCompleted(session, request, TotalCaptureResultBuilder.newBuilder()
                            .setSequenceId(sequence)
                            .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                            .build());
                }
            }
        };
        // The first frame comes a frame after the request, as on a device (not before its sequence id is returned).
        handler.postDelayed(frames, FRAME_MILLIS);
        return sequence;
    }

    /** The frames delivered so far by every session. */
    public static long frames() {
        return FRAMES.get();
    }

    @Resetter
    public static void reset() {
        test++;
        FRAMES.set(0);
    }

    @Implementation
    protected void abortCaptures() {
        stopFrames();
    }

    @Implementation
    @Override
    protected void close() {
        stopFrames();
        super.close();
    }

    private synchronized void stopFrames() {
        if (frames != null) {
            handler.removeCallbacks(frames);
            frames = null;
        }
    }
}
