package standin.arcore;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.google.ar.core.Anchor;
import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.SharedCamera;
import com.google.ar.core.exceptions.SessionPausedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for ARCore's Session (its native library and service app are not on this machine):
 * a session over the fixed world of {@link ArWorld}. It offers one camera configuration on the
 * device's back camera, hands out a frame per update() while resumed (SessionPausedException
 * otherwise), keeps the display geometry and texture name it is given, and creates anchors at any
 * pose. Tracking finds the floor plane at once, unless a test holds it back ({@link #setPlaneFound}).
 */
@Implements(value = Session.class, isInAndroidSdk = false)
public class ShadowSession {
    @RealObject
    private Session real;
    private Set<Session.Feature> features = EnumSet.noneOf(Session.Feature.class);
    private Config config;
    private CameraConfig cameraConfig;
    private SharedCamera sharedCamera;
    private Plane plane;
    private boolean resumed;
    private boolean closed;
    private boolean geometryChanged = true;
    private long frameCount;
    int viewWidth = 1080;
    int viewHeight = 1920;
    int displayRotation;
    int textureName;
    private static Object planeHeldBackIn;

    /**
     * Whether tracking has found the floor plane: hit tests and the point cloud need it. Held back
     * only in the test (the application) that said so.
     */
    public static void setPlaneFound(boolean found) {
        planeHeldBackIn = found ? null : RuntimeEnvironment.getApplication();
    }

    static boolean planeFound() {
        return planeHeldBackIn != RuntimeEnvironment.getApplication();
    }

    @Implementation
    protected void __constructor__(Context context, Set<Session.Feature> features) {
        this.features = features.isEmpty() ? EnumSet.noneOf(Session.Feature.class) : EnumSet.copyOf(features);
        config = ReflectionHelpers.callConstructor(Config.class, ClassParameter.from(Session.class, real));
        cameraConfig = ReflectionHelpers.callConstructor(CameraConfig.class);
        ((ShadowCameraConfig) Shadow.extract(cameraConfig)).cameraId = backCameraId(context);
    }

    /** The first back-facing camera of the device's CameraManager, else "0". */
    private static String backCameraId(Context context) {
        try {
            CameraManager manager = context.getSystemService(CameraManager.class);
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    return id;
                }
            }
        } catch (Exception e) {
            // no camera stand-in registered: ARCore's usual id
        }
        return "0";
    }

    @Implementation
    protected SharedCamera getSharedCamera() {
        if (!features.contains(Session.Feature.SHARED_CAMERA)) {
            throw new IllegalStateException("Shared camera was not enabled for this session");
        }
        if (sharedCamera == null) {
            sharedCamera = ReflectionHelpers.callConstructor(SharedCamera.class, ClassParameter.from(Session.class, real));
        }
        return sharedCamera;
    }

    @Implementation
    protected Config getConfig() {
        Config copy = ReflectionHelpers.callConstructor(Config.class, ClassParameter.from(Session.class, real));
        ((ShadowConfig) Shadow.extract(copy)).copyFrom(Shadow.extract(config));
        return copy;
    }

    @Implementation
    protected void configure(Config newConfig) {
        ((ShadowConfig) Shadow.extract(config)).copyFrom(Shadow.extract(newConfig));
    }

    @Implementation
    protected boolean isDepthModeSupported(Config.DepthMode mode) {
        return mode == Config.DepthMode.DISABLED;
    }

    @Implementation
    protected List<CameraConfig> getSupportedCameraConfigs() {
        return new ArrayList<>(Collections.singletonList(cameraConfig));
    }

    @Implementation
    protected List<CameraConfig> getSupportedCameraConfigs(CameraConfigFilter filter) {
        boolean accepted = ((ShadowCameraConfigFilter) Shadow.extract(filter)).accepts();
        return accepted ? getSupportedCameraConfigs() : new ArrayList<>();
    }

    @Implementation
    protected void setCameraConfig(CameraConfig newConfig) {
        cameraConfig = newConfig;
    }

    @Implementation
    protected CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    @Implementation
    protected void setCameraTextureName(int name) {
        textureName = name;
    }

    @Implementation
    protected void setCameraTextureNames(int[] names) {
        textureName = names.length > 0 ? names[0] : 0;
    }

    @Implementation
    protected void setDisplayGeometry(int rotation, int width, int height) {
        geometryChanged |= rotation != displayRotation || width != viewWidth || height != viewHeight;
        displayRotation = rotation;
        viewWidth = width;
        viewHeight = height;
    }

    @Implementation
    protected void resume() {
        if (closed) {
            throw new IllegalStateException("Session is closed");
        }
        resumed = true;
    }

    @Implementation
    protected void pause() {
        resumed = false;
    }

    @Implementation
    protected void close() {
        resumed = false;
        closed = true;
    }

    @Implementation
    protected Frame update() {
        if (!resumed) {
            throw new SessionPausedException();
        }
        Frame frame = ReflectionHelpers.callConstructor(Frame.class);
        ((ShadowFrame) Shadow.extract(frame)).init(real, this, ++frameCount * 33_333_333L, geometryChanged);
        geometryChanged = false;
        return frame;
    }

    @Implementation
    protected Anchor createAnchor(Pose pose) {
        Anchor anchor = ReflectionHelpers.callConstructor(Anchor.class);
        ((ShadowAnchor) Shadow.extract(anchor)).pose = pose;
        return anchor;
    }

    boolean isTracking() {
        return resumed;
    }

    /** Sizes for 2D coordinate transforms: view, image and texture width and height. */
    float[] sizes() {
        ShadowCameraConfig camera = Shadow.extract(cameraConfig);
        return new float[] {viewWidth, viewHeight, camera.imageSize.getWidth(), camera.imageSize.getHeight(),
                camera.textureSize.getWidth(), camera.textureSize.getHeight()};
    }

    ShadowCameraConfig cameraConfig() {
        return Shadow.extract(cameraConfig);
    }

    /** The floor plane of this session's world, one instance per session. */
    synchronized Plane plane() {
        if (plane == null) {
            plane = ReflectionHelpers.callConstructor(Plane.class);
            ((ShadowPlane) Shadow.extract(plane)).session = real;
        }
        return plane;
    }
}
