/*
 * Builds and configures the image-processing node chains used for a capture request.
 * createNodeChain runs once per controller: when mNodeChainMap is empty it builds the
 * preprocessing, post-processing and encoding chains, then builds each optional chain from
 * mNodeChainCreatorMap and connects it to mFirstPostProcessingNodeChain. configureNodeChain runs
 * for each request in a fixed order (preprocess, multi-frame, post-process, encoder) and reads the
 * chains back from mNodeChainMap by key. Each post-process configurator defined here initializes
 * and activates its node when the request's NodeChainConfiguration supports its key, and
 * deactivates it otherwise. Most of them swallow IllegalStateException and
 * InvalidOperationException, so one failing chain does not stop the others from being configured.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import android.content.Context;
import android.util.Pair;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.FilterInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.node.SecFilterProcessorNode;
import com.samsung.android.camera.core2.node.UwDistortionCorrectionNode;
import com.samsung.android.camera.core2.node.WideDistortionCorrectionNode;
import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.node.singleInFocus.samsung.SingleInFocusNodeBase;
import com.samsung.android.camera.core2.node.socialImgEnhance.SIENodeBase;
import com.samsung.android.camera.core2.node.udc.samsung.SecUdcNodeBase;
import com.samsung.android.camera.core2.node.uwDistortion.UwDistortionNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.filter.SemFilter;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the chain map that SppNodeController reuses instead of building its own.
 */
public class IppNodeController extends NodeControllerBase {
    public static final CLog.Tag TAG = new CLog.Tag("IppNodeController");

