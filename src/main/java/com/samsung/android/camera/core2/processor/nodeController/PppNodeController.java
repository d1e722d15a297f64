/*
 * Builds and configures the node chains that post-process a captured picture: one multi-frame
 * chain per request, placed in front of the shared post-processing chains, plus two standalone
 * draft chains for filtering and recovering draft images. The constructor registers the
 * post-processing keys to connect and maps each multi-frame and draft key to a creator method.
 * createNodeChain builds chains at most once per multi-frame key and registers them in
 * mNodeChainMap. configureNodeChain and the configure helpers later fetch them from that map by
 * key, so creation has to happen first. Each helper initialises its nodes and enables its chain,
 * and disables the chain when the request lacks its key or a node throws. The draft chains are
 * reached through lazily created inner accessor objects that create, configure and return them.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import static com.samsung.android.camera.core2.processor.nodeController.NodeChainKeyContainer.*;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.Pair;
import android.util.Size;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.FilterInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.DngManageNode;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SecFilterProcessorNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.UwDistortionCorrectionNode;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.node.WideDistortionCorrectionNode;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.node.mfrp.MfrpNodeBase;
import com.samsung.android.camera.core2.node.proRgbConversion.ProRgbConversionNodeBase;
import com.samsung.android.camera.core2.node.udc.samsung.SecUdcNodeBase;
import com.samsung.android.camera.core2.node.uwDistortion.UwDistortionNodeBase;
import com.samsung.android.camera.core2.processor.DraftNodeChainAccessor;
import com.samsung.android.camera.core2.processor.PostProcessRequest;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.filter.SemFilter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fills the inherited mConnectPostNodeChainList and mNodeChainCreatorMap and reads and writes the
 * inherited mNodeChainMap; the base class decides how these collections drive chain linking.
 */
public class PppNodeController extends NodeControllerBase {

    /**
     * Shared by getTag and by every log call here, including those made inside the two inner
     * accessor classes.
     */
    public static final CLog.Tag TAG = new CLog.Tag("PppNodeController");

    /**
     * Null until getDraftJpegNodeChainAccessor first runs; that call creates the accessor and
     * every later call returns the same instance.
     */
    private DraftNodeChainAccessor draftJpegNodeChainAccessor;
    /**
     * Null until getDraftRecoveryNodeChainAccessor first runs; that call creates the accessor and
     * every later call returns the same instance.
     */
    private DraftNodeChainAccessor draftRecoveryNodeChainAccessor;

    public PppNodeController(@NonNull Context context) {
        super(context);

        // Post-processing chain keys added to the inherited connect list in this exact order; only
        // the keys listed here take part in that list for this controller.
        mConnectPostNodeChainList.addAll(Arrays.asList(
                NODE_CHAIN_KEY_SINGLE_IN_FOCUS,
                NODE_CHAIN_KEY_LOCAL_TM,
                NODE_CHAIN_KEY_FACE_RESTORATION,
                NODE_CHAIN_KEY_BEAUTY,
                NODE_CHAIN_KEY_UW_DISTORTION,
                NODE_CHAIN_KEY_WIDE_DISTORTION,
                NODE_CHAIN_KEY_SELFIE_CORRECTION,
                NODE_CHAIN_KEY_SINGLE_BOKEH,
                NODE_CHAIN_KEY_DUAL_BOKEH,
                NODE_CHAIN_KEY_NON_DESTRUCTION,
                NODE_CHAIN_KEY_FILTER,
                NODE_CHAIN_KEY_WATERMARK));
        // Each entry binds a key to the method that builds its chain. createNodeChain and the
        // accessors look creators up here, and createNodeChain throws NullPointerException for a
        // multi-frame key without an entry.
        mNodeChainCreatorMap.put(NODE_CHAIN_KEY_DRAFT_JPEG, this::createDraftJpegNodeChain);
        mNodeChainCreatorMap.put(NODE_CHAIN_KEY_DRAFT_RECOVERY, this::createDraftRecoveryNodeChain);
        mNodeChainCreatorMap.put(NODE_CHAIN_KEY_MULTI_UDC, this::createMultiUdcNodeChain);
        mNodeChainCreatorMap.put(NODE_CHAIN_KEY_MFRP, this::createMfrpNodeChain);
        mNodeChainCreatorMap.put(NODE_CHAIN_KEY_PRO_RGB_CONVERSION, this::createProRgbConversionNodeChain);
        mNodeChainCreatorMap.put(NODE_CHAIN_KEY_MFRP_HIGH_RES, this::createMfrpHighResNodeChain);
        mNodeChainCreatorMap.put(NODE_CHAIN_KEY_HIGHRES_UDC, this::createHighResUdcNodeChain);
    }

    /**
     * Builds a decode, filter, encode chain for JPEG drafts and registers it under
     * NODE_CHAIN_KEY_DRAFT_JPEG itself, which lets the accessor's existence check see it on later
     * calls. The bundle argument is not read.
     */
    @NonNull
    private NodeChain createDraftJpegNodeChain(@NonNull NodeChainCreator.Bundle bundle) {
        NodeChain<ImageBuffer, ImageBuffer> draftJpegNodeChain
                = new NodeChain<>(NODE_CHAIN_KEY_DRAFT_JPEG);
        ImageCodecNodeBase decodeImageCodecNode
                = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        SecFilterProcessorNode secFilterProcessorNode
                = new SecFilterProcessorNode(
                        errorCode -> throwSecFilterProcessorError(errorCode), mContext);
        ImageCodecNodeBase encodeImageCodecNode
                = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        // Both codec nodes share the ImageCodecNodeBase class, so they are added under the names
        // decodeImageCodecNode and encodeImageCodecNode. configureDraftJpegNodeChain fetches each
        // one by exactly these strings.
        draftJpegNodeChain.addNode(decodeImageCodecNode, ImageCodecNodeBase.class, "decodeImageCodecNode", Node.PORT_TYPE_PICTURE);
        draftJpegNodeChain.addNode(secFilterProcessorNode, SecFilterProcessorNode.class, Node.PORT_TYPE_PICTURE);
        draftJpegNodeChain.addNode(encodeImageCodecNode, ImageCodecNodeBase.class, "encodeImageCodecNode", Node.PORT_TYPE_PICTURE);

        // Registration here is what makes getNodeChain(NODE_CHAIN_KEY_DRAFT_JPEG) non-null.
        // Without it, the accessor would rebuild the chain on every createNodeChain call.
        registerNodeChain(mNodeChainMap, NODE_CHAIN_KEY_DRAFT_JPEG, draftJpegNodeChain);
        return draftJpegNodeChain;
    }

    /**
     * Error callback for the filter node. It turns any error code into an
     * InvalidOperationException whose message does not include the code.
     */
    private static void throwSecFilterProcessorError(int errorCode) {
        throw new InvalidOperationException("SecFilterProcessorNode.NodeCallback throws Error");
    }

