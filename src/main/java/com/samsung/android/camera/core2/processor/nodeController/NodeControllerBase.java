/*
 * Builds, wires and configures chains of image-processing nodes that turn an input ImageBuffer
 * into an output ImageBuffer. The constructor fills mNodeChainCreatorMap with one creator method
 * per chain key. The createPreprocessing, createPostProcessing and createEncoding methods use
 * those creators to build chains, store them in mNodeChainMap and link them in a fixed order. The
 * configureXxx methods run per ProcessRequest and enable or disable a chain depending on whether
 * the request's NodeChainConfiguration supports its key. They also initialize and set up its nodes
 * from the request's capability, image info and maker private keys. The release and deinitialize
 * methods tear the chains down again, and releaseNodeChain also clears the first and last
 * post-processing markers so the post-processing chain can be built again.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.NormalizedRect;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SecFilterProcessorNode;
import com.samsung.android.camera.core2.node.SecSelfieCorrectionNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.UwDistortionCorrectionNode;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.node.WideDistortionCorrectionNode;
import com.samsung.android.camera.core2.node.aebHdr.AebHdrNodeBase;
import com.samsung.android.camera.core2.node.aiClearZoom.AiClearZoomNodeBase;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.node.allInFocus.arcsoft.AllInFocusNodeBase;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.dualBokeh.DualBokehNodeBase;
import com.samsung.android.camera.core2.node.faceRestoration.FaceRestoNodeBase;
import com.samsung.android.camera.core2.node.fusionHighRes.FusionHighResNodeBase;
import com.samsung.android.camera.core2.node.hifills.HifiLlsNodeBase;
import com.samsung.android.camera.core2.node.highRes.HighResNodeBase;
import com.samsung.android.camera.core2.node.hybridHdr.HybridHdrNodeBase;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.node.macroRawSr.MacroRawSrNodeBase;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
import com.samsung.android.camera.core2.node.preprocessor.ImageScaleCropNode;
import com.samsung.android.camera.core2.node.preprocessor.SaveYuvForGainMapNode;
import com.samsung.android.camera.core2.node.singleBokeh.SingleBokehNodeBase;
import com.samsung.android.camera.core2.node.singleInFocus.samsung.SingleInFocusNodeBase;
import com.samsung.android.camera.core2.node.sshdr.SsHdrNodeBase;
import com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase;
import com.samsung.android.camera.core2.node.superResolution.SRNodeBase;
import com.samsung.android.camera.core2.node.superResolutionRaw.SRRawNodeBase;
import com.samsung.android.camera.core2.node.tetraSr.TetraSrNodeBase;
import com.samsung.android.camera.core2.node.uwDistortion.UwDistortionNodeBase;
import com.samsung.android.camera.core2.node.uwSuperResolution.UwSRNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base controller that holds the chain registry and the shared creators and configurators; getTag
 * supplies the log tag for each concrete controller. The first and last post-processing markers,
 * the creator map and the connection list are shared state that the create methods read and write.
 * Call the create methods in order: preprocessing, then post-processing, then encoding, because
 * encoding connects onto the last post-processing chain.
 */
public abstract class NodeControllerBase implements NodeController {
    /**
     * Registry of built chains keyed by their NodeChain.Key. A ConcurrentHashMap rejects null keys
     * and values, so registering a null chain fails. Iteration in deinitializeNodeChain,
     * isInitialized and releaseNodeChain sees a weakly consistent snapshot.
     */
    protected final Map<NodeChain.Key, NodeChain> mNodeChainMap = new ConcurrentHashMap<>();
    /**
     * Maps each chain key to the method that builds its chain; filled once in the constructor.
     * Lookups for a key with no entry return null, so calling create on that result fails.
     */
    protected final Map<NodeChain.Key<ImageBuffer, ImageBuffer>, NodeChainCreator> mNodeChainCreatorMap = new ConcurrentHashMap<>();
    /**
     * Ordered list of post-processing chain keys. createPostProcessingNodeChain builds and links
     * chains in exactly this order, and it requires at least one element because it reads index 0
     * directly.
     */
    protected final List<NodeChain.Key<ImageBuffer, ImageBuffer>> mConnectPostNodeChainList = new ArrayList<>();
    /**
     * Callback given to the face-restoration node. Progress is ignored and an error is turned into
     * an InvalidOperationException, which is thrown on whatever thread invoked the callback.
     */
    private final FaceRestoNodeBase.NodeCallback
            mFaceRestoNodeCallback = new FaceRestoNodeBase.NodeCallback() {
        @Override
        public void onProgress(ExtraBundle extraBundle, int progress) {

        }

        @Override
        public void onError(ExtraBundle extraBundle) {
            // Throwing here is the only error signal, because this callback keeps no state and
            // passes no error code.
            throw new InvalidOperationException("FaceRestoNodeBase.NodeCallback mFaceRestoNodeCallback throws Error");
        }
    };
    /**
     * Callback for the beauty node. Face detection and preview results are dropped, because this
     * controller only processes still pictures. Only onError has an effect, and it throws.
     */
    private final BeautyNodeBase.NodeCallback
            mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onSwFaceDetection(Face[] faces) {
        }

        @Override
        public void onPreviewProcessResult(int frameResultType, Object frameResult) {
        }

