/*
 * Names the seven capture-result keys that a SEF interface consumer needs, and gives this metadata
 * type a fixed log tag. The keys are one standard white-balance key and six vendor keys, kept in a
 * static read-only set that both getters share.
 */
package com.samsung.android.camera.core2.metadata.util;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SefInterfaceCaptureMetadata extends CaptureMetadata {
    private static final CLog.Tag SEF_INTERFACE_CAPTURE_METADATA_TAG =
            new CLog.Tag(SefInterfaceCaptureMetadata.class.getSimpleName());

    /**
     * Built once at class load and wrapped unmodifiable. getRequiredCaptureResultKeys hands out
     * this same object, so no caller can change what later callers see.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS =
            Collections.unmodifiableSet(
                    new HashSet<CaptureResult.Key<?>>() {
                        {
                            //normal key
                            add(CaptureResult.CONTROL_AWB_MODE);

                            //sem key
                            add(SemCaptureResult.CONTROL_COLOR_TEMPERATURE);
                            add(SemCaptureResult.CONTROL_COLOR_SPACE_MODE);
                            add(SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
                            add(SemCaptureResult.CONTROL_SCENE_DETECTION_INFO);
                            add(SemCaptureResult.CONTROL_SHOOTING_MODE);
                            add(SemCaptureResult.SCALER_ZOOM_RATIO);
                        }
                    });

    @Override
    public CLog.Tag getMetadataTag() {
        return SEF_INTERFACE_CAPTURE_METADATA_TAG;
    }

    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }

    /**
     * Protected, so only subclasses and package code can create one. It passes null to
     * CaptureMetadata.
     */
    protected SefInterfaceCaptureMetadata() {
        super(null);
    }
}
