/*
 * Runs ArcSoft face restoration in place on YUV still pictures through a native engine. The
 * constructor registers a callback that keeps debug bytes from native and caches the lens facing
 * and sensor orientation, which onInitialized and reconfigure both send as the init command.
 * setDeviceOrientation turns the device orientation into an object orientation using those cached
 * values. processPictureYuv first pushes per-picture settings read from the capture metadata:
 * orientation with flip mode, ISO, brightness, shooting mode, dynamic-shot mode, camera type and
 * flash state. It then runs the process command, attaches any debug bytes to the image, and
 * returns the same buffer, or null after reporting an error.
 */
package com.samsung.android.camera.core2.node.faceRestoration.arcsoft.v1;

import app.beltetra.AppUtils;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.faceRestoration.FaceRestoNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Optional;

/**
 * ArcSoft Face restoration node.
 */
public class ArcFaceRestoNode extends FaceRestoNodeBase {
    private static final CLog.Tag ARC_FACE_RESTORATION_V1_TAG = new CLog.Tag("V1/ArcFaceRestoNode");

    /**
     * Key under which the debug-info callback is registered in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Integer.class) {
            };

    /**
     * The arguments are passed as buffer, stride, then size, matching the call in
     * processPictureYuv; a false result is treated as a failure there.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Boolean>(101, DirectBuffer.class, StrideInfo.class, Size.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ORIENTATION =
            new NativeNode.Command<Void>(102, Integer.class, Integer.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PROPERTY_INFO =
            new NativeNode.Command<Void>(103, int.class, int.class, int.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DS_MODE =
            new NativeNode.Command<Void>(104, int.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAMERA_TYPE =
            new NativeNode.Command<Void>(105, int.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLASH_STATE =
            new NativeNode.Command<Void>(106, int.class) {
            };

    private final FaceRestoNodeBase.NodeCallback mNodeCallback;
    private CamCapability mCamCapability;
    private int mDeviceOrientation;
    private int mSensorOrientation;
    private int mLensFacing;
    /**
     * Filled by the native callback and consumed, then reset to null, after each successful
     * process call; null means no debug data.
     */
    private byte[] mDebugInfo = null;

