/*
 * Feeds an ArcSoft face-landmark engine the camera's face-detection results through native
 * commands. During initialization, before the base class runs, it reads a floating-feature string,
 * maps it to a face-detection solution type, stores that type in the inherited mFDSolutionType and
 * sends it to native unless it is UNKNOWN. For each capture result, setFaceInfo gathers the face
 * bounds, the crop region and the sensor active array, then pushes them in one native call. That
 * call is skipped when face detection is off, when the mode is absent or when the result carries
 * no faces array.
 */
package com.samsung.android.camera.core2.node.faceLandmark.arcsoft.v2;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.arcsoft.ArcFaceLandmarkNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * ArcSoft face landmark node.
 */
public class ArcFaceLandmarkNode extends ArcFaceLandmarkNodeBase {
    private static final CLog.Tag ARC_FACE_LANDMARK_V2_TAG = new CLog.Tag("V2/ArcFaceLandmarkNode");

    /**
     * Sent once from setFDSolutionType, carrying the id of the chosen solution type.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FD_SOLUTION_TYPE =
            new NativeNode.Command<Void>(106, Integer.class) {
            };
    /**
     * The argument order is face rectangles, crop region, then active array, and it must match the
     * call at the end of setFaceInfo.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PREVIEW_FACE_INFO =
            new NativeNode.Command<Void>(107, Rect[].class, Rect.class, Rect.class) {
            };

    public ArcFaceLandmarkNode(FaceLandmarkNodeBase.FaceLandmarkInitParam initParam,
            FaceLandmarkNodeBase.NodeCallback nodeCallback) {
        super(210200, ARC_FACE_LANDMARK_V2_TAG, initParam, nodeCallback);
    }

    private void setFDSolutionType() {
        final String flagValue =
                FloatingFeatureUtils.getFeatureString("SEC_FLOATING_FEATURE_VISION_CONFIG_FACE_DETECTOR_SOLUTION");
        switch (flagValue) {
            case "HW":
                mFDSolutionType = FaceDetectionType.HW;
                break;
            case "SW":
                mFDSolutionType = FaceDetectionType.SW;
                break;
            case "BOTH":
                mFDSolutionType = FaceDetectionType.BOTH;
                break;
            default:
                mFDSolutionType = FaceDetectionType.UNKNOWN;
                break;
        }

        CLog.i(ARC_FACE_LANDMARK_V2_TAG, "setFDSolutionType " + mFDSolutionType.getId());

        // UNKNOWN covers any flag value other than HW, SW or BOTH; in that case the native side
        // receives nothing, although the type is still logged.
        if (mFDSolutionType != FaceDetectionType.UNKNOWN) {
            tryNativeCall(NATIVE_COMMAND_SET_FD_SOLUTION_TYPE, mFDSolutionType.getId());
        }
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> initArgs) {
        // The solution type is chosen and sent before the base initialization runs.
        setFDSolutionType();
        super.onInitialized(initArgs);
    }

    @Override
    public void setFaceInfo(CaptureResult captureResult) {
        if (captureResult == null) {
            CLog.w(ARC_FACE_LANDMARK_V2_TAG, "setFaceInfo: captureResult is null");
            return;
        }

        // Whether face detection is on is judged from the latest repeating capture result held by
        // the base class, not from the captureResult argument.
        Integer faceDetectMode = mLatestRepeatingCaptureResult.get(CaptureResult.STATISTICS_FACE_DETECT_MODE);
        if (faceDetectMode == null || Objects.equals(faceDetectMode, CaptureResult.STATISTICS_FACE_DETECT_MODE_OFF)) {
            return;
        }

        Face[] faces = SemCaptureResult.get(captureResult, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            CLog.w(ARC_FACE_LANDMARK_V2_TAG, "setFaceInfo: faces is null");
            return;
        }

        CLog.v(ARC_FACE_LANDMARK_V2_TAG, "setFaceInfo:  face num = " + faces.length);


        // The stream type is queried only when sensor crop is available; otherwise null is passed
        // on to the capability lookup.
        Integer sensorImageActiveType = null;
        if (mSensorCropAvailable) {
            sensorImageActiveType = SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        Rect sensorActiveRegion = mCamCapability.getSensorInfoActiveArraySize(sensorImageActiveType);

        // One bound per face, in the same order as faces; an empty faces array still yields an
        // empty array, which is sent to native.
        Rect[] rawFaceBounds = new Rect[faces.length];
        for (int i = 0; i < faces.length; i++) { // map face info
            rawFaceBounds[i] = faces[i].getBounds();
        }

        // The vendor crop region wins whenever present; the standard key is the fallback, and
        // because orElse takes a value, both keys are read every time.
        Rect sensorCropRegion = Optional.ofNullable(SemCaptureResult.get(captureResult,
                SemCaptureResult.SCALER_CROP_REGION)).orElse(SemCaptureResult.get(captureResult,
                CaptureResult.SCALER_CROP_REGION));

        nativeCall(NATIVE_COMMAND_SET_PREVIEW_FACE_INFO, rawFaceBounds, sensorCropRegion, sensorActiveRegion);
    }
}
