/*
 * Works out, once per capture, which node classes each processing node chain needs and keeps them
 * in a table grouped by usage. It reads the dynamic-shot mode, the extra-info flags (checked
 * through DynamicShotUtils), the maker private keys and the extra bundle. The constructor copies
 * these inputs into final fields and then fills the preprocessing, multi-frame, single-frame and
 * encoding groups in that order. Private predicates settle conflicts along the way: bokeh rules
 * out beauty and non-destruction, and dual bokeh rules out local tone mapping. After construction
 * the table is only read, through the public getters and the printable summary.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import android.graphics.ImageFormat;
import android.util.Pair;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.util.UnihalMetadataUtils;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.DngManageNode;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SecFilterProcessorNode;
import com.samsung.android.camera.core2.node.SecSelfieCorrectionNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.UwDistortionCorrectionNode;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.node.WideDistortionCorrectionNode;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.dualBokeh.DualBokehNodeBase;
import com.samsung.android.camera.core2.node.faceRestoration.FaceRestoNodeBase;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.node.preprocessor.ImageScaleCropNode;
import com.samsung.android.camera.core2.node.preprocessor.SaveYuvForGainMapNode;
import com.samsung.android.camera.core2.node.singleBokeh.SingleBokehNodeBase;
import com.samsung.android.camera.core2.node.singleInFocus.samsung.SingleInFocusNodeBase;
import com.samsung.android.camera.core2.node.udc.samsung.SecUdcNodeBase;
import com.samsung.android.camera.core2.node.uwDistortion.UwDistortionNodeBase;
import com.samsung.android.camera.core2.processor.gppm.GppmTaskType;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class NodeChainConfiguration {
    private static final CLog.Tag TAG = new CLog.Tag(NodeChainConfiguration.class.getSimpleName());

    /**
     * Holds one NodeChainKeyClassInfo per usage, in an EnumMap built by an instance initializer
     * and then wrapped as unmodifiable. The set of usages is fixed, but each info's inner map
     * stays writable, and that is how the create methods fill it. EnumMap iterates in Usage
     * declaration order, so the flattened list and the log string follow that order. The
     * requireNonNull lookups in the create methods rely on these four puts.
     */
    private final Map<NodeChainKeyContainer.Usage, NodeChainKeyClassInfo> nodeChainConfigurationMap = Collections.unmodifiableMap(
            new EnumMap<>(NodeChainKeyContainer.Usage.class) {
                {
                    put(NodeChainKeyContainer.Usage.PREPROCESSING,
                            new NodeChainKeyClassInfo());
                    put(NodeChainKeyContainer.Usage.MULTI_FRAME_PROCESSING,
                            new NodeChainKeyClassInfo());
                    put(NodeChainKeyContainer.Usage.SINGLE_FRAME_PROCESSING,
                            new NodeChainKeyClassInfo());
                    put(NodeChainKeyContainer.Usage.ENCODING,
                            new NodeChainKeyClassInfo());
                }
            }
    );
    private final int dsMode;
    private final int dsExtraInfo;
    private final CaptureMetadata captureMetadata;
    private final CamCapability camCapability;
    private final ExtraBundle extraBundle;
    private final int resultFormat;
    /**
     * Must be non-null, because the constructor calls keySet() on it straight away. Every
     * predicate below reads its values by key and casts them to the type it expects.
     */
    private final ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeys;
    /**
     * Computed once in the constructor. It selects between the HAL beauty path and the private-key
     * beauty path in isUnihalBeautyEnabled.
     */
    private final boolean isBeautyPrivateKeyControlEnabled;
    /**
     * NONE is the only value for which an encoder chain is built. WATERMARK stops the watermark
     * chain from being registered.
     */
    private final GppmTaskType gppmTaskType;

    public NodeChainConfiguration(int dsMode,
                                  int dsExtraInfo,
                                  CaptureMetadata captureMetadata,
                                  CamCapability camCapability,
                                  ExtraBundle extraBundle,
                                  GppmTaskType gppmTaskType) {
        this.dsMode = dsMode;
        this.dsExtraInfo = dsExtraInfo;
        this.captureMetadata = captureMetadata;
        this.camCapability = camCapability;
        this.extraBundle = extraBundle;
        // When the bundle has no result format, JPEG is used, which leads the encoding step to
        // register the codec and SEF chain.
        this.resultFormat = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT)).orElse(ImageFormat.JPEG);
        this.makerPrivateKeys = extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
        // True when at least one non-null maker key belongs to BEAUTY_PRIVATE_KEYS. For example,
        // passing only a beauty level key is enough to turn the HAL beauty path off.
        this.isBeautyPrivateKeyControlEnabled = !Collections.disjoint(this.makerPrivateKeys.keySet()
                .stream()
                .filter(Objects::nonNull)
                .toList(), MakerPrivateKey.BEAUTY_PRIVATE_KEYS);
        this.gppmTaskType = gppmTaskType;

        CLog.i(TAG, "NodeChainConfiguration create E");
        // All fields must be assigned before these calls, because every predicate reads them. The
        // order also matters: the single-frame step asks isSupportNodeChainKey about a key, so it
        // can only see what the earlier steps have already registered.
        createPreprocessingNodeChainConfiguration();
        createMultiFrameNodeChainConfiguration();
        createSingleFrameNodeChainConfiguration();
        createEncodingNodeChainConfiguration();
        CLog.i(TAG, "NodeChainConfiguration create X - " + printNodeChainKeys());
    }

    /**
     * Flattens every group in usage order, and each group's keys in insertion order. distinct
     * keeps only the first occurrence of each class. For example, ImageCodecNodeBase may be listed
     * under MFRP, a bokeh chain and the encoder, but it appears once, at its earliest position.
     */
    public List<Class<? extends Node>> getNodeClassList() {
        return nodeChainConfigurationMap.values()
                .stream()
                .flatMap(nodeChainKeyClassInfo -> nodeChainKeyClassInfo.nodeChainKeyMap.values()
                        .stream())
                .flatMap(List::stream)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Finds the group for the key's usage, then that key's list. If the key was never registered,
     * get returns null, Optional.map turns that into empty, and the caller receives an empty list
     * instead of null.
     */
    public List<Class<? extends Node>> getNodeClassList(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey) {
        return Optional.ofNullable(nodeChainConfigurationMap.get(nodeChainKey.getUsage()))
                .map(nodeChain -> nodeChain.get(nodeChainKey))
                .orElse(Collections.emptyList());
    }

    /**
     * Only createMultiFrameNodeChainConfiguration writes to this group, and it puts at most one
     * key, so the first key is the only one. The group is empty, and null is returned, when the
     * mode has no multi-frame info or maps to the single key.
     */
    public NodeChain.Key<ImageBuffer, ImageBuffer> getMultiFrameNodeChainKey() {
        NodeChainKeyClassInfo multiFrameNodeChainKeyInfo = Objects.requireNonNull(nodeChainConfigurationMap.get(
                NodeChainKeyContainer.Usage.MULTI_FRAME_PROCESSING));
        Set<NodeChain.Key<ImageBuffer, ImageBuffer>> nodeChainKeySet = multiFrameNodeChainKeyInfo.nodeChainKeyMap
                .keySet();
        if (nodeChainKeySet.isEmpty()) {
            CLog.w(TAG, "getMultiFrameNodeChainKey - nodeChainKeySet is empty");
            return null;
        }
        return nodeChainKeySet.iterator()
                .next();
    }

    /**
     * Returns the first class in the multi-frame list that is MultiFrameNodeBase or a subclass of
     * it. For an MFRP list of base class, ImageCodecNodeBase and DngManageNode, that is the base
     * class if it extends MultiFrameNodeBase. The cast is unchecked, and the method returns null
     * when there is no key or no matching class.
     */
    public Class<MultiFrameNodeBase> getMultiFrameNodeClass() {
        NodeChain.Key<ImageBuffer, ImageBuffer> multiFrameNodeChainKey = getMultiFrameNodeChainKey();
        if (multiFrameNodeChainKey == null) {
            CLog.w(TAG, "getMultiFrameNodeClass - multiFrameNodeChainKey is null");
            return null;
        }

        return (Class<MultiFrameNodeBase>) getNodeClassList(multiFrameNodeChainKey)
                .stream()
                .filter(MultiFrameNodeBase.class::isAssignableFrom)
                .findFirst()
                .orElse(null);
    }

    public boolean isBeautyPrivateKeyControlEnabled() {
        return isBeautyPrivateKeyControlEnabled;
    }

    /**
     * True only when the key is registered in the group matching its own usage. A key whose usage
     * has no group gives false instead of throwing.
     */
    public boolean isSupportNodeChainKey(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey) {
        return Optional.ofNullable(nodeChainConfigurationMap.get(nodeChainKey.getUsage()))
                .map(nodeChain -> nodeChain.containsKey(nodeChainKey))
                .orElse(false);
    }

    /**
     * Builds entries shaped like KEY(NodeA, NodeB), one per registered key in table order, joined
     * by " - ". With no keys registered it returns an empty string.
     */
    public String printNodeChainKeys() {
        return nodeChainConfigurationMap.values()
                .stream()
                .flatMap(nodeChainKeyClassInfo -> nodeChainKeyClassInfo.nodeChainKeyMap.entrySet()
                        .stream())
                .map(entry -> {
                    StringBuilder infoStr = new StringBuilder().append(entry.getKey()
                            .getName());

                    // Puts a separator before every element except the first, so there is no
                    // leading comma. A key with an empty list prints as KEY().
                    boolean first = true;
                    infoStr.append("(");
                    for (Class<? extends Node> node : entry.getValue()) {
                        if (first) {
                            first = false;
                        } else {
                            infoStr.append(", ");
                        }
                        infoStr.append(node.getSimpleName());
                    }
                    infoStr.append(")");

                    return infoStr.toString();
                })
                .collect(Collectors.joining(" - "));
    }

    /**
     * An explicit BEAUTY_EFFECT_MODE value wins. If it is absent, or asBeautyEffectMode yields
     * null (Optional.map treats that as empty), the mode comes from three flags with priority
     * ignore, then bypass, then smart, then manual. For example, bypass true and smart true gives
     * BYPASS. The result is never null.
     */
    private BeautyNodeBase.BeautyEffectMode checkBeautyEffectMode() {
        BeautyNodeBase.BeautyEffectMode beautyEffectMode = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_EFFECT_MODE))
                .map(BeautyNodeBase.BeautyEffectMode::asBeautyEffectMode)
                .orElse(null);
        if (beautyEffectMode == null) {
            final boolean isBeautyEffectIgnored = Optional.ofNullable(
                    (Boolean) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_EFFECT_IGNORE)
            ).orElse(false);
            final boolean enableBeautyBypass = Optional.ofNullable(
                    (Boolean) makerPrivateKeys.get(MakerPrivateKey.ENABLE_BEAUTY_BYPASS)
            ).orElse(false);
            final boolean enableSmartBeauty = Optional.ofNullable(
                    (Boolean) makerPrivateKeys.get(MakerPrivateKey.ENABLE_SMART_BEAUTY)
            ).orElse(false);

            if (isBeautyEffectIgnored) {
                beautyEffectMode = BeautyNodeBase.BeautyEffectMode.OFF;
            } else if (enableBeautyBypass) {
                beautyEffectMode = BeautyNodeBase.BeautyEffectMode.BYPASS;
            } else if (enableSmartBeauty) {
                beautyEffectMode = BeautyNodeBase.BeautyEffectMode.AUTO;
            } else {
                beautyEffectMode = BeautyNodeBase.BeautyEffectMode.MANUAL;
            }
        }

        CLog.d(TAG, "checkBeautyEffectMode: beautyEffectMode = " + beautyEffectMode);

        return beautyEffectMode;
    }

    /**
     * A missing level counts as 0. Only a strictly positive level enables the effect, so a level
     * of 0 or below leaves auto beauty off.
     */
    private boolean isBeautyEffectEnabledOnAutoMode() {
        boolean isBeautyEffectEnabled = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.SMART_BEAUTY_LEVEL))
                        .orElse(0) > 0;

        CLog.d(TAG, "isBeautyEffectEnabledOnAutoMode " + isBeautyEffectEnabled);

        return isBeautyEffectEnabled;
    }

    /**
     * Returns true if any single key enables an effect. Most levels must be positive, but brighten
     * and the chin, nose and lip reshape levels only need to be nonzero. For example, brighten -2
     * enables the effect, while smoothness -2 does not.
     */
    private boolean isBeautyEffectEnabledOnManualMode() {
        boolean isBeautyEffectEnabled = false;

        Integer faceRetouchLevel = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL))
                .orElse(0);
        Integer slimFaceLevel = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL))
                .orElse(0);
        Integer eyeEnlargeLevel = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL))
                .orElse(0);
        Integer faceColorLevel = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL))
                .orElse(0);
        Integer reshapeEyeLevel = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL))
                .orElse(0);
        Integer reshapeCheekLevel = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL))
                .orElse(0);
        Integer reshapeNoseLevel = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL))
                .orElse(0);
        Integer reshapeLipLevel = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL))
                .orElse(0);
        Integer reshapeChinLevel = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL))
                .orElse(0);
        Integer smoothnessLevel = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL))
                .orElse(0);
        Integer brightenLevel = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL))
                .orElse(0);
        // Has no default value. Only the presence of this key matters below, and any value,
        // including 0, enables beauty.
        Integer selfieToneMode = (Integer) makerPrivateKeys.get(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE);

        if (((eyeEnlargeLevel > 0) || (faceColorLevel > 0) || (faceRetouchLevel > 0) || (slimFaceLevel > 0) ||
                (smoothnessLevel > 0) || (brightenLevel != 0))) {
            isBeautyEffectEnabled = true;
        }

        if (((reshapeCheekLevel > 0) || (reshapeEyeLevel > 0) || (reshapeChinLevel != 0) ||
                (reshapeNoseLevel != 0) || (reshapeLipLevel != 0))) {
            isBeautyEffectEnabled = true;
        }

        if (selfieToneMode != null) {
            isBeautyEffectEnabled = true;
        }

        CLog.d(TAG, "isBeautyEffectEnabledOnManualMode " + isBeautyEffectEnabled);

        return isBeautyEffectEnabled;
    }

    /**
     * The HAL beauty path is used only when the capability reports preview beauty in HAL and the
     * caller sent no beauty private key. Any beauty key forces the private-key path.
     */
    private boolean isUnihalBeautyEnabled() {
        boolean unihalBeautyEnabled = camCapability.getSamsungFeatureBeautyPreviewInHal() &&
                !isBeautyPrivateKeyControlEnabled;
        CLog.d(TAG, "isUnihalBeautyEnabled " + unihalBeautyEnabled);
        return unihalBeautyEnabled;
    }

    private boolean isUnihalBeautyEffectEnabled() {
        boolean profileBeautyEffectEnabled = UnihalMetadataUtils.isUnihalBeautyEffectEnabled(captureMetadata, camCapability);
        CLog.d(TAG, "isUnihalBeautyEffectEnabled " + profileBeautyEffectEnabled);
        return profileBeautyEffectEnabled;
    }

    /**
     * The checks run in a fixed order. A bokeh chain vetoes beauty first. After that the HAL path
     * decides alone if it is active. Otherwise the effect mode decides, and the default branch
     * covers MANUAL.
     */
    private boolean isBeautyNodeChainRequired() {
        if (isSingleBokehNodeChainRequired() || isDualBokehNodeChainRequired()) {
            CLog.d(TAG, "isBeautyNodeChainRequired - bokeh and beauty are incompatible each other, so beauty not required");
            return false;
        }

        if (isUnihalBeautyEnabled()) {
            return isUnihalBeautyEffectEnabled();
        }

        BeautyNodeBase.BeautyEffectMode beautyEffectMode = checkBeautyEffectMode();

        switch (beautyEffectMode) {
            case OFF, BYPASS -> {
                return false;
            }
            case AUTO -> {
                return isBeautyEffectEnabledOnAutoMode();
            }
            default -> {
                return isBeautyEffectEnabledOnManualMode();
            }
        }
    }

    /**
     * Combines the same three conditions that drive the UW distortion, wide distortion and selfie
     * correction chains. The preprocessing step uses it to drop gain-map YUV saving.
     */
    private boolean isDistortionMode() {
        return DynamicShotUtils.getDsExtraInfoNeedUwDistortion(dsExtraInfo) ||
                DynamicShotUtils.getDsExtraInfoNeedWideDistortion(dsExtraInfo) ||
                Objects.equals(makerPrivateKeys.get(MakerPrivateKey.ENABLE_FACE_SHAPE_CORRECTION), true);
    }

    private boolean isDistortionNodeChainRequired() {
        return isUwDistortionNodeChainRequired() || isWideDistortionNodeChainRequired() ||
                isSelfieCorrectionNodeChainRequired();
    }

    /**
     * Dual bokeh is needed when either the mode itself is a dual bokeh mode or the extra-info flag
     * asks for it.
     */
    private boolean isDualBokehNodeChainRequired() {
        return DynamicShotUtils.isDualBokehDsMode(dsMode) || DynamicShotUtils.getDsExtraInfoNeedDualBokeh(dsExtraInfo);
    }

    /**
     * A filter needs both a FILTER_ID pair whose first element is non-null and a FILTER_MODE other
     * than 0. A missing mode counts as 0. For example, an id with no mode set gives false.
     */
    private boolean isFilterNodeChainRequired() {
        Pair<String, byte[]> filterId = (Pair<String, byte[]>) makerPrivateKeys.get(MakerPrivateKey.FILTER_ID);
        boolean isFilterRequired = (filterId != null && filterId.first != null);

        if (!isFilterRequired)
            return false;

        Integer filterMode = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.FILTER_MODE))
                .orElse(0);

        if (filterMode == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The veto comes first, so a dual bokeh capture never gets a separate local tone mapping
     * chain, even when the LTM flag is set.
     */
    private boolean isLocalTMNodeChainRequired() {
        if (isDualBokehNodeChainRequired()) {
            CLog.d(TAG, "isLocalTMNodeChainRequired - dualBokeh processing contains localTM, so localTM not required");
            return false;
        }
        return DynamicShotUtils.getDsExtraInfoNeedLTM(dsExtraInfo);
    }

    /**
     * The vetoes are checked in order: the explicit disable key, then single bokeh, then dual
     * bokeh. Only if none applies is the chain needed, and then only when a filter chain or a
     * watermark chain would also be built.
     */
    private boolean isNonDestructionNodeChainRequired() {
        final boolean disableNonDestruction = Objects.equals(makerPrivateKeys.get(MakerPrivateKey.DISABLE_NON_DESTRUCTION),
                true);
        if (disableNonDestruction) {
            PLog.i(TAG, "isNonDestructionNodeChainRequired - disableNonDestruction is true");
            return false;
        }
        if (isSingleBokehNodeChainRequired()) {
            PLog.i(TAG, "isNonDestructionNodeChainRequired - singleBokeh not support NonDestruction");
            return false;
        }
        if (isDualBokehNodeChainRequired()) {
            PLog.i(TAG, "isNonDestructionNodeChainRequired - dualBokeh not support NonDestruction");
            return false;
        }

        return isFilterNodeChainRequired() || isWatermarkNodeChainRequired();
    }

    /**
     * Objects.equals against true matches only a Boolean true value. Absent, false, or a value of
     * another type all give false.
     */
    private boolean isSelfieCorrectionNodeChainRequired() {
        return Objects.equals(makerPrivateKeys.get(MakerPrivateKey.ENABLE_FACE_SHAPE_CORRECTION), true);
    }

    private boolean isSingleBokehNodeChainRequired() {
        return DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo);
    }

    /**
     * A watermark task never registers this chain, whatever the keys say. Any other task needs
     * both the enable flag set to true and a non-null WATERMARK_INFO entry in the bundle.
     */
    private boolean isWatermarkNodeChainRequired() {
        if (GppmTaskType.WATERMARK == gppmTaskType) {
            return false;
        }
        final boolean enableWatermark = Objects.equals(makerPrivateKeys.get(MakerPrivateKey.ENABLE_WATERMARK),
                true);
        final boolean watermarkInfoExist = Objects.nonNull(extraBundle.get(ExtraBundle.WATERMARK_INFO));
        return enableWatermark && watermarkInfoExist;
    }

    private boolean isUwDistortionNodeChainRequired() {
        return DynamicShotUtils.getDsExtraInfoNeedUwDistortion(dsExtraInfo);
    }

    private boolean isWideDistortionNodeChainRequired() {
        return DynamicShotUtils.getDsExtraInfoNeedWideDistortion(dsExtraInfo);
    }

    private void createPreprocessingNodeChainConfiguration() {
        NodeChainKeyClassInfo ppNodeChainConfig = Objects.requireNonNull(nodeChainConfigurationMap.get(
                NodeChainKeyContainer.Usage.PREPROCESSING));

        // An absent option becomes an empty BitSet, so no preprocessing key is registered.
        BitSet preprocessingOption = Optional.ofNullable(
                (BitSet) extraBundle.get(ExtraBundle.INFO_PREPROCESSING_OPTION))
                .orElse(new BitSet());
        List<Class<? extends Node>> requiredNodes = new ArrayList<>();

        // bit 0: scale/crop, bit 1: save YUV for gain map
        if (preprocessingOption.get(0)) {
            requiredNodes.add(ImageScaleCropNode.class);
        }

        // Gain-map saving is dropped when dual bokeh, a distortion mode or beauty applies. In that
        // case bit 1 is cleared on the BitSet read above, not just skipped.
        if (preprocessingOption.get(1) ) {
            if (!isDualBokehNodeChainRequired() &&
                    !isDistortionMode() &&
                    !isBeautyNodeChainRequired()) {
                requiredNodes.add(SaveYuvForGainMapNode.class);
            } else {
                preprocessingOption.clear(1);
            }
        }

        // The key is registered only when at least one node was chosen. When both are chosen,
        // scale/crop comes before gain-map saving.
        ppNodeChainConfig.putIfChecked(!requiredNodes.isEmpty(),
                NodeChainKeyContainer.NODE_CHAIN_KEY_PREPROCESSOR,
                requiredNodes);
    }

    private void createMultiFrameNodeChainConfiguration() {
        NodeChainKeyClassInfo mfNodeChainConfig = Objects.requireNonNull(nodeChainConfigurationMap.get(
                NodeChainKeyContainer.Usage.MULTI_FRAME_PROCESSING));

        // The mode's chain info decides both the key and the base node class. A mode with no info,
        // or one that maps to the single key, gets no multi-frame chain.
        NodeChainKeyContainer.DynamicShotNodeChainInfo mfNodeChainInfo = NodeChainKeyContainer.getNodeChainInfo(
                dsMode);

        // Skip modes without a multi-frame node chain.
        if (mfNodeChainInfo == null ||
                mfNodeChainInfo.getNodeChainKey() == NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE) {
            CLog.i(TAG,
                    "createMultiFrameNodeChainConfiguration - skip about " + DynamicShotMode.getDsModeName(dsMode));
            return;
        }

        NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey = mfNodeChainInfo.getNodeChainKey();

        CLog.i(TAG,
                "createMultiFrameNodeChainConfiguration - dsMode: " + DynamicShotMode.getDsModeName(dsMode) +
                        ", nodeChainKey: " + nodeChainKey.getName());

        NodeFeature.NodeFeatureGroup nodeFeatureGroup = mfNodeChainInfo.getNodeFeatureGroup();
        // The feature group supplies the base node class that leads every list built below.
        ConditionChecker.checkNotNull(nodeFeatureGroup, "nodeFeatureGroup");

        // PRO_EXPERT_SAVE_OPTION 1 leaves out DngManageNode.
        final List<Class<? extends Node>> multiFrameNodeClassList;
        if (nodeChainKey == NodeChainKeyContainer.NODE_CHAIN_KEY_MFRP ||
                nodeChainKey == NodeChainKeyContainer.NODE_CHAIN_KEY_PRO_RGB_CONVERSION) {
            // Objects.equals(1, …) matches only an Integer 1, so an absent option keeps
            // DngManageNode in the list. For example, MFRP with option 1 gives [base,
            // ImageCodecNodeBase], and any other value gives [base, ImageCodecNodeBase,
            // DngManageNode].
            multiFrameNodeClassList = Objects.equals(1, extraBundle.get(ExtraBundle.PRO_EXPERT_SAVE_OPTION)) ?
                    List.of(nodeFeatureGroup.getBaseNodeClass(), ImageCodecNodeBase.class) :
                    List.of(nodeFeatureGroup.getBaseNodeClass(), ImageCodecNodeBase.class, DngManageNode.class);
        } else if (nodeChainKey == NodeChainKeyContainer.NODE_CHAIN_KEY_MFRP_HIGH_RES) {
            // The high-resolution MFRP chain has no codec node. Option 1 leaves just the base
            // class, and any other value adds DngManageNode.
            multiFrameNodeClassList = Objects.equals(1, extraBundle.get(ExtraBundle.PRO_EXPERT_SAVE_OPTION)) ?
                    List.of(nodeFeatureGroup.getBaseNodeClass()) :
                    List.of(nodeFeatureGroup.getBaseNodeClass(), DngManageNode.class);
        } else {
            multiFrameNodeClassList = List.of(nodeFeatureGroup.getBaseNodeClass());
        }

        // Registers exactly one key in this group. getMultiFrameNodeChainKey relies on that.
        mfNodeChainConfig.put(nodeChainKey, multiFrameNodeClassList);
    }

    /**
     * Each putIfChecked adds to a LinkedHashMap, so the order of these calls sets the order of
     * keys in the flattened class list and in the log. Every predicate is evaluated eagerly,
     * including those that log.
     */
    private void createSingleFrameNodeChainConfiguration() {
        NodeChainKeyClassInfo sfNodeChainConfig = Objects.requireNonNull(nodeChainConfigurationMap.get(
                NodeChainKeyContainer.Usage.SINGLE_FRAME_PROCESSING));

        CLog.i(TAG,
                "createSingleFrameNodeChainConfiguration - dsExtraInfo: " +
                        DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo));

        // Looks up the all-in-focus key in the table filled so far. It only finds that key if an
        // earlier construction step registered it.
        sfNodeChainConfig.putIfChecked(isSupportNodeChainKey(NodeChainKeyContainer.NODE_CHAIN_KEY_ALL_IN_FOCUS),
                NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_IN_FOCUS,
                List.of(SingleInFocusNodeBase.class));

        sfNodeChainConfig.putIfChecked(DynamicShotUtils.getDsExtraInfoSingleUdc(dsExtraInfo),
                NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_UDC,
                List.of(SecUdcNodeBase.class));

        sfNodeChainConfig.putIfChecked(isLocalTMNodeChainRequired(),
                NodeChainKeyContainer.NODE_CHAIN_KEY_LOCAL_TM,
                List.of(LocaltmNodeBase.class));

        sfNodeChainConfig.putIfChecked(DynamicShotUtils.getDsExtraInfoNeedFaceRestoration(dsExtraInfo),
                NodeChainKeyContainer.NODE_CHAIN_KEY_FACE_RESTORATION,
                List.of(FaceRestoNodeBase.class));

        sfNodeChainConfig.putIfChecked(isBeautyNodeChainRequired(),
                NodeChainKeyContainer.NODE_CHAIN_KEY_BEAUTY,
                List.of(BeautyNodeBase.class));
        
        // If the SWUWDC node feature is supported, the concrete UwDistortionCorrectionNode is
        // used. Otherwise UwDistortionNodeBase is used.
        sfNodeChainConfig.putIfChecked(DynamicShotUtils.getDsExtraInfoNeedUwDistortion(dsExtraInfo),
                NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION,
                NodeFeatureUtil.isSupportNodeFeature(NodeFeature.NodeFeatureGroup.SWUWDC) ?
                List.of(UwDistortionCorrectionNode.class) :
                List.of(UwDistortionNodeBase.class));

        sfNodeChainConfig.putIfChecked(DynamicShotUtils.getDsExtraInfoNeedWideDistortion(dsExtraInfo),
                NodeChainKeyContainer.NODE_CHAIN_KEY_WIDE_DISTORTION,
                List.of(WideDistortionCorrectionNode.class));
                
        sfNodeChainConfig.putIfChecked(isSelfieCorrectionNodeChainRequired(),
                NodeChainKeyContainer.NODE_CHAIN_KEY_SELFIE_CORRECTION,
                List.of(SecSelfieCorrectionNode.class));

        // Both bokeh chains and the non-destruction chain end with ImageCodecNodeBase, unlike the
        // other single-frame chains, which list one node.
        sfNodeChainConfig.putIfChecked(isSingleBokehNodeChainRequired(),
                NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_BOKEH,
                List.of(SingleBokehNodeBase.class, ImageCodecNodeBase.class));

        sfNodeChainConfig.putIfChecked(isDualBokehNodeChainRequired(),
                NodeChainKeyContainer.NODE_CHAIN_KEY_DUAL_BOKEH,
                List.of(DualBokehNodeBase.class, ImageCodecNodeBase.class));

        // Computed independently from the filter and watermark keys below. It is true only when
        // one of them is also registered and no bokeh or disable veto applies.
        sfNodeChainConfig.putIfChecked(isNonDestructionNodeChainRequired(),
                NodeChainKeyContainer.NODE_CHAIN_KEY_NON_DESTRUCTION,
                List.of(NonDestructionNode.class, ImageCodecNodeBase.class));

        sfNodeChainConfig.putIfChecked(isFilterNodeChainRequired(),
                NodeChainKeyContainer.NODE_CHAIN_KEY_FILTER,
                List.of(SecFilterProcessorNode.class));

        sfNodeChainConfig.putIfChecked(isWatermarkNodeChainRequired(),
                NodeChainKeyContainer.NODE_CHAIN_KEY_WATERMARK,
                List.of(WatermarkNode.class));
    }

    /**
     * Only a task of type NONE gets an encoder chain. JPEG and HEIC results, including their _R
     * variants, get codec plus SEF nodes. YUV_420_888 gets no encoder key. Any other format
     * throws, and the exception propagates out of the constructor.
     */
    private void createEncodingNodeChainConfiguration() {
        if (GppmTaskType.NONE != gppmTaskType) {
            return;
        }

        NodeChainKeyClassInfo encNodeChainConfig = Objects.requireNonNull(nodeChainConfigurationMap.get(
                NodeChainKeyContainer.Usage.ENCODING));

        ImgFormat semImageFormat = ImgFormat.valueOf(resultFormat);

        CLog.i(TAG, "createEncodingNodeChainConfiguration - resultFormat: " + semImageFormat);

        switch (semImageFormat) {
            case JPEG, JPEG_R, HEIC, HEIC_R -> encNodeChainConfig.put(
                    NodeChainKeyContainer.NODE_CHAIN_KEY_ENCODER,
                    List.of(ImageCodecNodeBase.class, SefNode.class));
            case YUV_420_888 -> {
                // noop
            }
            default -> throw new InvalidOperationException("createEncodingNodeChainConfiguration fail - " +
                    "unknown resultFormat: " + semImageFormat);
        }
    }

    /**
     * Maps each registered key to its node class list for one usage. The LinkedHashMap keeps
     * insertion order, and a second put for the same key replaces its list. The private
     * constructor means only the enclosing class creates instances.
     */
    public static class NodeChainKeyClassInfo {
        private final Map<NodeChain.Key<ImageBuffer, ImageBuffer>, List<Class<? extends Node>>> nodeChainKeyMap = new LinkedHashMap<>();

        private NodeChainKeyClassInfo() {
        }

        public boolean containsKey(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey) {
            return nodeChainKeyMap.containsKey(nodeChainKey);
        }

        /**
         * Returns null for an unregistered key. getNodeClassList(key) turns that null into an
         * empty list.
         */
        public List<Class<? extends Node>> get(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey) {
            return nodeChainKeyMap.get(nodeChainKey);
        }

        public void put(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey,
                           List<Class<? extends Node>> nodes) {
            nodeChainKeyMap.put(nodeChainKey, nodes);
        }

        /**
         * The Boolean condition is unboxed here, so passing null would throw a
         * NullPointerException instead of skipping the put.
         */
        public void putIfChecked(Boolean condition,
                                    NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey,
                                    List<Class<? extends Node>> nodes) {
            if (condition) {
                put(nodeChainKey, nodes);
            }
        }
    }
}