    /**
     * Builds decode, non-destruction, watermark, encode and SefNode in that order and registers
     * the result under NODE_CHAIN_KEY_DRAFT_RECOVERY. configureDraftRecoveryNodeChain later picks
     * which of these nodes to initialise.
     */
    @NonNull
    private NodeChain createDraftRecoveryNodeChain(@NonNull NodeChainCreator.Bundle bundle) {
        PLog.i(TAG, "createDraftRecoveryNodeChain E");

        NodeChain<ImageBuffer, ImageBuffer> draftRecoveryNodeChain
                = new NodeChain<>(NODE_CHAIN_KEY_DRAFT_RECOVERY);
        ImageCodecNodeBase decodeImageCodecNode
                = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        // A non-destruction node error is rethrown as InvalidOperationException through
        // throwNonDestructionError.
        NonDestructionNode nonDestructionNode = new NonDestructionNode(
                errorCode -> throwNonDestructionError(errorCode), mContext);
        // The watermark node is first set up with the bundle's capability.
        // configureDraftRecoveryNodeChain reconfigures it with the request's capability before
        // use.
        WatermarkNode watermarkNode = new WatermarkNode(new WatermarkNode.WatermarkInitParam(bundle.camCapability),
                new WatermarkNode.NodeCallback() {
                    @Override
                    public void onError() {
                        throw new InvalidOperationException("WatermarkNode.NodeCallback throws Error");
                    }
                });
        ImageCodecNodeBase encodeImageCodecNode
                = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        draftRecoveryNodeChain.addNode(decodeImageCodecNode, ImageCodecNodeBase.class, "decodeImageCodecNode", Node.PORT_TYPE_PICTURE);
        draftRecoveryNodeChain.addNode(nonDestructionNode, NonDestructionNode.class, Node.PORT_TYPE_PICTURE);
        draftRecoveryNodeChain.addNode(watermarkNode, WatermarkNode.class, Node.PORT_TYPE_PICTURE);
        draftRecoveryNodeChain.addNode(encodeImageCodecNode, ImageCodecNodeBase.class, "encodeImageCodecNode", Node.PORT_TYPE_PICTURE);
        // SefNode is added after the encoder, at the end of the chain. It shares the inherited
        // mSefNodeCallback.
        SefNode sefNode = new SefNode(mSefNodeCallback);
        draftRecoveryNodeChain.addNode(sefNode, SefNode.class, Node.PORT_TYPE_PICTURE);

        // Registering the chain here lets DraftRecoveryNodeChainAccessor.createNodeChain skip
        // rebuilding it on later calls.
        registerNodeChain(mNodeChainMap, NODE_CHAIN_KEY_DRAFT_RECOVERY, draftRecoveryNodeChain);

        PLog.i(TAG, "createDraftRecoveryNodeChain X");
        return draftRecoveryNodeChain;
    }

    /**
     * Error callback for the non-destruction node. Every error code ends in the same
     * InvalidOperationException.
     */
    private static void throwNonDestructionError(int errorCode) {
        throw new InvalidOperationException("NonDestructionNode.NodeCallback throws Error");
    }

    /**
     * Builds a one-node chain around a UDC node using restoration type
     * MULTI_RAW_FRAME_RESTORATION_TYPE_1. Progress reports are ignored and errors throw
     * InvalidOperationException. Registration and connection to the first post-processing chain
     * happen in createNodeChain, not here.
     */
    @NonNull
    private NodeChain<ImageBuffer, ImageBuffer> createMultiUdcNodeChain(@NonNull NodeChainCreator.Bundle bundle) {
        NodeChain multiUdcNodeChain = new NodeChain(NODE_CHAIN_KEY_MULTI_UDC);
        SecUdcNodeBase udcNode = NodeFactory.create(SecUdcNodeBase.class,
                new SecUdcNodeBase.SecUdcInitParam(bundle.camCapability,
                        SecUdcNodeBase.RestorationType.MULTI_RAW_FRAME_RESTORATION_TYPE_1),
                new SecUdcNodeBase.NodeCallback() {
                    @Override
                    public void onProgress(ExtraBundle values, int percent) {
                    }

                    @Override
                    public void onError(ExtraBundle values) {
                        throw new InvalidOperationException("error occurred in UdcNode");
                    }
                });
        multiUdcNodeChain.addNode(udcNode, SecUdcNodeBase.class, Node.PORT_TYPE_PICTURE);
        return multiUdcNodeChain;
    }

    /**
     * Same as the multi UDC chain except that the restoration type is
     * MULTI_RAW_FRAME_RESTORATION_TYPE_4. configureHighresUdcNodeChain reconfigures the node with
     * that same type.
     */
    @NonNull
    private NodeChain<ImageBuffer, ImageBuffer> createHighResUdcNodeChain(@NonNull NodeChainCreator.Bundle bundle) {
        NodeChain highEndUdcNodeChain = new NodeChain(NODE_CHAIN_KEY_HIGHRES_UDC);
        SecUdcNodeBase udcNode = NodeFactory.create(SecUdcNodeBase.class,
                new SecUdcNodeBase.SecUdcInitParam(bundle.camCapability,
                        SecUdcNodeBase.RestorationType.MULTI_RAW_FRAME_RESTORATION_TYPE_4),
                new SecUdcNodeBase.NodeCallback() {
                    @Override
                    public void onProgress(ExtraBundle values, int percent) {
                    }

                    @Override
                    public void onError(ExtraBundle values) {
                        throw new InvalidOperationException("Error occurred in Udc node");
                    }
                });
        highEndUdcNodeChain.addNode(udcNode, SecUdcNodeBase.class, Node.PORT_TYPE_PICTURE);

        return highEndUdcNodeChain;
    }

    /**
     * Builds MFRP node, encoder and DngManageNode, in that order, with the MFRP init flag false.
     * The encoder is added without a name, so configureMfrpNodeChain fetches it by class alone.
     */
    @NonNull
    private NodeChain<ImageBuffer, ImageBuffer> createMfrpNodeChain(@NonNull NodeChainCreator.Bundle bundle) {
        NodeChain mfrpNodeChain = new NodeChain(NODE_CHAIN_KEY_MFRP);
        MfrpNodeBase mfrpNode = NodeFactory.create(MfrpNodeBase.class,
                new MfrpNodeBase.MfrpInitParam(bundle.camCapability, mContext, false),
                new MfrpNodeBase.NodeCallback() {
                    @Override
                    public void onProgress(ExtraBundle values, int percent) {
                    }

                    @Override
                    public void onError(ExtraBundle values) {
                        throw new InvalidOperationException("error occurred in MfrpNode");
                    }
                });
        ImageCodecNodeBase encodeImageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        DngManageNode dngManageNode = new DngManageNode(new DngManageNode.NodeCallback() {
            @Override
            public void onError() {
                throw new InvalidOperationException("DngManageNode.NodeCallback throws Error");
            }
        });
        // The DNG node is always added. Whether it is initialised depends on the configuration's
        // node class list at configure time.
        mfrpNodeChain.addNode(mfrpNode, MfrpNodeBase.class, Node.PORT_TYPE_PICTURE);
        mfrpNodeChain.addNode(encodeImageCodecNode, ImageCodecNodeBase.class, Node.PORT_TYPE_PICTURE);
        mfrpNodeChain.addNode(dngManageNode, DngManageNode.class, Node.PORT_TYPE_PICTURE);

        return mfrpNodeChain;
    }

    /**
     * High-resolution variant: the MFRP init flag is true and there is no encoder, so the chain
     * holds only the MFRP node and the DNG node.
     */
    @NonNull
    private NodeChain<ImageBuffer, ImageBuffer> createMfrpHighResNodeChain(@NonNull NodeChainCreator.Bundle bundle) {
        NodeChain mfrpNodeChain = new NodeChain(NODE_CHAIN_KEY_MFRP_HIGH_RES);
        MfrpNodeBase mfrpNode = NodeFactory.create(MfrpNodeBase.class,
                new MfrpNodeBase.MfrpInitParam(bundle.camCapability, mContext, true),
                new MfrpNodeBase.NodeCallback() {
                    @Override
                    public void onProgress(ExtraBundle values, int percent) {
                    }

                    @Override
                    public void onError(ExtraBundle values) {
                        throw new InvalidOperationException("error occurred in MfrpNode");
                    }
                });
        DngManageNode dngManageNode = new DngManageNode(new DngManageNode.NodeCallback() {
            @Override
            public void onError() {
                throw new InvalidOperationException("DngManageNode.NodeCallback throws Error");
            }
        });
        mfrpNodeChain.addNode(mfrpNode, MfrpNodeBase.class, Node.PORT_TYPE_PICTURE);
        mfrpNodeChain.addNode(dngManageNode, DngManageNode.class, Node.PORT_TYPE_PICTURE);

        return mfrpNodeChain;
    }

