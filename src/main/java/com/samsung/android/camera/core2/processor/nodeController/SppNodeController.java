/*
 * Configures a reduced processing path on top of the chains an IppNodeController owns. Creation
 * and chain lookup are forwarded to that controller, so both controllers share one set of chains.
 * configureNodeChain first deactivates every chain in the connected post-processing list, then
 * reconfigures only the preprocess, selfie correction, face restoration, single bokeh and beauty
 * chains, and finally the encoder. The deinitialize and release methods have empty bodies here.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.List;
import java.util.Map;

public class SppNodeController implements NodeController {
    private final IppNodeController mIppNodeController;

    // =============================================================================================
    // BASE METHODS
    // =============================================================================================
    public SppNodeController(IppNodeController ippNodeController) {
        mIppNodeController = ippNodeController;
    }

    // =============================================================================================
    // OVERRIDE METHODS
    // =============================================================================================
    @Override
    public void createNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        mIppNodeController.createNodeChain(processRequest);
    }

    @Override
    public void deinitializeNodeChain() {

    }

    @Override
    public void deinitializeNodeChain(
            NodeChain.Key<ImageBuffer, ImageBuffer> key
    ) {

    }

    @Override
    public void releaseNodeChain() {
    }

    @Override
    public NodeChain<ImageBuffer, ImageBuffer> getNodeChain(NodeChain.Key<ImageBuffer, ImageBuffer> key) {
        return mIppNodeController.getNodeChain(key);
    }

    @Override
    public void configureNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        CLog.i(CLog.PERFORMANCE_TAG, "SppNodeController - configureNodeChain E");

        Map<NodeChain.Key, NodeChain> nodeChainMap = mIppNodeController.getNodeChainMap();

        // deactivate all post-processing nodeChains
        List<NodeChain.Key<ImageBuffer, ImageBuffer>> connectPostNodeChainList =
                mIppNodeController.getConnectPostNodeChainList();
        // Each key is looked up in the shared map, so createNodeChain must have registered every
        // listed chain before this runs.
        for (NodeChain.Key<ImageBuffer, ImageBuffer> keyOfChain : connectPostNodeChainList) {
            mIppNodeController.getNodeChain(nodeChainMap, keyOfChain).setActivate(false);
        }

        // configure the selected nodeChains
        mIppNodeController.configurePreprocessorNodeChain(processRequest);
        // Chains from the list that are not reconfigured below, such as filter, watermark and
        // local TM, keep the inactive state set above. No multi-frame chain is configured on this
        // path.
        mIppNodeController.configureSelfieCorrectionNodeChain(processRequest);
        mIppNodeController.configureFaceRestoNodeChain(processRequest);
        mIppNodeController.configureSingleBokehNodeChain(processRequest);
        mIppNodeController.configureBeautyNodeChain(processRequest);

        // configure encoder nodeChain
        mIppNodeController.configureEncoderNodeChain(processRequest);

        CLog.i(CLog.PERFORMANCE_TAG, "SppNodeController - configureNodeChain X");
    }
}
