/*
 * Defines the fixed set of image-to-image node chain keys, each with an integer id, a name, a
 * Usage category and the picture port type, and a static table that maps an integer controller key
 * to the chain key and feature group to use. The static block at the end fills the table once,
 * when the class is initialized, and several controller keys share one DynamicShotNodeChainInfo
 * object. The three static lookup methods only read that table. They differ in what they return
 * when the controller key is missing: null, the SINGLE fallback key, or null again, and each logs
 * a warning in that case.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import app.ar.drawing.CaptureStrings;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for node controller key to node chain key
 */
public class NodeChainKeyContainer {
    /**
     * Tag shared by the miss warnings in the three lookup methods and by the error log in the
     * static block.
     */
    private static final CLog.Tag TAG = new CLog.Tag(NodeChainKeyContainer.class.getSimpleName());
    /**
     * The only public key, with id 300 and PREPROCESSING usage. It is never stored in the
     * controller map, so callers reach it only through this field. The empty braces after each
     * key's constructor make every key an instance of its own anonymous subclass of NodeChain.Key.
     */
    public static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_PREPROCESSOR = new NodeChain.Key<ImageBuffer, ImageBuffer>(
            300, "PREPROCESSOR", Usage.PREPROCESSING, Node.PORT_TYPE_PICTURE) {
    };
    /**
     * Multi-frame keys use ids 1 to 22, but they are not declared in id order; this one is 16.
     * Keep ids unique across all keys here when adding one, and check the whole list rather than
     * just the neighbouring fields.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_FUSION_HIGH_RES =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(16, "FUSION_HIGH_RES",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    /**
     * Reached through controller keys 170, 172 and 173 only. Controller key 171 is also put for
     * this chain first, but the later put for MFRP_HIGH_RES replaces it.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_MFRP =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(17, "MFRP",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_PRO_RGB_CONVERSION =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(18, "PRO_RGB_CONVERSION",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    /**
     * Shares the MFRP feature group with NODE_CHAIN_KEY_MFRP but is a separate chain key. After
     * the static block finishes, it is what controller key 171 resolves to.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_MFRP_HIGH_RES =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(19, "MFRP_HIGH_RES",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_MACRO_RAW_SR =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(20, "MACRO_RAW_SR",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_AI_CLEAR_ZOOM =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(21, "AI_CLEAR_ZOOM",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    /**
     * Id 22 is the highest id among the multi-frame keys.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_TETRA_SR =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(22, "TETRA_SR",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
    };
    /**
     * Id 7 sits between HIGH_RES (6) and SIE (8) numerically, though it is declared earlier than
     * both.
     */
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_ALL_IN_FOCUS =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(7, "ALL_IN_FOCUS",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_MF_HDR =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(1, "MF_HDR",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_LL_HDR =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(2, "LL_HDR",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_HIFI_LLS =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(3, "HIFI_LLS",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SUPER_NIGHT =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(4, "SUPER_NIGHT",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SR =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(5, "SR",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    /**
     * One shared info object for this key is registered under four controller keys: 90 and 91 near
     * its creation, and 100 and 101 further down the static block.
     */
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_HIGH_RES =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(6, "HIGH_RES",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SIE =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(8, "SIE",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SS_HDR =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(9, "SS_HDR",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_UW_SR =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(10, "UW_SR",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_RAW_SR =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(11, "RAW_SR",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
    };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_MULTI_UDC =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(12, "MULTI_UDC",
                Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_HYBRID_HDR =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(13, "HYBRID_HDR",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_AI_HIGH_RES =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(14, "AI_HIGH_RES",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_AEB_HDR =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(15, "AEB_HDR",
                    Usage.MULTI_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    /**
     * Single-frame keys use ids 101 to 114. Of these, only HIGHRES_UDC is placed in the controller
     * map, so the lookups never return the others.
     */
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_BEAUTY =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(101, "BEAUTY",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SELFIE_CORRECTION =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(102, "SELFIE_CORRECTION",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SINGLE_BOKEH =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(103, "SINGLE_BOKEH",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_DUAL_BOKEH =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(104, "DUAL_BOKEH",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_LOCAL_TM =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(105, "LOCAL_TM",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_WATERMARK =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(106, "WATERMARK",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_UW_DISTORTION =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(107, "UW_DISTORTION",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_WIDE_DISTORTION =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(108, "WIDE_DISTORTION",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_NON_DESTRUCTION =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(109, "NON_DESTRUCTION",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_FILTER =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(110, "FILTER",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SINGLE_IN_FOCUS =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(111, "SINGLE_IN_FOCUS",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_FACE_RESTORATION =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(112, "FACE_RESTORATION",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SINGLE_UDC =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(113, "SINGLE_UDC",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    /**
     * The one SINGLE_FRAME_PROCESSING key that the controller map returns, for controller keys 144
     * and 145. It shares the UDC_RESTORATION group with MULTI_UDC.
     */
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_HIGHRES_UDC =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(114, "HIGHRES_UDC",
                    Usage.SINGLE_FRAME_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    /**
     * Id 0 with Usage.NONE. It is stored for controller keys 0 and 46 without a feature group, and
     * getNodeChainKey also returns it for any controller key that is not in the map.
     */
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SINGLE =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(0, "SINGLE", Usage.NONE, Node.PORT_TYPE_PICTURE) {
            };
    /**
     * Chain key ids and controller keys are separate number spaces. This key's id is 200, but
     * getNodeChainKey(200) returns NODE_CHAIN_KEY_AEB_HDR, whose id is 15.
     */
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_ENCODER =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(200, "ENCODER",
                    Usage.ENCODING, Node.PORT_TYPE_PICTURE) {
            };
    /**
     * Both draft keys, ids 201 and 202, share DRAFT_JPEG_PROCESSING usage. Neither is reachable
     * through the controller map.
     */
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_DRAFT_JPEG =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(201, "DRAFT_JPEG",
                    Usage.DRAFT_JPEG_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };
    final static NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_DRAFT_RECOVERY =
            new NodeChain.Key<ImageBuffer, ImageBuffer>(202, "DRAFT_RECOVERY",
                    Usage.DRAFT_JPEG_PROCESSING, Node.PORT_TYPE_PICTURE) {
            };

    /**
     * Category passed to each key's constructor. The id ranges follow it: 0 is NONE, 1 to 22 are
     * multi-frame, 101 to 114 are single-frame, 200 is encoding, 201 and 202 are draft, and 300 is
     * preprocessing.
     */
    public enum Usage {
        NONE,
        PREPROCESSING,
        MULTI_FRAME_PROCESSING,
        SINGLE_FRAME_PROCESSING,
        ENCODING,
        DRAFT_JPEG_PROCESSING,
    }

    /**
     * Immutable pairing of a chain key and an optional feature group. The static block creates one
     * per processing chain and stores the same object under every controller key that uses that
     * chain.
     */
    public static class DynamicShotNodeChainInfo {
        private final NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey;
        private final NodeFeature.NodeFeatureGroup nodeFeatureGroup;

        /**
         * Neither argument is checked. A null group is allowed and is what the one-argument
         * constructor passes. A null key would make toString throw a NullPointerException, because
         * toString reads its id.
         */
        public DynamicShotNodeChainInfo(NodeChain.Key<ImageBuffer, ImageBuffer> key,
                NodeFeature.NodeFeatureGroup nodeFeatureGroup) {
            nodeChainKey = key;
            this.nodeFeatureGroup = nodeFeatureGroup;
        }

        /**
         * Used only for the SINGLE entry. As a result, getNodeFeatureGroup(0) and
         * getNodeFeatureGroup(46) return null with no warning, while an unmapped key such as 5
         * returns null with a warning.
         */
        public DynamicShotNodeChainInfo(NodeChain.Key<ImageBuffer, ImageBuffer> key) {
            this(key, null);
        }

        public NodeChain.Key<ImageBuffer, ImageBuffer> getNodeChainKey() {
            return nodeChainKey;
        }

        public NodeFeature.NodeFeatureGroup getNodeFeatureGroup() {
            return nodeFeatureGroup;
        }

        @Override
        public String toString() {
            // Prints the key's numeric id rather than the key object, so the key must be non-null
            // here.
            return "DynamicShotNodeChainInfo{" +
                    "nodeChainKey Id=" + nodeChainKey.getId() +
                    ", nodeFeatureGroup=" + nodeFeatureGroup +
                    '}';
        }
    }

    // Dynamic shot mode to node chain info
    final static Map<Integer, DynamicShotNodeChainInfo> DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP =
            new HashMap<>();

    /**
     * Returns the shared info object stored for the controller key, or null with a warning when
     * the key is absent. For example, 36 is absent because the LL_HDR block skips it. Callers must
     * null-check the result before reading the chain key or the group.
     */
    public static DynamicShotNodeChainInfo getNodeChainInfo(int controllerKey) {
        DynamicShotNodeChainInfo nodeChainKey = DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.get(controllerKey);
        if (nodeChainKey == null) {
            CLog.w(TAG, "getNodeChainInfo - invalid key : " + controllerKey);
            return null;
        }
        return nodeChainKey;
    }

    /**
     * Never returns null for a missing controller key. An unmapped value such as 36 logs a warning
     * and yields NODE_CHAIN_KEY_SINGLE, so an unknown mode runs the SINGLE chain instead of
     * failing. Mapped keys return the stored key; for example, 171 gives MFRP_HIGH_RES.
     */
    public static NodeChain.Key<ImageBuffer, ImageBuffer> getNodeChainKey(int controllerKey) {
        DynamicShotNodeChainInfo nodeChain = DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.get(controllerKey);
        if (nodeChain == null) {
            CLog.w(TAG, "getNodeChainKey - invalid key : " + controllerKey);
            return NODE_CHAIN_KEY_SINGLE;
        }

        return nodeChain.getNodeChainKey();
    }

    /**
     * Returns null in two situations: when the controller key is missing, which logs a warning,
     * and when the key maps to the SINGLE entry, whose group is null, which logs nothing. Callers
     * therefore cannot tell the two apart from the return value.
     */
    public static NodeFeature.NodeFeatureGroup getNodeFeatureGroup(int controllerKey) {
        DynamicShotNodeChainInfo nodeChain = DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.get(controllerKey);
        if (nodeChain == null) {
            CLog.w(TAG, "getNodeFeatureGroup - invalid key : " + controllerKey);
            return null;
        }

        return nodeChain.getNodeFeatureGroup();
    }

    static {
        // Runs once during class initialization. The map field is declared above this block, so it
        // is already non-null when the puts run. If any statement throws, the exception is logged
        // and the remaining puts are skipped, leaving only the entries added so far.
        try {
            final DynamicShotNodeChainInfo singleChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SINGLE);
            // Controller keys 0 and 46 share one info object with no feature group.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(0, singleChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(46, singleChainInfo);

            final DynamicShotNodeChainInfo hifillsChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIFI_LLS, NodeFeature.NodeFeatureGroup.HIFILLS);
            // Controller keys 10 to 15 all map to the HIFI_LLS chain and group.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(10, hifillsChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(11, hifillsChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(12, hifillsChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(13, hifillsChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(14, hifillsChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(15, hifillsChainInfo);

            final DynamicShotNodeChainInfo mfhdrChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MF_HDR, NodeFeature.NodeFeatureGroup.MFHDR);
            // Controller keys 20 to 29 all map to the MF_HDR chain and group.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(20, mfhdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(21, mfhdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(22, mfhdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(23, mfhdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(24, mfhdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(25, mfhdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(26, mfhdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(27, mfhdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(28, mfhdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(29, mfhdrChainInfo);

            final DynamicShotNodeChainInfo aebHdrChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_AEB_HDR, NodeFeature.NodeFeatureGroup.AEBHDR);
            // A single controller key, 200, maps to the AEB_HDR chain.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(200, aebHdrChainInfo);

            final DynamicShotNodeChainInfo llHdrChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_LL_HDR, NodeFeature.NodeFeatureGroup.LLHDR);
            // Controller keys 30 to 35, 37 to 39 and 60 map to the LL_HDR chain. Key 36 is not put
            // here or anywhere else, so every lookup of 36 takes its method's miss path.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(30, llHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(31, llHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(32, llHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(33, llHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(34, llHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(35, llHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(37, llHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(38, llHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(39, llHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(60, llHdrChainInfo);

            final DynamicShotNodeChainInfo superResolutionChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SR, NodeFeature.NodeFeatureGroup.SUPER_RESOLUTION);
            // Controller keys 70, 71 and 75 map to the SR chain, but 72 to 74 do not.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(70, superResolutionChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(71, superResolutionChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(75, superResolutionChainInfo);

            final DynamicShotNodeChainInfo wideNightEzChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_UW_SR,
                    NodeFeature.NodeFeatureGroup.UW_SUPER_RESOLUTION);
            // The UW_SR chain with the UW_SUPER_RESOLUTION group is reached only through
            // controller key 130.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(130, wideNightEzChainInfo);

            final DynamicShotNodeChainInfo rawSrChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_RAW_SR,
                    NodeFeature.NodeFeatureGroup.SUPER_RESOLUTION_RAW);
            // Controller keys 160 to 162 map to the RAW_SR chain.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(160, rawSrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(161, rawSrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(162, rawSrChainInfo);

            final DynamicShotNodeChainInfo tetraSrChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_TETRA_SR,
                    NodeFeature.NodeFeatureGroup.SUPER_RESOLUTION_TETRA);
            // Controller keys 290 and 291 map to the TETRA_SR chain.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(290, tetraSrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(291, tetraSrChainInfo);

            final DynamicShotNodeChainInfo macroRawSrChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MACRO_RAW_SR, NodeFeature.NodeFeatureGroup.MACRO_RAW_SR);
            // Controller key 250 maps to the MACRO_RAW_SR chain.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(250, macroRawSrChainInfo);

            final DynamicShotNodeChainInfo highResolutionChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIGH_RES, NodeFeature.NodeFeatureGroup.HIGH_RES);
            // The first two controller keys for this shared object. Keys 100 and 101 are added to
            // it later in the block.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(90, highResolutionChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(91, highResolutionChainInfo);

            final DynamicShotNodeChainInfo fusionHighResChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_FUSION_HIGH_RES,
                    NodeFeature.NodeFeatureGroup.FUSION_HIGH_RES);
            // Controller keys 210 and 211 map to the FUSION_HIGH_RES chain.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(210, fusionHighResChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(211, fusionHighResChainInfo);

            final DynamicShotNodeChainInfo aiClearZoomChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_AI_CLEAR_ZOOM,
                    NodeFeature.NodeFeatureGroup.AI_CLEAR_ZOOM);
            // Controller keys 270 to 279 map to the AI_CLEAR_ZOOM chain.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(270, aiClearZoomChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(271, aiClearZoomChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(272, aiClearZoomChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(273, aiClearZoomChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(274, aiClearZoomChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(275, aiClearZoomChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(276, aiClearZoomChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(277, aiClearZoomChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(278, aiClearZoomChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(279, aiClearZoomChainInfo);
            final DynamicShotNodeChainInfo aiHighResChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_AI_HIGH_RES, NodeFeature.NodeFeatureGroup.AIMODE);
            // The AI_HIGH_RES chain is paired with the AIMODE group. Its controller keys 180 to
            // 186 are put out of numeric order, which has no effect because each key is distinct.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(180, aiHighResChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(181, aiHighResChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(184, aiHighResChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(182, aiHighResChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(183, aiHighResChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(185, aiHighResChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(186, aiHighResChainInfo);

            final DynamicShotNodeChainInfo allInFocusChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_ALL_IN_FOCUS, NodeFeature.NodeFeatureGroup.ALL_IN_FOCUS);
            // Controller key 110 maps to the ALL_IN_FOCUS chain.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(110, allInFocusChainInfo);
            final DynamicShotNodeChainInfo sshdrChainInfo = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SS_HDR,
                    NodeFeature.NodeFeatureGroup.SSHDR);
            // Controller key 150 maps to the SS_HDR chain with the SSHDR group.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(150, sshdrChainInfo);

            final DynamicShotNodeChainInfo superNightChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, NodeFeature.NodeFeatureGroup.SUPER_NIGHT);
            // The SUPER_NIGHT chain has the most controller keys of any chain: 15 in all, namely
            // 80 to 88 plus 45, 49, 280 and 260 to 262.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(80, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(81, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(82, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(83, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(84, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(85, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(86, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(45, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(49, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(280, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(87, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(88, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(260, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(261, superNightChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(262, superNightChainInfo);

            final DynamicShotNodeChainInfo hybridHdrChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, NodeFeature.NodeFeatureGroup.HYBRIDHDR);
            // Controller keys 190 to 193, 195 to 198 and 240 to 243 map to the HYBRID_HDR chain.
            // Key 194 is not mapped.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(190, hybridHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(191, hybridHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(192, hybridHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(193, hybridHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(195, hybridHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(196, hybridHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(197, hybridHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(198, hybridHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(240, hybridHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(241, hybridHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(242, hybridHdrChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(243, hybridHdrChainInfo);

            final DynamicShotNodeChainInfo multiUdcChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MULTI_UDC,
                    NodeFeature.NodeFeatureGroup.UDC_RESTORATION);
            // MULTI_UDC (controller keys 140 and 141) and HIGHRES_UDC (144 and 145) share the
            // UDC_RESTORATION group but use different chain keys. getNodeFeatureGroup gives the
            // same result for all four keys, while getNodeChainKey does not.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(140, multiUdcChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(141, multiUdcChainInfo);

            final DynamicShotNodeChainInfo highresUdcChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIGHRES_UDC,
                    NodeFeature.NodeFeatureGroup.UDC_RESTORATION);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(144, highresUdcChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(145, highresUdcChainInfo);

            final DynamicShotNodeChainInfo mfrpChainInfo = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MFRP,
                    NodeFeature.NodeFeatureGroup.MFRP);
            // Controller key 171 is put here for MFRP and then replaced two statements later.
            // HashMap.put keeps only the last value for a key, so moving or removing the later put
            // changes what 171 resolves to.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(170, mfrpChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(171, mfrpChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(172, mfrpChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(173, mfrpChainInfo);

            final DynamicShotNodeChainInfo mfrpHighResChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MFRP_HIGH_RES, NodeFeature.NodeFeatureGroup.MFRP);
            // This overwrite is the only entry for MFRP_HIGH_RES. After it, 171 resolves to this
            // chain while 170, 172 and 173 stay on MFRP.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(171, mfrpHighResChainInfo);

            final DynamicShotNodeChainInfo proRgbConversionChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_PRO_RGB_CONVERSION,
                    NodeFeature.NodeFeatureGroup.PRO_RGB_CONVERSION);
            // Controller key 230 maps to the PRO_RGB_CONVERSION chain.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(230, proRgbConversionChainInfo);

            // Reuses the HIGH_RES info object created earlier, so controller keys 90, 91, 100 and
            // 101 all return that same object.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(100, highResolutionChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(101, highResolutionChainInfo);

            final DynamicShotNodeChainInfo sieChainInfo
                    = new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SIE, NodeFeature.NodeFeatureGroup.IMAGE_ENHANCE);
            // Controller keys 120 to 122 map to the SIE chain, which is paired with the
            // IMAGE_ENHANCE group.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(120, sieChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(121, sieChainInfo);
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(122, sieChainInfo);
        }catch (Exception e){
            // The class still finishes loading after this log, so lookups for controller keys
            // whose puts did not run take their miss path, and getNodeChainKey falls back to
            // SINGLE.
            CaptureStrings.logError("Fail to map BASE NODE CLASS - " , e, TAG);
        }
    }

}
