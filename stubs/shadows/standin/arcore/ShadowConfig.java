package standin.arcore;

import com.google.ar.core.Config;
import com.google.ar.core.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for ARCore's Config (its values live in the native library): the modes the app sets
 * are kept here, starting from ARCore's documented defaults.
 */
@Implements(value = Config.class, isInAndroidSdk = false)
public class ShadowConfig {
    @RealObject
    private Config realConfig;
    Config.FocusMode focusMode = Config.FocusMode.FIXED;
    Config.PlaneFindingMode planeFindingMode = Config.PlaneFindingMode.HORIZONTAL;
    Config.LightEstimationMode lightEstimationMode = Config.LightEstimationMode.AMBIENT_INTENSITY;
    Config.InstantPlacementMode instantPlacementMode = Config.InstantPlacementMode.DISABLED;
    Config.DepthMode depthMode = Config.DepthMode.DISABLED;

    /**
     * The session argument is ignored here, while ARCore's Config creates its native config
     * through that session.
     */
    @Implementation
    protected void __constructor__(Session session) {
    }

    void copyFrom(ShadowConfig other) {
        focusMode = other.focusMode;
        planeFindingMode = other.planeFindingMode;
        lightEstimationMode = other.lightEstimationMode;
        instantPlacementMode = other.instantPlacementMode;
        depthMode = other.depthMode;
    }

    @Implementation
    protected Config.FocusMode getFocusMode() {
        return focusMode;
    }

    @Implementation
    protected Config setFocusMode(Config.FocusMode mode) {
        focusMode = mode;
        return realConfig;
    }

    @Implementation
    protected Config.PlaneFindingMode getPlaneFindingMode() {
        return planeFindingMode;
    }

    @Implementation
    protected Config setPlaneFindingMode(Config.PlaneFindingMode mode) {
        planeFindingMode = mode;
        return realConfig;
    }

    @Implementation
    protected Config.LightEstimationMode getLightEstimationMode() {
        return lightEstimationMode;
    }

    @Implementation
    protected Config setLightEstimationMode(Config.LightEstimationMode mode) {
        lightEstimationMode = mode;
        return realConfig;
    }

    @Implementation
    protected Config.InstantPlacementMode getInstantPlacementMode() {
        return instantPlacementMode;
    }

    @Implementation
    protected Config setInstantPlacementMode(Config.InstantPlacementMode mode) {
        instantPlacementMode = mode;
        return realConfig;
    }

    @Implementation
    protected Config.DepthMode getDepthMode() {
        return depthMode;
    }

    @Implementation
    protected Config setDepthMode(Config.DepthMode mode) {
        depthMode = mode;
        return realConfig;
    }
}
