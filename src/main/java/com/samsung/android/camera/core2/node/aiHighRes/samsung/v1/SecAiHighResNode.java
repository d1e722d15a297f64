/*
 * Builds the per-capture info bundle for the first AI high-res generation. The shared base class
 * supplies construction and the processing pipeline. This subclass chooses only its node id, its
 * log tag and the set of capture fields it collects.
 */
package com.samsung.android.camera.core2.node.aiHighRes.samsung.v1;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.node.aiHighRes.samsung.SecAiHighResNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class SecAiHighResNode extends SecAiHighResNodeBase {
    private static final CLog.Tag SEC_AI_HIGH_RES_V1_TAG = new CLog.Tag("V1/SecAiHighResNode");

    public SecAiHighResNode(MultiFrameNodeBase.MultiFrameInitParam param, AiHighResNodeBase.NodeCallback callback) {
        // Node id 4300100 and the V1 tag go to the base, so logs and the node id identify this
        // generation.
        super(4300100, SEC_AI_HIGH_RES_V1_TAG, param, callback);
    }

    @Override
    public void buildExtraCaptureInfo(CaptureMetadata metadata, ExtraBundle extra) {
        // Overwrites the shared mAiHighResExtraCaptureInfo on each call. mLastPictureImageInfo
        // must already be set, because its stride info is read directly and a null value would
        // throw here.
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
                        .build();
    }
}
