package standin.camera2;

import android.hardware.camera2.impl.CameraDeviceImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraDeviceImpl;

/**
 * Robolectric's camera stand-in (its camera device) has no camera service behind it, so the audio restriction a
 * recording app sets (CameraDevice.setCameraAudioRestriction) fails there. Here the device keeps the mode it is
 * given and reports it back, as the camera service does.
 */
@Implements(value = CameraDeviceImpl.class, minSdk = 30, isInAndroidSdk = false)
public class ShadowAudioRestrictingCamera extends ShadowCameraDeviceImpl {
    private int audioRestriction;

    @Implementation
    protected void setCameraAudioRestriction(int mode) {
        audioRestriction = mode;
    }

    @Implementation
    protected int getCameraAudioRestriction() {
        return audioRestriction;
    }
}
