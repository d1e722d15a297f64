/*
 * Corrects distortion of YUV pictures through a native library driven by four numbered commands.
 * setActivate sends INIT or DEINIT and records the state in mInit, and onDeinitialized also sends
 * DEINIT; processPictureYuv works only while mInit is true, and all three do this under
 * mStateLock. For each picture it reads the zoom ratio, faces, active array and crop region from
 * the capture metadata. It sends face info first, then the buffer with a UwDistortionParam, and on
 * success sets bit 1 of the bundle's processed option. The same buffer is returned in every case.
 */
package com.samsung.android.camera.core2.node.uwDistortion.samsung.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.uwDistortion.UwDistortionNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Map;
import java.util.Optional;

/**
 * Samsung v1 framework - uw distortion node
 */
public class UwDistortionNode extends UwDistortionNodeBase {
    private static final CLog.Tag SEC_UW_DISTORTION_V1_TAG = new CLog.Tag("UwDistortionNode");

    // Command list to run NativeNode
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT
            = new NativeNode.Command<Void>(1) {}; // no param
    private static final NativeNode.Command<Void> NATIVE_COMMAND_DEINIT
            = new NativeNode.Command<Void>(2) {}; // no param
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS
            = new NativeNode.Command<Boolean>(3,
            DirectBuffer.class,
            UwDistortionNodeBase.UwDistortionParam.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_FACE_INFO
            = new NativeNode.Command<Void>(4,
            Face[].class,
            Rect.class,
            Rect.class) {};

    /**
     * Set after INIT is sent and cleared after DEINIT is sent, so neither command is sent twice in
     * a row and PROCESS is never sent before INIT.
     */
    private boolean mInit;
    /**
     * Used to look up the active array. It is replaced by reconfigure or by a capability carried
     * in a picture's bundle.
     */
    private CamCapability mCapability;

    public UwDistortionNode(CamCapability capability) {
        super(2600100, SEC_UW_DISTORTION_V1_TAG, true);
        mCapability = capability;
    }

    @Override
    public synchronized void onDeinitialized() {
        super.onDeinitialized();
        mStateLock.lock();
        try {
        // DEINIT is sent only when INIT was, so deinitializing a node that was never activated
        // makes no native call.
        if (mInit) {
            nativeCall(NATIVE_COMMAND_DEINIT);
            mInit = false;
        }
        } finally {
            mStateLock.unlock();
        }
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> commandList) {
        super.onInitialized(commandList);
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer inBuffer,
            ExtraBundle extraBundle) {
        CLog.i(SEC_UW_DISTORTION_V1_TAG, "processPictureYuv E");

        // Without native init the picture is passed on unchanged. mStateLock keeps setActivate
        // from sending DEINIT between the check and PROCESS.
        mStateLock.lock();
        try {
        if (!mInit) {
            CLog.w(SEC_UW_DISTORTION_V1_TAG, "processPictureYuv - need Initialize");
        } else {
            ImageInfo info = inBuffer.getImageInfo();
            CaptureMetadata captureMetadata = info.getCaptureMetadata();

            Float scalerZoomRatio = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_ZOOM_RATIO);
            // A capability attached to the bundle replaces the stored one and stays in use for
            // later pictures too.
            if (extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY) != null) {
                mCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);
            }

            // Without a zoom ratio in the metadata, no native command is sent for this picture and
            // it is returned as it came.
            if (scalerZoomRatio != null) {
                Face[] faces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);

                // Stays null unless the sensor supports crop; in that case the stream type from
                // the metadata selects which active array size the capability returns.
                Integer activeStream = null;
                if (mCapability.getSamsungFeatureSensorCropAvailable()) {
                    activeStream = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE);
                }
                Rect activeArray = mCapability.getSensorInfoActiveArraySize(activeStream);

                // The vendor crop region is preferred, and the standard one is used only when the
                // vendor key is absent.
                Rect scalerCropRegion = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                        SemCaptureResult.SCALER_CROP_REGION)).orElse(
                                SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));
                // Face info is sent for every processed picture, before PROCESS, and is taken from
                // the same metadata as the picture.
                nativeCall(NATIVE_COMMAND_FACE_INFO, faces, activeArray, scalerCropRegion);

                UwDistortionParam renderParam = new UwDistortionParam();
                renderParam.pictureSize = inBuffer.getImageInfo().getSize();
                renderParam.strideInfo = inBuffer.getImageInfo().getStrideInfo();
                renderParam.zoomRatio = scalerZoomRatio.floatValue();

                boolean ret = nativeCall(NATIVE_COMMAND_PROCESS, inBuffer, renderParam);
                if (ret) {
                    // mark the picture as processed (bit 1)
                    ExtraBundle.Key<Integer> processedOptionKey = ExtraBundle.INFO_PROCESSED_OPTION;
                    // Example: with no option yet, 0|1 gives 1; an existing 4 becomes 5; an
                    // existing 1 stays 1.
                    Integer processedOption = Optional.ofNullable(extraBundle.get(processedOptionKey)).orElse(0);
                    extraBundle.put(processedOptionKey, processedOption | 1);
                }
            }
        }
        } finally {
            mStateLock.unlock();
        }
        CLog.i(SEC_UW_DISTORTION_V1_TAG, "processPictureYuv X");
        // inBuffer itself is returned whether or not PROCESS ran or succeeded, so any correction
        // is carried in this same buffer.
        return inBuffer;
    }

    @Override
    public void reconfigure(CamCapability capability) {
        // The new capability applies from the next picture that reaches the active array lookup.
        mCapability = capability;
    }

    @Override
    public void setActivate(boolean activate) {
        super.setActivate(activate);
        // mStateLock, not the monitor: initialize calls this while holding mStateLock, and
        // processPictureYuv takes the monitor before nativeCall takes mStateLock.
        mStateLock.lock();
        try {
        // Repeated activate or deactivate calls make no native call, because mInit is checked
        // before each command.
        if (activate) {
            if (!mInit) {
                nativeCall(NATIVE_COMMAND_INIT);
                mInit = true;
            }
        } else {
            if (mInit) {
                nativeCall(NATIVE_COMMAND_DEINIT);
                mInit = false;
            }
        }
        } finally {
            mStateLock.unlock();
        }
    }
}
