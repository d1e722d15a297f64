/*
 * Process-wide source of camera orientation in degrees, fanned out to registered
 * OrientationController observers. The constructor picks one backend: the SemContext auto-rotation
 * service, when the device reports the sensor hub feature and the service supports it, or else a
 * CameraOrientationListener built on the platform orientation sensor. enable starts the chosen
 * backend and, on first start, pushes the current display rotation right away. Both backends feed
 * notifyOrientationChanged, which stores lastOrientation and calls every observer. release stops
 * the backend, forgets the orientation and drops all observers, so they must register again after
 * a later enable.
 */
package app.camera.sensors;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.samsung.android.hardware.context.SemContextEvent;
import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.hardware.context.SemContextManager;

import app.ar.drawing.EngineListener;
import app.camera.control.OrientationController;

import java.util.ArrayList;

public final class CameraOrientationManager implements SemContextListener {
    private static final String LOG_TAG = "CameraOrientationEvtMgr";
    // SemContext service type used for auto rotation
    private static final int AUTO_ROTATION = 6;
    public static final Object lock = new Object();
    public static CameraOrientationManager instance;
    public boolean useSemContext = false;
    /**
     * -1 means unknown. enable pushes an immediate notification only while it holds this value.
     */
    public int lastOrientation = -1;
    public final Context context;
    public final ArrayList<OrientationController> observers = new ArrayList<>();
    /**
     * Registered with the engine, so listening starts with the current display rotation once the
     * preview runs.
     */
    public final EngineListener orientation = () -> enable(((WindowManager) CameraOrientationManager.this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());
    public SemContextManager semContextManager;
    public SemContextListener semContextListener;
    public CameraOrientationListener orientationEventListener;

    public CameraOrientationManager(Context context) {
        this.context = context.getApplicationContext();
        if (this.context.getPackageManager().hasSystemFeature("com.sec.feature.sensorhub")) {
            if (this.semContextManager == null) {
                this.semContextManager = (SemContextManager) this.context.getSystemService("scontext");
            }
            if (this.semContextManager != null) {
                this.useSemContext = this.semContextManager.isAvailableService(AUTO_ROTATION);
            }
        }
        if (this.useSemContext) {
            Log.i(LOG_TAG, "using SemContextListener");
            Log.d(LOG_TAG, "setSemContextListener");
            this.semContextListener = this;
            return;
        }
        Log.i(LOG_TAG, "using OrientationEventListener of android");
        if (this.orientationEventListener == null) {
            this.orientationEventListener = new CameraOrientationListener(this, this.context);
        }
    }

    /**
     * Maps a display rotation index to degrees in the opposite direction: 1 gives 270, 2 gives 180
     * and 3 gives 90. 0 and any other unlisted value give 0, and -1 stays -1 so callers can skip
     * it.
     */
    public static int rotationToDegrees(int i) {
        if (i != -1) {
            if (i != 0) {
                if (i == 1) {
                    return 270;
                }
                if (i == 2) {
                    return 180;
                }
                if (i == 3) {
                    return 90;
                }
            }
            return 0;
        }
        return -1;
    }

    /**
     * The first caller's context fixes the instance; later context arguments are ignored.
     */
    public static CameraOrientationManager getInstance(Context context) {
        synchronized (lock) {
            CameraOrientationManager cameraOrientationManager;
            if (instance == null) {
                cameraOrientationManager = new CameraOrientationManager(context.getApplicationContext());
                instance = cameraOrientationManager;
            }
            cameraOrientationManager = instance;
            return cameraOrientationManager;
        }
    }

    public final void release() {
        Log.d(LOG_TAG, "orientation listener disabled");
        if (this.useSemContext) {
            if (this.semContextManager != null) {
                this.semContextManager.unregisterListener(this.semContextListener, AUTO_ROTATION);
                // Cleared so the next enable fetches the service again before registering.
                this.semContextManager = null;
            }
        } else {
            OrientationEventListener listener = this.orientationEventListener;
            if (listener != null) {
                listener.disable();
            }
        }
        this.lastOrientation = -1;
        this.observers.clear();
    }

    public final void enable(int i) {
        StringBuilder sb = new StringBuilder("orientation listener enabled : current display rotation = ");
        sb.append(i);
        Log.i(LOG_TAG, sb.toString());
        // Example: enabling with display rotation 1 while lastOrientation is -1 sends 270 to
        // observers before the backend reports anything.
        if (this.lastOrientation == -1) {
            notifyOrientationChanged(rotationToDegrees(i));
        }
        if (this.useSemContext) {
            if (this.semContextManager == null) {
                this.semContextManager = (SemContextManager) this.context.getSystemService("scontext");
            }
            // Relies on the constructor having set semContextListener, which happens only on the
            // SemContext path.
            this.semContextManager.registerListener(this.semContextListener, AUTO_ROTATION);
            return;
        }
        // On the platform path the constructor always created this listener, so it is non-null
        // here.
        this.orientationEventListener.enable();
    }

    public final void notifyOrientationChanged(int i) {
        if (i == -1) {
            Log.d(LOG_TAG, "notifyOrientationChanged - ORIENTATION_UNKNOWN");
            return;
        }
        // Stored before the loop so every listener gets the same value. Registrations
        // synchronize on the same list.
        this.lastOrientation = i;
        ArrayList<OrientationController> arrayList = this.observers;
        synchronized (arrayList) {
            for (OrientationController observer : arrayList) {
                observer.onCameraOrientationChanged(this.lastOrientation);
            }
        }
    }

    public final void onSemContextChanged(SemContextEvent semContextEvent) {
        // The event's angle goes through rotationToDegrees in the same way as a display rotation
        // index.
        if (semContextEvent.semContext.getType() == AUTO_ROTATION) {
            notifyOrientationChanged(rotationToDegrees(semContextEvent.getAutoRotationContext().getAngle()));
        }
    }
}
