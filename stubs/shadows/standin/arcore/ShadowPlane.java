/*
 * Reports one fixed square floor that is always TRACKING and never subsumed; since its polygon is
 * the extent's square, both pose checks share one test.
 */
package standin.arcore;

import com.google.ar.core.Anchor;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;

import java.nio.FloatBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for ARCore's Plane (native): the one tracked horizontal floor rectangle of
 * {@link ArWorld}.
 */
@Implements(value = Plane.class, isInAndroidSdk = false)
public class ShadowPlane {
    Session session;

    @Implementation
    protected Plane.Type getType() {
        return Plane.Type.HORIZONTAL_UPWARD_FACING;
    }

    @Implementation
    protected TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }

    @Implementation
    protected Plane getSubsumedBy() {
        return null;
    }

    @Implementation
    protected Pose getCenterPose() {
        return ArWorld.PLANE_CENTER;
    }

    @Implementation
    protected float getExtentX() {
        return ArWorld.EXTENT;
    }

    @Implementation
    protected float getExtentZ() {
        return ArWorld.EXTENT;
    }

    /** The corners as (x, z) pairs in the plane's own frame. */
    @Implementation
    protected FloatBuffer getPolygon() {
        float h = ArWorld.EXTENT / 2;
        return FloatBuffer.wrap(new float[] {-h, -h, h, -h, h, h, -h, h});
    }

    @Implementation
    protected boolean isPoseInExtents(Pose pose) {
        return ArWorld.onPlane(pose);
    }

    @Implementation
    protected boolean isPoseInPolygon(Pose pose) {
        return ArWorld.onPlane(pose);
    }

    @Implementation
    protected Anchor createAnchor(Pose pose) {
        return session.createAnchor(pose);
    }
}
