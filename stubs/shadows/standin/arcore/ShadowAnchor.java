package standin.arcore;

import com.google.ar.core.Anchor;
import com.google.ar.core.Pose;
import com.google.ar.core.TrackingState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for ARCore's Anchor (native): stays where it was created and tracks until detached.
 */
@Implements(value = Anchor.class, isInAndroidSdk = false)
public class ShadowAnchor {
    Pose pose = Pose.IDENTITY;
    private boolean detached;

    @Implementation
    protected Pose getPose() {
        return pose;
    }

    @Implementation
    protected TrackingState getTrackingState() {
        return detached ? TrackingState.STOPPED : TrackingState.TRACKING;
    }

    @Implementation
    protected void detach() {
        detached = true;
    }
}
