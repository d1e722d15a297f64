/*
 * Declares what a processor manager offers: setup and teardown of an immediate processor and of a
 * post processor (PPP), request routing, post processor control and queue queries, and
 * registration of three callback kinds. The nested interfaces give manager-specific names to the
 * processing and status callbacks, and two of them add no methods of their own.
 */
package com.samsung.android.camera.core2.processor.manager;

import android.content.Context;
import android.location.Location;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.processor.ProcessCallback;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.ProcessResult;
import com.samsung.android.camera.core2.processor.ProcessorStatusCallback;
import com.samsung.android.camera.core2.util.ImageBuffer;

public interface ProcessorManagerInterface {
    void abortProcess(ProcessRequest<ImageBuffer> processRequest);

    void deinitialize();

    void deinitializePPP();

    int getActivatedSequenceStackedCount();

    int getCurrentPostProcessState();

    int getPendingSequenceStackedCount();

    int getPostProcessThreadId();

    void initialize(CamCapability camCapability, Context context);

    boolean initializePPP(Context context);

    boolean isPPPInitialized();

    void pausePPP();

    void prepareMotionPhotoPPP(int ppSequenceId, long actualCaptureDateTimeSecond, int totalProcessCount, Location location);

    void process(ProcessRequest<ImageBuffer> processRequest, Context context);

    void resumePPP();

    void setImmediateProcessCallback(ImmediateProcessCallback immediateProcessCallback);

    void setOverHeatHint(int level);

    void setPPPStatusCallback(PPPStatusCallback pppStatusCallback);

    void setPostProcessCallback(PostProcessCallback postProcessCallback);

    void wakeupPPP(Context context);

    /**
     * Receives immediate-processing events: progress for each result, completion for a non-partial
     * result, and errors keyed by sequence id.
     */
    interface ImmediateProcessCallback {
        void onProcessCompleted(ProcessResult<ImageBuffer> processResult);

        void onProcessError(int ppSequenceId);

        void onProcessProgress(ProcessResult<ImageBuffer> processResult, int percentage);
    }

    /**
     * Adds nothing to ProcessorStatusCallback; it is the type setPPPStatusCallback accepts.
     */
    interface PPPStatusCallback extends ProcessorStatusCallback {
    }

    /**
     * Adds nothing to ProcessCallback; it is the type setPostProcessCallback accepts.
     */
    interface PostProcessCallback extends ProcessCallback {
    }
}