    /**
     * Builds the chain layout from the bundle's result format. configureProRgbConversionNodeChain
     * reads the format again, from the request's extra bundle, and expects the matching layout
     * when it looks nodes up by name.
     */
    @NonNull
    private NodeChain<ImageBuffer, ImageBuffer> createProRgbConversionNodeChain(@NonNull NodeChainCreator.Bundle bundle) {
        NodeChain proRgbConversionNodeChain = new NodeChain(NODE_CHAIN_KEY_PRO_RGB_CONVERSION);

        ProRgbConversionNodeBase proRgbConversionNode = NodeFactory.create(ProRgbConversionNodeBase.class,
                new ProRgbConversionNodeBase.ProRgbConversionInitParam(bundle.camCapability, mContext),
                new ProRgbConversionNodeBase.NodeCallback() {
                    @Override
                    public void onProgress(ExtraBundle values, int percent) {
                    }

                    @Override
                    public void onError(ExtraBundle values) {
                        throw new InvalidOperationException("error occurred in proRgbConversionNode");
                    }
                });

        DngManageNode dngManageNode = new DngManageNode(new DngManageNode.NodeCallback() {
            @Override
            public void onError() {
                throw new InvalidOperationException("DngManageNode.NodeCallback throws Error");
            }
        });

        // A null format falls back to ImageFormat.JPEG, so only an explicit value of 4101 selects
        // the four-node layout.
        final int resultFormat = Optional.ofNullable(bundle.resultFormat).orElse(ImageFormat.JPEG);
        // Layout for format 4101: convert, encode, DNG, then decode. Both codec nodes are named
        // because the configure step fetches each by name.
        if (resultFormat == 4101) {
            ImageCodecNodeBase encodeImageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
            ImageCodecNodeBase decodeImageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
            proRgbConversionNodeChain.addNode(proRgbConversionNode, ProRgbConversionNodeBase.class, Node.PORT_TYPE_PICTURE);
            proRgbConversionNodeChain.addNode(encodeImageCodecNode, ImageCodecNodeBase.class, "encodeImageCodecNode", Node.PORT_TYPE_PICTURE);
            proRgbConversionNodeChain.addNode(dngManageNode, DngManageNode.class, Node.PORT_TYPE_PICTURE);
            proRgbConversionNodeChain.addNode(decodeImageCodecNode, ImageCodecNodeBase.class, "decodeImageCodecNode", Node.PORT_TYPE_PICTURE);
        } else {
            ImageCodecNodeBase encodeImageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
            proRgbConversionNodeChain.addNode(proRgbConversionNode, ProRgbConversionNodeBase.class, Node.PORT_TYPE_PICTURE);
            proRgbConversionNodeChain.addNode(encodeImageCodecNode, ImageCodecNodeBase.class, Node.PORT_TYPE_PICTURE);
            proRgbConversionNodeChain.addNode(dngManageNode, DngManageNode.class, Node.PORT_TYPE_PICTURE);
        }

        return proRgbConversionNodeChain;
    }


    /**
     * Configures every chain for one request in a fixed order: preprocessing, multi-frame,
     * post-processing, encoder. The draft chains are not touched here; only the accessors
     * configure them.
     */
    @Override
    public void configureNodeChain(@NonNull ProcessRequest<ImageBuffer> request) {
        PLog.i(TAG, "configureNodeChain E: " + DynamicShotMode.getDsModeName(request.getDsMode()));

        // Requests whose usage is DRAFT_RESOURCE_IMAGE return before any chain is read, enabled or
        // disabled.
        if (request.getUsage() == ProcessRequest.Usage.DRAFT_RESOURCE_IMAGE) {
            PLog.i(TAG, "configureNodeChain X: skip about DRAFT_RESOURCE_IMAGE");
            return;
        }

        NodeChainConfiguration config = request.getNodeChainConfiguration();
        PLog.i(TAG, "configureNodeChain : [%s] nodeChain will be configured", config.printNodeChainKeys());

        // The preprocessor and encoder steps come from the base class. The multi-frame chain is
        // configured before the post-processing chains that createNodeChain connected behind it.
        configurePreprocessorNodeChain(request);
        configureMultiFrameNodeChain(request);
        configurePostProcessorNodeChain(request, config);
        configureEncoderNodeChain(request);

        PLog.i(TAG, "configureNodeChain X");
    }

    /**
     * Builds the full chain set for the request's multi-frame key once. If a chain is already
     * registered under that key, nothing is rebuilt. The request is cast to PostProcessRequest, so
     * other request types fail with ClassCastException.
     */
    @Override
    public void createNodeChain(@NonNull ProcessRequest<ImageBuffer> request) {
        PLog.i(TAG, "createNodeChain E");

        // A null configuration or a null multi-frame key both give NODE_CHAIN_KEY_SINGLE. For
        // example, a configuration naming NODE_CHAIN_KEY_MFRP gives MFRP, while a configuration
        // whose getMultiFrameNodeChainKey returns null becomes an empty Optional and then SINGLE.
        NodeChain.Key key = Optional.ofNullable(((PostProcessRequest) request).getNodeChainConfiguration())
                .map(NodeChainConfiguration::getMultiFrameNodeChainKey)
                .orElse(NODE_CHAIN_KEY_SINGLE);

        // This looks up the key from the last step, which is registered only at the end of this
        // method. A half-finished earlier build is therefore not treated as created.
        if (getNodeChain(mNodeChainMap, key) != null) {
            PLog.i(TAG, "already created - createNodeChain X");
            return;
        }

        // The bundle carries the capability and the result format. The result format decides which
        // layout createProRgbConversionNodeChain builds.
        NodeChainCreator.Bundle bundle = new NodeChainCreator.Bundle.Builder(request.getCamCapability())
                .setResultFormat(request.getResultFormat())
                .build();

        // These inherited builders run before the branch below, which reads
        // mFirstPostProcessingNodeChain.
        createPreprocessingNodeChain(bundle);
        createPostProcessingNodeChain(bundle);
        createEncodingNodeChain(bundle);

        NodeChain<ImageBuffer, ImageBuffer> pppNodeChain;
        // Keys are compared by reference, so only the NODE_CHAIN_KEY_SINGLE constant matches here.
        // For SINGLE no extra chain is built, and the first post-processing chain itself is
        // registered under that key.
        if (key == NODE_CHAIN_KEY_SINGLE) {
            pppNodeChain = mFirstPostProcessingNodeChain;
        } else {
            // Any other key must have a creator entry from the constructor. Otherwise
            // requireNonNull throws NullPointerException with a message naming the key. The new
            // chain is then connected to the first post-processing chain.
            NodeChainCreator creator = mNodeChainCreatorMap.get(key);
            Objects.requireNonNull(creator, String.format(Locale.UK, "mCreateNodeChainMap.get(%s) is null.", key.getName()));
            pppNodeChain = creator.create(bundle);
            pppNodeChain.connectNodeChain(mFirstPostProcessingNodeChain);
        }

        CLog.i(TAG, "createNodeChain: " + key.getName());
        // This is the registration the check at the start of the method finds on the next call
        // with the same key.
        registerNodeChain(mNodeChainMap, key, pppNodeChain);

        PLog.i(TAG, "createNodeChain X");
    }

