package standin.arcore;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.view.Surface;

import com.google.ar.core.Session;
import com.google.ar.core.SharedCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for ARCore's SharedCamera (native): the app opens the camera and builds its capture
 * session on Robolectric's camera stand-in itself; this keeps the surfaces the app hands over,
 * gives one texture surface of its own to add to the session, and passes the device and session
 * callbacks through to the app while noting the open device and configured session.
 */
@Implements(value = SharedCamera.class, isInAndroidSdk = false)
public class ShadowSharedCamera {
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private final Map<String, List<Surface>> appSurfaces = new HashMap<>();
    private CameraDevice device;
    private CameraCaptureSession captureSession;
    private CameraCaptureSession.CaptureCallback captureCallback;

    @Implementation
    protected void __constructor__(Session session) {
    }

    @Implementation
    protected synchronized SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
            surfaceTexture.setDefaultBufferSize(1920, 1080);
        }
        return surfaceTexture;
    }

    @Implementation
    protected synchronized List<Surface> getArCoreSurfaces() {
        if (surface == null) {
            surface = new Surface(getSurfaceTexture());
        }
        return new ArrayList<>(Collections.singletonList(surface));
    }

    @Implementation
    protected synchronized void setAppSurfaces(String cameraId, List<Surface> surfaces) {
        appSurfaces.put(cameraId, new ArrayList<>(surfaces));
    }

    @Implementation
    protected void setCaptureCallback(CameraCaptureSession.CaptureCallback callback, Handler handler) {
        captureCallback = callback;
    }

    @Implementation
    protected CameraDevice.StateCallback createARDeviceStateCallback(CameraDevice.StateCallback app, Handler handler) {
        return new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                device = camera;
                app.onOpened(camera);
            }

            @Override
            public void onClosed(CameraDevice camera) {
                device = null;
                app.onClosed(camera);
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                device = null;
                app.onDisconnected(camera);
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                device = null;
                app.onError(camera, error);
            }
        };
    }

    @Implementation
    protected CameraCaptureSession.StateCallback createARSessionStateCallback(
            CameraCaptureSession.StateCallback app, Handler handler) {
        return new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                captureSession = session;
                app.onConfigured(session);
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                app.onConfigureFailed(session);
            }

            @Override
            public void onReady(CameraCaptureSession session) {
                app.onReady(session);
            }

            @Override
            public void onActive(CameraCaptureSession session) {
                app.onActive(session);
            }

            @Override
            public void onCaptureQueueEmpty(CameraCaptureSession session) {
                app.onCaptureQueueEmpty(session);
            }

            @Override
            public void onClosed(CameraCaptureSession session) {
                if (captureSession == session) {
                    captureSession = null;
                }
                app.onClosed(session);
            }

            @Override
            public void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
                app.onSurfacePrepared(session, surface);
            }
        };
    }

    /** The surfaces the app handed over, by camera id (for tests). */
    public synchronized Map<String, List<Surface>> getAppSurfaces() {
        return new HashMap<>(appSurfaces);
    }

    /** The camera device opened through the wrapped callback, or null (for tests). */
    public CameraDevice getDevice() {
        return device;
    }

    /** The capture session configured through the wrapped callback, or null (for tests). */
    public CameraCaptureSession getCaptureSession() {
        return captureSession;
    }

    /** The capture callback the app set for ARCore's frames, or null (for tests). */
    public CameraCaptureSession.CaptureCallback getCaptureCallback() {
        return captureCallback;
    }
}