    /**
     * Constructor
     *
     * @param camCapability The camera capabilities and metadata.
     * @param nodeCallback  The node callback.
     */
    public ArcFaceRestoNode(CamCapability camCapability, FaceRestoNodeBase.NodeCallback nodeCallback) {
        super(3800100, ARC_FACE_RESTORATION_V1_TAG, true);
        // The incoming array is copied into a new array, so mDebugInfo never shares the array
        // handed over by native; a null payload clears mDebugInfo.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debug_info, Void arg1, Void arg2) {
                if (debug_info != null) {
                    int size = debug_info.length;
                    AppUtils.logInfoWithInt("ArcFaceRestorationDebugInfoNativeCallback: debugInfo size= ",
                            size, ARC_FACE_RESTORATION_V1_TAG);
                    mDebugInfo = new byte[debug_info.length];
                    System.arraycopy(debug_info, 0, mDebugInfo, 0, size);
                } else {
                    CLog.i(ARC_FACE_RESTORATION_V1_TAG, "ArcFaceRestorationDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        CLog.i(ARC_FACE_RESTORATION_V1_TAG, "ArcFaceRestoNode");
        ConditionChecker.checkNotNull(nodeCallback, "callback");
        this.mCamCapability = camCapability;
        // Both cached values feed the init command and the orientation conversion in
        // setDeviceOrientation.
        this.mLensFacing = AppUtils.getLensFacingValue(this.mCamCapability);
        this.mSensorOrientation = this.mCamCapability.getSensorOrientation();
        this.mNodeCallback = nodeCallback;
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> initArgs) {
        // Native init receives the lens facing before the base class finishes initializing.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        CLog.i(ARC_FACE_RESTORATION_V1_TAG, "onInitialized");
        super.onInitialized(initArgs);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer inputBuffer, ExtraBundle extraBundle) {
        CLog.i(ARC_FACE_RESTORATION_V1_TAG, "processPictureYuv E");
        try {
            ImageInfo info = inputBuffer.getImageInfo();
            // get picture size
            Size pictureSize = info.getSize();
            // A missing size returns null without calling onError, unlike the other failure paths.
            if (pictureSize == null) {
                CLog.i(ARC_FACE_RESTORATION_V1_TAG, "processPictureYuv X: failed because pictureSize is null");
                return null;
            }
            // read capture result
            CaptureMetadata captureMetadata = info.getCaptureMetadata();
            // A missing flip mode becomes 0. mDeviceOrientation stays 0 until setDeviceOrientation
            // has been called.
            int scalerFlipMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.SCALER_FLIP_MODE)).orElse(0);
            CLog.d(ARC_FACE_RESTORATION_V1_TAG, "processPictureYuv: SCALER_FLIP_MODE value = " + scalerFlipMode);
            nativeCall(NATIVE_COMMAND_SET_ORIENTATION, mDeviceOrientation, scalerFlipMode);

            // Each metadata value falls back to 0 when its key is absent, so a picture without
            // these tags still sends all three.
            Integer iso = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                    CaptureResult.SENSOR_SENSITIVITY)).orElse(0);
            Integer bv = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0);
            Integer shootingMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
            nativeCall(NATIVE_COMMAND_SET_PROPERTY_INFO, iso, bv, shootingMode);

            Integer dsHint = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
            // The raw hint is converted by DynamicShotUtils; the resulting mode is the value
            // logged in hex below.
            int dsMode = DynamicShotUtils.getDsMode(dsHint);
            nativeCall(NATIVE_COMMAND_SET_DS_MODE, dsMode);

            Integer cameraType = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_CAMERA_TYPE)).orElse(0);
            nativeCall(NATIVE_COMMAND_SET_CAMERA_TYPE, cameraType);

            CLog.i(ARC_FACE_RESTORATION_V1_TAG,
                    "processPictureYuv: iso = %d, bv = %d, shootingMode = %d, dsMode = 0x%X, cameraType = %d",
                    iso, bv, shootingMode, dsMode, cameraType);

            StrideInfo strideInfo = info.getStrideInfo();
            CLog.i(ARC_FACE_RESTORATION_V1_TAG, "processPictureYuv: rowStride = %d, heightSlice = %d",
                    strideInfo.getRowStride(), strideInfo.getHeightSlice());

            Integer flashState = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                    CaptureResult.FLASH_STATE)).orElse(0);
            nativeCall(NATIVE_COMMAND_SET_FLASH_STATE, flashState);

            // Only an explicit false counts as failure; a null result is treated as success.
            if (Boolean.FALSE.equals(nativeCall(NATIVE_COMMAND_PROCESS, inputBuffer, strideInfo, pictureSize))) {
                CLog.e(ARC_FACE_RESTORATION_V1_TAG, "processPictureYuv X: fail - native process returned false");
                mNodeCallback.onError(extraBundle);
                return null;
            }

            // The debug bytes stored during this process call go to the image, then the field is
            // cleared so the next picture cannot pick up stale data.
            inputBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
            mDebugInfo = null;

            CLog.i(ARC_FACE_RESTORATION_V1_TAG, "processPictureYuv X");
            return inputBuffer;
        } catch (InvalidOperationException e) {
            AppUtils.logErrorWithInvalidOp("processPictureYuv X: fail - ", e, ARC_FACE_RESTORATION_V1_TAG);
            mNodeCallback.onError(extraBundle);
            return null;
        }
    }

    @Override
    public void reconfigure(CamCapability camCapability) {
        CLog.i(ARC_FACE_RESTORATION_V1_TAG, "reconfigure - %s", camCapability);
        // The cached values are refreshed and native is re-initialized with the new lens facing.
        // mDeviceOrientation is not recomputed, so it keeps the value derived from the old
        // capability until setDeviceOrientation is called again.
        this.mCamCapability = camCapability;
        this.mLensFacing = AppUtils.getLensFacingValue(this.mCamCapability);
        this.mSensorOrientation = this.mCamCapability.getSensorOrientation();
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        // The result depends on mLensFacing and mSensorOrientation, so it reflects whichever
        // capability was set by the constructor or the last reconfigure.
        mDeviceOrientation = ImageUtils.getObjectOrientation(deviceOrientation, mLensFacing, mSensorOrientation);
    }
}
