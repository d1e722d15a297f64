package standin.arcore;

import com.google.ar.core.Camera;
import com.google.ar.core.Pose;
import com.google.ar.core.TrackingFailureReason;
import com.google.ar.core.TrackingState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for ARCore's Camera (native): tracking while its session runs, always at the fixed
 * pose of {@link ArWorld}, with a 60 degree perspective over the session's display geometry.
 */
@Implements(value = Camera.class, isInAndroidSdk = false)
public class ShadowCamera {
    ShadowSession state;

    @Implementation
    protected TrackingState getTrackingState() {
        return state.isTracking() ? TrackingState.TRACKING : TrackingState.PAUSED;
    }

    @Implementation
    protected TrackingFailureReason getTrackingFailureReason() {
        return TrackingFailureReason.NONE;
    }

    @Implementation
    protected Pose getPose() {
        return ArWorld.CAMERA;
    }

    @Implementation
    protected Pose getDisplayOrientedPose() {
        return ArWorld.CAMERA;
    }

    @Implementation
    protected void getViewMatrix(float[] out, int offset) {
        ArWorld.viewMatrix(out, offset);
    }

    @Implementation
    protected void getProjectionMatrix(float[] out, int offset, float near, float far) {
        ArWorld.projectionMatrix(out, offset, (float) state.viewWidth / state.viewHeight, near, far);
    }
}
