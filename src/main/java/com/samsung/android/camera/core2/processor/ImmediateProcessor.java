/*
 * Runs image-processing requests through node chains chosen by dynamic-shot mode. Single-process
 * requests use the SPP controller and all others use the IPP controller, and the SPP controller is
 * built around that same IPP controller. The chain for a sequence is created and configured on the
 * sequence's first request (process count 1), and each request is then passed to
 * ProcessorBase.process. abortProcess records the aborted sequence so that its later requests
 * throw AbortProcessException, aborts super-night work in progress, and ends the sequence.
 * resetErrorSequence deinitializes the chain and ends the sequence.
 */
package com.samsung.android.camera.core2.processor;

import android.content.Context;

import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.exception.AbortProcessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase;
import com.samsung.android.camera.core2.processor.nodeController.IppNodeController;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainKeyContainer;
import com.samsung.android.camera.core2.processor.nodeController.NodeController;
import com.samsung.android.camera.core2.processor.nodeController.SppNodeController;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.MemoryUtils;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ImmediateProcessor is a dedicated processor block dealing with IPP and SPP use case.
 */
public class ImmediateProcessor extends ProcessorBase {
    /**
     * Holds the id of the last aborted sequence, or -1 if there is none. It is atomic because
     * abortProcess is not synchronized and can write it while process holds the monitor.
     */
    private final AtomicInteger mLastAbortedPpSequenceId = new AtomicInteger(-1);
    private final SppNodeController mSppNodeController;


    public ImmediateProcessor(Context context) {
        super(new IppNodeController(context));

        CLog.i(CLog.PERFORMANCE_TAG, "ImmediateProcessor - DeviceMemoryLevel : " + MemoryUtils.getDeviceMemoryLevel());

        // The cast relies on mNodeController being the IppNodeController passed to super just
        // above.
        mSppNodeController = new SppNodeController((IppNodeController) mNodeController);
    }

    /**
     * Expects the chain to contain a SuperNightNodeBase node, which getNode looks up and the code
     * casts.
     */
    public static void abortSuperNightPicture(NodeChain nodeChain) {
        ((SuperNightNodeBase) nodeChain.getNode(SuperNightNodeBase.class)).abortProcessPicture();
    }

    /**
     * The sequence id is recorded first, so requests of this sequence that arrive after this point
     * are rejected. A chain abort is tried only for super-night modes. InvalidOperationException
     * is swallowed so that endSequence still runs.
     */
    public void abortProcess(ProcessRequest<ImageBuffer> processRequest) {
        mLastAbortedPpSequenceId.set(processRequest.getPpSequenceId());
        int dsMode = processRequest.getDsMode();
        if (DynamicShotUtils.isSuperNightDsMode(dsMode)) {
            try {
                NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey = NodeChainKeyContainer.getNodeChainKey(dsMode);
                // When no chain exists for the key, the Optional is empty and nothing is aborted.
                Optional.ofNullable(mNodeController.getNodeChain(nodeChainKey)).ifPresent(ImmediateProcessor::abortSuperNightPicture);
            } catch (InvalidOperationException ignore) {
            }
        }

        endSequence();
    }

    /**
     * Returns whether or not the given ppSequence id is invalid.
     *
     * @param ppSequenceId The id of the sequence.
     * @return true if the input ppSequenceId is invalid.
     */
    public synchronized boolean isInvalidSequence(int ppSequenceId) {
        // Example: while getCurrentPpSequenceId() is -1, id 1 gives false because a new sequence
        // may start, and id 2 gives true. Once a sequence is current, every id gives false.
        return getCurrentPpSequenceId() == -1 && ppSequenceId != 1;
    }

    synchronized public ProcessResult<ImageBuffer> process(ProcessRequest<ImageBuffer> processRequest) {
        // Only one aborted id is kept. If sequence 5 is aborted and then sequence 6, later
        // requests for 5 are no longer rejected here.
        if (mLastAbortedPpSequenceId.get() == processRequest.getPpSequenceId()) {
            throw new AbortProcessException(String.format(Locale.UK, "get process request(ppSequenceId %d, processCount %d/%d, mode %s) which belongs to aborted sequence",
                    processRequest.getPpSequenceId(),
                    processRequest.getCurrentProcessCount(), processRequest.getTotalProcessCount(),
                    DynamicShotMode.getDsModeName(processRequest.getDsMode())));
        }

        NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey = NodeChainKeyContainer.getNodeChainKey(processRequest.getDsMode());

        NodeController nodeController;
        // SINGLE_PROCESS selects the SPP controller, and every other process type selects the IPP
        // controller.
        if (processRequest.getProcessType() == ProcessRequest.ProcessType.SINGLE_PROCESS) {
            nodeController = mSppNodeController;
        } else {
            nodeController = mNodeController;
        }

        // ERROR requests skip creation and configuration, even when the count is 1, and go
        // straight to super.process.
        if (processRequest.getUsage() == ProcessRequest.Usage.ERROR) {
            // We will not do anything if usage is ERROR.
        } else if (processRequest.getCurrentProcessCount() == 1) {
            // In case of creating NodeChain of a new sequence.
            nodeController.createNodeChain(processRequest);
            // Configuration runs after creation because it acts on the chain that was just created
            // for this sequence.
            nodeController.configureNodeChain(processRequest);
        }

        CLog.i(CLog.PERFORMANCE_TAG, "Capture - ImmediateProcessor Process(ppSequenceId %d, processCount %d/%d, mode %s) : Start[%d]", processRequest.getPpSequenceId(),
                processRequest.getCurrentProcessCount(), processRequest.getTotalProcessCount(),
                DynamicShotMode.getDsModeName(processRequest.getDsMode()), System.currentTimeMillis());
        ProcessResult<ImageBuffer> result = super.process(nodeChainKey, processRequest);
        CLog.i(CLog.PERFORMANCE_TAG, "Capture - ImmediateProcessor Process : End[%d]", System.currentTimeMillis());

        return result;
    }

    synchronized public void resetErrorSequence(ProcessRequest<ImageBuffer> processRequest) {
        CLog.i(CLog.PERFORMANCE_TAG, "resetErrorSequence - mode, : " + processRequest.getDsMode() + ", id :" + processRequest.getPpSequenceId());

        // Deinitialization always goes through the IPP controller, whatever the request's process
        // type.
        mNodeController.deinitializeNodeChain(NodeChainKeyContainer.getNodeChainKey(processRequest.getDsMode()));
        endSequence();
    }
}
