package standin.arcore;

import com.google.ar.core.PointCloud;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for ARCore's PointCloud (native): feature points on the floor plane, four floats
 * (x, y, z, confidence) and one id each. Released clouds report no points.
 */
@Implements(value = PointCloud.class, isInAndroidSdk = false)
public class ShadowPointCloud {
    FloatBuffer points;
    IntBuffer ids;
    long timestamp;

    @Implementation
    protected FloatBuffer getPoints() {
        return points;
    }

    @Implementation
    protected IntBuffer getIds() {
        return ids;
    }

    @Implementation
    protected long getTimestamp() {
        return timestamp;
    }

    @Implementation
    protected void release() {
        points = FloatBuffer.allocate(0);
        ids = IntBuffer.allocate(0);
    }

    @Implementation
    protected void close() {
        release();
    }
}
