/*
 * Processes a finished YUV picture in place through one native command and returns the same
 * buffer. processPictureYuv gathers a valid image region and a LocaltmInitParam from the picture's
 * capture metadata, the extra bundle and a camera capability. It substitutes defaults wherever a
 * key is missing and maps face rectangles into picture coordinates. It then issues the command and
 * attaches whatever debug bytes the native side posted back through callback id 1. mDebugInfo
 * carries those bytes from the callback to the end of the processing call and is cleared once it
 * is attached.
 */
package com.samsung.android.camera.core2.node.localtm.samsung.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Objects;
import java.util.Optional;

public class SecLocaltmNode extends LocaltmNodeBase {
    /**
     * One log tag shared by the node and its native debug callback.
     */
    private static final CLog.Tag SEC_LOCAL_TM_V1_TAG = new CLog.Tag(SecLocaltmNode.class.getSimpleName());
    /**
     * Callback id under which the native side posts its debug info byte array.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;
    /** Native commands **/
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS_LOCAL_TM = new NativeNode.Command<Integer>(1,
            BufferInfo.class,
            Rect.class, LocaltmInitParam.class) {
    };
    /**
     * Fallback capability, used only when the extra bundle carries none; replaced by reconfigure.
     */
    private CamCapability mCapability;
    /**
     * Holds debug bytes from the latest native callback until processPictureYuv attaches them to
     * the picture.
     */
    private byte[] mDebugInfo = null;

    public SecLocaltmNode(CamCapability camCapability, NodeCallback nodeCallback) {
        // Node id 2400100 is also the value later compared with mNodeId to decide which optional
        // fields to send.
        super(2400100, SEC_LOCAL_TM_V1_TAG, true);
        mCapability = camCapability;
        // Registered at construction so the callback is in place before the first native command
        // can post debug info.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] nativeDebugInfo, Void obj2, Void obj3) {
                // A non-null array is kept as the current debug info; a null one clears it below,
                // so a missing payload never leaves an older array attached.
                Optional.ofNullable(nativeDebugInfo).ifPresent(data -> {
                    CLog.Tag tag = SEC_LOCAL_TM_V1_TAG;
                    CLog.i(tag, "mNativeDebugInfoCallback: debugInfo size=" + data.length);
                    mDebugInfo = data;
                });
                if (nativeDebugInfo == null) {
                    CLog.i(SEC_LOCAL_TM_V1_TAG, "mNativeDebugInfoCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.Tag tag = SEC_LOCAL_TM_V1_TAG;
        CLog.i(tag, "processPictureYuv E");
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        BufferInfo bufferInfo = new BufferInfo(imageBuffer, imageInfo.getSize(), imageInfo.getStrideInfo());
        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        // A capability in the extra bundle wins over the stored one; an absent capture type counts
        // as 0.
        CamCapability camCapability = (CamCapability) Optional
                .ofNullable((CamCapability) extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY))
                .orElse(mCapability);
        Integer captureType = (Integer) Optional
                .ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_CAPTURE_TYPE))
                .orElse(0);
        Size pictureSize = imageInfo.getSize();
        if (pictureSize == null) {
            CLog.e(tag, "processPictureYuv X - fail : Picture Size is null");
            return imageBuffer;
        }
        Rect validImageRegion;
        // For capture types 1 and 3 the whole picture is the region. Otherwise the metadata's
        // valid region is used, unless it is missing or invalid; then it also falls back to the
        // full picture, e.g. 4000x3000 gives Rect(0, 0, 4000, 3000).
        if (captureType != 1 && captureType != 3) {
            validImageRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            if (ImageUtils.isInvalidRect(validImageRegion)) {
                CLog.i(tag, "processPictureYuv: Valid Image Region is null or invalid. so, it made by input picture size.");
                validImageRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
            }
        } else {
            validImageRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
        }
        CLog.i(tag, "processPictureYuv: Picture Size=%s, StrideInfo=%s, CaptureType=%d, Valid Image Region=%s",
                pictureSize, imageInfo.getStrideInfo(), captureType, validImageRegion);
        LocaltmInitParam localtmInitParam = new LocaltmNodeBase.LocaltmInitParam();
        // runType comes from the dynamic shot hint, 0 when absent.
        localtmInitParam.runType = (Integer) Optional
                .ofNullable((Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT))
                .orElse(0);