        @Override
        public void onError() {
            throw new InvalidOperationException("BeautyNodeBase.NodeCallback mBeautyNodeCallback throws Error");
        }
    };
    /**
     * Callback for the single-bokeh node. Every data and preview notification is a no-op, and only
     * onError throws, so the caller sees an exception rather than a return code.
     */
    private final SingleBokehNodeBase.NodeCallback
            mSingleBokehNodeCallback = new SingleBokehNodeBase.NodeCallback() {
        @Override
        public void onSefData(List<byte[]> data) {

        }

        @Override
        public void onSingleBokehInfoChanged(int listId, NormalizedRect[] faceRectList) {

        }

        @Override
        public void onSingleBokehInfoV2Changed(int listSize, int[] faceRectIntArray) {

        }

        @Override
        public void onSwFaceDetection(Face[] faces) {

        }

        @Override
        public void onPreviewObjectInfo(int[] baseResolution, Rect[] objectInfo) {
        }

        @Override
        public void onPreviewColor(byte[] color, int version) {
        }

        @Override
        public void onError(int errorCode) {
            throw new InvalidOperationException("SingleBokehNodeBase.NodeCallback throws Error");
        }

        @Override
        public void onPreviewLandmark(int[][] previewLandmarkId, int[][] previewLandmarkInfo) {
        }
    };
    /**
     * Shared codec callback reused by several creators: dual bokeh, single bokeh, non-destruction
     * and encoder. Progress and thumbnails are ignored, and any error code becomes an
     * InvalidOperationException without the code in its message.
     */
    protected final ImageCodecNodeBase.NodeCallback
            mImageCodecNodeCallback = new ImageCodecNodeBase.NodeCallback() {
        @Override
        public void onError(int errorCode) {
            throw new InvalidOperationException("ImageCodecNodeBase.NodeCallback mImageCodecNodeCallback throws Error");
        }

        @Override
        public void onProgress(int value) {

        }

        @Override
        public void onThumbnail(ImageBuffer data) {

        }
    };
    /**
     * Callback for the SefNode in the encoder chain; its only method throws, so any SEF failure
     * surfaces as an exception.
     */
    protected final SefNode.NodeCallback
            mSefNodeCallback = new SefNode.NodeCallback() {
        @Override
        public void onError() {
            throw new InvalidOperationException("SefNode.NodeCallback throws Error");
        }
    };
    /**
     * Android context, passed into nodes that need it, such as dual bokeh, single bokeh, selfie
     * correction, non-destruction, filter and distortion correction.
     */
    protected final Context mContext;
    /**
     * Head of the linked post-processing chains. A non-null value is the guard that stops
     * createPostProcessingNodeChain from building twice, and releaseNodeChain resets it to null.
     */
    protected NodeChain<ImageBuffer, ImageBuffer> mFirstPostProcessingNodeChain;
    /**
     * Tail of the linked post-processing chains. createEncodingNodeChain connects the encoder
     * after it, so it must be set before encoding is created.
     */
    protected NodeChain<ImageBuffer, ImageBuffer> mLastPostProcessingNodeChain;

    /**
     * Only registers creators and builds no chains yet, so construction is cheap. The chains
     * themselves appear only when the create methods run.
     */
    public NodeControllerBase(Context context) {
        this.mContext = context;
        // Each put binds a key to a creator method reference on this instance. A repeated key
        // would replace the earlier creator, and here every key appears once.
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_PREPROCESSOR, this::createPreprocessorNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_MF_HDR, this::createMfHdrNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_LL_HDR, this::createLlHdrNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_HIFI_LLS, this::createHifiLlsNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SR, this::createSRNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_UW_SR, this::createUwSRNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_RAW_SR, this::createRawSRNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_TETRA_SR, this::createTetraSrNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_MACRO_RAW_SR, this::createMacroRawSrNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_AI_CLEAR_ZOOM, this::createAiClearZoomNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_HIGH_RES, this::createHighResNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_FUSION_HIGH_RES, this::createFusionHighResNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_AI_HIGH_RES, this::createAIHighResNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_ALL_IN_FOCUS, this::createAllInFocusNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SS_HDR, this::createSSHdrNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SUPER_NIGHT, this::createSuperNightNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_HYBRID_HDR, this::createHybridHdrNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_AEB_HDR, this::createAebHdrNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_IN_FOCUS, this::createSingleInFocusNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_LOCAL_TM, this::createLocalTMNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_FACE_RESTORATION, this::createFaceRestoNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_BEAUTY, this::createBeautyNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION, this::createUwDistortionNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_WIDE_DISTORTION, this::createWideDistortionNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_BOKEH, this::createSingleBokehNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_DUAL_BOKEH, this::createDualBokehNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SELFIE_CORRECTION, this::createSelfieCorrectionNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_NON_DESTRUCTION, this::createNonDestructionNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_FILTER, this::createFilterNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_WATERMARK, this::createWatermarkNodeChain);
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_ENCODER, this::createEncoderNodeChain);
    }

    /**
     * Reads the post-processing sequence id used in multi-frame error messages. It returns -1 for
     * a null bundle, for a missing value, or when the lookup throws IllegalArgumentException. For
     * example, a bundle holding 7 gives 7, and an empty bundle gives -1.
     */
    public static int getPpSequenceId(ExtraBundle extraBundle) {
        if (extraBundle == null) {
            return -1;
        }
        // The lookup can throw IllegalArgumentException, and that case is folded into -1 so the
        // error-message formatting in the callbacks never fails here.
        try {
            Integer value = extraBundle.get(ExtraBundle.MULTI_PICTURE_INFO_PP_SEQUENCE_ID);
            return value != null ? value : -1;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    @Override
    public void deinitializeNodeChain() {
        // Deinitializes every registered chain but keeps it in the map, so configure methods can
        // initialize it again later. releaseNodeChain is the call that removes chains.
        for (NodeChain nodeChain : mNodeChainMap.values()) {
            CLog.i(getTag(), "deinitialize: nodeChain(key id " + nodeChain.getKey().getId() + ") : E");
            nodeChain.deinitialize();
            CLog.i(getTag(), "deinitialize: nodeChain(key id " + nodeChain.getKey().getId() + ") : X");
        }
    }

    /**
     * Tag used by every CLog and PLog call in this class, so each concrete controller logs under
     * its own name.
     */
    public abstract CLog.Tag getTag();

    /**
     * Returns true as soon as any single registered chain reports initialized, and false for an
     * empty map or when no chain is initialized.
     */
    public boolean isInitialized() {
        for (NodeChain nodeChain : mNodeChainMap.values()) {
            if (nodeChain.isInitialized()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic lookup on a caller-supplied map, returning null when the key is absent. The cast to
     * the key's input and output types is unchecked, because the map stores raw chains.
     */
    public <InputData_T, OutputData_T> NodeChain<InputData_T, OutputData_T> getNodeChain(
            Map<NodeChain.Key, NodeChain> nodeChainMap, NodeChain.Key<InputData_T, OutputData_T> key) {
        return nodeChainMap.get(key);
    }

    /**
     * Typed lookup on this controller's own registry; returns null for a key that has not been
     * built or has been released.
     */
    @Override
    public NodeChain<ImageBuffer, ImageBuffer> getNodeChain(NodeChain.Key<ImageBuffer, ImageBuffer> key) {
        return mNodeChainMap.get(key);
    }

    /**
     * Presence test used by createPostProcessingNodeChain to skip keys that already have a chain,
     * including the first key it registers itself.
     */
    public <InputData_T, OutputData_T> boolean containNodeChain(
            Map<NodeChain.Key, NodeChain> nodeChainMap, NodeChain.Key<InputData_T, OutputData_T> key) {
        return nodeChainMap.containsKey(key);
    }

    /**
     * Stores or replaces the chain for a key. Registering the same key twice keeps only the newer
     * chain, and the older one is neither released nor deinitialized.
     */
    public <InputData_T, OutputData_T> void registerNodeChain(
            Map<NodeChain.Key, NodeChain> nodeChainMap, NodeChain.Key<InputData_T, OutputData_T> key,
            NodeChain<InputData_T, OutputData_T> nodeChain) {
        nodeChainMap.put(key, nodeChain);
    }

    /**
     * Removes the mapping only; the removed chain is not released or deinitialized here.
     */
    public <InputData_T, OutputData_T> void removeNodeChain(
            Map<NodeChain.Key, NodeChain> nodeChainMap, NodeChain.Key<InputData_T, OutputData_T> key) {
        nodeChainMap.remove(key);
    }

    /**
     * Full teardown: every chain is released, the registry is emptied and both post-processing
     * markers are cleared. After this, all three create methods build from scratch again.
     */
    @Override
    public void releaseNodeChain() {
        for (NodeChain nodeChain : mNodeChainMap.values()) {
            nodeChain.release();
        }
        // Clearing after the loop means the iteration above sees every chain before the map
        // empties.
        mNodeChainMap.clear();
        // Without resetting these, createPostProcessingNodeChain would keep returning early and
        // point at chains that were already released.
        mFirstPostProcessingNodeChain = null;
        mLastPostProcessingNodeChain = null;
    }

    /**
     * Deinitializes one chain by key, and does nothing when the key has no registered chain.
     */
    @Override
    public void deinitializeNodeChain(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey) {
        Optional.ofNullable((NodeChain) mNodeChainMap.get(nodeChainKey)).ifPresent(NodeChain::deinitialize);
    }

    /**
     * Builds the preprocessor chain once. Its creator registers the chain itself, so the return
     * value of create is not needed here, and the registry lookup is what makes later calls return
     * early.
     */
    public void createPreprocessingNodeChain(NodeChainCreator.Bundle bundle) {
        PLog.i(getTag(), "createPreprocessingNodeChain E");
        // Idempotence guard: a second call while the chain is still registered logs and returns
        // without building another chain.
        if (getNodeChain(NodeChainKeyContainer.NODE_CHAIN_KEY_PREPROCESSOR) != null) {
            PLog.i(getTag(), "already created - createPreprocessingNodeChain X");
            return;
        }
        // createPreprocessorNodeChain adds the chain to mNodeChainMap, and the guard above depends
        // on that.
        mNodeChainCreatorMap.get(NodeChainKeyContainer.NODE_CHAIN_KEY_PREPROCESSOR).create(bundle);
        PLog.i(getTag(), "createPreprocessingNodeChain X");
    }

    /**
     * Builds the post-processing chains in mConnectPostNodeChainList order and links each one to
     * the next. For keys [A, B, C], A is built and registered as the head, the loop skips A, then
     * builds B and connects A to B, then builds C and connects B to C, and C becomes the tail.
     */
    public void createPostProcessingNodeChain(NodeChainCreator.Bundle bundle) {
        PLog.i(getTag(), "createPostProcessingNodeChain E");
        // The head marker serves as the built flag, so a second call before releaseNodeChain
        // changes nothing.
        if (mFirstPostProcessingNodeChain != null) {
            PLog.i(getTag(), "already created - createPostProcessingNodeChain X");
            return;
        }
        // Requires a non-empty list and a creator for the first key. An empty list makes get(0)
        // throw IndexOutOfBoundsException.
        NodeChain<ImageBuffer, ImageBuffer> nodeChain =
                mNodeChainCreatorMap.get(mConnectPostNodeChainList.get(0)).create(bundle);
        registerNodeChain(mNodeChainMap, mConnectPostNodeChainList.get(0), nodeChain);
        mFirstPostProcessingNodeChain = nodeChain;

        // The first key is already registered, so containNodeChain skips it. Any later key that is
        // already in the map, such as a duplicate in the list, is also skipped and is not
        // connected again.
        for (NodeChain.Key<ImageBuffer, ImageBuffer> key : mConnectPostNodeChainList) {
            if (containNodeChain(mNodeChainMap, key)) {
                continue;
            }

            NodeChain<ImageBuffer, ImageBuffer> newNodeChain = mNodeChainCreatorMap.get(key).create(bundle);
            registerNodeChain(mNodeChainMap, key, newNodeChain);
            // Links the previous chain's output to the new chain, then advances so the next chain
            // connects after this one.
            nodeChain.connectNodeChain(newNodeChain);
            nodeChain = newNodeChain;
        }
        // With a one-element list the tail equals the head, because the loop created nothing.
        mLastPostProcessingNodeChain = nodeChain;
        PLog.i(getTag(), "createPostProcessingNodeChain X");
    }

    /**
     * Builds the encoder chain once and appends it after the post-processing tail. This must run
     * after createPostProcessingNodeChain, because mLastPostProcessingNodeChain is dereferenced
     * here.
     */
    public void createEncodingNodeChain(NodeChainCreator.Bundle bundle) {
        PLog.i(getTag(), "createEncodingNodeChain E");
        if (getNodeChain(NodeChainKeyContainer.NODE_CHAIN_KEY_ENCODER) != null) {
            PLog.i(getTag(), "already created - createEncodingNodeChain X");
            return;
        }

        // createEncoderNodeChain registers the chain itself, which is why the next line can fetch
        // it from the registry.
        mNodeChainCreatorMap.get(NodeChainKeyContainer.NODE_CHAIN_KEY_ENCODER).create(bundle);

        // Connects tail to encoder. This runs only on first creation, because the early return
        // above skips it on later calls.
        mLastPostProcessingNodeChain.connectNodeChain(getNodeChain(NodeChainKeyContainer.NODE_CHAIN_KEY_ENCODER));
        PLog.i(getTag(), "createEncodingNodeChain X");
    }

    /**
     * Enables the preprocessor chain and turns each of its two nodes on or off, depending on
     * whether the configuration's class list for the preprocessor key names that node.
     */
    public void configurePreprocessorNodeChain(ProcessRequest<ImageBuffer> request) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_PREPROCESSOR);
        NodeChainConfiguration nodeChainConfiguration = request.getNodeChainConfiguration();
        // When the key is unsupported the chain, if it exists, is disabled rather than removed, so
        // a later request can enable it again.
        if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_PREPROCESSOR)) {
            final CamCapability camCapability = request.getCamCapability();

            try {
                // The checked chain and capability are used below. The captured local nodeChain is
                // kept for the catch block, where it may still be null.
                NodeChain<ImageBuffer, ImageBuffer> preprocessorNodeChain = ConditionChecker.checkNotNull(nodeChain, "preprocessorNodeChain");
                CamCapability preprocessorCamCapability = ConditionChecker.checkNotNull(camCapability, "camCapability");
                final List<Class<? extends Node>> nodeClassList = nodeChainConfiguration.getNodeClassList(NodeChainKeyContainer.NODE_CHAIN_KEY_PREPROCESSOR);
                ImageScaleCropNode imageScaleCropNode = preprocessorNodeChain.getNode(ImageScaleCropNode.class);
                // A node listed in the configuration is initialized and then reconfigured with the
                // capability, and this order is kept for each node. An unlisted node is only
                // deactivated, so the chain still runs but skips that node.
                if (nodeClassList.contains(ImageScaleCropNode.class)) {
                    imageScaleCropNode.initialize(true);
                    imageScaleCropNode.reconfigure(preprocessorCamCapability);
                } else {
                    // Both nodes come from the chain's getNode and are used without a null check,
                    // so the preprocessor chain must contain both node classes.
                    imageScaleCropNode.setActivate(false);
                }

                SaveYuvForGainMapNode saveYuvForGainMapNode = preprocessorNodeChain.getNode(SaveYuvForGainMapNode.class);
                if (nodeClassList.contains(SaveYuvForGainMapNode.class)) {
                    saveYuvForGainMapNode.initialize(true);
                    saveYuvForGainMapNode.reconfigure(preprocessorCamCapability);
                } else {
                    saveYuvForGainMapNode.setActivate(false);
                }

                // Enabled only after both nodes are set up, so a failure in either one reaches the
                // catch with the chain still in its previous state.
                preprocessorNodeChain.enableNodeChain(true);
                PLog.i(getTag(), "configurePreprocessorNodeChain: preprocessor node chain is enabled.");
            } catch (IllegalArgumentException | IllegalStateException | InvalidOperationException e2) {
                Optional.ofNullable(nodeChain).ifPresent(chain -> chain.enableNodeChain(false));
            }
        } else {
            Optional.ofNullable(nodeChain).ifPresent(chain -> chain.enableNodeChain(false));
        }
    }

    /**
     * Initializes the beauty node, reconfigures it with the request image size and capability, and
     * then sets the property-control flag and device orientation. A missing DEVICE_ORIENTATION key
     * gives orientation 0.
     */
    private void initializeBeautyNode(BeautyNodeChainConfigurationContainer container) {
        BeautyNodeBase beautyNode = container.beautyNode;
        beautyNode.initialize(true);
        // Reconfigure uses the real image size from the request, while the creator built the node
        // with a null size.
        beautyNode.reconfigure(new BeautyNodeBase.BeautyInitParam(container.imageInfo.getSize(), container.camCapability));
        // Mirrors the configuration flag that isUnihalBeautyEnabled also reads, so the node and
        // the early-return check agree.
        beautyNode.setBeautyPropertyControlEnabled(container.nodeChainConfiguration.isBeautyPrivateKeyControlEnabled());

        ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeys = container.makerPrivateKeys;
        final Integer deviceOrientation = (Integer) makerPrivateKeys.get(MakerPrivateKey.DEVICE_ORIENTATION);
        PLog.i(getTag(), "initializeBeautyNode: DEVICE_ORIENTATION value=" + deviceOrientation);
        beautyNode.setDeviceOrientation(Optional.ofNullable(deviceOrientation).orElse(0));
    }

    /**
     * True only when the capability reports beauty preview handled in the HAL and private-key
     * control of beauty is off. For example, capability true with private-key control false gives
     * true, and private-key control true gives false whatever the capability says.
     */
    private boolean isUnihalBeautyEnabled(BeautyNodeChainConfigurationContainer container) {
        final boolean isUnihalBeautyEnabled = container.camCapability.getSamsungFeatureBeautyPreviewInHal()
                && !container.nodeChainConfiguration.isBeautyPrivateKeyControlEnabled();
        PLog.i(getTag(), "isUnihalBeautyEnabled: " + isUnihalBeautyEnabled);
        return isUnihalBeautyEnabled;
    }

    /**
     * AUTO path: passes only the smart beauty level, defaulting to 0 when the maker key is absent.
     * The manual levels are left as they were.
     */
    private void configureBeautyNodeForAuto(BeautyNodeChainConfigurationContainer container) {
        ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeys = container.makerPrivateKeys;
        final Integer smartBeautyLevel = (Integer) makerPrivateKeys.get(MakerPrivateKey.SMART_BEAUTY_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForAuto: SMART_BEAUTY_LEVEL value=" + smartBeautyLevel);
        final int smartBeautyLevelValue = Optional.ofNullable(smartBeautyLevel).orElse(0);
        container.beautyNode.setSmartBeautyLevel(smartBeautyLevelValue);
    }

    /**
     * Settings applied after both the AUTO and MANUAL paths: the five reshape levels, the selfie
     * tone mode and the STR flag. Each missing maker key falls back to 0 or false, so a request
     * with an empty key map resets them all.
     */
    private void configureBeautyNodeForCommon(BeautyNodeChainConfigurationContainer container) {
        ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeys = container.makerPrivateKeys;

        // The cast assumes the stored value is an Integer. A value of another type throws
        // ClassCastException, which configureBeautyNodeChain does not catch.
        final Integer BEAUTY_RESHAPE_EYE_LEVEL = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForCommon: BEAUTY_RESHAPE_EYE_LEVEL value=" + BEAUTY_RESHAPE_EYE_LEVEL);
        final int eyeLevelValue = Optional.ofNullable(BEAUTY_RESHAPE_EYE_LEVEL).orElse(0);

        final Integer BEAUTY_RESHAPE_CHEEK_LEVEL = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForCommon: BEAUTY_RESHAPE_CHEEK_LEVEL value=" + BEAUTY_RESHAPE_CHEEK_LEVEL);
        final int cheekLevelValue = Optional.ofNullable(BEAUTY_RESHAPE_CHEEK_LEVEL).orElse(0);

        final Integer BEAUTY_RESHAPE_NOSE_LEVEL = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForCommon: BEAUTY_RESHAPE_NOSE_LEVEL value=" + BEAUTY_RESHAPE_NOSE_LEVEL);
        final int noseLevelValue = Optional.ofNullable(BEAUTY_RESHAPE_NOSE_LEVEL).orElse(0);

        final Integer BEAUTY_RESHAPE_LIP_LEVEL = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForCommon: BEAUTY_RESHAPE_LIP_LEVEL value=" + BEAUTY_RESHAPE_LIP_LEVEL);
        final int lipLevelValue = Optional.ofNullable(BEAUTY_RESHAPE_LIP_LEVEL).orElse(0);

        final Integer BEAUTY_RESHAPE_CHIN_LEVEL = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForCommon: BEAUTY_RESHAPE_CHIN_LEVEL value=" + BEAUTY_RESHAPE_CHIN_LEVEL);
        final int chinLevelValue = Optional.ofNullable(BEAUTY_RESHAPE_CHIN_LEVEL).orElse(0);

        final Integer BEAUTY_SELFIE_TONE_MODE = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE);
        PLog.i(getTag(), "configureBeautyNodeForCommon: BEAUTY_SELFIE_TONE_MODE value=" + BEAUTY_SELFIE_TONE_MODE);
        final int selfieToneModeValue = Optional.ofNullable(BEAUTY_SELFIE_TONE_MODE).orElse(0);

        final Boolean ENABLE_BEAUTY_STR = (Boolean) makerPrivateKeys.get(MakerPrivateKey.ENABLE_BEAUTY_STR);
        PLog.i(getTag(), "configureBeautyNodeForCommon: ENABLE_BEAUTY_STR value=" + ENABLE_BEAUTY_STR);
        final boolean enableBeautyStrValue = Optional.ofNullable(ENABLE_BEAUTY_STR).orElse(false);

        // All values are read and logged before any setter runs, so the node gets the whole set in
        // one pass.
        BeautyNodeBase beautyNode = container.beautyNode;
        beautyNode.setReshapeEyeLevel(eyeLevelValue);
        beautyNode.setReshapeCheekLevel(cheekLevelValue);
        beautyNode.setReshapeNoseLevel(noseLevelValue);
        beautyNode.setReshapeLipLevel(lipLevelValue);
        beautyNode.setReshapeChinLevel(chinLevelValue);
        beautyNode.setSelfieToneMode(selfieToneModeValue);
        beautyNode.setBeautyStrEnable(enableBeautyStrValue);
    }

    /**
     * Works out the effect mode and returns it. An explicit BEAUTY_EFFECT_MODE wins when it maps
     * to a mode. Otherwise the ignore, bypass and smart-beauty flags are applied to the node and
     * the mode is derived from them in that priority order.
     */
    private BeautyNodeBase.BeautyEffectMode configureBeautyNodeForEffectMode(BeautyNodeChainConfigurationContainer container) {
        ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeys = container.makerPrivateKeys;

        final Integer BEAUTY_EFFECT_MODE = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_EFFECT_MODE);
        // asBeautyEffectMode may return null for an id it does not recognize. Optional.map turns
        // that into an empty Optional, so an unknown id falls through to the flag-based branch
        // just like a missing key.
        BeautyNodeBase.BeautyEffectMode beautyEffectMode = Optional
                .ofNullable(BEAUTY_EFFECT_MODE)
                .map(id -> BeautyNodeBase.BeautyEffectMode.asBeautyEffectMode(id))
                .orElse(null);

        final BeautyNodeBase beautyNode = container.beautyNode;
        // On the explicit path only the mode is set, and the three flag setters below are not
        // called.
        if (beautyEffectMode != null) {
            PLog.i(getTag(), "configureBeautyNodeForEffectMode: BEAUTY_EFFECT_MODE value=" + beautyEffectMode);
            beautyNode.setBeautyEffectMode(beautyEffectMode);
        } else {
            // Each flag defaults to false when absent, so a request with none of them set ends in
            // MANUAL.
            final Boolean BEAUTY_EFFECT_IGNORE = (Boolean) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_EFFECT_IGNORE);
            PLog.i(getTag(), "configureBeautyNodeForEffectMode: BEAUTY_EFFECT_IGNORE value=" + BEAUTY_EFFECT_IGNORE);
            final boolean beautyEffectIgnoreValue = Optional.ofNullable(BEAUTY_EFFECT_IGNORE).orElse(false);

            final Boolean ENABLE_BEAUTY_BYPASS = (Boolean) makerPrivateKeys.get(MakerPrivateKey.ENABLE_BEAUTY_BYPASS);
            PLog.i(getTag(), "configureBeautyNodeForEffectMode: ENABLE_BEAUTY_BYPASS value=" + ENABLE_BEAUTY_BYPASS);
            final boolean beautyBypassValue = Optional.ofNullable(ENABLE_BEAUTY_BYPASS).orElse(false);

            final Boolean ENABLE_SMART_BEAUTY = (Boolean) makerPrivateKeys.get(MakerPrivateKey.ENABLE_SMART_BEAUTY);
            PLog.i(getTag(), "configureBeautyNodeForEffectMode: ENABLE_SMART_BEAUTY value=" + ENABLE_SMART_BEAUTY);
            final boolean smartBeautyEnableValue = Optional.ofNullable(ENABLE_SMART_BEAUTY).orElse(false);

            beautyNode.setBeautyEffectIgnore(beautyEffectIgnoreValue);
            beautyNode.setBeautyBypass(beautyBypassValue);
            beautyNode.setSmartBeautyEnable(smartBeautyEnableValue);

            // Priority is ignore, then bypass, then smart. For example, ignore=false, bypass=true,
            // smart=true gives BYPASS, and configureBeautyNodeChain then disables the chain
            // without reading any levels.
            if (beautyEffectIgnoreValue) {
                beautyEffectMode = BeautyNodeBase.BeautyEffectMode.OFF;
            } else if (beautyBypassValue) {
                beautyEffectMode = BeautyNodeBase.BeautyEffectMode.BYPASS;
            } else if (smartBeautyEnableValue) {
                beautyEffectMode = BeautyNodeBase.BeautyEffectMode.AUTO;
            } else {
                beautyEffectMode = BeautyNodeBase.BeautyEffectMode.MANUAL;
            }
        }
        PLog.i(getTag(), "configureBeautyNodeForEffectMode: beautyEffectMode = " + beautyEffectMode);
        return beautyEffectMode;
    }

    /**
     * MANUAL path: reads the six manual levels, each defaulting to 0 when missing, and applies
     * them. configureBeautyNodeForCommon is called afterwards for the shared reshape settings.
     */
    private void configureBeautyNodeForManual(BeautyNodeChainConfigurationContainer container) {
        ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeys = container.makerPrivateKeys;

        final Integer BEAUTY_SMOOTHNESS_LEVEL = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForManual: BEAUTY_SMOOTHNESS_LEVEL value=" + BEAUTY_SMOOTHNESS_LEVEL);
        final int smoothnessLevelValue = Optional.ofNullable(BEAUTY_SMOOTHNESS_LEVEL).orElse(0);

        final Integer BEAUTY_BRIGHTEN_LEVEL = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForManual: BEAUTY_BRIGHTEN_LEVEL value=" + BEAUTY_BRIGHTEN_LEVEL);
        final int brightenLevelValue = Optional.ofNullable(BEAUTY_BRIGHTEN_LEVEL).orElse(0);

        final Integer BEAUTY_FACE_RETOUCH_LEVEL = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForManual: BEAUTY_FACE_RETOUCH_LEVEL value=" + BEAUTY_FACE_RETOUCH_LEVEL);
        final int faceRetouchLevelValue = Optional.ofNullable(BEAUTY_FACE_RETOUCH_LEVEL).orElse(0);

        final Integer BEAUTY_SLIM_FACE_LEVEL = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForManual: BEAUTY_SLIM_FACE_LEVEL value=" + BEAUTY_SLIM_FACE_LEVEL);
        final int slimFaceLevelValue = Optional.ofNullable(BEAUTY_SLIM_FACE_LEVEL).orElse(0);

        final Integer BEAUTY_EYE_ENLARGE_LEVEL = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForManual: BEAUTY_EYE_ENLARGE_LEVEL value=" + BEAUTY_EYE_ENLARGE_LEVEL);
        final int eyeEnlargeLevelValue = Optional.ofNullable(BEAUTY_EYE_ENLARGE_LEVEL).orElse(0);

        final Integer BEAUTY_FACE_COLOR_LEVEL = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL);
        PLog.i(getTag(), "configureBeautyNodeForManual: BEAUTY_FACE_COLOR_LEVEL value=" + BEAUTY_FACE_COLOR_LEVEL);
        final int faceColorLevelValue = Optional.ofNullable(BEAUTY_FACE_COLOR_LEVEL).orElse(0);

        BeautyNodeBase beautyNode = container.beautyNode;
        beautyNode.setBeautySmoothnessLevel(smoothnessLevelValue);
        beautyNode.setSkinBrightLevel(brightenLevelValue);
        beautyNode.setBeautyFaceRetouchLevel(faceRetouchLevelValue);
        beautyNode.setSlimFaceLevel(slimFaceLevelValue);
        beautyNode.setEyeEnlargementLevel(eyeEnlargeLevelValue);
        beautyNode.setFaceColorLevel(faceColorLevelValue);
    }

    /**
     * Per-request beauty setup. The container gathers and checks inputs, the node is initialized,
     * and then either the HAL path enables the chain at once, or the mode is resolved. OFF and
     * BYPASS disable the chain, and AUTO or MANUAL levels are applied followed by the common
     * settings before enabling.
     */
    public void configureBeautyNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_BEAUTY);
        // Unlike the other configure methods, a null configuration or a missing chain is handled
        // here without an exception, by disabling whatever chain exists.
        if (nodeChainConfiguration == null
                || !nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_BEAUTY)
                || nodeChain == null) {
            Optional.ofNullable(nodeChain).ifPresent(chain -> chain.enableNodeChain(false));
            return;
        }

        try {
            // The container's checks run here. Its beauty-node field initializer runs before its
            // constructor body, so a missing beauty node fails before the other inputs are
            // checked.
            BeautyNodeChainConfigurationContainer container = new BeautyNodeChainConfigurationContainer(processRequest);

            // Initialization happens before the HAL check, so the node is initialized and oriented
            // even when the rest of the software setup is skipped.
            initializeBeautyNode(container);

            // When beauty runs in the HAL, no mode or levels are pushed, and the chain is enabled
            // as configured by initializeBeautyNode alone.
            if (isUnihalBeautyEnabled(container)) {
                PLog.i(getTag(), "configureBeautyNodeChain: beauty node chain is enabled.");
                nodeChain.enableNodeChain(true);
                return;
            }

            BeautyNodeBase.BeautyEffectMode beautyEffectMode = configureBeautyNodeForEffectMode(container);
            // OFF and BYPASS leave the node initialized but disable the chain, so the picture
            // passes this stage untouched.
            if (BeautyNodeBase.BeautyEffectMode.OFF.equals(beautyEffectMode)
                    || BeautyNodeBase.BeautyEffectMode.BYPASS.equals(beautyEffectMode)) {
                PLog.w(getTag(), "configureBeautyNodeChain: beauty node chain is disabled by mode " + beautyEffectMode);
                nodeChain.enableNodeChain(false);
                return;
            }

            // Any mode other than AUTO, which here means MANUAL or an explicit mode beyond these
            // four, takes the manual level path.
            if (BeautyNodeBase.BeautyEffectMode.AUTO.equals(beautyEffectMode)) {
                configureBeautyNodeForAuto(container);
            } else {
                configureBeautyNodeForManual(container);
            }

            // The common reshape and tone settings are applied last, on both the AUTO and MANUAL
            // paths.
            configureBeautyNodeForCommon(container);

            PLog.i(getTag(), "configureBeautyNodeChain: beauty node chain is enabled.");
            nodeChain.enableNodeChain(true);
        } catch (IllegalArgumentException | IllegalStateException | InvalidOperationException e) {
            PLog.e(getTag(), "configureBeautyNodeChain: " + e);
            nodeChain.enableNodeChain(false);
        }
    }

    /**
     * Enables face restoration when supported. The chain is initialized, the restoration node is
     * reconfigured with the capability, and device orientation is applied only when the maker key
     * map and its orientation entry both exist.
     */
    public void configureFaceRestoNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChain<ImageBuffer, ImageBuffer> faceRestoNodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_FACE_RESTORATION);
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();
        if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_FACE_RESTORATION)) {
            ExtraBundle extraBundle = processRequest.getExtraBundle();
            final CamCapability camCapability = processRequest.getCamCapability();

            try {
                ConditionChecker.checkNotNull(faceRestoNodeChain, "faceRestoNodeChain");
                ConditionChecker.checkNotNull(camCapability, "camCapability");
                ConditionChecker.checkNotNull(extraBundle, "extraBundle");

                // The whole chain is initialized before the node is fetched and reconfigured.
                faceRestoNodeChain.initialize(true);
                FaceRestoNodeBase faceRestoNodeBase = faceRestoNodeChain.getNode(FaceRestoNodeBase.class);
                faceRestoNodeBase.reconfigure(camCapability);

                // Unlike single bokeh, a missing maker key map is tolerated here. The node then
                // keeps whatever orientation it already had, rather than a default.
                ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeys = extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
                if (makerPrivateKeys != null) {
                    final Integer deviceOrientation = (Integer) makerPrivateKeys.get(MakerPrivateKey.DEVICE_ORIENTATION);
                    if (deviceOrientation != null) {
                        faceRestoNodeBase.setDeviceOrientation(deviceOrientation);
                    }
                }

                faceRestoNodeChain.enableNodeChain(true);
            } catch (IllegalStateException | InvalidOperationException e) {
                Optional.ofNullable(faceRestoNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
                return;
            }
            // Reached only when configuration succeeded.
            CLog.i(getTag(), "configureFaceRestoNodeChain enableNodeChain");
        } else {
            Optional.ofNullable(faceRestoNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
        }
    }

    /**
     * Enables dual bokeh when supported. The chain is initialized, the bokeh node is reconfigured
     * with capability and context, orientation is applied if present, and the chain's codec node
     * is set up to encode in the requested result format.
     */
    public void configureDualBokehNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChain<ImageBuffer, ImageBuffer> dualBokehNodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_DUAL_BOKEH);
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();
        if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_DUAL_BOKEH)) {
            final ExtraBundle extraBundle = processRequest.getExtraBundle();
            final CamCapability camCapability = processRequest.getCamCapability();
            // getData() is called outside the try, so the request must carry data even when only
            // the image info may be null.
            final ImageInfo imageInfo = processRequest.getData().getImageInfo();
            try {
                ConditionChecker.checkNotNull(imageInfo, "imageInfo");
                ConditionChecker.checkNotNull(camCapability, "camCapability");
                ConditionChecker.checkNotNull(extraBundle, "extraBundle");
                ConditionChecker.checkNotNull(dualBokehNodeChain, "dualBokehNodeChain");

                // The chain is initialized as a whole before the individual node is looked up and
                // reconfigured.
                dualBokehNodeChain.initialize(true);
                DualBokehNodeBase dualBokehNode = dualBokehNodeChain.getNode(DualBokehNodeBase.class);
                ConditionChecker.checkNotNull(dualBokehNode, "dualBokehNode");
                dualBokehNode.reconfigure(new DualBokehNodeBase.DualBokehInitParam(camCapability, mContext));

                // Orientation is optional: with no key map or no entry, setDeviceOrientation is
                // not called at all.
                final ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeys = extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
                if (makerPrivateKeys != null) {
                    Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.DEVICE_ORIENTATION))
                            .ifPresent(dualBokehNode::setDeviceOrientation);
                }

                // The result format comes from the extra bundle and defaults to ImageFormat.JPEG
                // when absent.
                int resultImageFormat = Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT))
                        .orElse(ImageFormat.JPEG);

                ImageCodecNodeBase imageCodecNode = dualBokehNodeChain.getNode(ImageCodecNodeBase.class);
                // The codec node receives a second initialize argument, false, that no other codec
                // setup here passes. The node callback in createDualBokehNodeChain deinitializes
                // this codec node on completion.
                imageCodecNode.initialize(true, false);
                imageCodecNode.setCompressConfiguration(
                        new CompressConfiguration.EncodeBuilder(resultImageFormat, camCapability, imageInfo)
                                .build());
                dualBokehNodeChain.enableNodeChain(true);
                PLog.i(getTag(), "configureDualBokehNodeChain: dualBokeh node chain is enabled.");
            } catch (IllegalArgumentException ex1) {
                Optional.ofNullable(dualBokehNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
            } catch (IllegalStateException | InvalidOperationException e) {
                PLog.e(getTag(), "configureDualBokehNodeChain: got exception " + e);
                Optional.ofNullable(dualBokehNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
            }
        } else {
            Optional.ofNullable(dualBokehNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
        }
    }

    /**
     * Enables single bokeh when supported. It checks every input, reconfigures the bokeh node with
     * the real preview size, and copies beauty levels when bokeh preview is not done in the HAL.
     * It then sets flip and orientation, prepares capture with the bokeh state, and activates the
     * pre-encode codec only for a successful state.
     */
    public void configureSingleBokehNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChain<ImageBuffer, ImageBuffer> singleBokehNodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_BOKEH);
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();
        if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_BOKEH)) {
            final ExtraBundle extraBundle = processRequest.getExtraBundle();
            final CamCapability camCapability = processRequest.getCamCapability();
            // As in the other configure methods, the request data must be present, because
            // getData() runs before the try.
            final ImageInfo imageInfo = processRequest.getData().getImageInfo();
            try {
                ConditionChecker.checkNotNull(singleBokehNodeChain, "singleBokehNodeChain");
                ConditionChecker.checkNotNull(imageInfo, "imageInfo");
                ConditionChecker.checkNotNull(camCapability, "camCapability");
                ConditionChecker.checkNotNull(extraBundle, "extraBundle");

                CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
                ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

                SingleBokehNodeBase singleBokehNode = singleBokehNodeChain.getNode(SingleBokehNodeBase.class);
                ConditionChecker.checkNotNull(singleBokehNode, "singleBokehNode");

                // The preview size is required here. The creator built the node with 0x0, and this
                // reconfigure supplies the real size.
                Size previewSize = extraBundle.get(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_SIZE);
                CLog.i(getTag(), "configureSingleBokehNodeChain: ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_SIZE value=" + previewSize);
                ConditionChecker.checkNotNull(previewSize, "previewSize");

                singleBokehNode.initialize(true);
                // initialize is called before reconfigure, matching the order used by the other
                // node setups in this class.
                singleBokehNode.reconfigure(new SingleBokehNodeBase.SingleBokehInitParam(mContext, camCapability, previewSize, null, false, true));

                // Required here, unlike face restoration and dual bokeh, because both the beauty
                // levels and the orientation below read from it.
                final ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeys = extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
                ConditionChecker.checkNotNull(makerPrivateKeys, "makerPrivateKeys");

                // When preview bokeh is not handled in the HAL, the beauty levels and bokeh
                // effects are copied onto the bokeh node. Each missing key falls back to 0,
                // natural tone, or the pair (0, 0).
                if (!camCapability.getSamsungFeatureSingleBokehPreviewInHal()) {
                    final Integer BEAUTY_FACE_RETOUCH_LEVEL = (Integer) makerPrivateKeys
                            .get(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL);
                    PLog.i(getTag(), "configureSingleBokehNodeChain: MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL value=" + BEAUTY_FACE_RETOUCH_LEVEL);
                    singleBokehNode.setBokehFaceRetouchLevel(Optional.ofNullable(BEAUTY_FACE_RETOUCH_LEVEL).orElse(0));

                    final Integer BEAUTY_SLIM_FACE_LEVEL = (Integer) makerPrivateKeys
                            .get(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL);
                    PLog.i(getTag(), "configureSingleBokehNodeChain: MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL value=" + BEAUTY_SLIM_FACE_LEVEL);
                    singleBokehNode.setSlimFaceLevel(Optional.ofNullable(BEAUTY_SLIM_FACE_LEVEL).orElse(0));

                    final Integer BEAUTY_EYE_ENLARGE_LEVEL = (Integer) makerPrivateKeys
                            .get(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL);
                    PLog.i(getTag(), "configureSingleBokehNodeChain: MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL value=" + BEAUTY_EYE_ENLARGE_LEVEL);
                    singleBokehNode.setEyeEnlargementLevel(Optional.ofNullable(BEAUTY_EYE_ENLARGE_LEVEL).orElse(0));

                    final Integer BEAUTY_FACE_COLOR_LEVEL = (Integer) makerPrivateKeys
                            .get(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL);
                    PLog.i(getTag(), "configureSingleBokehNodeChain: MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL value=" + BEAUTY_FACE_COLOR_LEVEL);
                    singleBokehNode.setFaceColorLevel(Optional.ofNullable(BEAUTY_FACE_COLOR_LEVEL).orElse(0));

                    final Integer BEAUTY_SELFIE_TONE_MODE = (Integer) makerPrivateKeys
                            .get(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE);
                    PLog.i(getTag(), "configureSingleBokehNodeChain: MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE value=" + BEAUTY_SELFIE_TONE_MODE);
                    // The default selfie tone is the natural mode's id, not 0 as with the other
                    // levels.
                    singleBokehNode.setSelfieToneMode(Optional.ofNullable(BEAUTY_SELFIE_TONE_MODE).orElse(
                            BeautyNodeBase.BeautySelfieToneMode.BEAUTY_SELFIE_TONE_MODE_NATURAL.getId())
                    );

                    final Pair<Integer, Integer> SINGLE_BOKEH_SPECIAL_EFFECT_INFO = (Pair<Integer, Integer>) makerPrivateKeys
                            .get(MakerPrivateKey.SINGLE_BOKEH_SPECIAL_EFFECT_INFO);
                    PLog.i(getTag(), "configureSingleBokehNodeChain: MakerPrivateKey.SINGLE_BOKEH_SPECIAL_EFFECT_INFO value=" + SINGLE_BOKEH_SPECIAL_EFFECT_INFO);
                    // The pair comes through an unchecked cast from the key map. A missing entry
                    // becomes Pair.create(0, 0), so the node always receives a non-null pair.
                    singleBokehNode.setSpecialEffectInfo(Optional.ofNullable(SINGLE_BOKEH_SPECIAL_EFFECT_INFO).orElse(Pair.create(0, 0)));

                    final Integer SINGLE_BOKEH_RELIGHT_LEVEL = (Integer) makerPrivateKeys
                            .get(MakerPrivateKey.SINGLE_BOKEH_RELIGHT_LEVEL);
                    PLog.i(getTag(), "configureSingleBokehNodeChain: MakerPrivateKey.SINGLE_BOKEH_RELIGHT_LEVEL value=" + SINGLE_BOKEH_RELIGHT_LEVEL);
                    singleBokehNode.setRelightLevel(Optional.ofNullable(SINGLE_BOKEH_RELIGHT_LEVEL).orElse(0));
                }

                // The capture's bokeh state is read from the extra bundle when preview bokeh is
                // not done in the HAL, and from the capture result metadata when it is. Either
                // source may yield null.
                Integer bokehState;
                if (!camCapability.getSamsungFeatureSingleBokehPreviewInHal()) {
                    bokehState = extraBundle.get(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_STATUS);
                    CLog.i(getTag(), "configureSingleBokehNodeChain: ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_STATUS value=" + bokehState);
                } else {
                    bokehState = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_BOKEH_STATE);
                    CLog.i(getTag(), "configureSingleBokehNodeChain: SemCaptureResult.CONTROL_BOKEH_STATE value=" + bokehState);
                }

                final Integer SCALER_FLIP_MODE = SemCaptureResult.get(captureMetadata,
                        SemCaptureResult.SCALER_FLIP_MODE);
                CLog.i(getTag(), "configureSingleBokehNodeChain: SemCaptureResult.SCALER_FLIP_MODE value=" + SCALER_FLIP_MODE);
                // Only the two lowest bits of the flip mode matter. For example, 2 (binary 10)
                // gives true, 4 (binary 100) gives false, and a missing value gives false.
                final boolean saveAsFlipProperty = Optional.ofNullable(SCALER_FLIP_MODE)
                        .map(flipMode -> (flipMode & 3) != 0)
                        .orElse(false);
                singleBokehNode.setSaveAsFlipProperty(saveAsFlipProperty);

                final Integer DEVICE_ORIENTATION = (Integer) makerPrivateKeys
                        .get(MakerPrivateKey.DEVICE_ORIENTATION);
                PLog.i(getTag(), "configureSingleBokehNodeChain: MakerPrivateKey.DEVICE_ORIENTATION value=" + DEVICE_ORIENTATION);
                singleBokehNode.setDeviceOrientation(Optional.ofNullable(DEVICE_ORIENTATION).orElse(0));

                // A null bokeh state is passed on as 101 rather than null.
                singleBokehNode.prepareTakePicture(Optional.ofNullable(bokehState).orElse(101));

                final int resultImageFormat = Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT)).orElse(ImageFormat.JPEG);

                // The codec node is looked up by the name "preImageCodecNodeBase", which must
                // match the name used when createSingleBokehNodeChain added it.
                ImageCodecNodeBase imageCodecNode = singleBokehNodeChain.getNode(ImageCodecNodeBase.class, "preImageCodecNodeBase");
                ConditionChecker.checkNotNull(imageCodecNode, "imageCodecNode");

                // Only states 0 and 1000 count as success; for example, 101, the null default,
                // counts as failure.
                final boolean isBokehStatusSuccess = Optional.ofNullable(bokehState)
                        .map(state -> state == 0 || 1000 == state)
                        .orElse(false);
                PLog.i(getTag(), "configureSingleBokehNodeChain: isBokehStatusSuccess=" + isBokehStatusSuccess);
                if (isBokehStatusSuccess) {
                    imageCodecNode.initialize(true);
                    imageCodecNode.setCompressConfiguration(
                            new CompressConfiguration.EncodeBuilder(resultImageFormat, camCapability, imageInfo)
                                    .build());
                } else {
                    // On failure the codec node is deactivated but the chain is still enabled
                    // below, so the bokeh node runs while the pre-encode step is skipped.
                    imageCodecNode.initialize(false);
                }

                singleBokehNodeChain.enableNodeChain(true);
                PLog.i(getTag(), "configureSingleBokehNodeChain: singleBokeh node chain is enabled.");
            } catch (IllegalArgumentException | IllegalStateException | InvalidOperationException e) {
                PLog.e(getTag(), "configureSingleBokehNodeChain fail : " + e);
                Optional.ofNullable(singleBokehNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
            }
        } else {
            Optional.ofNullable(singleBokehNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
        }
    }

    /**
     * Enables the watermark chain when supported. The watermark node is initialized and then
     * reconfigured with an init param built from the request capability, replacing the one the
     * creator used.
     */
    public void configureWatermarkNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChain<ImageBuffer, ImageBuffer> watermarkNodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_WATERMARK);
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();
        if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_WATERMARK)) {
            final CamCapability camCapability = processRequest.getCamCapability();

            try {
                NodeChain<ImageBuffer, ImageBuffer> watermarkNodeChain2 = ConditionChecker.checkNotNull(watermarkNodeChain, "watermarkNodeChain");
                ConditionChecker.checkNotNull(camCapability, "camCapability");

                // The node is checked for null separately, so a chain built without a
                // WatermarkNode ends in the catch rather than in a NullPointerException.
                WatermarkNode watermarkNode = ConditionChecker.checkNotNull(watermarkNodeChain2.getNode(WatermarkNode.class), "watermarkNode");

                watermarkNode.initialize(true);
                watermarkNode.reconfigure(new WatermarkNode.WatermarkInitParam(camCapability));

                watermarkNodeChain2.enableNodeChain(true);
                PLog.i(getTag(), "configureWatermarkNodeChain: watermark node chain is enabled.");
            } catch (IllegalArgumentException | IllegalStateException | InvalidOperationException e) {
                Optional.ofNullable(watermarkNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
            }
        } else {
            Optional.ofNullable(watermarkNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
        }
    }

    /**
     * Enables selfie correction when supported. The whole chain is initialized, and then its
     * correction node is reconfigured with the request capability.
     */
    public void configureSelfieCorrectionNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChain<ImageBuffer, ImageBuffer> selfieCorrectionNodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_SELFIE_CORRECTION);
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();
        if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_SELFIE_CORRECTION)) {
            final CamCapability camCapability = processRequest.getCamCapability();

            try {
                // The local is reassigned to the checked value, which is the same reference, so
                // the catch block can still use it.
                selfieCorrectionNodeChain = ConditionChecker.checkNotNull(selfieCorrectionNodeChain, "selfieCorrectionNodeChain");
                ConditionChecker.checkNotNull(camCapability, "camCapability");

                selfieCorrectionNodeChain.initialize(true);
                PLog.i(getTag(), "configureSelfieCorrectionNodeChain - SecSelfieCorrectionNode activate true");
                // The node is used without a null check, so the chain must contain a
                // SecSelfieCorrectionNode, which createSelfieCorrectionNodeChain guarantees.
                SecSelfieCorrectionNode secSelfieCorrectionNode = selfieCorrectionNodeChain.getNode(SecSelfieCorrectionNode.class);
                secSelfieCorrectionNode.reconfigure(camCapability);

                selfieCorrectionNodeChain.enableNodeChain(true);
            } catch (IllegalStateException | InvalidOperationException e) {
                Optional.ofNullable(selfieCorrectionNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
            }
        } else {
            Optional.ofNullable(selfieCorrectionNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
        }
    }

    /**
     * Enables the non-destruction chain when supported. The non-destruction node is always
     * initialized, and the named origin codec node is initialized and given an encode
     * configuration only when the configuration's class list includes ImageCodecNodeBase.
     */
    public void configureNonDestructionNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChain<ImageBuffer, ImageBuffer> nonDestructionNodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_NON_DESTRUCTION);
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();
        if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_NON_DESTRUCTION)) {
            ExtraBundle extraBundle = processRequest.getExtraBundle();
            final CamCapability camCapability = processRequest.getCamCapability();
            final ImageInfo imageInfo = processRequest.getData().getImageInfo();

            try {
                ConditionChecker.checkNotNull(nonDestructionNodeChain, "nonDestructionNodeChain");
                ConditionChecker.checkNotNull(imageInfo, "imageInfo");
                ConditionChecker.checkNotNull(camCapability, "camCapability");
                ConditionChecker.checkNotNull(extraBundle, "extraBundle");

                final List<Class<? extends Node>> nodeClassList = nodeChainConfiguration.getNodeClassList(NodeChainKeyContainer.NODE_CHAIN_KEY_NON_DESTRUCTION);

                // The name "originImageCodecNode" must match the name given in
                // createNonDestructionNodeChain.
                ImageCodecNodeBase originImageCodecNode = nonDestructionNodeChain.getNode(ImageCodecNodeBase.class, "originImageCodecNode");
                NonDestructionNode nonDestructionNode = nonDestructionNodeChain.getNode(NonDestructionNode.class);
                nonDestructionNode.initialize(true);

                // The encode format here is the request's result format, not a value from the
                // extra bundle as in the bokeh chains.
                if (nodeClassList.contains(ImageCodecNodeBase.class)) {
                    originImageCodecNode.initialize(true);
                    originImageCodecNode.setCompressConfiguration(
                            new CompressConfiguration.EncodeBuilder(processRequest.getResultFormat(), camCapability, imageInfo)
                                    .build());
                    PLog.i(getTag(), "configureNonDestructionNodeChain - ImageCodecNode activate true");
                }
                nonDestructionNodeChain.enableNodeChain(true);
            } catch (IllegalArgumentException | IllegalStateException | InvalidOperationException e) {
                Optional.ofNullable(nonDestructionNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
            }
        } else {
            Optional.ofNullable(nonDestructionNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
        }
    }

    /**
     * Configures the encoder chain, with no try block. When the key is supported the chain must
     * already exist, and any exception from node setup propagates to the caller.
     */
    public void configureEncoderNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChain<ImageBuffer, ImageBuffer> encoderNodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_ENCODER);
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();
        if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_ENCODER)) {
            final List<Class<? extends Node>> nodeClassList = nodeChainConfiguration.getNodeClassList(NodeChainKeyContainer.NODE_CHAIN_KEY_ENCODER);
            // encoderNodeChain is dereferenced without a null check in this branch, so
            // createEncodingNodeChain must have run before a request that supports the encoder
            // key.
            ImageCodecNodeBase imageCodecNode = encoderNodeChain.getNode(ImageCodecNodeBase.class);
            int resultFormat = processRequest.getResultFormat();
            ImageInfo imageInfo = processRequest.getData().getImageInfo();
            CamCapability camCapability = processRequest.getCamCapability();

            // The codec and SEF nodes are each initialized only if listed. The chain is enabled
            // either way, so an empty list enables a chain whose nodes were not initialized by
            // this call.
            if (nodeClassList.contains(ImageCodecNodeBase.class)) {
                imageCodecNode.initialize(true);
                imageCodecNode.setCompressConfiguration(
                        new CompressConfiguration.EncodeBuilder(resultFormat, camCapability, imageInfo)
                                .build());
                PLog.i(getTag(), "configureEncoderNodeChain - ImageCodecNode activate true");
            }

            if (nodeClassList.contains(SefNode.class)) {
                SefNode sefNode = encoderNodeChain.getNode(SefNode.class);
                sefNode.initialize(true);
            }
            encoderNodeChain.enableNodeChain(true);
        } else {
            Optional.ofNullable(encoderNodeChain).ifPresent(chain -> chain.enableNodeChain(false));
        }
    }

    /**
     * Builds the one-node beauty chain. The init param has a null size, and initializeBeautyNode
     * later supplies the real image size. The chain is returned for the caller to register.
     */
    public NodeChain<ImageBuffer, ImageBuffer> createBeautyNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> beautyNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_BEAUTY);
        beautyNodeChain.addNode(NodeFactory.create(BeautyNodeBase.class,
                new BeautyNodeBase.BeautyInitParam(null, bundle.camCapability), mBeautyNodeCallback),
                BeautyNodeBase.class, Node.PORT_TYPE_PICTURE);
        return beautyNodeChain;
    }

    /**
     * Builds the one-node face-restoration chain from the capability, wired to the shared
     * face-restoration error callback.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createFaceRestoNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> faceRestoNodeChain = new NodeChain<ImageBuffer, ImageBuffer>(NodeChainKeyContainer.NODE_CHAIN_KEY_FACE_RESTORATION);
        FaceRestoNodeBase faceRestoNodeBase = NodeFactory.create(FaceRestoNodeBase.class, bundle.camCapability, mFaceRestoNodeCallback);
        faceRestoNodeChain.addNode(faceRestoNodeBase, FaceRestoNodeBase.class, Node.PORT_TYPE_PICTURE);

        return faceRestoNodeChain;
    }

    /**
     * Builds a chain of the dual bokeh node followed by a codec node, so the bokeh output is
     * encoded inside this chain.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createDualBokehNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> dualBokehNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_DUAL_BOKEH);
        // This callback ignores progress and errors. On completion it deinitializes the chain's
        // codec node through the captured local chain reference.
        DualBokehNodeBase.NodeCallback dualBokehNodeCallback = new DualBokehNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int i) {
            }

            @Override
            public void onError(int i) {
            }

            @Override
            public void onCompleted() {
                ((ImageCodecNodeBase) dualBokehNodeChain.getNode(ImageCodecNodeBase.class)).deinitialize();
            }
        };
        // The node is created with the bundle's capability and later reconfigured by
        // configureDualBokehNodeChain with the request's capability.
        DualBokehNodeBase dualBokehNode = NodeFactory.create(DualBokehNodeBase.class,
                new DualBokehNodeBase.DualBokehInitParam(bundle.camCapability, mContext),
                dualBokehNodeCallback);
        ImageCodecNodeBase imageCodecNodeBase = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        dualBokehNodeChain.addNode(dualBokehNode, DualBokehNodeBase.class, Node.PORT_TYPE_PICTURE);
        dualBokehNodeChain.addNode(imageCodecNodeBase, ImageCodecNodeBase.class, Node.PORT_TYPE_PICTURE);

        return dualBokehNodeChain;
    }

    /**
     * Builds a chain whose named codec node comes before the bokeh node.
     * configureSingleBokehNodeChain finds that codec by name and activates it only for a
     * successful bokeh state.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSingleBokehNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> singleBokehNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_BOKEH);
        ImageCodecNodeBase originImageCodecNodeBase = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        // The 0x0 size is replaced in configureSingleBokehNodeChain with the preview size from the
        // extra bundle.
        SingleBokehNodeBase singleBokehNodeBase = NodeFactory.create(SingleBokehNodeBase.class,
                new SingleBokehNodeBase.SingleBokehInitParam(mContext, bundle.camCapability, new Size(0, 0), null, false, true),
                mSingleBokehNodeCallback);
        // Node order is codec first, then bokeh, and the codec's name "preImageCodecNodeBase" is
        // the key for the later lookup.
        singleBokehNodeChain.addNode(originImageCodecNodeBase, ImageCodecNodeBase.class, "preImageCodecNodeBase", Node.PORT_TYPE_PICTURE);
        singleBokehNodeChain.addNode(singleBokehNodeBase, SingleBokehNodeBase.class, Node.PORT_TYPE_PICTURE);

        return singleBokehNodeChain;
    }

    /**
     * Builds a one-node chain with no callback and no init param; this node receives no capability
     * at creation.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSingleInFocusNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> singleInFocusNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_IN_FOCUS);
        SingleInFocusNodeBase singleInFocusNodeBase = NodeFactory.create(SingleInFocusNodeBase.class);
        singleInFocusNodeChain.addNode(singleInFocusNodeBase, SingleInFocusNodeBase.class, Node.PORT_TYPE_PICTURE);

        return singleInFocusNodeChain;
    }

    /**
     * Builds the one-node selfie-correction chain directly with its constructor, not through
     * NodeFactory.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSelfieCorrectionNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> selfieCorrectionNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_SELFIE_CORRECTION);
        SecSelfieCorrectionNode secSelfieCorrectionNode = new SecSelfieCorrectionNode(bundle.camCapability, mContext);
        selfieCorrectionNodeChain.addNode(secSelfieCorrectionNode, SecSelfieCorrectionNode.class, Node.PORT_TYPE_PICTURE);

        return selfieCorrectionNodeChain;
    }

    /**
     * Builds a chain of the named origin codec node followed by the non-destruction node, whose
     * errors go through throwNonDestructionError.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createNonDestructionNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> nonDestructionNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_NON_DESTRUCTION);
        ImageCodecNodeBase originImageCodecNodeBase = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        NonDestructionNode.NodeCallback filterNonDestructionCallback = new NonDestructionNode.NodeCallback() {
            @Override
            public void onError(int errorCode) {
                throwNonDestructionError(errorCode);
            }
        };
        NonDestructionNode nonDestructionNode = new NonDestructionNode(filterNonDestructionCallback, mContext);
        // The codec is added before the non-destruction node under the name
        // "originImageCodecNode", which configureNonDestructionNodeChain uses for lookup.
        nonDestructionNodeChain.addNode(originImageCodecNodeBase, ImageCodecNodeBase.class, "originImageCodecNode", Node.PORT_TYPE_PICTURE);
        nonDestructionNodeChain.addNode(nonDestructionNode, NonDestructionNode.class, Node.PORT_TYPE_PICTURE);

        return nonDestructionNodeChain;
    }

    /**
     * Builds the one-node filter chain. Its callback forwards every error code to
     * throwFilterError, which throws without including the code.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createFilterNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> filterNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_FILTER);
        SecFilterProcessorNode.NodeCallback filterProcessorCallback = new SecFilterProcessorNode.NodeCallback() {
            @Override
            public void onError(int errorCode) {
                throwFilterError(errorCode);
            }
        };
        SecFilterProcessorNode filterProcessorNode = new SecFilterProcessorNode(filterProcessorCallback, mContext);
        filterNodeChain.addNode(filterProcessorNode, SecFilterProcessorNode.class, Node.PORT_TYPE_PICTURE);

        return filterNodeChain;
    }

    /**
     * Builds the one-node watermark chain with an inline callback that throws on error;
     * configureWatermarkNodeChain later reconfigures the node.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createWatermarkNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> watermarkNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_WATERMARK);
        WatermarkNode watermarkNode = new WatermarkNode(new WatermarkNode.WatermarkInitParam(bundle.camCapability),
                new WatermarkNode.NodeCallback() {
                    @Override
                    public void onError() {
                        throw new InvalidOperationException("WatermarkNode.NodeCallback throws Error");
                    }
                });
        watermarkNodeChain.addNode(watermarkNode, WatermarkNode.class, Node.PORT_TYPE_PICTURE);

        return watermarkNodeChain;
    }

    /**
     * Builds the ultra-wide distortion chain. It uses UwDistortionCorrectionNode when the SWUWDC
     * feature group is supported, and otherwise a factory-made UwDistortionNodeBase with no error
     * callback.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createUwDistortionNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> UwDistortionNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION);
        // The check runs when the chain is built, so the choice of node is fixed for the life of
        // this chain.
        if (NodeFeatureUtil.isSupportNodeFeature(NodeFeature.NodeFeatureGroup.SWUWDC)) {
            UwDistortionCorrectionNode.NodeCallback filterUwDistortionCallback = new UwDistortionCorrectionNode.NodeCallback() {
                @Override
                public void onError(int errorCode) {
                    throwUwDistortionError(errorCode);
                }
            };
            UwDistortionCorrectionNode uwDistortionCorrectionNode = new UwDistortionCorrectionNode(bundle.camCapability, mContext, filterUwDistortionCallback);
            UwDistortionNodeChain.addNode(uwDistortionCorrectionNode, UwDistortionCorrectionNode.class, Node.PORT_TYPE_PICTURE);
        } else {
            UwDistortionNodeBase uwDistortionNodeBase = NodeFactory.create(UwDistortionNodeBase.class, bundle.camCapability);
            UwDistortionNodeChain.addNode(uwDistortionNodeBase, UwDistortionNodeBase.class, Node.PORT_TYPE_PICTURE);
        }

        return UwDistortionNodeChain;
    }

    /**
     * Builds the one-node wide distortion chain; errors go through throwWideDistortionError.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createWideDistortionNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> WideDistortionNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_WIDE_DISTORTION);
        WideDistortionCorrectionNode.NodeCallback filterWideDistortionCallback = new WideDistortionCorrectionNode.NodeCallback() {
            @Override
            public void onError(int errorCode) {
                throwWideDistortionError(errorCode);
            }
        };
        WideDistortionCorrectionNode wideDistortionCorrectionNode = new WideDistortionCorrectionNode(bundle.camCapability, mContext, filterWideDistortionCallback);
        WideDistortionNodeChain.addNode(wideDistortionCorrectionNode, WideDistortionCorrectionNode.class, Node.PORT_TYPE_PICTURE);

        return WideDistortionNodeChain;
    }

    /**
     * Builds the one-node high-resolution chain from a multi-frame init param. Its error callback
     * throws with the chain key id and the post-processing sequence id.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createHighResNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> highResNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_HIGH_RES);
        HighResNodeBase.NodeCallback highResNodeCallback = new HighResNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            // For example, a bundle with sequence id 3 yields "...nodeChain(key id: <key id>) with
            // sequence(id 3)", and a null bundle yields "sequence(id -1)". Locale.UK keeps the %d
            // formatting independent of the device locale.
            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "error occurred in HighResNodeBase which is in nodeChain(key id: %d) with sequence(id %d)",
                        NodeChainKeyContainer.NODE_CHAIN_KEY_HIGH_RES.getId(), getPpSequenceId(extraBundle)));
            }
        };
        HighResNodeBase highResNodeBase = NodeFactory.create(HighResNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                highResNodeCallback);
        highResNodeChain.addNode(highResNodeBase, HighResNodeBase.class, Node.PORT_TYPE_PICTURE);
        return highResNodeChain;
    }

    /**
     * Builds the one-node fusion high-resolution chain. It follows the high-res pattern, and its
     * error message carries the fusion key id and the sequence id.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createFusionHighResNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> fusionHighResNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_FUSION_HIGH_RES);
        FusionHighResNodeBase.NodeCallback fusionHighResNodeCallback = new FusionHighResNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "error occurred in HighResNodeBase which is in nodeChain(key id: %d) with sequence(id %d)",
                        NodeChainKeyContainer.NODE_CHAIN_KEY_FUSION_HIGH_RES.getId(), getPpSequenceId(extraBundle)));
            }
        };
        FusionHighResNodeBase fusionHighResNodeBase = NodeFactory.create(FusionHighResNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                fusionHighResNodeCallback);
        fusionHighResNodeChain.addNode(fusionHighResNodeBase, FusionHighResNodeBase.class, Node.PORT_TYPE_PICTURE);
        return fusionHighResNodeChain;
    }

    /**
     * Builds the one-node multi-frame HDR chain. Like the other multi-frame creators below, it
     * wraps the capability in a MultiFrameInitParam and turns onError into an
     * InvalidOperationException with a fixed message.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createMfHdrNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> mfHdrNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_MF_HDR);
        MfHdrNodeBase.NodeCallback mfHdrNodeCallback = new MfHdrNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in MfHdrNode");
            }
        };
        MfHdrNodeBase mfHdrNodeBase = NodeFactory.create(MfHdrNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                mfHdrNodeCallback);
        mfHdrNodeChain.addNode(mfHdrNodeBase, MfHdrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return mfHdrNodeChain;
    }

    /**
     * Builds the one-node low-light HDR chain, following the same multi-frame pattern as
     * createMfHdrNodeChain.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createLlHdrNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> llHdrNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_LL_HDR);
        LlHdrNodeBase.NodeCallback llHdrNodeCallback = new LlHdrNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in LlHdrNode");
            }
        };
        LlHdrNodeBase llHdrNodeBase = NodeFactory.create(LlHdrNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                llHdrNodeCallback);
        llHdrNodeChain.addNode(llHdrNodeBase, LlHdrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return llHdrNodeChain;
    }

    /**
     * Builds the one-node HifiLls chain, using the multi-frame init param with a throwing error
     * callback.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createHifiLlsNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> hifiLlsNodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_HIFI_LLS);
        HifiLlsNodeBase.NodeCallback hifiLlsNodeCallback = new HifiLlsNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in HifiLlsNode");
            }
        };
        HifiLlsNodeBase hifiLlsNodeBase = NodeFactory.create(HifiLlsNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                hifiLlsNodeCallback);
        hifiLlsNodeChain.addNode(hifiLlsNodeBase, HifiLlsNodeBase.class, Node.PORT_TYPE_PICTURE);
        return hifiLlsNodeChain;
    }

    /**
     * Builds the one-node super-resolution chain; the callback ignores progress and throws on
     * error.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSRNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> srNodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_SR);
        SRNodeBase.NodeCallback srNodeCallback = new SRNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in SuperResolution");
            }
        };
        SRNodeBase srNodeBase = NodeFactory.create(SRNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                srNodeCallback);
        srNodeChain.addNode(srNodeBase, SRNodeBase.class, Node.PORT_TYPE_PICTURE);
        return srNodeChain;
    }

    /**
     * Builds the one-node SsHdr chain, following the shared multi-frame pattern.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSSHdrNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> ssHdrNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_SS_HDR);
        SsHdrNodeBase.NodeCallback ssHdrNodeCallback = new SsHdrNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in SsHdrNode");
            }
        };
        SsHdrNodeBase ssHdrNodeBase = NodeFactory.create(SsHdrNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                ssHdrNodeCallback);
        ssHdrNodeChain.addNode(ssHdrNodeBase, SsHdrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return ssHdrNodeChain;
    }

    /**
     * Builds the one-node super-night chain under the SUPER_NIGHT key; the locals carry a uw
     * prefix, but the key and node class are the generic super-night ones.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSuperNightNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> uwSuperNightNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_SUPER_NIGHT);
        SuperNightNodeBase.NodeCallback uwSuperNightNodeCallback = new SuperNightNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in SuperNightNode");
            }
        };
        SuperNightNodeBase uwSuperNightNodeBase = NodeFactory.create(SuperNightNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                uwSuperNightNodeCallback);
        uwSuperNightNodeChain.addNode(uwSuperNightNodeBase, SuperNightNodeBase.class, Node.PORT_TYPE_PICTURE);
        return uwSuperNightNodeChain;
    }

    /**
     * Builds the one-node hybrid HDR chain, using the multi-frame init param and a throwing error
     * callback.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createHybridHdrNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> hybridHdrNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_HYBRID_HDR);
        HybridHdrNodeBase.NodeCallback hybridHdrNodeCallback = new HybridHdrNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in HybridHdrNode");
            }
        };
        HybridHdrNodeBase  hybridHdrNodeBase = NodeFactory.create(HybridHdrNodeBase.class, new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability), hybridHdrNodeCallback);
        hybridHdrNodeChain.addNode(hybridHdrNodeBase, HybridHdrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return hybridHdrNodeChain;
    }

    /**
     * Builds the one-node AEB HDR chain, following the shared multi-frame pattern.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createAebHdrNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> aebHdrNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_AEB_HDR);
        AebHdrNodeBase.NodeCallback aebHdrNodeCallback = new AebHdrNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in AebHdrNode");
            }
        };
        AebHdrNodeBase aebHdrNodeBase = NodeFactory.create(AebHdrNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                aebHdrNodeCallback);
        aebHdrNodeChain.addNode(aebHdrNodeBase, AebHdrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return aebHdrNodeChain;
    }


    /**
     * Builds the one-node all-in-focus chain. It gets a multi-frame init param but no callback, so
     * this node has no error path through this controller.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createAllInFocusNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> allInFocusNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_ALL_IN_FOCUS);
        AllInFocusNodeBase allInFocusNodeBase = NodeFactory.create(AllInFocusNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability));
        allInFocusNodeChain.addNode(allInFocusNodeBase, AllInFocusNodeBase.class, Node.PORT_TYPE_PICTURE);
        return allInFocusNodeChain;
    }

    /**
     * Builds the one-node TetraSr chain, using the multi-frame init param and a throwing error
     * callback.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createTetraSrNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> tetraSrNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_TETRA_SR);
        TetraSrNodeBase.NodeCallback tetraSrNodeCallback = new TetraSrNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in TetraSr");
            }
        };
        TetraSrNodeBase tetraSrNodeBase = NodeFactory.create(TetraSrNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                tetraSrNodeCallback);
        tetraSrNodeChain.addNode(tetraSrNodeBase, TetraSrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return tetraSrNodeChain;
    }

    /**
     * Builds the one-node ultra-wide super-resolution chain, following the shared multi-frame
     * pattern.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createUwSRNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> uwSrNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_UW_SR);
        UwSRNodeBase.NodeCallback uwSrNodeCallback = new UwSRNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in UwSRNode");
            }
        };
        UwSRNodeBase uwSrNodeBase = NodeFactory.create(UwSRNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                uwSrNodeCallback);
        uwSrNodeChain.addNode(uwSrNodeBase, UwSRNodeBase.class, Node.PORT_TYPE_PICTURE);
        return uwSrNodeChain;
    }

    /**
     * Builds the one-node AI clear zoom chain; errors become an InvalidOperationException with a
     * fixed message.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createAiClearZoomNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> aiClearZoomNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_AI_CLEAR_ZOOM);
        AiClearZoomNodeBase.NodeCallback aiClearZoomNodeCallback = new AiClearZoomNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in AiClearZoom");
            }
        };
        AiClearZoomNodeBase aiClearZoomNodeBase = NodeFactory.create(AiClearZoomNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                aiClearZoomNodeCallback);
        aiClearZoomNodeChain.addNode(aiClearZoomNodeBase, AiClearZoomNodeBase.class, Node.PORT_TYPE_PICTURE);
        return aiClearZoomNodeChain;
    }

    /**
     * Builds the one-node AI high-resolution chain. Its error message includes the key id and the
     * sequence id from getPpSequenceId, which is -1 when the bundle has none.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createAIHighResNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> aiHighResNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_AI_HIGH_RES);
        AiHighResNodeBase.NodeCallback aiHighResNodeCallback = new AiHighResNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "error occurred in AiHighResNodeBase which is in nodeChain(key id: %d) with sequence(id %d)",
                        NodeChainKeyContainer.NODE_CHAIN_KEY_AI_HIGH_RES.getId(), getPpSequenceId(extraBundle)));
            }
        };
        AiHighResNodeBase aiHighResNodeBase = NodeFactory.create(AiHighResNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                aiHighResNodeCallback);
        aiHighResNodeChain.addNode(aiHighResNodeBase, AiHighResNodeBase.class, Node.PORT_TYPE_PICTURE);
        return aiHighResNodeChain;
    }

    /**
     * Builds the encoder chain, a codec node followed by a SefNode, and registers it itself.
     * createEncodingNodeChain relies on that registration to fetch and connect it.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createEncoderNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> encoderNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_ENCODER);
        ImageCodecNodeBase imageCodecNodeBase = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        SefNode sefNode = new SefNode(mSefNodeCallback);
        encoderNodeChain.addNode(imageCodecNodeBase, ImageCodecNodeBase.class, Node.PORT_TYPE_PICTURE);
        encoderNodeChain.addNode(sefNode, SefNode.class, Node.PORT_TYPE_PICTURE);
        // Self-registration here differs from most creators, whose chains are registered by
        // createPostProcessingNodeChain.
        registerNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_ENCODER, encoderNodeChain);

        return encoderNodeChain;
    }

    /**
     * Builds the preprocessor chain, a scale/crop node followed by a gain-map YUV saver, and
     * registers it. configurePreprocessorNodeChain later decides which of the two nodes stays
     * active.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createPreprocessorNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> preprocessorNodeChain = new NodeChain<> (NodeChainKeyContainer.NODE_CHAIN_KEY_PREPROCESSOR);

        ImageScaleCropNode imageScaleCropNode = new ImageScaleCropNode(bundle.camCapability, new ImageScaleCropNode.NodeCallback() {
            @Override
            public void onError() {
                throw new InvalidOperationException("ImageScaleCropNode.NodeCallback throws Error");
            }
        });
        // Scale/crop is added first, so it runs before the gain-map save in this chain's node
        // order.
        preprocessorNodeChain.addNode(imageScaleCropNode, ImageScaleCropNode.class, Node.PORT_TYPE_PICTURE);

        SaveYuvForGainMapNode saveYuvForGainMapNode = new SaveYuvForGainMapNode(bundle.camCapability, new SaveYuvForGainMapNode.NodeCallback() {
            @Override
            public void onError() {
                throw new InvalidOperationException("SaveYuvForGainMapNode.NodeCallback throws Error");
            }
        });
        preprocessorNodeChain.addNode(saveYuvForGainMapNode, SaveYuvForGainMapNode.class, Node.PORT_TYPE_PICTURE);
        // Registration here is what lets createPreprocessingNodeChain detect that the chain
        // already exists.
        registerNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_PREPROCESSOR, preprocessorNodeChain);

        return preprocessorNodeChain;
    }

    /**
     * Builds the one-node macro RAW super-resolution chain, using the multi-frame init param and a
     * throwing error callback.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createMacroRawSrNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> macroRawSrNodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_MACRO_RAW_SR);
        MacroRawSrNodeBase.NodeCallback macroRawSrNodeCallback = new MacroRawSrNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in MacroRawSr");
            }
        };
        MacroRawSrNodeBase macroRawSrNodeBase = NodeFactory.create(MacroRawSrNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                macroRawSrNodeCallback);
        macroRawSrNodeChain.addNode(macroRawSrNodeBase, MacroRawSrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return macroRawSrNodeChain;
    }

    /**
     * Builds the one-node RAW super-resolution chain, following the shared multi-frame pattern.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createRawSRNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> rawSrNodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_RAW_SR);
        SRRawNodeBase.NodeCallback rawSrNodeCallback = new SRRawNodeBase.NodeCallback() {
            @Override
            public void onProgress(ExtraBundle extraBundle, int progress) {

            }

            @Override
            public void onError(ExtraBundle extraBundle) {
                throw new InvalidOperationException("error occurred in SuperResolutionRaw");
            }
        };
        SRRawNodeBase rawSrNodeBase = NodeFactory.create(SRRawNodeBase.class,
                new MultiFrameNodeBase.MultiFrameInitParam(bundle.camCapability),
                rawSrNodeCallback);
        rawSrNodeChain.addNode(rawSrNodeBase, SRRawNodeBase.class, Node.PORT_TYPE_PICTURE);
        return rawSrNodeChain;
    }

    /**
     * Builds the one-node local tone-mapping chain from the capability. Its onError is empty, so
     * local tone-mapping errors do not raise an exception here.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createLocalTMNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> localTMNodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_LOCAL_TM);
        LocaltmNodeBase.NodeCallback localTMNodeCallback = new LocaltmNodeBase.NodeCallback() {
            @Override
            public void onError(int errorCode) {

            }
        };
        LocaltmNodeBase localTMNodeBase = NodeFactory.create(LocaltmNodeBase.class, bundle.camCapability, localTMNodeCallback);
        localTMNodeChain.addNode(localTMNodeBase, LocaltmNodeBase.class, Node.PORT_TYPE_PICTURE);
        return localTMNodeChain;
    }

    /**
     * Helpers that turn node error callbacks into an InvalidOperationException. The error code is
     * accepted but not included in the message, so every code produces the same text.
     */
    private void throwFilterError(int errorCode) {
        throw new InvalidOperationException("SecFilterProcessorNode.NodeCallback throws Error");
    }

    private void throwUwDistortionError(int errorCode) {
        throw new InvalidOperationException("UwDistortionCorrectionNode.NodeCallback throws Error");
    }

    private void throwWideDistortionError(int errorCode) {
        throw new InvalidOperationException("WideDistortionCorrectionNode.NodeCallback throws Error");
    }

    private void throwNonDestructionError(int errorCode) {
        throw new InvalidOperationException("NonDestructionNode.NodeCallback throws Error");
    }

    /**
     * Read-only view of the live registry: later registrations and removals show through it, but
     * callers cannot modify the map via this view.
     */
    public Map<NodeChain.Key, NodeChain> getNodeChainMap() {
        return Collections.unmodifiableMap(mNodeChainMap);
    }

    /**
     * Read-only view of the post-processing order; changes to the backing list remain visible
     * through it.
     */
    public List<NodeChain.Key<ImageBuffer, ImageBuffer>> getConnectPostNodeChainList() {
        return Collections.unmodifiableList(mConnectPostNodeChainList);
    }

    /**
     * Inner class, so it reads the enclosing controller's registry. It gathers the checked inputs
     * that the beauty configuration helpers share, and is constructed only from
     * configureBeautyNodeChain.
     */
    public class BeautyNodeChainConfigurationContainer {
        /**
         * Field initializers run before the constructor body, so the beauty chain and its node are
         * checked first. Either one missing fails construction before the request fields are read.
         */
        private final BeautyNodeBase beautyNode = ConditionChecker.checkNotNull(
                ConditionChecker.checkNotNull(getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_BEAUTY),
                        "beautyNodeChain").getNode(BeautyNodeBase.class),
                "beautyNode");
        private final ImageInfo imageInfo;
        private final CamCapability camCapability;
        private final ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeys;
        private final NodeChainConfiguration nodeChainConfiguration;

        /**
         * Checks the capability, the extra bundle, its maker private key map and the node chain
         * configuration. Each must be non-null for construction to complete.
         */
        private BeautyNodeChainConfigurationContainer(ProcessRequest<ImageBuffer> request) {
            // The image info is taken without a null check; initializeBeautyNode reads its size.
            imageInfo = request.getData().getImageInfo();
            camCapability = ConditionChecker.checkNotNull(request.getCamCapability(), "camCapability");
            makerPrivateKeys = ConditionChecker.checkNotNull(ConditionChecker.checkNotNull(request.getExtraBundle(),
                    "extraBundle").get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS), "makerPrivateKeys");
            nodeChainConfiguration = ConditionChecker.checkNotNull(request.getNodeChainConfiguration(),
                    "nodeChainConfiguration");
        }
    }
}
