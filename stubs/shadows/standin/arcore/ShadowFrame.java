package standin.arcore;

import android.graphics.ImageFormat;
import android.media.Image;
import android.view.MotionEvent;

import com.google.ar.core.Camera;
import com.google.ar.core.Coordinates2d;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.PointCloud;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.NotYetAvailableException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for ARCore's Frame (native): one update of the fixed world of {@link ArWorld}. Hit
 * tests cut the touch ray with the floor plane, the point cloud holds 100 points spread over that
 * plane, the CPU camera image is a plain grey YUV_420_888 image, and 2D coordinates map between
 * view, image, texture and NDC by their sizes.
 */
@Implements(value = Frame.class, isInAndroidSdk = false)
public class ShadowFrame {
    private Session session;
    private ShadowSession state;
    private long timestamp;
    private boolean geometryChanged;
    private Camera camera;

    void init(Session session, ShadowSession state, long timestamp, boolean geometryChanged) {
        this.session = session;
        this.state = state;
        this.timestamp = timestamp;
        this.geometryChanged = geometryChanged;
    }

    @Implementation
    protected Camera getCamera() {
        if (camera == null) {
            camera = ReflectionHelpers.callConstructor(Camera.class);
            ((ShadowCamera) Shadow.extract(camera)).state = state;
        }
        return camera;
    }

    @Implementation
    protected long getTimestamp() {
        return timestamp;
    }

    @Implementation
    protected boolean hasDisplayGeometryChanged() {
        return geometryChanged;
    }

    @Implementation
    protected List<HitResult> hitTest(MotionEvent event) {
        return hitTest(event.getX(), event.getY());
    }

    @Implementation
    protected List<HitResult> hitTest(float x, float y) {
        List<HitResult> hits = new ArrayList<>();
        // Unlike ARCore, which can return several hits sorted by distance, this gives at most one,
        // the floor hit, and only while the session is resumed and the plane counts as found.
        float[] hit = state.isTracking() && ShadowSession.planeFound() ? ArWorld.hitFloor(x, y, state.viewWidth, state.viewHeight) : null;
        if (hit != null) {
            HitResult result = ReflectionHelpers.callConstructor(HitResult.class);
            ShadowHitResult shadow = Shadow.extract(result);
            shadow.session = session;
            shadow.trackable = state.plane();
            shadow.pose = com.google.ar.core.Pose.makeTranslation(hit[0], hit[1], hit[2]);
            shadow.distance = hit[3];
            hits.add(result);
        }
        return hits;
    }

    @Implementation
    protected void transformCoordinates2d(Coordinates2d from, float[] in, Coordinates2d to, float[] out) {
        float[] sizes = state.sizes();
        for (int i = 0; i + 1 < in.length; i += 2) {
            ArWorld.transform(from, in, i, to, out, i, sizes);
        }
    }

    /** Reads and writes the whole buffers from their start, whatever their positions, and moves none, as native code would. */
    @Implementation
    protected void transformCoordinates2d(Coordinates2d from, FloatBuffer in, Coordinates2d to, FloatBuffer out) {
        float[] values = new float[in.capacity()];
        in.duplicate().clear().get(values);
        float[] result = new float[values.length];
        transformCoordinates2d(from, values, to, result);
        out.duplicate().clear().put(result);
    }

    @Implementation
    protected PointCloud acquirePointCloud() {
        int count = ShadowSession.planeFound() ? 100 : 0;
        FloatBuffer points = ByteBuffer.allocateDirect(count * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        IntBuffer ids = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        for (int i = 0; i < count; i++) {
            // Points form a 10 by 10 grid across the plane, each with confidence 1 and ids 1 to
            // 100; for example i = 23 lands at x = -0.15 and z = -0.25 times EXTENT before the
            // plane pose moves it.
            float[] p = ArWorld.PLANE_CENTER.transformPoint(new float[] {
                    ((i % 10) - 4.5f) * ArWorld.EXTENT / 10f, 0f, ((i / 10) - 4.5f) * ArWorld.EXTENT / 10f});
            points.put(p).put(1f);
            ids.put(i + 1);
        }
        points.rewind();
        ids.rewind();
        PointCloud cloud = ReflectionHelpers.callConstructor(PointCloud.class);
        ShadowPointCloud shadow = Shadow.extract(cloud);
        shadow.points = points;
        shadow.ids = ids;
        shadow.timestamp = timestamp;
        return cloud;
    }

    @Implementation
    protected Image acquireCameraImage() throws NotYetAvailableException {
        // Only a paused or closed session makes the image unavailable here.
        if (!state.isTracking()) {
            throw new NotYetAvailableException();
        }
        ShadowCameraConfig config = state.cameraConfig();
        return new CameraImage(config.imageSize.getWidth(), config.imageSize.getHeight(), timestamp);
    }

    /** A plain mid-grey YUV_420_888 camera image with interleaved chroma (NV21 layout); also a camera stream's frame. */
    public static final class CameraImage extends Image {
        private final int width;
        private final int height;
        private final long time;
        private Plane[] planes;

        public CameraImage(int width, int height, long time) {
            this.width = width;
            this.height = height;
            this.time = time;
            byte[] luma = new byte[width * height];
            byte[] chroma = new byte[width * height / 2];
            Arrays.fill(luma, (byte) 128);
            Arrays.fill(chroma, (byte) 128);
            ByteBuffer vu = ByteBuffer.allocateDirect(chroma.length).put(chroma);
            planes = new Plane[] {
                    new YuvPlane(ByteBuffer.allocateDirect(luma.length).put(luma), width, 1),
                    new YuvPlane(slice(vu, 1, chroma.length - 1), width, 2),
                    new YuvPlane(slice(vu, 0, chroma.length - 1), width, 2)};
        }

        private static ByteBuffer slice(ByteBuffer buffer, int offset, int length) {
            ByteBuffer view = buffer.duplicate();
            view.position(offset).limit(offset + length);
            return view.slice();
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return time; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }

        @Override
        public Plane[] getPlanes() {
            if (planes == null) {
                throw new IllegalStateException("Image is already closed");
            }
            return planes;
        }

        @Override
        public void close() {
            planes = null;
        }
    }

    private static final class YuvPlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        YuvPlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            buffer.rewind();
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override public int getRowStride() { return rowStride; }
        @Override public int getPixelStride() { return pixelStride; }
        @Override public ByteBuffer getBuffer() { return buffer; }
    }
}
