/*
 * createAnchor here makes a plain session anchor at the hit pose, not one bound to the plane.
 */
package standin.arcore;

import com.google.ar.core.Anchor;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for ARCore's HitResult (native): a point where a touch ray meets the floor plane. */
@Implements(value = HitResult.class, isInAndroidSdk = false)
public class ShadowHitResult {
    Session session;
    Plane trackable;
    Pose pose;
    float distance;

    @Implementation
    protected Pose getHitPose() {
        return pose;
    }

    @Implementation
    protected float getDistance() {
        return distance;
    }

    @Implementation
    protected Trackable getTrackable() {
        return trackable;
    }

    @Implementation
    protected Anchor createAnchor() {
        return session.createAnchor(pose);
    }
}