    /**
     * Dispatches on the configuration's multi-frame key. A null key means no multi-frame step and
     * nothing is changed. Keys other than the five named ones go to initMultiFrameNodeChain, and
     * only when the configuration names a node class; that path neither enables nor disables the
     * chain.
     */
    private void configureMultiFrameNodeChain(@NonNull ProcessRequest<ImageBuffer> request) {
        PostProcessRequest postProcessorRequest = (PostProcessRequest) request;
        CamCapability camCapability = postProcessorRequest.getCamCapability();
        NodeChainConfiguration config = postProcessorRequest.getNodeChainConfiguration();
        NodeChain.Key multiFrameKey = config.getMultiFrameNodeChainKey();
        if (multiFrameKey == null) {
            PLog.i(TAG, "configureMultiFrameNodeChain - skip about " + DynamicShotMode.getDsModeName(request.getDsMode()));
            return;
        } else {
            PLog.i(TAG, "configureMultiFrameNodeChain: key = " + multiFrameKey);
        }

        // Reference comparisons against the key constants, in the same way createNodeChain tests
        // for SINGLE.
        if (multiFrameKey == NODE_CHAIN_KEY_MFRP) {
            configureMfrpNodeChain(postProcessorRequest);
        } else if (multiFrameKey == NODE_CHAIN_KEY_MFRP_HIGH_RES) {
            configureHighResMfrpNodeChain(postProcessorRequest);
        } else if (multiFrameKey == NODE_CHAIN_KEY_PRO_RGB_CONVERSION) {
            configureProRgbConversionNodeChain(postProcessorRequest);
        } else if (multiFrameKey == NODE_CHAIN_KEY_MULTI_UDC) {
            configureMultiUdcNodeChain(postProcessorRequest);
        } else if (multiFrameKey == NODE_CHAIN_KEY_HIGHRES_UDC) {
            configureHighresUdcNodeChain(postProcessorRequest);
        } else {
            // The raw Class cast lets the configuration's node class be passed as the untyped
            // parameter of initMultiFrameNodeChain.
            Optional.ofNullable(config.getMultiFrameNodeClass())
                    .ifPresent(nodeClass -> initMultiFrameNodeChain(multiFrameKey, camCapability, (Class) nodeClass));
        }
    }

    /**
     * Initialises and reconfigures the MFRP node with the flag false, then configures and
     * initialises the encoder. The DNG node is initialised only when the configuration lists
     * DngManageNode. An IllegalStateException at any step disables the whole chain.
     */
    private void configureMfrpNodeChain(@NonNull PostProcessRequest request) {
        NodeChain mfrpNodeChain = getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_MFRP);
        NodeChainConfiguration nodeChainConfig = request.getNodeChainConfiguration();
        ImageInfo imageInfo = request.getImageInfo();
        CamCapability camCapability = request.getCamCapability();
        List<Class<? extends Node>> nodeClassList = nodeChainConfig.getNodeClassList(NODE_CHAIN_KEY_MFRP);
        ExtraBundle extraBundle = request.getExtraBundle();

