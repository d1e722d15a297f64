package app.camera.control;

/**
 * Hears the device orientation, in degrees, that CameraOrientationManager reports.
 */
public interface OrientationController {
    void onCameraOrientationChanged(int orientation);
}
