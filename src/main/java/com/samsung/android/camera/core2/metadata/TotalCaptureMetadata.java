/*
 * Capture metadata with no key restriction. Its declared key set is empty, so the check in
 * CaptureMetadata.get never fires and any CaptureResult key can be read, with messages tagged
 * TotalCaptureMetadata.
 */
package com.samsung.android.camera.core2.metadata;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.repository.CaptureResultRepository;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Collections;
import java.util.Set;

public class TotalCaptureMetadata extends CaptureMetadata {
    /**
     * Must stay empty: adding even one key would switch on the per-key check in get, and every
     * other key would then fail it.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS = Collections.unmodifiableSet(Collections.emptySet());
    private static final CLog.Tag TOTAL_CAPTURE_METADATA_TAG = new CLog.Tag("TotalCaptureMetadata");

    @Override
    public CLog.Tag getMetadataTag() {
        return TOTAL_CAPTURE_METADATA_TAG;
    }

    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }

    public TotalCaptureMetadata(CaptureResultRepository captureResultRepository) {
        super(captureResultRepository);
    }
}
