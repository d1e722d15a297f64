/*
 * Runs a native contents detector over one captured picture per processPicture call and returns
 * the detector's output buffer as a new image. Each call first pushes the frame's context to the
 * native side through three setter commands: the camera ID and sensor name, the noise index, and
 * the dynamic shot hint with the shooting mode. It then sends the process command with the picture
 * and a valid-image region. That region comes from the capture type or the capture result. The
 * setters always run before the process command within the same call. The capability held by the
 * node is only a fallback for when the extra bundle carries none.
 */
package com.samsung.android.camera.core2.node.contentsDetector.samsung.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.contentsDetector.ContDetectorNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Map;
import java.util.Optional;

public class SecContDetectorNode extends ContDetectorNodeBase {
    /**
     * The "V1/" prefix separates this node's log lines from other detector nodes that share the
     * simple class name.
     */
    private static final CLog.Tag SEC_CONT_DETECTOR_V1_TAG = new CLog.Tag("V1/" + SecContDetectorNode.class.getSimpleName());

    //============================================================================================
    // Native commands
    //============================================================================================
    private static final Command<DirectBuffer> NATIVE_COMMAND_PROCESS_CONT_DETECTOR = new Command<DirectBuffer>(100, BufferInfo.class, Rect.class) {
    };

    // Set sensor info. (Camera ID, Sensor Name)
    private static final Command<Void> NATIVE_COMMAND_SET_CAMERA_SENSOR_INFO = new Command<Void>(101, String.class, String.class) {
    };

    // Set camera noise index
    private static final Command<Void> NATIVE_COMMAND_SET_CAMERA_NOISE_INDEX = new Command<Void>(102, Float.class) {
    };

    // Set camera shot info. (Dynamic shot condition, Shooting mode)
    private static final Command<Void> NATIVE_COMMAND_SET_CAMERA_SHOT_INFO = new Command<Void>(103, Integer.class, Integer.class) {
    };
    //--------------------------------------------------------------------------------------------

    private CamCapability mCapability = null;
    /**
     * Receives onError(-1) when the native process command returns no buffer.
     */
    private final NodeCallback mNodeCallback;

    public SecContDetectorNode(CamCapability capability, NodeCallback nodeCallback) {
        super(3300100, SEC_CONT_DETECTOR_V1_TAG, true);
        mCapability = capability;
        mNodeCallback = nodeCallback;
    }

    @Override
    protected void onInitialized(Map<Command<?>, Object[]> initializeParams) {
        super.onInitialized(initializeParams);
    }

    @Override
    public void reconfigure(CamCapability capability) {
        // Replaces only the fallback capability; a capability in the extra bundle still takes
        // precedence in processPicture.
        mCapability = capability;
    }

