package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * What PostProcessThread asks of its owner, in the order a sequence goes through them; every call
 * comes from the post process thread.
 */
public interface PostProcessorThreadCallback {
    /**
     * The files left by an earlier run, by recovery directory; the map is only valid during the
     * call.
     */
    void onThreadStarted(Map<Path, List<Path>> recoveryPathMap);

    void onSequencePrepared(PostProcessRequest postProcessRequest);

    /**
     * Processes one request of the running sequence; the result holds data only for its last one.
     */
    ProcessResult<ImageBuffer> onSequenceProcessing(PostProcessRequest postProcessRequest);

    void onSequenceCompleted(File resultFile, CamCapability camCapability, ProcessResult<ImageBuffer> processResult,
            int processedOption);

    void onSequenceError(int ppSequenceId, int dsMode);

    void onSequenceCanceled(PostProcessRequest postProcessRequest);

    void onSequenceEnded(int ppSequenceId, int dsMode);

    void onRequestStackEmpty();

    void onThreadEnded();
}
