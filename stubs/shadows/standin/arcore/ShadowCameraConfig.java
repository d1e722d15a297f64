package standin.arcore;

import android.util.Range;
import android.util.Size;

import com.google.ar.core.CameraConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for ARCore's CameraConfig (native): the one configuration the stand-in session offers,
 * a 640x480 CPU image and a 1920x1080 GPU texture at 30 fps from the back camera, without a depth
 * sensor.
 */
@Implements(value = CameraConfig.class, isInAndroidSdk = false)
public class ShadowCameraConfig {
    String cameraId = "0";
    Size imageSize = new Size(640, 480);
    Size textureSize = new Size(1920, 1080);

    @Implementation
    protected Size getImageSize() {
        return imageSize;
    }

    @Implementation
    protected Size getTextureSize() {
        return textureSize;
    }

    @Implementation
    protected Range<Integer> getFpsRange() {
        return new Range<>(30, 30);
    }

    @Implementation
    protected CameraConfig.DepthSensorUsage getDepthSensorUsage() {
        return CameraConfig.DepthSensorUsage.DO_NOT_USE;
    }

    @Implementation
    protected CameraConfig.FacingDirection getFacingDirection() {
        return CameraConfig.FacingDirection.BACK;
    }

    @Implementation
    protected String getCameraId() {
        return cameraId;
    }
}
