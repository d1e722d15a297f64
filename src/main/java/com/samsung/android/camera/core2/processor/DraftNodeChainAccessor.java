package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainCreator;
import com.samsung.android.camera.core2.util.ImageInfo;

/**
 * Access to a draft node chain: configure it, create it from a NodeChainCreator bundle, then read
 * it back with the caller's input and output types.
 */
public interface DraftNodeChainAccessor {

    /**
     * Configure draftNodeChain.
     * @param chainConfig : the config which passed to chain
     */
    void configureNodeChain(ImageInfo imageInfo, CamCapability camCapability, ExtraBundle chainConfig);

    /**
     * Create the node chain.
     * @param nodeBundle : the node and additional auxiliary information for configuring draftNodeChain
     */
    void createNodeChain(NodeChainCreator.Bundle nodeBundle);

    /**
     * Returns the node chain
     */
    <InputData_T, OutputData_T> NodeChain<InputData_T, OutputData_T> getNodeChain();
}
