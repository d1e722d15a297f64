/*
 * Drives the second-generation AI high-res native node. Beyond the capture info the first
 * generation collects, it also records special-scene AE and forwards the global tone map from the
 * first picture. It sends JPEG metadata and the requested result format through numbered native
 * commands, and learns the native output format through a callback. CamCapabilityMapper calls the
 * static buildJpegCapability when setJpegMetadata turns the stored capability into a JPEG
 * capability. Each command descriptor lists its argument classes, so the Java argument order in
 * each nativeCall must match them.
 */
package com.samsung.android.camera.core2.node.aiHighRes.samsung.v2;

import android.graphics.ImageFormat;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.node.aiHighRes.samsung.SecAiHighResNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.JpegUtils;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.Optional;

public class SecAiHighResNode extends SecAiHighResNodeBase {
    private static final CLog.Tag SEC_AI_HIGH_RES_V2_TAG = new CLog.Tag("V2/SecAiHighResNode");

    /**
     * Event id the native side uses to post the chosen output image format; it is the key
     * registered in mNativeCallbacks in the constructor.
     */
    private static final int NATIVE_CALLBACK_OUTPUT_TYPE_INFO = 2;
    /**
     * Each descriptor pairs a native command id with Java argument classes: 111 takes an Integer
     * and a Boolean, 112 a JpegMetadata, and 115 a double array.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_RESULT_IMAGE_FORMAT =
            new NativeNode.Command<Void>(111, Integer.class, Boolean.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_JPEG_METADATA =
            new NativeNode.Command<Void>(112, JpegUtils.JpegMetadata.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_GLOBAL_TOP_MAP =
            new NativeNode.Command<Void>(115, double[].class) {
            };

    public SecAiHighResNode(MultiFrameNodeBase.MultiFrameInitParam param, AiHighResNodeBase.NodeCallback callback) {
        super(4300200, SEC_AI_HIGH_RES_V2_TAG, param, callback);

        // The handler overwrites mOutputImageFormat each time event 2 arrives, so the last posted
        // format wins.
        mNativeCallbacks.put(NATIVE_CALLBACK_OUTPUT_TYPE_INFO, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer type, Void arg2, Void arg3) {
                mOutputImageFormat = ImgFormat.valueOf(type);
                // A code ImgFormat does not recognize falls back to YUV_420_888, so this
                // callback never leaves mOutputImageFormat as UNKNOWN.
                if (mOutputImageFormat == ImgFormat.UNKNOWN) {
                    mOutputImageFormat = ImgFormat.YUV_420_888;
                }
                CLog.i(getNodeTag(), "NATIVE_CALLBACK_OUTPUT_TYPE_INFO: Out format = %s", mOutputImageFormat);
            }
        });
    }

    /**
     * Aperture and AE compensation step are looked up for the given physical id; color space
     * modes, ICC profile and minimum digital zoom come from the capability as a whole.
     */
    public static JpegUtils.JpegCamCapability buildJpegCapability(String physicalId, CamCapability camCapability) {
        return new JpegUtils.JpegCamCapability.Builder(camCapability)
                .setAvailableColorSpaceModes()
                .setAeCompensationStep(physicalId)
                .setAvailableApertures(physicalId)
                .setIccProfile()
                .setMinDigitalZoom()
                .build();
    }

    @Override
    public void buildExtraCaptureInfo(CaptureMetadata metadata, ExtraBundle extra) {
        // Collects the same fields as the first generation plus setSpecialSceneAe. As there,
        // mLastPictureImageInfo must be non-null, since its stride info is read without a check.
        mAiHighResExtraCaptureInfo =
                new ExtraCaptureInfo.Builder(getNodeTag(), metadata, extra)
                        .setZoomRatio()
                        .setRunningPhysicalId()
                        .setSensorName()
                        .setColorFilterArrangement()
                        .setRawSensorInfo()
                        .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                        .setCaptureEv()
                        .setColorCorrectionGains()
                        .setColorCorrectionTransform()
                        .setColorTemperature()
                        .setDrcRatio()
                        .setWdrSensitivity()
                        .setBrightnessValue()
                        .setExposureTime()
                        .setWdrExposureTime()
                        .setMultiFrameEv()
                        .setCropRegion()
                        .setJpegOrientation()
                        .setGyroState()
                        .setNoiseIndex()
                        .setCaptureTotalGain()
                        .setBlackLevel()
                        .setLensShading()
                        .setPostRawSensitivityBoost()
                        .setSpecialSceneAe()
                        .build();
    }

    @Override
    public void processFirstPicture(CaptureMetadata metadata, ExtraBundle extra) {
        // Base handling of the first picture runs before the tone map is sent, so the tone map
        // comes only from the first picture's metadata.
        super.processFirstPicture(metadata, extra);
        setGlobalToneMap(metadata);
    }

    public void setGlobalToneMap(CaptureMetadata metadata) {
        double[] globalToneMap = SemCaptureResult.get(metadata, SemCaptureResult.CONTROL_GLOBAL_TONE_MAP);
        // When the vendor tone map key is absent, no command is sent and only a log line records
        // it.
        if (globalToneMap != null) {
            nativeCall(NATIVE_COMMAND_SET_GLOBAL_TOP_MAP, (Object) globalToneMap);
        } else {
            CLog.i(getNodeTag(), "globalToneMap is null");
        }
    }

    @Override
    public void setJpegMetadata(ImageInfo imageInfo, ExtraBundle extra) {
        // The running physical id selects per-lens aperture and AE step values in
        // buildJpegCapability. A null mCamCapability yields a null JPEG capability rather than an
        // exception, and loadJpegMetadata receives that null as is.
        String physicalId = SemCaptureResult.get(imageInfo.getCaptureMetadata(), SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        JpegUtils.JpegMetadata metadata = JpegUtils.loadJpegMetadata(
                imageInfo,
                extra,
                (JpegUtils.JpegCamCapability) Optional.ofNullable(mCamCapability)
                        .map(new CamCapabilityMapper(physicalId, 0)).orElse(null),
                null, true);
        nativeCall(NATIVE_COMMAND_SET_JPEG_METADATA, metadata);
    }

    @Override
    public void setResultImageFormat(ExtraBundle extra) {
        // Falls back to ImageFormat.JPEG when the bundle has no result format. The chosen code is
        // logged in hex next to its ImgFormat name before command 111 sends it.
        int imageFormat = Optional.ofNullable((Integer) extra.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT)).orElse(ImageFormat.JPEG);

        CLog.i(getNodeTag(), "setResultImageFormat: format = %s(0x%X)", ImgFormat.valueOf(imageFormat), imageFormat);
        nativeCall(NATIVE_COMMAND_SET_RESULT_IMAGE_FORMAT, imageFormat);
    }
}