    // =============================================================================================
    // BASE METHODS
    // =============================================================================================
    public IppNodeController(Context context) {
        super(context);

        // Keys of the chains treated as connected post-processing stages. SppNodeController
        // deactivates every chain in this list before it reconfigures only the ones it needs, so a
        // key added here is also switched off on that path.
        mConnectPostNodeChainList.addAll(Arrays.asList(
                NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_IN_FOCUS,
                NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_UDC,
                NodeChainKeyContainer.NODE_CHAIN_KEY_LOCAL_TM,
                NodeChainKeyContainer.NODE_CHAIN_KEY_FACE_RESTORATION,
                NodeChainKeyContainer.NODE_CHAIN_KEY_BEAUTY,
                NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION,
                NodeChainKeyContainer.NODE_CHAIN_KEY_WIDE_DISTORTION,
                NodeChainKeyContainer.NODE_CHAIN_KEY_SELFIE_CORRECTION,
                NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_BOKEH,
                NodeChainKeyContainer.NODE_CHAIN_KEY_DUAL_BOKEH,
                NodeChainKeyContainer.NODE_CHAIN_KEY_NON_DESTRUCTION,
                NodeChainKeyContainer.NODE_CHAIN_KEY_FILTER,
                NodeChainKeyContainer.NODE_CHAIN_KEY_WATERMARK));

        // Optional chains built through ModeNodeChainCreator: mode 0 builds the SIE chain and mode
        // 1 builds the single UDC chain. createNodeChain walks these keys and builds each chain
        // only when mNodeChainMap lacks it.
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SIE, new ModeNodeChainCreator(this, 0));
        mNodeChainCreatorMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_UDC, new ModeNodeChainCreator(this, 1));
    }

    // =============================================================================================
    // STATIC ACCESSORS
    // =============================================================================================
    public static NodeChain createSieNodeChain(IppNodeController controller, NodeChainCreator.Bundle bundle) {
        // These static bridges let ModeNodeChainCreator reach the private builders, which it
        // cannot call directly from another class.
        return controller.createSIENodeChain(bundle);
    }

    public static NodeChain createSingleUdcNodeChainStatic(IppNodeController controller, NodeChainCreator.Bundle bundle) {
        return controller.createSingleUdcNodeChain(bundle);
    }

    public static void createMissingNodeChain(IppNodeController controller, NodeChainCreator.Bundle bundle,
            NodeChain.Key key) {
        // The same bridge for createNodeChainIfMissing. The key is skipped if it is already
        // registered or is the single key.
        controller.createNodeChainIfMissing(bundle, key);
    }

    // Disables the filter nodeChain when its configuration failed
    public static void disableFilterNodeChain(NodeChain chain) {
        chain.enableNodeChain(false);
    }

    // Disables the filter nodeChain when it is not supported by the request
    public static void disableSkippedFilterNodeChain(NodeChain chain) {
        chain.enableNodeChain(false);
    }

    // =============================================================================================
    // CONFIGURATIONS
    // =============================================================================================
    private void configureMultiFrameNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        // A request with no multi-frame key has no multi-frame stage, so the method only logs the
        // shot mode name and returns.
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();
        NodeChain.Key<ImageBuffer, ImageBuffer> multiFrameNodeKey = nodeChainConfiguration.getMultiFrameNodeChainKey();
        if (multiFrameNodeKey == null) {
            PLog.i(TAG, "configureMultiFrameNodeChain - skip about " +
                    DynamicShotMode.getDsModeName(processRequest.getDsMode()));
            return;
        }

        NodeChain nodeChain = getNodeChain(mNodeChainMap, multiFrameNodeKey);
        // The multi-frame chain is initialized only once, and a chain already initialized by an
        // earlier request is left as is. An IllegalStateException from initialize is dropped so
        // the rest of configureNodeChain still runs.
        if (nodeChain != null && !nodeChain.isInitialized()) {
            try {
                nodeChain.initialize(true, true);
            } catch (IllegalStateException e) {
                // ignore
            }
        }
    }

    private void configurePostProcessorNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        // Runs every post-process configurator for the request, ending with the filter and single
        // UDC chains. The beauty, bokeh, selfie-correction, face-restoration, non-destruction and
        // watermark configurators are inherited, and SppNodeController calls several of them
        // directly.
        configureBeautyNodeChain(processRequest);
        configureLocalTmNodeChain(processRequest);
        configureDualBokehNodeChain(processRequest);
        configureSingleBokehNodeChain(processRequest);
        configureSelfieCorrectionNodeChain(processRequest);
        configureFaceRestoNodeChain(processRequest);
        configureSingleInFocusNodeChain(processRequest);
        configureUwDistortionNodeChain(processRequest);
        configureWideDistortionNodeChain(processRequest);
        configureNonDestructionNodeChain(processRequest);
        configureWatermarkNodeChain(processRequest);
        configureFilterNodeChain(processRequest);
        configureSingleUdcNodeChain(processRequest);
    }

    /**
     * Settings come from the maker private keys map in the request's ExtraBundle. FILTER_ID is
     * required, while FILTER_INTENSITY defaults to 10 and FILTER_MODE defaults to 0 when absent.
     * For example, a request carrying only a filter ID builds FilterInfo(FilterMode.from(0), id,
     * 10).
     */
    private void configureFilterNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        ExtraBundle exBundle = processRequest.getExtraBundle();
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();

        NodeChain filterNodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_FILTER);

        // An unsupported key only disables the chain, and the Optional guard covers a map that
        // holds no filter chain.
        if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_FILTER)) {
            try {
                ConcurrentHashMap makerPrivateKeys = exBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
                Pair filterID = (Pair) makerPrivateKeys.get((MakerPrivateKey.FILTER_ID));

                ConditionChecker.checkNotNull(filterID, "filterID");

                int intensity = Optional.ofNullable(
                                (Integer) makerPrivateKeys.get(MakerPrivateKey.FILTER_INTENSITY))
                        .orElse(10);
                int mode = Optional.ofNullable(
                                (Integer) makerPrivateKeys.get(MakerPrivateKey.FILTER_MODE))
                        .orElse(0);
                SemFilter semFilter = Objects.requireNonNull(
                        exBundle.get(ExtraBundle.SEM_FILTER_INFO));
                CLog.i(TAG,
                        "IppNodeController - configureFilterNodeChain FilterID : " + filterID + ", Intensity : "
                                + intensity + ", Mode " + mode);

                // The chain is initialized before its SecFilterProcessorNode is fetched and given
                // the SemFilter and FilterInfo. The node is activated and the chain enabled only
                // after that setup succeeds.
                filterNodeChain.initialize(false);
                SecFilterProcessorNode filterProcessorNode = (SecFilterProcessorNode)
                        filterNodeChain.getNode(SecFilterProcessorNode.class);
                filterProcessorNode.initFilterInfo(semFilter,
                        new FilterInfo(PrivateMetadata.FilterMode.from(mode), filterID, intensity));

                filterProcessorNode.setActivate(true);

                filterNodeChain.enableNodeChain(true);
            } catch (IllegalArgumentException | IllegalStateException | InvalidOperationException e) {
                // If any of the three caught exceptions comes from the checks or the setup above,
                // the filter chain is disabled rather than left partly configured, and the
                // Optional guards against a missing chain.
                Optional.ofNullable(filterNodeChain).ifPresent(IppNodeController::disableFilterNodeChain);
            }
        } else {
            Optional.ofNullable(filterNodeChain).ifPresent(IppNodeController::disableSkippedFilterNodeChain);
        }
    }

    /**
     * When the key is supported, initialize(true) is called on the local TM node; otherwise the
     * node is deactivated. Exceptions are ignored, so a failure leaves the node in whatever state
     * it had reached.
     */
    private void configureLocalTmNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();

        try {
            NodeChain nodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_LOCAL_TM);
            LocaltmNodeBase node = (LocaltmNodeBase) nodeChain.getNode(LocaltmNodeBase.class);

            if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_LOCAL_TM)) {
                node.initialize(true);
            } else {
                node.setActivate(false);
            }
        } catch (IllegalStateException | InvalidOperationException e) {
            // ignore
        }
    }

    /**
     * Follows the same supported or deactivate pattern as local TM, applied to the single in-focus
     * node, whose initialize takes two flags.
     */
    private void configureSingleInFocusNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();

        try {
            NodeChain nodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_IN_FOCUS);
            SingleInFocusNodeBase singleInFocusNode =
                    (SingleInFocusNodeBase) nodeChain.getNode(SingleInFocusNodeBase.class);

            if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_IN_FOCUS)) {
                singleInFocusNode.initialize(true, true);
            } else {
                singleInFocusNode.setActivate(false);
            }
        } catch (IllegalStateException | InvalidOperationException e) {
            // ignore
        }
    }

    /**
     * Follows the same pattern for the single UDC chain, which createNodeChain builds through
     * ModeNodeChainCreator rather than through the common post-processing setup.
     */
    private void configureSingleUdcNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();

        try {
            NodeChain nodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_UDC);
            
            SecUdcNodeBase udcNodeBase =
                    (SecUdcNodeBase) nodeChain.getNode(SecUdcNodeBase.class);

            if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_UDC)) {
                udcNodeBase.initialize(true);
            } else {
                udcNodeBase.setActivate(false);
            }
        } catch (IllegalStateException | InvalidOperationException e) {
            // ignore
        }
    }

    private void configureUwDistortionNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();

        try {
            final boolean initialize = true;
            // The SWUWDC node feature decides which node class the UW distortion chain is read as:
            // UwDistortionCorrectionNode when the feature is supported, UwDistortionNodeBase
            // otherwise.
            if(NodeFeatureUtil.isSupportNodeFeature(NodeFeature.NodeFeatureGroup.SWUWDC)){
                NodeChain nodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION);
                UwDistortionCorrectionNode uwDistortionCorrectionNode =
                        (UwDistortionCorrectionNode) nodeChain.getNode(UwDistortionCorrectionNode.class);

                if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION)) {
                    uwDistortionCorrectionNode.initialize(initialize);
                } else {
                    uwDistortionCorrectionNode.setActivate(false);
                }
            } else{
                NodeChain nodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION);
                UwDistortionNodeBase uwDistortionNodeBase =
                        (UwDistortionNodeBase) nodeChain.getNode(UwDistortionNodeBase.class);
                // The fallback node may be absent from the chain, so a null result skips
                // configuration instead of failing.
                if(uwDistortionNodeBase!=null){
                    if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION)) {
                        uwDistortionNodeBase.initialize(initialize);
                    } else {
                        uwDistortionNodeBase.setActivate(false);
                    }
                }
            }
        } catch (IllegalStateException | InvalidOperationException e) {
            // ignore
        }
    }

    /**
     * Follows the same supported or deactivate pattern, applied to the wide distortion correction
     * node.
     */
    private void configureWideDistortionNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();

        try {
            NodeChain nodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_WIDE_DISTORTION);
            WideDistortionCorrectionNode wideDistortionCorrectionNode =
                    (WideDistortionCorrectionNode) nodeChain.getNode(WideDistortionCorrectionNode.class);

            if (nodeChainConfiguration.isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_WIDE_DISTORTION)) {
                wideDistortionCorrectionNode.initialize(true);
            } else {
                wideDistortionCorrectionNode.setActivate(false);
            }
        } catch (IllegalStateException | InvalidOperationException e) {
            // ignore
        }
    }

    // =============================================================================================
    // OVERRIDE METHODS
    // =============================================================================================
    @Override
    public void configureNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        // The E and X lines on the performance tag bracket the whole configuration so it can be
        // timed.
        CLog.Tag tag = CLog.PERFORMANCE_TAG;
        CLog.i(tag, "IppNodeController - configureNodeChain E");

        // Stages are configured in pipeline order (preprocess, multi-frame, post-process,
        // encoder), all against the chains that createNodeChain registered.
        NodeChainConfiguration nodeChainConfiguration = processRequest.getNodeChainConfiguration();
        PLog.i(TAG, "IppNodeController - configureNodeChain : [%s] nodeChain will be configured",
                nodeChainConfiguration.printNodeChainKeys());

        // Preprocess
        configurePreprocessorNodeChain(processRequest);

        // MultiFrame
        configureMultiFrameNodeChain(processRequest);

        // Post-process
        configurePostProcessorNodeChain(processRequest);

        // Encoder
        configureEncoderNodeChain(processRequest);

        CLog.i(tag, "IppNodeController - configureNodeChain X");
    }

    // =============================================================================================
    // NODE CHAIN CREATION
    // =============================================================================================
    @Override
    public void createNodeChain(ProcessRequest<ImageBuffer> processRequest) {
        CLog.Tag tag = CLog.PERFORMANCE_TAG;
        CLog.i(tag, "IppNodeController - createNodeChain E");

        // Creation happens only once. A non-empty map means the chains already exist, so later
        // requests reuse them even if their capability or result format differs.
        if (!mNodeChainMap.isEmpty()) {
            CLog.i(tag, "IppNodeController - createNodeChain X - already created");
            return;
        }

        // The bundle carries only the camera capability and the result format, and every creator
        // below builds from it.
        NodeChainCreator.Bundle creatorBundle = new NodeChainCreator.Bundle.Builder(processRequest.getCamCapability())
                                                                        .setResultFormat(processRequest.getResultFormat())
                                                                        .build();
        // Optional chains are built after these three, and each one is connected to
        // mFirstPostProcessingNodeChain. Last, that same first post-processing chain is registered
        // under the single key.
        createPreprocessingNodeChain(creatorBundle);
        createPostProcessingNodeChain(creatorBundle);
        createEncodingNodeChain(creatorBundle);

        // create optional nodeChains
        mNodeChainCreatorMap.keySet().forEach(key -> createNodeChainIfMissing(creatorBundle, key));

        // register a single mode nodeChain to the mNodeChainMap
        registerNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE, mFirstPostProcessingNodeChain);

        CLog.i(tag, "IppNodeController - createNodeChain X");
    }

    /**
     * The single key is skipped because it is registered directly from the first post-processing
     * chain and has no creator. A key without a creator makes requireNonNull throw a
     * NullPointerException naming the key. For example, if SIE is absent from the map, its mode 0
     * creator builds the chain, which is then registered and connected.
     */
    private void createNodeChainIfMissing(NodeChainCreator.Bundle bundle, NodeChain.Key key) {
        if ((key != NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE) && !containNodeChain(mNodeChainMap, key)) {
            NodeChain createdChain = Objects.requireNonNull(mNodeChainCreatorMap.get(key),
                    String.format(Locale.UK, "mCreateNodeChainMap.get(%s) is null.", key.getName()))
                    .create(bundle);
            registerNodeChain(mNodeChainMap, key, createdChain);
            createdChain.connectNodeChain(mFirstPostProcessingNodeChain);
        }
    }

    /**
     * Builds a one-node chain holding an SIE node on the picture port. Its error callback throws
     * InvalidOperationException carrying the chain key id and the sequence id from
     * NodeControllerBase.getPpSequenceId, and progress reports are ignored.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSIENodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> sIENodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_SIE);
        SIENodeBase sieNode = (SIENodeBase) NodeFactory.create(SIENodeBase.class,
                new SIENodeBase.SIEInitParam(bundle.camCapability),
                new SIENodeBase.NodeCallback() {
                    @Override
                    public void onError(ExtraBundle exBundle) {
                        throw new InvalidOperationException(String.format(Locale.UK,
                                "error occurred in sIENode which is in nodeChain(key id: %d) with sequence(id %d)",
                                NodeChainKeyContainer.NODE_CHAIN_KEY_SIE.getId(),
                                NodeControllerBase.getPpSequenceId(exBundle)));
                    }

                    @Override
                    public void onProgress(ExtraBundle extraBundle, int i) {

                    }
                });
        sIENodeChain.addNode(sieNode, SIENodeBase.class, Node.PORT_TYPE_PICTURE);
        return sIENodeChain;
    }

    /**
     * Has the same shape for the UDC node, which is set to single-frame YUV restoration type 1.
     * Its error callback throws without any ids.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSingleUdcNodeChain(NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> resultNodeChain =
                new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_UDC);
         SecUdcNodeBase node = (SecUdcNodeBase) NodeFactory.create(SecUdcNodeBase.class,
                 new SecUdcNodeBase.SecUdcInitParam(
                         bundle.camCapability,
                         SecUdcNodeBase.RestorationType.SINGLE_YUV_FRAME_RESTORATION_TYPE_1
                 ),
                 new SecUdcNodeBase.NodeCallback() {
                     @Override
                     public void onError(ExtraBundle exBundle) {
                         throw new InvalidOperationException("Error occurred in Udc node");
                     }

                     @Override
                     public void onProgress(ExtraBundle extraBundle, int i) {

                     }
                 });
        resultNodeChain.addNode(node, SecUdcNodeBase.class, Node.PORT_TYPE_PICTURE);
        return resultNodeChain;
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }
}
