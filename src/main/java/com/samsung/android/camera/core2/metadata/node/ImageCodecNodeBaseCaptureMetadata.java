/*
 * Lists the capture result keys ImageCodecNode needs: three SemCaptureResult keys of its own,
 * merged with every key JpegUtilsCaptureMetadata requires. The merged set is built at class
 * initialization into one read-only set, and getRequiredCaptureResultKeys returns it.
 */
package com.samsung.android.camera.core2.metadata.node;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.util.JpegUtilsCaptureMetadata;
import com.samsung.android.camera.core2.repository.CaptureResultRepository;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The capture metadata for ImageCodecNode.
 * {@link ImageCodecNodeBaseCaptureMetadata} holds all required capture result keys of ImageCodecNode.
 */
public class ImageCodecNodeBaseCaptureMetadata extends CaptureMetadata {
    private static final CLog.Tag IMAGE_CODEC_NODE_CAPTURE_METADATA_TAG =
            new CLog.Tag("ImageCodecNodeBaseCaptureMetadata");

    /**
     * The required {@link CaptureResult.Key}'s for {@link ImageCodecNodeBaseCaptureMetadata}.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS = Collections.unmodifiableSet(
            new HashSet<CaptureResult.Key<?>>() {{
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
                add(SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
                add(SemCaptureResult.SCALER_VALID_IMAGE_REGION);
                // addAll copies the JPEG helper's keys at this point, which makes
                // JpegUtilsCaptureMetadata initialize first. A key present in both lists ends up
                // once in the HashSet, and this copy is its own set rather than a view of the
                // helper's.
                addAll(JpegUtilsCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
            }});

    /**
     * Constructor
     *
     * @param repository The CaptureResultRepository.
     */
    public ImageCodecNodeBaseCaptureMetadata(CaptureResultRepository repository) {
        // Only forwards the repository; this class keeps no per-instance state.
        super(repository);
    }

    @Override
    public CLog.Tag getMetadataTag() {
        return IMAGE_CODEC_NODE_CAPTURE_METADATA_TAG;
    }

    /**
     * Returns the shared unmodifiable set, the same instance on every call.
     */
    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
