/*
 * The lifecycle contract for node chains: create them from a request, configure them for each
 * request, deinitialize all of them or one by key, release them, and look one up by key.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.ImageBuffer;

public interface NodeController {
    void createNodeChain(ProcessRequest<ImageBuffer> processRequest);

    void deinitializeNodeChain();

    void deinitializeNodeChain(NodeChain.Key<ImageBuffer, ImageBuffer> key);

    void configureNodeChain(ProcessRequest<ImageBuffer> processRequest);

    void releaseNodeChain();

    NodeChain<ImageBuffer, ImageBuffer> getNodeChain(NodeChain.Key<ImageBuffer, ImageBuffer> key);
}