        // An absent scene optimizer mode defaults to -2, so both absent and -2 give sceneIndex -2.
        // In any other mode the index is read from the detection info; if that array is missing or
        // has fewer than two entries, sceneIndex keeps its default of -1.
        if (((Integer) Optional
                .ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_SCENE_OPTIMIZER_MODE))
                .orElse(Integer.valueOf(-2)))
                .intValue() == -2) {
            localtmInitParam.sceneIndex = -2L;
        } else {
            // The scene index is the second entry of the scene detection info
            Optional.ofNullable((long[]) SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SCENE_DETECTION_INFO))
                    .filter(sceneDetectionInfo -> sceneDetectionInfo.length > 1)
                    .ifPresent(sceneDetectionInfo -> localtmInitParam.sceneIndex = sceneDetectionInfo[1]);
        }

        // The metadata holds these as Integers; they are widened into the float fields, with 0
        // when missing.
        localtmInitParam.drcRatio = ((Integer) Optional.ofNullable(
                (Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_DRC_RATIO)).orElse(0)).intValue();
        localtmInitParam.gain = ((Integer) Optional.ofNullable(
                (Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN)).orElse(
                0)).intValue();
        String runningPhysicalId = (String) SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        CLog.i(tag, "processPictureYuv: runningPhysicalId=%s", runningPhysicalId);

        // The running physical camera id is preferred; without it the logical camera id from the
        // capability is used.
        localtmInitParam.cameraType = (String) Optional.ofNullable(runningPhysicalId).orElse(camCapability.getCameraId());

        Boolean isSamsungSensorCropAvailable = camCapability.getSamsungFeatureSensorCropAvailable();
        // The stream type selects the active array only when the sensor crop feature is reported;
        // otherwise null is passed.
        Rect activeArraySize = camCapability.getSensorInfoActiveArraySize(isSamsungSensorCropAvailable ?
                (Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE) : null);
        // The vendor crop region is preferred over the standard one. Without either, faces are not
        // converted and the zoom default below is 0.
        Rect scalerCropRegion = (Rect) Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));
        // Zoom ratio derived from active array width over crop region width
        Float defaultZoomRatio = (Float) Optional.ofNullable(scalerCropRegion)
                .map(cropRegion -> (float) Optional.ofNullable(activeArraySize).map(Rect::width).orElse(0)
                        / cropRegion.width())
                .orElse(Float.valueOf(0.0f));
        // A reported zoom ratio overrides the derived one.
        localtmInitParam.zoomRatio = (Float) Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.SCALER_ZOOM_RATIO)).orElse(defaultZoomRatio);
        localtmInitParam.shootingMode = (Integer) Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
        // A missing light condition or camera type becomes -1; most other missing integers become
        // 0.
        localtmInitParam.lightCondition = (Integer) Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_LIGHT_CONDITION)).orElse(-1);
        localtmInitParam.brightnessValue = (Integer) Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0);
        localtmInitParam.overHeatHint = (Integer) Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0);
        Face[] faces = (Face[]) SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        // Flip is honoured only when more than one flip mode is available and the reported flip
        // mode equals 1. For each face the horizontal flip, if any, is applied before the
        // active-array-to-picture mapping.
        if (faces != null && scalerCropRegion != null) {
            boolean hasFlip = false;
            if (camCapability.getSamsungScalerFlipAvailableModes().length > 1) {
                hasFlip = Objects.equals(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE),
                        Integer.valueOf(1));
            }
            for (Face face : faces) {
                if (hasFlip) {
                    CalculationUtils.convertRectToHorizontalFlippedRect(face.getBounds(), activeArraySize);
                }
                CalculationUtils.convertRectActiveArrayBaseToImageBase(face.getBounds(), pictureSize, activeArraySize,
                        scalerCropRegion);
            }
        }
        // Assigned even when null or left unconverted, so the native side may receive no faces.
        localtmInitParam.faces = faces;
        localtmInitParam.ev = (Integer) Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata,
                SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);
        // These optional fields are sent only when mNodeId is not 2400100. The preset index also
        // needs the personal preset feature, and personalizeParams needs the 3A extra info
        // feature; otherwise the defaults stay (null, 0 or unset).
        localtmInitParam.specialSceneAe = mNodeId == 2400100 ? null : SemCaptureResult.get(captureMetadata, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);
        if (!(mNodeId == 2400100 || !camCapability.getSamsungFeaturePersonalPresetAvailable())) {
            localtmInitParam.personalPresetIndex = (Integer) Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_PERSONAL_PRESET_INDEX)).orElse(0);
        }
        if (mNodeId != 2400100) {
            if (camCapability.getSamsungFeature3aExtraInfoAvailable()) {
                localtmInitParam.personalizeParams = SemCaptureResult.get(captureMetadata, SemCaptureResult.STATISTICS_3A_EXTRA_INFO);
            }
            localtmInitParam.colorTemperature = (Integer) Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).orElse(0);
            localtmInitParam.cameraPhysicalType = (Integer) Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_CAMERA_TYPE)).orElse(-1);
            localtmInitParam.jpegOrientation = (Integer) Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata,
                    CaptureResult.JPEG_ORIENTATION)).orElse(0);
        }
        // Passes the buffer, the region and the parameters to native command 1; the picture buffer
        // is returned afterwards rather than a new one.
        nativeCall(NATIVE_COMMAND_PROCESS_LOCAL_TM, bufferInfo, validImageRegion, localtmInitParam);
        // Attaches the debug bytes, possibly null, then clears them so the next picture cannot
        // pick up this one's data.
        imageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        mDebugInfo = null;
        CLog.i(SEC_LOCAL_TM_V1_TAG, "processPictureYuv X");
        return imageBuffer;
    }

    @Override
    public void reconfigure(CamCapability camCapability) {
        mCapability = camCapability;
    }

}
