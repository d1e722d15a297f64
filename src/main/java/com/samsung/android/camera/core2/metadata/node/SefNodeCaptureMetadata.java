/*
 * Gives SefNodeCaptureMetadata exactly the keys SefInterfaceCaptureMetadata requires, with none of
 * its own. Those keys are copied once, at class initialization, into a separate read-only set that
 * getRequiredCaptureResultKeys returns.
 */
package com.samsung.android.camera.core2.metadata.node;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.util.SefInterfaceCaptureMetadata;
import com.samsung.android.camera.core2.repository.CaptureResultRepository;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This SefNodeCaptureMetadata implementation provides the metadata keys
 * which are required by the Sef interface.
 */
public class SefNodeCaptureMetadata extends CaptureMetadata {
    private static final CLog.Tag SEF_NODE_CAPTURE_METADATA_TAG = new CLog.Tag("SefNodeCaptureMetadata");

    /**
     * The set of {@link CaptureResult.Key}'s for this node.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS = Collections.unmodifiableSet(
            new HashSet<CaptureResult.Key<?>>() {{
                // This bulk copy is the only entry step, so the set is a snapshot of the
                // interface's keys taken when this class initializes.
                addAll(SefInterfaceCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
            }});

    /**
     * Constructor
     *
     * @param repository The CaptureResultRepository.
     */
    public SefNodeCaptureMetadata(CaptureResultRepository repository) {
        // Only passes the repository to CaptureMetadata.
        super(repository);
    }

    @Override
    public CLog.Tag getMetadataTag() {
        return SEF_NODE_CAPTURE_METADATA_TAG;
    }

    /**
     * Returns that snapshot, the same unmodifiable instance on every call.
     */
    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