    @Override
    public ImageBuffer processPicture(ImageBuffer sourceBuffer, ExtraBundle extraInfo) {
        CLog.i(SEC_CONT_DETECTOR_V1_TAG, "processPicture E");
        ImageInfo imageInfo = sourceBuffer.getImageInfo();
        // Wraps the source buffer with its own size and stride so the native process command can
        // read the pixel layout.
        BufferInfo bufferInfo = new BufferInfo(sourceBuffer, imageInfo.getSize(), imageInfo.getStrideInfo());

        CaptureResult result = imageInfo.getCaptureResult();
        // For example, if the bundle has no INFO_CAMCAPABILITY, the capability from the
        // constructor or the last reconfigure is used.
        CamCapability capability = Optional.ofNullable(extraInfo.get(ExtraBundle.INFO_CAMCAPABILITY))
                .orElse(mCapability);

        // Prefers the physical camera ID reported in this frame's capture result, and falls back
        // to the capability's camera ID when the result lacks it.
        String cameraId = Optional.ofNullable(SemCaptureResult.get(result,SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID))
                .orElse(capability.getCameraId());
        // The sensor name is looked up for the chosen ID, so a physical ID from the result and the
        // fallback ID can give different names; "UNKNOWN" is sent when the lookup yields null.
        String sensorInfo = Optional.ofNullable(capability.getSamsungSensorInfoSensorName(cameraId))
                .orElse("UNKNOWN");
        CLog.i(SEC_CONT_DETECTOR_V1_TAG, "processPicture: cameraId=%s, sensorName=%s",
                cameraId, sensorInfo);
        nativeCall(NATIVE_COMMAND_SET_CAMERA_SENSOR_INFO, cameraId, sensorInfo);

        // A missing noise index is sent as 0f rather than skipped, so the native side always
        // receives a value.
        Float noiseIdx = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_NOISE_INDEX))
                .orElse(0f);
        CLog.i(SEC_CONT_DETECTOR_V1_TAG, "processPicture: noiseIndex=%f", noiseIdx);
        nativeCall(NATIVE_COMMAND_SET_CAMERA_NOISE_INDEX, noiseIdx);

        // Unlike the values above, these two have no default and are passed to the native command
        // as they are, null included.
        Integer dynamicShotCondition = SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
        Integer shootingMode = SemCaptureResult.get(result, SemCaptureResult.CONTROL_SHOOTING_MODE);
        CLog.i(SEC_CONT_DETECTOR_V1_TAG, "processPicture: dynamicShotCondition=0x%X, shootingMode=%d",
                dynamicShotCondition, shootingMode);
        nativeCall(NATIVE_COMMAND_SET_CAMERA_SHOT_INFO, dynamicShotCondition, shootingMode);

        // A missing capture type becomes 0, which falls to the default branch and so reads the
        // region from the capture result.
        int captureType = Optional.ofNullable(extraInfo.get(ExtraBundle.INFO_CAPTURE_TYPE))
                .orElse(0);

        Rect validImageRegion;
        final Size size = imageInfo.getSize();

        // Capture types 1 and 3 always use the full picture size as the valid region
        switch (captureType) {
            case 1:
            case 3:
                // For example, a 4000x3000 picture gives Rect(0, 0, 4000, 3000), ignoring any
                // region in the capture result.
                validImageRegion = new Rect(0, 0, size.getWidth(), size.getHeight());
                break;
            default:
                // Other capture types take the scaler's valid region reported for this frame.
                validImageRegion = SemCaptureResult.get(result, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
                // A null or invalid region is replaced with the full picture rectangle, so the
                // process command always receives a region.
                if (ImageUtils.isInvalidRect(validImageRegion)) {
                    CLog.i(SEC_CONT_DETECTOR_V1_TAG, "processPicture: Valid Image Region is null or invalid. so, it made by input picture size.");
                    validImageRegion = new Rect(0, 0, size.getWidth(), size.getHeight());
                }
                break;
        }

        CLog.i(SEC_CONT_DETECTOR_V1_TAG, "processPicture: Picture Size=%s, StrideInfo=%s, CaptureType=%d, Valid Image Region=%s",
                imageInfo.getSize(), imageInfo.getStrideInfo(), captureType, validImageRegion);
        // The process command receives the picture layout and the region, and returns the
        // detector's output as a DirectBuffer.
        DirectBuffer outputBuffer = nativeCall(NATIVE_COMMAND_PROCESS_CONT_DETECTOR, bufferInfo, validImageRegion);
        // A null buffer means native processing failed: the error is reported through the callback
        // and null is returned instead of an image.
        if (outputBuffer == null) {
            CLog.e(SEC_CONT_DETECTOR_V1_TAG, "processPicture X: failed to process contents detector.");
            mNodeCallback.onError(-1);
            return null;
        }

        ImageBuffer result_image;
        // The output buffer is paired with image info built from the source picture's info, not
        // from the native result.
        result_image = ImageBuffer.wrap(outputBuffer, ImageInfo.createFrom(sourceBuffer.getImageInfo()));
        CLog.i(SEC_CONT_DETECTOR_V1_TAG, "processPicture X");

        return result_image;
    }
}