        try {
            MfrpNodeBase mfrpNode = (MfrpNodeBase) mfrpNodeChain.getNode(MfrpNodeBase.class);

            mfrpNode.initialize(true);
            mfrpNode.reconfigure(new MfrpNodeBase.MfrpInitParam(camCapability, mContext, false));
            // The encoder format comes from the extra bundle's INFO_RESULT_IMAGE_FORMAT and falls
            // back to JPEG when the entry is absent.
            int resultFormat = Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT))
                    .orElse(ImageFormat.JPEG);
            // Fetched by class with no name, which matches the unnamed encoder added by
            // createMfrpNodeChain.
            ImageCodecNodeBase encodeNode = (ImageCodecNodeBase) mfrpNodeChain.getNode(ImageCodecNodeBase.class);
            CompressConfiguration encodeConfig = new CompressConfiguration.EncodeBuilder(resultFormat, camCapability, imageInfo).build();
            // The compress configuration is set before initialize, the same order every codec node
            // in this class follows except in configureDraftJpegNodeChain.
            encodeNode.setCompressConfiguration(encodeConfig);
            encodeNode.initialize(true);
            if (nodeClassList.contains(DngManageNode.class)) {
                DngManageNode dngNode = (DngManageNode) mfrpNodeChain.getNode(DngManageNode.class);
                dngNode.initialize(true);
            }

            // Reached only when every step above succeeded. Any IllegalStateException goes to the
            // catch and leaves the chain disabled instead.
            mfrpNodeChain.enableNodeChain(true);
        } catch (IllegalStateException e) {
            mfrpNodeChain.enableNodeChain(false);
        }
    }

    /**
     * Like configureMfrpNodeChain but without an encoder step, and the MFRP node is reconfigured
     * with the flag true, matching createMfrpHighResNodeChain.
     */
    private void configureHighResMfrpNodeChain(@NonNull PostProcessRequest request) {
        NodeChain mfrpHighResNodeChain = getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_MFRP_HIGH_RES);
        NodeChainConfiguration nodeChainConfig = request.getNodeChainConfiguration();
        CamCapability camCapability = request.getCamCapability();
        List<Class<? extends Node>> nodeClassList = nodeChainConfig.getNodeClassList(NODE_CHAIN_KEY_MFRP_HIGH_RES);

        try {
            MfrpNodeBase mfrpNode = (MfrpNodeBase) mfrpHighResNodeChain.getNode(MfrpNodeBase.class);

            mfrpNode.initialize(true);
            mfrpNode.reconfigure(new MfrpNodeBase.MfrpInitParam(camCapability, mContext, true));
            if (nodeClassList.contains(DngManageNode.class)) {
                DngManageNode dngNode = (DngManageNode) mfrpHighResNodeChain.getNode(DngManageNode.class);
                dngNode.initialize(true);
            }

            mfrpHighResNodeChain.enableNodeChain(true);
        } catch (IllegalStateException e) {
            mfrpHighResNodeChain.enableNodeChain(false);
        }
    }

    /**
     * Initialises the conversion node and then the codec nodes that match the layout for the
     * result format. The DNG node is initialised only if the configuration lists it. An
     * IllegalStateException disables the chain.
     */
    private void configureProRgbConversionNodeChain(@NonNull PostProcessRequest request) {
        NodeChain proRgbConversionNodeChain = getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_PRO_RGB_CONVERSION);
        NodeChainConfiguration nodeChainConfig = request.getNodeChainConfiguration();
        ImageInfo imageInfo = request.getImageInfo();
        CamCapability camCapability = request.getCamCapability();
        ExtraBundle extraBundle = request.getExtraBundle();
        List<Class<? extends Node>> nodeClassList = nodeChainConfig.getNodeClassList(NODE_CHAIN_KEY_PRO_RGB_CONVERSION);

        try {
            ProRgbConversionNodeBase proRgbConversionNode = (ProRgbConversionNodeBase) proRgbConversionNodeChain.getNode(ProRgbConversionNodeBase.class);
            proRgbConversionNode.initialize(true);
            proRgbConversionNode.reconfigure(new ProRgbConversionNodeBase.ProRgbConversionInitParam(camCapability, mContext));
            // Read from the extra bundle, not from the bundle used at creation. A mismatch with
            // the creation format changes which node lookups below match the built layout.
            int resultFormat = Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT)).orElse(ImageFormat.JPEG);
            if (resultFormat == 4101) {
                // Name lookups like this one exist only in the 4101 layout built by
                // createProRgbConversionNodeChain.
                ImageCodecNodeBase encodeNode = (ImageCodecNodeBase) proRgbConversionNodeChain.getNode(ImageCodecNodeBase.class, "encodeImageCodecNode");
                CompressConfiguration.EncodeBuilder encodeBuilder = new CompressConfiguration.EncodeBuilder(resultFormat, camCapability, imageInfo)
                        .setSupportedKeepOriginImage(false);
                // A null size counts as not over the threshold. For example, 8000x6000 is exactly
                // 48,000,000 pixels and keeps the default quality, while 8160x6120 is 49,939,200
                // pixels and sets quality 85.
                boolean needQualityExtraMode = Optional.ofNullable(imageInfo.getSize())
                        .map(PppNodeController::isOver48MegapixelsProRgb)
                        .orElse(false);
                if (needQualityExtraMode) {
                    encodeBuilder.setQuality(85);
                }
                CompressConfiguration encodeConfig = encodeBuilder.build();
                encodeNode.setCompressConfiguration(encodeConfig);
                encodeNode.initialize(true);
                ImageCodecNodeBase decodeNode = (ImageCodecNodeBase) proRgbConversionNodeChain.getNode(ImageCodecNodeBase.class, "decodeImageCodecNode");
                // When the configuration supports the non-destruction chain, the decoder is
                // deactivated instead of configured. Otherwise it gets a decode configuration and
                // is initialised.
                if (request.getNodeChainConfiguration().isSupportNodeChainKey(NODE_CHAIN_KEY_NON_DESTRUCTION)) {
                    decodeNode.setActivate(false);
                } else {
                    CompressConfiguration decodeConfig = new CompressConfiguration.DecodeBuilder(camCapability, imageInfo).build();
                    decodeNode.setCompressConfiguration(decodeConfig);
                    decodeNode.initialize(true);
                }
            } else {
                // In this branch the encoder always encodes JPEG, whatever resultFormat holds. It
                // uses the same 48,000,000-pixel rule to choose quality 85.
                ImageCodecNodeBase encodeNode = (ImageCodecNodeBase) proRgbConversionNodeChain.getNode(ImageCodecNodeBase.class);
                CompressConfiguration.EncodeBuilder encodeBuilder = new CompressConfiguration.EncodeBuilder(ImageFormat.JPEG, camCapability, imageInfo)
                        .setSupportedKeepOriginImage(false);
                boolean needQualityExtraMode = Optional.ofNullable(imageInfo.getSize())
                        .map(PppNodeController::isOver48Megapixels)
                        .orElse(false);
                if (needQualityExtraMode) {
                    encodeBuilder.setQuality(85);
                }
                CompressConfiguration encodeConfig = encodeBuilder.build();
                encodeNode.setCompressConfiguration(encodeConfig);
                encodeNode.initialize(true);
            }

            // The DNG node sits in both layouts, so this check runs for either format.
            if (nodeClassList.contains(DngManageNode.class)) {
                DngManageNode dngNode = (DngManageNode) proRgbConversionNodeChain.getNode(DngManageNode.class);
                dngNode.initialize(true);
            }

            proRgbConversionNodeChain.enableNodeChain(true);
        } catch (IllegalStateException e) {
            proRgbConversionNodeChain.enableNodeChain(false);
        }
    }

    /**
     * When the key is supported, initialises the whole chain, reconfigures the tone-mapping node
     * with the request's capability and enables the chain. Either caught exception, or an
     * unsupported key, leaves it disabled.
     */
    private void configureLocalTmNodeChain(@NonNull ProcessRequest<ImageBuffer> request) {
        NodeChain localTmNodeChain = getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_LOCAL_TM);
        if (request.getNodeChainConfiguration().isSupportNodeChainKey(NODE_CHAIN_KEY_LOCAL_TM)) {
            CamCapability camCapability = request.getCamCapability();
            try {
                PLog.i(TAG, "configureLocalTmNodeChain - LocaltmNode activate true");
                localTmNodeChain.initialize(true);
                LocaltmNodeBase localTmNode = (LocaltmNodeBase) localTmNodeChain.getNode(LocaltmNodeBase.class);
                localTmNode.reconfigure(camCapability);
                localTmNodeChain.enableNodeChain(true);
            } catch (IllegalStateException | InvalidOperationException e) {
                localTmNodeChain.enableNodeChain(false);
            }
        } else {
            localTmNodeChain.enableNodeChain(false);
        }
    }

    /**
     * Initialises the chain, then reconfigures one of two node classes depending on whether the
     * SWUWDC feature group is supported. An unsupported key deactivates the chain as well as
     * disabling it.
     */
    private void configureUwDistortionNodeChain(@NonNull ProcessRequest<ImageBuffer> request) {
        NodeChain uwDistortionCorrectionNodeChain = getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_UW_DISTORTION);
        if (request.getNodeChainConfiguration().isSupportNodeChainKey(NODE_CHAIN_KEY_UW_DISTORTION)) {
            CamCapability camCapability = request.getCamCapability();
            try {
                uwDistortionCorrectionNodeChain.initialize(true);
                // The feature check picks which node class to fetch. Fetching the other class
                // would not find the node this request relies on.
                if (NodeFeatureUtil.isSupportNodeFeature(NodeFeature.NodeFeatureGroup.SWUWDC)) {
                    PLog.i(TAG, "configureUwDistortionNodeChain - UwDistortionCorrectionNode activate true");
                    UwDistortionCorrectionNode uwDistortionCorrectionNode = (UwDistortionCorrectionNode) uwDistortionCorrectionNodeChain.getNode(UwDistortionCorrectionNode.class);
                    uwDistortionCorrectionNode.reconfigure(camCapability);
                } else {
                    PLog.i(TAG, "configureUwDistortionNodeChain - UwDistortionNode activate true");
                    UwDistortionNodeBase uwDistortionCorrectionNode = (UwDistortionNodeBase) uwDistortionCorrectionNodeChain.getNode(UwDistortionNodeBase.class);
                    uwDistortionCorrectionNode.reconfigure(camCapability);
                }
                uwDistortionCorrectionNodeChain.enableNodeChain(true);
            } catch (IllegalStateException | InvalidOperationException e) {
                uwDistortionCorrectionNodeChain.enableNodeChain(false);
            }
        } else {
            // Both calls are made here, whereas the failure path in the catch only disables the
            // chain.
            uwDistortionCorrectionNodeChain.setActivate(false);
            uwDistortionCorrectionNodeChain.enableNodeChain(false);
        }
    }

    /**
     * Same pattern as the ultra-wide step but with a single node class. An unsupported key
     * deactivates and disables the chain.
     */
    private void configureWideDistortionNodeChain(@NonNull ProcessRequest<ImageBuffer> request) {
        NodeChain wideDistortionCorrectionNodeChain = getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_WIDE_DISTORTION);
        if (request.getNodeChainConfiguration().isSupportNodeChainKey(NODE_CHAIN_KEY_WIDE_DISTORTION)) {
            CamCapability camCapability = request.getCamCapability();
            try {
                wideDistortionCorrectionNodeChain.initialize(true);
                WideDistortionCorrectionNode wideDistortionCorrectionNode = (WideDistortionCorrectionNode) wideDistortionCorrectionNodeChain.getNode(WideDistortionCorrectionNode.class);
                wideDistortionCorrectionNode.reconfigure(camCapability);
                wideDistortionCorrectionNodeChain.enableNodeChain(true);
            } catch (IllegalStateException | InvalidOperationException e) {
                wideDistortionCorrectionNodeChain.enableNodeChain(false);
            }
        } else {
            wideDistortionCorrectionNodeChain.setActivate(false);
            wideDistortionCorrectionNodeChain.enableNodeChain(false);
        }
    }

    /**
     * Takes only the configuration because no node needs reconfiguring: the chain is initialised
     * and enabled, or disabled when the key is absent or initialize throws IllegalStateException.
     */
    private void configureSingleInFocusNodeChain(@NonNull NodeChainConfiguration config) {
        NodeChain singleInFocusNodeChain = getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_SINGLE_IN_FOCUS);
        if (config.isSupportNodeChainKey(NODE_CHAIN_KEY_SINGLE_IN_FOCUS)) {
            try {
                PLog.i(TAG, "configureSingleInFocusNodeChain - SingleInFocusNode activate true");
                singleInFocusNodeChain.initialize(true);
                singleInFocusNodeChain.enableNodeChain(true);
            } catch (IllegalStateException e) {
                singleInFocusNodeChain.enableNodeChain(false);
            }
        } else {
            singleInFocusNodeChain.enableNodeChain(false);
        }
    }

    /**
     * Checks that the chain, image info, capability, extra bundle, maker keys and filter ID are
     * all present before touching nodes. A failure caught here disables the chain. The Optional
     * guard covers the case where the chain lookup itself returned null.
     */
    private void configureFilterNodeChain(@NonNull ProcessRequest<ImageBuffer> request) {
        NodeChain filterProcessorNodeChain = getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_FILTER);

        NodeChainConfiguration config = request.getNodeChainConfiguration();
        if (config.isSupportNodeChainKey(NODE_CHAIN_KEY_FILTER)) {
            ImageInfo imageInfo = request.getData().getImageInfo();
            CamCapability camCapability = request.getCamCapability();
            ExtraBundle extraBundle = request.getExtraBundle();

            try {
                ConditionChecker.checkNotNull(filterProcessorNodeChain, "filterProcessorNodeChain");
                ConditionChecker.checkNotNull(imageInfo, "imageInfo");
                ConditionChecker.checkNotNull(camCapability, "camCapability");
                ConditionChecker.checkNotNull(extraBundle, "extraBundle");
                ConcurrentHashMap<MakerPrivateKey, Object> makerPrivateKeys = extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
                ConditionChecker.checkNotNull(makerPrivateKeys, "makerPrivateKeys");
                // The filter ID is required. Intensity defaults to 10 and mode defaults to 0 when
                // absent from the maker keys.
                Pair<String, String> filterID = (Pair<String, String>) makerPrivateKeys.get(MakerPrivateKey.FILTER_ID);
                ConditionChecker.checkNotNull(filterID, "filterID");
                int filterIntensity = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.FILTER_INTENSITY))
                        .orElse(10);
                int filterMode = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.FILTER_MODE))
                        .orElse(0);
                SemFilter semFilterInfo = (SemFilter) extraBundle.get(ExtraBundle.SEM_FILTER_INFO);

                PLog.d(TAG, "configureFilterNodeChain: FilterID : " + filterID +
                        ", Intensity : " + filterIntensity + ", Mode " + filterMode);

                // The chain is initialised before the filter info is set on its node.
                filterProcessorNodeChain.initialize(true);

                SecFilterProcessorNode secFilterProcessorNode = (SecFilterProcessorNode) filterProcessorNodeChain.getNode(SecFilterProcessorNode.class);
                // The filter mode integer is converted through PrivateMetadata.FilterMode.from and
                // combined with the ID and intensity into a FilterInfo.
                secFilterProcessorNode.initFilterInfo(semFilterInfo, new FilterInfo(PrivateMetadata.FilterMode.from(filterMode), filterID, filterIntensity));

                filterProcessorNodeChain.enableNodeChain(true);
                PLog.i(TAG, "configureFilterNodeChain: filter node chain is enabled.");
            } catch (IllegalArgumentException | IllegalStateException | InvalidOperationException e) {
                // The chain may be null here, since the null check above is inside the same try,
                // so disabling goes through Optional and the static helper.
                Optional.ofNullable(filterProcessorNodeChain).ifPresent(PppNodeController::disableNodeChain);
            }
        } else {
            Optional.ofNullable(filterProcessorNodeChain).ifPresent(PppNodeController::disableNodeChain);
        }
    }

    /**
     * Runs each post-processing step in turn. Each step enables or disables only its own chain, so
     * the outcome of one does not stop the next.
     */
    private void configurePostProcessorNodeChain(@NonNull ProcessRequest<ImageBuffer> request,
                                                 @NonNull NodeChainConfiguration config) {

        configureLocalTmNodeChain(request);
        configureBeautyNodeChain(request);
        configureDualBokehNodeChain(request);
        configureSingleBokehNodeChain(request);
        configureSelfieCorrectionNodeChain(request);
        configureFaceRestoNodeChain(request);

        // The only step given the configuration rather than the request.
        configureSingleInFocusNodeChain(config);

        configureUwDistortionNodeChain(request);
        configureWideDistortionNodeChain(request);
        configureNonDestructionNodeChain(request);
        configureWatermarkNodeChain(request);
        configureFilterNodeChain(request);
    }

    /**
     * Reached only through DraftJpegNodeChainAccessor. Unlike the other helpers, it first
     * initialises the whole chain and then sets codec configurations, and it does not call
     * initialize on each codec node. A chain that was never created returns without changes.
     */
    private void configureDraftJpegNodeChain(ImageInfo imageInfo, CamCapability camCapability, ExtraBundle extraBundle) {
        PLog.d(TAG, "configureDraftJpegNodeChain E");

        // Uses the single-argument getNodeChain, which the accessor's existence check also uses.
        NodeChain draftJpegNodeChain = getNodeChain(NODE_CHAIN_KEY_DRAFT_JPEG);
        if (draftJpegNodeChain == null) {
            PLog.d(TAG, "configureDraftJpegNodeChain X - draftJpegNodeChain is null, so return.");
            return;
        }
        // Without maker keys the chain is disabled, so a stale enabled state from an earlier draft
        // is not kept.
        ConcurrentHashMap<MakerPrivateKey, Object> makerPrivateKeys = extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
        if (makerPrivateKeys == null) {
            draftJpegNodeChain.enableNodeChain(false);
            PLog.d(TAG, "configureDraftJpegNodeChain X - makerPrivateKeys is null, so skip");
            return;
        }
        Pair<String, String> filterId = (Pair<String, String>) makerPrivateKeys.get(MakerPrivateKey.FILTER_ID);
        int intensity = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.FILTER_INTENSITY)).orElse(10);
        int filterMode = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.FILTER_MODE)).orElse(0);
        // Evaluated before the skip test below, so an absent filter info throws
        // NullPointerException even when the chain would otherwise just be disabled. Nothing in
        // this method catches it.
        SemFilter semFilter = Objects.requireNonNull(extraBundle.get(ExtraBundle.SEM_FILTER_INFO));

        PLog.d(TAG, "configureDraftJpegNodeChain: FilterID : " + filterId +
                ", Intensity : " + intensity + ", Mode : " + filterMode);

        // Filtering needs an ID with a non-null first element and a non-zero mode. For example,
        // maker keys with an ID but no FILTER_MODE default the mode to 0 and disable the chain.
        if (filterId == null || filterId.first == null || filterMode == 0) {
            draftJpegNodeChain.enableNodeChain(false);
            PLog.d(TAG, "configureDraftJpegNodeChain X - skip");
        } else {
            // Only initialize is wrapped. When it fails, the chain is disabled and the method
            // returns before any node is configured.
            try {
                draftJpegNodeChain.initialize(true);
            } catch (IllegalStateException e) {
                draftJpegNodeChain.enableNodeChain(false);
                PLog.d(TAG, "configureDraftJpegNodeChain X - fail " + e);
                return;
            }
            // Named lookups match the names given in createDraftJpegNodeChain.
            ImageCodecNodeBase decodeImageCodecNode = (ImageCodecNodeBase) draftJpegNodeChain.getNode(ImageCodecNodeBase.class, "decodeImageCodecNode");
            CompressConfiguration decodeConfig = new CompressConfiguration.DecodeBuilder(camCapability, imageInfo)
                    .setSupportedKeepOriginImage(false)
                    .build();
            decodeImageCodecNode.setCompressConfiguration(decodeConfig);

            SecFilterProcessorNode secFilterProcessorNode = (SecFilterProcessorNode) draftJpegNodeChain.getNode(SecFilterProcessorNode.class);
            secFilterProcessorNode.initFilterInfo(semFilter, new FilterInfo(PrivateMetadata.FilterMode.from(filterMode), filterId, intensity));

            ImageCodecNodeBase encodeImageCodecNode = (ImageCodecNodeBase) draftJpegNodeChain.getNode(ImageCodecNodeBase.class, "encodeImageCodecNode");
            // The draft is always re-encoded as JPEG with keep-origin turned off, whatever the
            // input format.
            CompressConfiguration encodeConfig = new CompressConfiguration.EncodeBuilder(ImageFormat.JPEG, camCapability, imageInfo)
                    .setSupportedKeepOriginImage(false)
                    .build();
            encodeImageCodecNode.setCompressConfiguration(encodeConfig);

            draftJpegNodeChain.enableNodeChain(true);
            PLog.d(TAG, "configureDraftJpegNodeChain X");
        }
    }

    /**
     * Reached only through DraftRecoveryNodeChainAccessor. The chain runs for JPEG_R or HEIC_R
     * inputs, or when the watermark is enabled and watermark info is present; otherwise it is
     * disabled. Decode and encode are set up in every running case, and non-destruction and
     * watermark only in the watermark case.
     */
    private void configureDraftRecoveryNodeChain(@NonNull ImageInfo imageInfo, @NonNull CamCapability camCapability,
                                                 @NonNull ExtraBundle extraBundle) {
        PLog.d(TAG, "configureDraftRecoveryNodeChain E");

        NodeChain draftRecoveryNodeChain = getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_DRAFT_RECOVERY);
        try {
            ConditionChecker.checkNotNull(draftRecoveryNodeChain, "draftRecoveryNodeChain");
            ConditionChecker.checkNotNull(imageInfo, "imageInfo");
            ConditionChecker.checkNotNull(camCapability, "camCapability");
            ConditionChecker.checkNotNull(extraBundle, "extraBundle");
            ConcurrentHashMap<MakerPrivateKey, Object> makerPrivateKeys
                    = extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
            ConditionChecker.checkNotNull(makerPrivateKeys, "makerPrivateKeys");
            // ENABLE_WATERMARK defaults to false. The watermark path also needs a WATERMARK_INFO
            // entry in the extra bundle.
            boolean enableWatermark = Optional.ofNullable((Boolean) makerPrivateKeys.get(MakerPrivateKey.ENABLE_WATERMARK))
                    .orElse(false);
            boolean isWatermarkConfigureAvailable = extraBundle.get(ExtraBundle.WATERMARK_INFO) != null;
            // For example, a JPEG_R input with the watermark off runs decode and encode only. A
            // plain JPEG with the watermark on but no WATERMARK_INFO leaves the chain disabled.
            if (imageInfo.getFormat() == ImgFormat.JPEG_R
                    || imageInfo.getFormat() == ImgFormat.HEIC_R
                    || (enableWatermark && isWatermarkConfigureAvailable)) {
                ImageCodecNodeBase decodeImageCodecNode
                        = (ImageCodecNodeBase) draftRecoveryNodeChain.getNode(ImageCodecNodeBase.class, "decodeImageCodecNode");
                CompressConfiguration decodeConfig = new CompressConfiguration.DecodeBuilder(camCapability, imageInfo).build();
                decodeImageCodecNode.setCompressConfiguration(decodeConfig);
                decodeImageCodecNode.initialize(true);

                if (enableWatermark && isWatermarkConfigureAvailable) {
                    NonDestructionNode nonDestructionNode
                            = (NonDestructionNode) draftRecoveryNodeChain.getNode(NonDestructionNode.class);
                    // DISABLE_NON_DESTRUCTION defaults to false, so the non-destruction node is
                    // initialised active unless the key is set true.
                    boolean isDisableNonDestruction = Optional.ofNullable((Boolean) makerPrivateKeys.get(MakerPrivateKey.DISABLE_NON_DESTRUCTION))
                            .orElse(false);
                    PLog.i(TAG, "DisableNonDestruction = " + isDisableNonDestruction);
                    nonDestructionNode.initialize(!isDisableNonDestruction);
                    WatermarkNode watermarkNode
                            = (WatermarkNode) draftRecoveryNodeChain.getNode(WatermarkNode.class);
                    // Reconfigured with the request's capability, replacing the capability from
                    // the bundle used at creation.
                    watermarkNode.reconfigure(new WatermarkNode.WatermarkInitParam(camCapability));
                    watermarkNode.initialize(true);
                }

                // The encoder uses the extra bundle's result format, or JPEG when absent. It is
                // not tied to the input's JPEG_R or HEIC_R format.
                int resultFormat = Optional.ofNullable(
                        (Integer) extraBundle.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT)).orElse(ImageFormat.JPEG);
                ImageCodecNodeBase encodeImageCodecNode
                        = (ImageCodecNodeBase) draftRecoveryNodeChain.getNode(ImageCodecNodeBase.class, "encodeImageCodecNode");
                CompressConfiguration encodeConfig
                        = new CompressConfiguration.EncodeBuilder(resultFormat, camCapability, imageInfo).build();
                encodeImageCodecNode.setCompressConfiguration(encodeConfig);
                encodeImageCodecNode.initialize(true);
                draftRecoveryNodeChain.enableNodeChain(true);
                PLog.i(TAG, "configureDraftRecoveryNodeChain: draftRecoveryNodeChain is enabled.");
            } else {
                draftRecoveryNodeChain.enableNodeChain(false);
            }
        } catch (IllegalArgumentException | IllegalStateException | InvalidOperationException e) {
            // The chain may be null if the first check failed, so disabling goes through Optional.
            Optional.ofNullable(draftRecoveryNodeChain).ifPresent(PppNodeController::disableNodeChain);
        }
        PLog.d(TAG, "configureDraftRecoveryNodeChain X");
    }

    /**
     * Reconfigures the UDC node with MULTI_RAW_FRAME_RESTORATION_TYPE_4 to match
     * createHighResUdcNodeChain and enables the chain. An IllegalStateException disables it.
     */
    private void configureHighresUdcNodeChain(@NonNull PostProcessRequest request) {
        NodeChain highEndUdcNodeChain = getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_HIGHRES_UDC);
        CamCapability camCapability = request.getCamCapability();
        // The node is fetched before the try, so only failures from initialize and reconfigure
        // reach the catch.
        SecUdcNodeBase udcNode = (SecUdcNodeBase) getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_HIGHRES_UDC).getNode(SecUdcNodeBase.class);

        try {
            udcNode.initialize(true);
            udcNode.reconfigure(new SecUdcNodeBase.SecUdcInitParam(camCapability, SecUdcNodeBase.RestorationType.MULTI_RAW_FRAME_RESTORATION_TYPE_4));

            highEndUdcNodeChain.enableNodeChain(true);
        } catch (IllegalStateException e) {
            highEndUdcNodeChain.enableNodeChain(false);
        }
    }

    /**
     * Same as the high-resolution UDC step but with MULTI_RAW_FRAME_RESTORATION_TYPE_1, matching
     * createMultiUdcNodeChain.
     */
    private void configureMultiUdcNodeChain(@NonNull PostProcessRequest request) {
        NodeChain udcNodeChain = getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_MULTI_UDC);
        CamCapability camCapability = request.getCamCapability();
        SecUdcNodeBase udcNode = (SecUdcNodeBase) getNodeChain(mNodeChainMap, NODE_CHAIN_KEY_MULTI_UDC).getNode(SecUdcNodeBase.class);

        try {
            udcNode.initialize(true);
            udcNode.reconfigure(new SecUdcNodeBase.SecUdcInitParam(camCapability, SecUdcNodeBase.RestorationType.MULTI_RAW_FRAME_RESTORATION_TYPE_1));

            udcNodeChain.enableNodeChain(true);
        } catch (IllegalStateException e) {
            udcNodeChain.enableNodeChain(false);
        }
    }

    /**
     * Compares the int pixel count with 48,000,000 using a strict greater-than, so exactly
     * 48,000,000 returns false. Used by the JPEG branch of the conversion step.
     */
    private static boolean isOver48Megapixels(@NonNull Size imageSize) {
        return imageSize.getWidth() * imageSize.getHeight() > 48000000;
    }

    /**
     * Same test and threshold as isOver48Megapixels, used only by the 4101 branch of the
     * conversion step.
     */
    private static boolean isOver48MegapixelsProRgb(@NonNull Size imageSize) {
        return imageSize.getWidth() * imageSize.getHeight() > 48000000;
    }

    /**
     * Static so it can serve as a method reference for Optional.ifPresent in the null-guarded
     * disable paths.
     */
    public static void disableNodeChain(NodeChain nodeChain) {
        nodeChain.enableNodeChain(false);
    }

    /**
     * Fetches the node by the class the configuration gave, casts it to MultiFrameNodeBase,
     * initialises it and reconfigures it with the capability. The chain's enabled state is left as
     * it was.
     */
    private void initMultiFrameNodeChain(@NonNull NodeChain.Key multiFrameKey, @NonNull CamCapability camCapability, @NonNull Class multiFrameNodeClass) {
        NodeChain multiFrameNodeChain = getNodeChain(mNodeChainMap, multiFrameKey);
        MultiFrameNodeBase multiFrameNode = (MultiFrameNodeBase) multiFrameNodeChain.getNode(multiFrameNodeClass);
        multiFrameNode.initialize(true);
        multiFrameNode.reconfigure(new MultiFrameNodeBase.MultiFrameInitParam(camCapability));
    }

    /**
     * Creates the accessor on the first call and returns that same instance afterwards.
     */
    public DraftNodeChainAccessor getDraftJpegNodeChainAccessor() {
        if (draftJpegNodeChainAccessor == null) {
            draftJpegNodeChainAccessor = new DraftJpegNodeChainAccessor();
        }
        return draftJpegNodeChainAccessor;
    }

    /**
     * Creates the accessor on the first call and returns that same instance afterwards.
     */
    public DraftNodeChainAccessor getDraftRecoveryNodeChainAccessor() {
        if (draftRecoveryNodeChainAccessor == null) {
            draftRecoveryNodeChainAccessor = new DraftRecoveryNodeChainAccessor();
        }
        return draftRecoveryNodeChainAccessor;
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }

    /**
     * Inner class tied to its controller instance. It gives callers create, configure and get
     * operations for the draft JPEG chain through the controller's maps.
     */
    public class DraftJpegNodeChainAccessor implements DraftNodeChainAccessor {
        @Override
        public void configureNodeChain(@NonNull ImageInfo imageInfo, @NonNull CamCapability camCapability,
                                       @NonNull ExtraBundle extraBundle) {
            // Delegates to the controller's private configure method for this chain.
            configureDraftJpegNodeChain(imageInfo, camCapability, extraBundle);
        }

        /**
         * Builds the draft JPEG chain only if none is registered. The creator registers the chain
         * itself, so its return value is not needed here.
         */
        @Override
        public void createNodeChain(@NonNull NodeChainCreator.Bundle bundle) {
            PLog.d(TAG, "createDraftJpegNodeChain E");

            // The qualifier is required because this class declares its own no-argument
            // getNodeChain, which hides the controller's one-argument version by name.
            if (PppNodeController.this.getNodeChain(NODE_CHAIN_KEY_DRAFT_JPEG) != null) {
                PLog.i(TAG, "already created - createDraftJpegNodeChain X");
                return;
            }
            NodeChainCreator creator = mNodeChainCreatorMap.get(NODE_CHAIN_KEY_DRAFT_JPEG);
            // The constructor always maps this key, so the creator is present once a controller
            // exists.
            Objects.requireNonNull(creator).create(bundle);

            PLog.d(TAG, "createDraftJpegNodeChain X");
        }

        /**
         * Returns the chain registered under the draft JPEG key. The caller's type parameters are
         * applied through an unchecked conversion, hence the suppressed warning.
         */
        @Override
        @NonNull
        @SuppressWarnings({"unchecked"})
        public <InputData_T, OutputData_T> NodeChain<InputData_T, OutputData_T> getNodeChain() {
            return mNodeChainMap.get(NODE_CHAIN_KEY_DRAFT_JPEG);
        }
    }

    /**
     * Inner class tied to its controller instance. It gives callers create, configure and get
     * operations for the draft recovery chain through the controller's maps.
     */
    public class DraftRecoveryNodeChainAccessor implements DraftNodeChainAccessor {
        @Override
        public void configureNodeChain(@NonNull ImageInfo imageInfo, @NonNull CamCapability camCapability,
                                       @NonNull ExtraBundle extraBundle) {
            // Delegates to the controller's private configure method for this chain.
            configureDraftRecoveryNodeChain(imageInfo, camCapability, extraBundle);
        }

        /**
         * Builds the draft recovery chain only if none is registered. The creator registers it
         * under NODE_CHAIN_KEY_DRAFT_RECOVERY itself.
         */
        @Override
        public void createNodeChain(@NonNull NodeChainCreator.Bundle bundle) {
            PLog.d(TAG, "createDraftRecoveryNodeChain E");

            // Qualified for the same reason as in DraftJpegNodeChainAccessor: the inner
            // no-argument getNodeChain would otherwise hide this call.
            if (PppNodeController.this.getNodeChain(NODE_CHAIN_KEY_DRAFT_RECOVERY) != null) {
                PLog.i(TAG, "already created - createDraftRecoveryNodeChain X");
                return;
            }
            NodeChainCreator creator = mNodeChainCreatorMap.get(NODE_CHAIN_KEY_DRAFT_RECOVERY);
            // The constructor always maps this key, so the creator is present once a controller
            // exists.
            Objects.requireNonNull(creator).create(bundle);

            PLog.d(TAG, "createDraftRecoveryNodeChain X");
        }

        /**
         * Returns the chain registered under the draft recovery key, converted to the caller's
         * type parameters without a checked cast.
         */
        @Override
        @NonNull
        @SuppressWarnings({"unchecked"})
        public <InputData_T, OutputData_T> NodeChain<InputData_T, OutputData_T> getNodeChain() {
            return mNodeChainMap.get(NODE_CHAIN_KEY_DRAFT_RECOVERY);
        }
    }
}
