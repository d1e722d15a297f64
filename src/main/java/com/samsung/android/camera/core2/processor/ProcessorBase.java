/*
 * Runs one image request through the node chain that its key selects, and allows requests from
 * only one pp sequence at a time. process claims the current sequence id on first use and rejects
 * requests with other ids. It tags the request's ExtraBundle with the id while the chain runs and
 * packs non-packed YUV output into a contiguous NV21 buffer. It releases the sequence once the
 * request's current count reaches its total, and endSequence can also release it early.
 */
package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainKeyContainer;
import com.samsung.android.camera.core2.processor.nodeController.NodeController;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Locale;

public class ProcessorBase {
    protected final NodeController mNodeController;

    /**
     * This sentinel marks that no sequence is running. A request that carries -1 as its id leaves
     * the processor unclaimed.
     */
    protected static final int EMPTY_PP_SEQUENCE_ID = -1;
    private int mCurrentPpSequenceId = EMPTY_PP_SEQUENCE_ID;

    public ProcessorBase(NodeController nodeController) {
        mNodeController = nodeController;
    }

    /**
     * A null buffer, a non-YUV format and already packed YUV are returned as they are. Any other
     * YUV is copied into a newly allocated buffer sized for NV21 at the image's dimensions.
     */
    private ImageBuffer packOutputData(ImageBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        ImageInfo imageInfo = buffer.getImageInfo();
        if (imageInfo.getFormat() != ImgFormat.YUV_420_888) {
            return buffer;
        } else {
            StrideInfo strideInfo = imageInfo.getStrideInfo();
            // A YUV image without stride info cannot be classified as packed or not, so it is
            // rejected with InvalidOperationException.
            if (strideInfo == null) {
                throw new InvalidOperationException("stride info is null");
            } else if (strideInfo.isPackedFormat()) {
                return buffer;
            } else {
                ImageBuffer packedBuffer = ImageBuffer.allocate(ImageUtils.getNV21BufferSize(imageInfo.getSize()));
                if(ImageUtils.convertNV21ToPackedNV21(buffer, packedBuffer)){
                    return packedBuffer;
                } else {
                    throw new InvalidOperationException("packing flexible yuv is failed");
                }
            }
        }
    }

    /**
     * Null bundles are skipped. process never passes null here, because it obtains a bundle when
     * the request has none.
     */
    private static void putProcessSequenceId(ExtraBundle extraBundle, int ppSequenceId) {
        if (extraBundle != null) {
            extraBundle.put(ExtraBundle.MULTI_PICTURE_INFO_PP_SEQUENCE_ID, ppSequenceId);
        }
    }

    private static void removeProcessSequenceId(ExtraBundle extraBundle) {
        if (extraBundle != null) {
            extraBundle.remove(ExtraBundle.MULTI_PICTURE_INFO_PP_SEQUENCE_ID);
        }
    }

    public synchronized void endSequence() {
        mCurrentPpSequenceId = EMPTY_PP_SEQUENCE_ID;
    }

    public synchronized int getCurrentPpSequenceId() {
        return mCurrentPpSequenceId;
    }

    public synchronized ProcessResult<ImageBuffer> process(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey,
                                                           ProcessRequest<ImageBuffer> processRequest) {
        int processRequestSequenceId = processRequest.getPpSequenceId();
        // Example: when the current id is -1, a request with id 7 claims 7. A later request with
        // id 8 then throws until 7 ends.
        if (mCurrentPpSequenceId == EMPTY_PP_SEQUENCE_ID) {
            mCurrentPpSequenceId = processRequestSequenceId;
        } else if (mCurrentPpSequenceId != processRequestSequenceId) {
            throw new InvalidOperationException(String.format(Locale.UK,
                    "already current sequence(id %d) is running, " +
                            "new sequence(id %d) can't be started", mCurrentPpSequenceId, processRequestSequenceId));
        }
        NodeChain<ImageBuffer, ImageBuffer> actualNodeChain = mNodeController.getNodeChain(nodeChainKey);
        if (actualNodeChain == null) {
            throw new InvalidOperationException(String.format(Locale.UK,
                    "process of key(id %d) is not supported in this processor", nodeChainKey.getId()));
        }
        ExtraBundle extraBundle;
        // A newly obtained bundle is not attached to the request. The caller only gets it back
        // through the result.
        if (processRequest.getExtraBundle() == null) {
            extraBundle = ExtraBundle.obtain();
        } else {
            extraBundle = processRequest.getExtraBundle();
        }
        putProcessSequenceId(extraBundle, processRequestSequenceId);

        NodeChain<ImageBuffer, ImageBuffer> nodeChain = actualNodeChain;
        // When the request carries input data, the preprocessor chain is connected in front of the
        // requested chain and run instead. Without data, the requested chain runs alone.
        if (processRequest.getData() != null) {
            NodeChain<ImageBuffer, ImageBuffer> dataDumpTapNodeChain =
                    mNodeController.getNodeChain(NodeChainKeyContainer.NODE_CHAIN_KEY_PREPROCESSOR);
            dataDumpTapNodeChain.connectNodeChain(actualNodeChain);
            nodeChain = dataDumpTapNodeChain;
        }

        // If the chain or the packing throws, the id stays in the bundle and the sequence stays
        // claimed.
        ImageBuffer outputData = packOutputData(nodeChain.processFull(
                ImageBuffer.class, processRequest.getData(), extraBundle));

        // The id tag is removed before the bundle goes into the result, so the caller gets it back
        // without MULTI_PICTURE_INFO_PP_SEQUENCE_ID.
        removeProcessSequenceId(extraBundle);
        int sequenceCount = processRequest.getCurrentProcessCount();
        int totalSequenceCount = processRequest.getTotalProcessCount();
        ProcessResult<ImageBuffer> result = new ProcessResult<>(
                nodeChainKey, outputData, extraBundle, processRequestSequenceId, sequenceCount, totalSequenceCount);
        // Example: request 3 of 3 ends the sequence, so the next call may start another id.
        // Request 2 of 3 keeps the sequence claimed.
        if (sequenceCount >= totalSequenceCount) {
            endSequence();
        }
        return result;
    }

    public void releaseNodeChain() {
        mNodeController.releaseNodeChain();
    }
}
