/*
 * Declares that WatermarkNode needs a single capture result key, the standard JPEG orientation.
 * The key is held in a read-only static set that every instance returns.
 */
package com.samsung.android.camera.core2.metadata.node;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.repository.CaptureResultRepository;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The capture metadata for WatermarkNode.
 * {@link WatermarkNodeCaptureMetadata} holds all required capture result keys of WatermarkNode.
 */
public class WatermarkNodeCaptureMetadata extends CaptureMetadata {
    private static final CLog.Tag WATERMARK_NODE_CAPTURE_METADATA_TAG = new CLog.Tag("WatermarkNodeCaptureMetadata");

    /**
     * The required {@link CaptureResult.Key}'s for {@link WatermarkNodeCaptureMetadata}.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS = Collections.unmodifiableSet(
            new HashSet<CaptureResult.Key<?>>() {{
                // This is the only key. unmodifiableSet keeps the set at one element, so a node
                // that needs more keys must have them added here.
                add(CaptureResult.JPEG_ORIENTATION);
            }});

    /**
     * Constructor
     *
     * @param repository The CaptureResultRepository.
     */
    public WatermarkNodeCaptureMetadata(CaptureResultRepository repository) {
        // Forwards the repository and keeps nothing else.
        super(repository);
    }

    @Override
    public CLog.Tag getMetadataTag() {
        return WATERMARK_NODE_CAPTURE_METADATA_TAG;
    }

    /**
     * Returns the same one-element set on every call.
     */
    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
