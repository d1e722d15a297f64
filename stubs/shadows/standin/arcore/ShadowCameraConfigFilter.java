package standin.arcore;

import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.Session;

import java.util.EnumSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for ARCore's CameraConfigFilter (native): keeps the wanted frame rates, depth sensor
 * use and facing, which the stand-in session applies to its one camera configuration.
 */
@Implements(value = CameraConfigFilter.class, isInAndroidSdk = false)
public class ShadowCameraConfigFilter {
    @RealObject
    private CameraConfigFilter real;
    EnumSet<CameraConfig.TargetFps> targetFps = EnumSet.allOf(CameraConfig.TargetFps.class);
    EnumSet<CameraConfig.DepthSensorUsage> depthSensorUsage = EnumSet.allOf(CameraConfig.DepthSensorUsage.class);
    CameraConfig.FacingDirection facingDirection = CameraConfig.FacingDirection.BACK;

    /**
     * The session argument is ignored here, while ARCore builds the filter natively through that
     * session.
     */
    @Implementation
    protected void __constructor__(Session session) {
    }

    /** True when the stand-in's back camera at 30 fps without depth sensor passes this filter. */
    boolean accepts() {
        return targetFps.contains(CameraConfig.TargetFps.TARGET_FPS_30)
                && depthSensorUsage.contains(CameraConfig.DepthSensorUsage.DO_NOT_USE)
                && facingDirection == CameraConfig.FacingDirection.BACK;
    }

    @Implementation
    protected CameraConfigFilter setTargetFps(EnumSet<CameraConfig.TargetFps> fps) {
        targetFps = EnumSet.copyOf(fps);
        return real;
    }

    @Implementation
    protected EnumSet<CameraConfig.TargetFps> getTargetFps() {
        return EnumSet.copyOf(targetFps);
    }

    @Implementation
    protected CameraConfigFilter setDepthSensorUsage(EnumSet<CameraConfig.DepthSensorUsage> usage) {
        depthSensorUsage = EnumSet.copyOf(usage);
        return real;
    }

    @Implementation
    protected EnumSet<CameraConfig.DepthSensorUsage> getDepthSensorUsage() {
        return EnumSet.copyOf(depthSensorUsage);
    }

    @Implementation
    protected CameraConfigFilter setFacingDirection(CameraConfig.FacingDirection facing) {
        facingDirection = facing;
        return real;
    }

    @Implementation
    protected CameraConfig.FacingDirection getFacingDirection() {
        return facingDirection;
    }
}
