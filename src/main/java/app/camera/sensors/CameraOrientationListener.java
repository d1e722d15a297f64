/*
 * Fallback orientation source used when the SemContext rotation service is absent. On each sensor
 * event it reads the display's current rotation, converts it to degrees and notifies the owning
 * manager only when that value changed.
 */
package app.camera.sensors;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import java.util.Objects;

public final class CameraOrientationListener extends OrientationEventListener {
    public final CameraOrientationManager owner;

    public CameraOrientationListener(CameraOrientationManager cameraOrientationManager, Context context) {
        super(context);
        this.owner = cameraOrientationManager;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // Beyond this check the sensor angle is never used; only the display rotation decides the
        // result.
        if (orientation == -1) {
            Log.v("CameraOrientationEvtMgr", "android onOrientationChanged - ORIENTATION_UNKNOWN");
            return;
        }
        CameraOrientationManager orientationManager = this.owner;
        int rotation;
        try {
            Object systemService = orientationManager.context.getSystemService(Context.WINDOW_SERVICE);
            Objects.requireNonNull(systemService);
            rotation = ((WindowManager) systemService).getDefaultDisplay().getRotation();
        } catch (Exception e) {
            Log.e("CameraOrientationEvtMgr", "Failed to get screen rotation", e);
            return;
        }
        int currentDeg = CameraOrientationManager.rotationToDegrees(rotation);
        if (orientationManager.lastOrientation != currentDeg) {
            orientationManager.lastOrientation = currentDeg;
            orientationManager.notifyOrientationChanged(currentDeg);
        }
    }
}
