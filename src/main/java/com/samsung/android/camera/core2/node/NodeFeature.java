/*
 * Maps camera processing feature names to the node classes that implement them, and exposes device
 * configuration values read through FloatingFeatureUtils. NodeFeatureGroup ties each feature
 * library name to a base node class and an optional dummy class. NodeFeatureVersion ties a dotted
 * version name to one concrete node class plus an optional list of Property flags. Both enums load
 * their classes by name with Class.forName when the enum is first used, so every class named in a
 * constant must be present or that enum cannot initialize. Lookups scan values() in declaration
 * order and return the first match or null, while the wide distortion zoom ratio is parsed from a
 * configuration string on first request and then cached.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.util.FloatingFeatureUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static members, so all state is per class loader. The FEATURE_ constants are
 * evaluated once, when this class is initialized. The nested enums read the class-name strings
 * below, which are compile-time constants and are inlined, so using an enum does not on its own
 * trigger the FloatingFeatureUtils reads here.
 */
public class NodeFeature {
    /**
     * Splits FEATURE_CONFIG_WIDE_DISTORTION_CORRECTION into fields in
     * getWideDistortionCorrectionZoomRatio. String.split treats this argument as a regular
     * expression, and a single comma has no special meaning there.
     */
    private static final String WIDE_DISTORTION_FEATURE_SEPARATOR = ",";

    /**
     * Each *_CLASS_NAME string is a fully qualified class name that NodeFeatureGroup or
     * NodeFeatureVersion passes to Class.forName. A misspelled name, or a class left out of the
     * build, is not caught at compile time. It surfaces as an IllegalArgumentException thrown
     * while the owning enum initializes.
     */
    private static final String ALL_IN_FOCUS_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.allInFocus.arcsoft.AllInFocusNodeBase";
    private static final String ALL_IN_FOCUS_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.allInFocus.arcsoft.AllInFocusDummyNode";
    private static final String SINGLE_IN_FOCUS_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleInFocus.samsung.SingleInFocusNodeBase";
    private static final String SINGLE_IN_FOCUS_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleInFocus.samsung.SingleInFocusDummyNode";

    private static final String SR_V1_SINGLE_IN_FOCUS_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleInFocus.samsung.v1.SrSingleInFocusNode";
    private static final String ARC_V1_ALL_IN_FOCUS_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.allInFocus.arcsoft.v1.ArcAllInFocusNode";

    private static final String EVENT_DETECTION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.eventDetection.EventDetectNodeBase";
    private static final String EVENT_DETECTION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.eventDetection.EventDetectDummyNode";
    private static final String SEC_V1_EVENT_DETECTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.eventDetection.samsung.v1.SecEventDetectNode";
    private static final String SEC_V2_EVENT_DETECTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.eventDetection.samsung.v2.SecEventDetectNode";

    private static final String SMART_SCAN_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase";
    private static final String SMART_SCAN_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.smartScan.SmartScanDummyNode";
    private static final String SRCB_V2_SMART_SCAN_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.smartScan.samsung.v2.SrcbSmartScanNode";

    private static final String FACE_LANDMARK_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase";
    private static final String FACE_LANDMARK_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkDummyNode";
    private static final String ARC_V1_FACE_LANDMARK_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceLandmark.arcsoft.v1.ArcFaceLandmarkNode";
    private static final String ARC_V2_FACE_LANDMARK_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceLandmark.arcsoft.v2.ArcFaceLandmarkNode";

    private static final String FACIAL_ATTRIBUTE_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.facialAttribute.FacialAttrNodeBase";
    private static final String FACIAL_ATTRIBUTE_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.facialAttribute.FacialAttrDummyNode";
    private static final String SEC_FACIAL_ATTRIBUTE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.facialAttribute.samsung.v1.FacialAttrNode";

    private static final String FACE_ALIGNMENT_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceAlignment.FaceAlignmentNodeBase";
    private static final String FACE_ALIGNMENT_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceAlignment.FaceAlignmentDummyNode";
    private static final String ARC_V1_FACE_ALIGNMENT_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceAlignment.arcsoft.v1.ArcFaceAlignmentNode";

    private static final String FACE_RESTORATION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceRestoration.FaceRestoNodeBase";
    private static final String FACE_RESTORATION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceRestoration.FaceRestoDummyNode";
    private static final String ARC_V1_FACE_RESTORATION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceRestoration.arcsoft.v1.ArcFaceRestoNode";

    // HighRes
    private static final String HIGH_RES_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.highRes.HighResNodeBase";
    private static final String HIGH_RES_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.highRes.HighResDummyNode";

    private static final String ARC_V1_HIGH_RES_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.highRes.arcsoft.v1.ArcHighResNode";
    private static final String ARC_V2_HIGH_RES_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.highRes.arcsoft.v2.ArcHighResNode";

    // AiHighRes
    private static final String AI_HIGH_RES_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase";
    private static final String AI_HIGH_RES_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiHighRes.AiHighResDummyNode";

    private static final String SEC_V1_AI_HIGH_RES_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiHighRes.samsung.v1.SecAiHighResNode";
    private static final String SEC_V2_AI_HIGH_RES_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiHighRes.samsung.v2.SecAiHighResNode";

    // FusionHighRes
    private static final String FUSION_HIGH_RES_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fusionHighRes.FusionHighResNodeBase";
    private static final String FUSION_HIGH_RES_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fusionHighRes.FusionHighResDummyNode";

    private static final String ARC_V1_FUSION_HIGH_RES_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fusionHighRes.arcsoft.v1.ArcFusionHighResNode";

    // SceneDetection
    private static final String SCENE_DETECTION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase";
    private static final String SCENE_DETECTION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionDummyNode";
    private static final String SRIB_SCENE_DETECTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sceneDetection.samsung.v1.SribSceneDetectionNode";

    // SS-HDR
    private static final String SSHDR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sshdr.SsHdrNodeBase";
    private static final String SSHDR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sshdr.SsHdrDummyNode";

    private static final String ARC_V1_SSHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sshdr.arcsoft.v1.ArcSsHdrNode";

    // LLHDR
    private static final String LLHDR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase";
    private static final String LLHDR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.LlHdrDummyNode";

    private static final String ARC_V1_LLHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.arcsoft.v1.ArcLlHdrNode";
    private static final String ARC_V3_LLHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.arcsoft.v3.ArcLlHdrNode";
    private static final String ARC_V4_LLHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.arcsoft.v4.ArcLlHdrNode";
    private static final String MPI_V1_LLHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.mpi.v1.MpiLlHdrNode";

    // SIE
    private static final String SIE_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.socialImgEnhance.SIENodeBase";
    private static final String SIE_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.socialImgEnhance.SIEDummyNode";

    private static final String ARC_V1_SIE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.socialImgEnhance.arcsoft.v1.ArcSIENode";

    private static final String IMAGE_CODEC_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase";
    private static final String IMAGE_CODEC_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.imageCodec.ImageCodecDummyNode";

    private static final String SEC_V1_IMAGE_CODEC_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.imageCodec.samsung.v1.SecImageCodecNode";

    // LocalTM
    private static final String LOCAL_TM_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase";
    private static final String LOCAL_TM_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.localtm.LocaltmDummyNode";

    private static final String SEC_V1_LOCAL_TM_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.localtm.samsung.v1.SecLocaltmNode";

    // Panorama
    private static final String PANORAMA_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.panorama.PanoramaNodeBase";
    /**
     * Panorama has a base name and this concrete node name but no dummy name, so the PANORAMA
     * group is built with the two-argument constructor and its dummyNodeClass is null.
     */
    private static final String PANORAMA_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.panorama.PanoramaNode";

    // UDC Restoration
    private static final String UDC_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.udc.samsung.SecUdcNodeBase";
    private static final String UDC_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.udc.samsung.SecUdcDummyNode";

    private static final String SEC_V1_UDC_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.udc.samsung.v1.SecUdcNode";
    private static final String SEC_V2_UDC_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.udc.samsung.v2.SecUdcNode";

    // Tetra SR
    private static final String TETRA_SR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.tetraSr.TetraSrNodeBase";
    private static final String TETRA_SR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.tetraSr.TetraSrDummyNode";
    private static final String SEC_V1_TETRA_SR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.tetraSr.samsung.v1.SecTetraSrNode";

    // Super Resolution
    private static final String SUPER_RESOLUTION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolution.SRNodeBase";
    private static final String SUPER_RESOLUTION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolution.SRDummyNode";

    private static final String ARC_V2_SUPER_RESOLUTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolution.arcsoft.v2.ArcSRNode";

    // HiFi-LLS
    private static final String HIFILLS_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hifills.HifiLlsNodeBase";
    private static final String HIFILLS_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hifills.HifiLlsDummyNode";

    private static final String MPI_V1_HIFILLS_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hifills.mpi.v1.MpiHifiLlsNode";

    // Super Resolution RAW
    private static final String SUPER_RESOLUTION_RAW_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolutionRaw.SRRawNodeBase";
    private static final String SUPER_RESOLUTION_RAW_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolutionRaw.SRRawDummyNode";

    private static final String ARC_V2_SUPER_RESOLUTION_RAW_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v2.ArcSRRawNode";
    private static final String ARC_V1_SUPER_RESOLUTION_RAW_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v1.ArcSRRawNode";

    // ARC Super Night
    private static final String ARC_V3_SUPER_NIGHT_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superNight.arcsoft.v3.ArcSuperNightNode";

    // MPI Super Night
    private static final String MPI_V2_SUPER_NIGHT_NODE_CLASS_NAME= "com.samsung.android.camera.core2.node.superNight.mpi.v2.MpiSuperNightNode";

    private static final String ARC_V1_HYBRID_HDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hybridHdr.arcsoft.v1.ArcHybridHdrNode";

    /**
     * Evaluated once during class initialization. It holds whatever string FloatingFeatureUtils
     * returns for this key and never changes afterwards; nothing in this class parses it.
     */
    public static final String FEATURE_CONFIG_UW_DISTORTION_CORRECTION =
            FloatingFeatureUtils.getFeatureString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_UW_DISTORTION_CORRECTION");

    /**
     * Comma-separated configuration string; getWideDistortionCorrectionZoomRatio reads its eighth
     * field. Because it is read once at class initialization, a change to the underlying setting
     * is not seen until the class is loaded again.
     */
    public static final String FEATURE_CONFIG_WIDE_DISTORTION_CORRECTION =
            FloatingFeatureUtils.getFeatureString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_WIDE_DISTORTION_CORRECTION");
    // UW Super Resolution
    private static final String UW_SUPER_RESOLUTION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwSuperResolution.UwSRNodeBase";
    private static final String UW_SUPER_RESOLUTION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwSuperResolution.UwSRDummyNode";

    // Distortion Correction
    private static final String ARC_V1_UW_DISTORTION_CORRECTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.UwDistortionCorrectionNode";

    // SEC Distortion Correction
    private static final String SEC_V1_UW_DISTORTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwDistortion.samsung.v1.UwDistortionNode";
    private static final String UW_DISTORTION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwDistortion.UwDistortionNodeBase";
    private static final String UW_DISTORTION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwDistortion.UwDistortionDummyNode";

    // SW-ND filter
    private static final String SW_ND_FILTER_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.swNdFilter.SwNdFilterNodeBase";
    private static final String SW_ND_FILTER_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.swNdFilter.SwNdFilterDummyNode";

    private static final String ARC_V1_SW_ND_FILTER_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.swNdFilter.arcsoft.v1.ArcSwNdFilterNode";

    // ARC UW Super Resolution
    private static final String ARC_V1_UW_SUPER_RESOLUTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwSuperResolution.arcsoft.v1.ArcUwSRNode";

    // SingleBokeh
    private static final String SEC_V2_SINGLE_BOKEH_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleBokeh.samsung.v2.SecSingleBokehNode";
    private static final String SINGLE_BOKEH_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleBokeh.SingleBokehNodeBase";
    private static final String SINGLE_BOKEH_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleBokeh.SingleBokehDummyNode";

    // DualBokeh
    private static final String SEC_V1_DUAL_BOKEH_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.dualBokeh.samsung.v1.SecDualBokehNode";
    private static final String DUAL_BOKEH_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.dualBokeh.DualBokehNodeBase";
    private static final String DUAL_BOKEH_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.dualBokeh.DualBokehDummyNode";

    // HumanTracking(Common)
    private static final String HUMAN_TRACKING_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase";
    private static final String HUMAN_TRACKING_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanTracking.HumanTrackingDummyNode";

    // HumanTracking(ARC)
    private static final String ARC_V2_HUMAN_TRACKING_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanTracking.arcsoft.v2.ArcHumanTrackingNode";
    private static final String ARC_V3_HUMAN_TRACKING_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanTracking.arcsoft.v3.ArcHumanTrackingNode";
    private static final String ARC_V4_HUMAN_TRACKING_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanTracking.arcsoft.v4.ArcHumanTrackingNode";

    // FR Tracking
    private static final String FR_TRACKING_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fRTracking.FRTrackingNodeBase";
    private static final String FR_TRACKING_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fRTracking.FRTrackingDummyNode";

    private static final String ARC_V1_FR_TRACKING_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fRTracking.arcsoft.v1.ArcFRTrackingNode";

    // SuperNight
    private static final String SUPER_NIGHT_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase";
    private static final String SUPER_NIGHT_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superNight.SuperNightDummyNode";

    // HumanSegmentation
    private static final String HUMAN_SEGMENTATION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanSegmentation.HumanSegmentationNodeBase";
    /**
     * Human segmentation defines two concrete versions but no dummy class, so HUMAN_SEGMENTATION
     * is one of the groups built without a dummyNodeClass.
     */
    private static final String SEC_V1_HUMAN_SEGMENTATION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanSegmentation.samsung.v1.SecHumanSegmentationNode";
    private static final String SEC_V2_HUMAN_SEGMENTATION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanSegmentation.samsung.v2.SecHumanSegmentationNode";

    // SaliencyFood
    private static final String SALIENCY_FOOD_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.food.saliencyFood.SaliencyFoodNodeBase";
    private static final String SALIENCY_FOOD_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.food.saliencyFood.SaliencyFoodDummyNode";
    private static final String SEC_V1_SALIENCY_FOOD_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.food.saliencyFood.samsung.v1.SecSaliencyFoodNode";

    // MFHDR
    private static final String MFHDR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase";
    private static final String MFHDR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.MfHdrDummyNode";

    private static final String ARC_V1_MFHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.arcsoft.v1.ArcMfHdrNode";
    private static final String ARC_V2_MFHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.arcsoft.v2.ArcMfHdrNode";
    private static final String ARC_V3_MFHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.arcsoft.v3.ArcMfHdrNode";
    private static final String ARC_V4_MFHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.arcsoft.v4.ArcMfHdrNode";
    private static final String MPI_V1_MFHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.mpi.v1.MpiMfHdrNode";

    // AEBHDR
    private static final String AEB_HDR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aebHdr.AebHdrNodeBase";
    private static final String AEB_HDR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aebHdr.AebHdrDummyNode";

    private static final String ARC_V1_AEB_HDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aebHdr.arcsoft.v1.ArcAebHdrNode";

    // MFRP
    private static final String MFRP_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfrp.MfrpNodeBase";
    private static final String MFRP_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfrp.MfrpDummyNode";

    private static final String MPI_V1_MFRP_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfrp.mpi.v1.MpiMfrpNode";

    // ASTROPHOTO
    private static final String ASTRO_PHOTO_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.astroPhoto.AstroPhotoNodeBase";
    private static final String ASTRO_PHOTO_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.astroPhoto.AstroPhotoDummyNode";

    private static final String ARC_V1_ASTRO_PHOTO_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.astroPhoto.arcsoft.v1.ArcAstroPhotoNode";

    // BEAUTY
    private static final String BEAUTY_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.beauty.BeautyNodeBase";
    private static final String BEAUTY_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.beauty.BeautyDummyNode";

    private static final String SEC_V4_BEAUTY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.beauty.samsung.v4.SecBeautyNode";

    // SelfieCorrection
    private static final String SEC_V1_SELFIE_CORRECTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.SecSelfieCorrectionNode";

    // HYBRIDHDR
    private static final String HYBRID_HDR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hybridHdr.HybridHdrNodeBase";
    private static final String HYBRID_HDR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hybridHdr.HybridHdrDummyNode";

    // ProRgbConversion
    private static final String MPI_V1_PRO_RGB_CONVERSION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.proRgbConversion.mpi.v1.ProRgbConversionNode";
    private static final String PRO_RGB_CONVERSION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.proRgbConversion.ProRgbConversionNodeBase";
    private static final String PRO_RGB_CONVERSION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.proRgbConversion.ProRgbConversionDummyNode";

    // MacroRawSr
    private static final String ARC_V1_MACRO_RAW_SR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.macroRawSr.arcsoft.v1.ArcMacroRawSrNode";
    private static final String MACRO_RAW_SR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.macroRawSr.MacroRawSrNodeBase";
    private static final String MACRO_RAW_SR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.macroRawSr.MacroRawSrDummyNode";

    // AiClearZoom
    private static final String ARC_V1_AI_CLEAR_ZOOM_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiClearZoom.arcsoft.v1.ArcAiClearZoomNode";
    private static final String ARC_V2_AI_CLEAR_ZOOM_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiClearZoom.arcsoft.v2.ArcAiClearZoomNode";
    private static final String AI_CLEAR_ZOOM_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiClearZoom.AiClearZoomNodeBase";
    private static final String AI_CLEAR_ZOOM_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiClearZoom.AiClearZoomDummyNode";


    /**
     * Read once at class initialization; this class only stores the integer that
     * FloatingFeatureUtils returns for this key.
     */
    public static final int FEATURE_AI_HIGH_RES_MAX_CAPTURE_COUNT =
            FloatingFeatureUtils.getFeatureInt("SEC_FLOATING_FEATURE_CAMERA_CONFIG_AI_HIGH_RESOLUTION_MAX_CAPTURE");

    /**
     * The boolean flags below are each read once at class initialization and stay fixed for the
     * life of the loaded class. This class does not combine them with each other or with the
     * enums.
     */
    public static final boolean FEATURE_HIGH_RES_SUPPORT_SW_BINNING =
            FloatingFeatureUtils.getFeatureBoolean("SEC_FLOATING_FEATURE_CAMERA_SUPPORT_HIGH_RESOLUTION_SWBINNING");
    public static final boolean FEATURE_SUPPORT_SUPER_HDR =
            FloatingFeatureUtils.getFeatureBoolean("SEC_FLOATING_FEATURE_MMFW_SUPPORT_PHOTOHDR");
    public static final boolean FEATURE_CAMERA_SUPPORT_SUPER_NIGHT_DRAFT_RAW =
            FloatingFeatureUtils.getFeatureBoolean("SEC_FLOATING_FEATURE_CAMERA_SUPPORT_SUPER_NIGHT_DRAFT_RAW");
    public static final boolean FEATURE_CAMERA_SUPPORT_MACRO_RAW_SR_DRAFT_RAW =
            FloatingFeatureUtils.getFeatureBoolean("SEC_FLOATING_FEATURE_CAMERA_SUPPORT_MACRO_RAW_SR_DRAFT_RAW");
    /**
     * Zero-based index of the eighth comma-separated field. It must stay below the length check in
     * getWideDistortionCorrectionZoomRatio, which requires at least 8 fields so that this index
     * always exists.
     */
    private static final int WIDE_DISTORTION_FEATURE_ZOOM_RATIO_INDEX = 7;
    /**
     * Lazy cache for the parsed ratio. Null means not computed yet. A failed parse leaves it null,
     * so the next call tries again, whereas a too-short configuration caches 0.0f permanently.
     */
    private static Float mWideDistortionCorrectionZoomRatio = null;

    /**
     * Returns the eighth field of the wide distortion configuration divided by 100, or 0.0f when
     * the string has fewer than eight fields. The value is computed on first call and returned
     * from the cache afterwards. A 0.0f result cannot be told apart from a field that really
     * parses to zero.
     */
    public static float getWideDistortionCorrectionZoomRatio() {
        // There is no synchronization. Two threads making the first call together may both parse,
        // but each parses the same final string, so either write leaves the same value.
        if (null == mWideDistortionCorrectionZoomRatio) {
            // String.split discards trailing empty strings. For example, "1,2,3,4,5,6,7," yields 7
            // elements, not 8, and takes the 0.0f branch below.
            String[] split = FEATURE_CONFIG_WIDE_DISTORTION_CORRECTION.split(WIDE_DISTORTION_FEATURE_SEPARATOR);
            // Eight is the smallest length for which index 7 is valid, so this check and
            // WIDE_DISTORTION_FEATURE_ZOOM_RATIO_INDEX must change together.
            if (split.length >= 8) {
                // Worked example: for "a,b,c,d,e,f,g,250" the split has 8 elements, split[7] is
                // "250", and 250f / 100 gives 2.5f. If that field is not a number, parseFloat
                // throws NumberFormatException to the caller before the assignment runs, so the
                // cache stays null.
                mWideDistortionCorrectionZoomRatio = Float.parseFloat(split[WIDE_DISTORTION_FEATURE_ZOOM_RATIO_INDEX]) / 100;
            } else {
                // Caching 0.0f here means a short configuration is examined only once; later calls
                // return 0.0f without splitting again.
                mWideDistortionCorrectionZoomRatio = 0.0f;
            }
        }
        // Both branches above assign a non-null Float, so auto-unboxing here cannot hit a null
        // cache.
        return mWideDistortionCorrectionZoomRatio;
    }

    /**
     * Flags attached to NodeFeatureVersion constants through their propertyList.
     * SUPPORT_INCOMPLETE_MERGE is the only flag, and six version constants carry it.
     */
    public static enum Property {
        SUPPORT_INCOMPLETE_MERGE,
    }

    /**
     * Each constant links a feature library name to a base node class and, for most constants, a
     * dummy node class. Each class is resolved when this enum initializes. find(String) looks up a
     * constant by library name and find(Class) by base class; both return null when nothing
     * matches.
     */
    public static enum NodeFeatureGroup {
        /**
         * Constants are declared roughly alphabetically, but order matters for find(Class): when
         * several constants share a base class, the first declared one wins.
         */
        AEBHDR("aebhdr", AEB_HDR_BASE_NODE_CLASS_NAME, AEB_HDR_DUMMY_NODE_CLASS_NAME),
        AIMODE("aimode", AI_HIGH_RES_BASE_NODE_CLASS_NAME, AI_HIGH_RES_DUMMY_NODE_CLASS_NAME),
        ALL_IN_FOCUS("all_in_focus", ALL_IN_FOCUS_BASE_NODE_CLASS_NAME, ALL_IN_FOCUS_DUMMY_NODE_CLASS_NAME),
        BEAUTY("beauty", BEAUTY_BASE_NODE_CLASS_NAME, BEAUTY_DUMMY_NODE_CLASS_NAME),
        DUAL_BOKEH("dual_bokeh", DUAL_BOKEH_BASE_NODE_CLASS_NAME, DUAL_BOKEH_DUMMY_NODE_CLASS_NAME),
        EVENT_DETECTION("event_detection", EVENT_DETECTION_BASE_NODE_CLASS_NAME, EVENT_DETECTION_DUMMY_NODE_CLASS_NAME),
        FACE_ALIGNMENT("face_alignment", FACE_ALIGNMENT_BASE_NODE_CLASS_NAME, FACE_ALIGNMENT_DUMMY_NODE_CLASS_NAME),
        FACE_LANDMARK("face_landmark", FACE_LANDMARK_BASE_NODE_CLASS_NAME, FACE_LANDMARK_DUMMY_NODE_CLASS_NAME),
        FACIAL_ATTRIBUTE("facial_attribute", FACIAL_ATTRIBUTE_BASE_NODE_CLASS_NAME, FACIAL_ATTRIBUTE_DUMMY_NODE_CLASS_NAME),
        FACIAL_RESTORATION("facial_restoration", FACE_RESTORATION_BASE_NODE_CLASS_NAME, FACE_RESTORATION_DUMMY_NODE_CLASS_NAME),
        FOOD("food", SALIENCY_FOOD_BASE_NODE_CLASS_NAME, SALIENCY_FOOD_DUMMY_NODE_CLASS_NAME),
        FR_TRACKING("fr_tracking", FR_TRACKING_BASE_NODE_CLASS_NAME, FR_TRACKING_DUMMY_NODE_CLASS_NAME),
        FUSION_HIGH_RES("fusion_high_res", FUSION_HIGH_RES_BASE_NODE_CLASS_NAME, FUSION_HIGH_RES_DUMMY_NODE_CLASS_NAME),
        HIFILLS("hifills", HIFILLS_BASE_NODE_CLASS_NAME, HIFILLS_DUMMY_NODE_CLASS_NAME),
        HIGH_RES("high_res", HIGH_RES_BASE_NODE_CLASS_NAME, HIGH_RES_DUMMY_NODE_CLASS_NAME),
        /**
         * HUMAN_TRACKING and the BODY, FACE and HAND constants below all use the same base and
         * dummy class. find(Class) with that base class therefore always returns HUMAN_TRACKING,
         * and only find(String) can reach the three variants.
         */
        HUMAN_TRACKING("human_tracking", HUMAN_TRACKING_BASE_NODE_CLASS_NAME, HUMAN_TRACKING_DUMMY_NODE_CLASS_NAME),
        HUMAN_TRACKING_BODY("human_tracking_body", HUMAN_TRACKING_BASE_NODE_CLASS_NAME, HUMAN_TRACKING_DUMMY_NODE_CLASS_NAME),
        HUMAN_TRACKING_FACE("human_tracking_face", HUMAN_TRACKING_BASE_NODE_CLASS_NAME, HUMAN_TRACKING_DUMMY_NODE_CLASS_NAME),
        HUMAN_TRACKING_HAND("human_tracking_hand", HUMAN_TRACKING_BASE_NODE_CLASS_NAME, HUMAN_TRACKING_DUMMY_NODE_CLASS_NAME),
        /**
         * Built with the two-argument constructor, so dummyNodeClass is null. The same holds for
         * PANORAMA, SELFIE_CORRECTION and SWUWDC; code reading dummyNodeClass must allow for null
         * on these four.
         */
        HUMAN_SEGMENTATION("human_segmentation", HUMAN_SEGMENTATION_BASE_NODE_CLASS_NAME),
        HYBRIDHDR("hybridhdr", HYBRID_HDR_BASE_NODE_CLASS_NAME, HYBRID_HDR_DUMMY_NODE_CLASS_NAME),
        IMAGE_ENHANCE("image_enhance", SIE_BASE_NODE_CLASS_NAME, SIE_DUMMY_NODE_CLASS_NAME),
        IMAGE_CODEC("image_codec", IMAGE_CODEC_BASE_NODE_CLASS_NAME, IMAGE_CODEC_DUMMY_NODE_CLASS_NAME),
        LLHDR("llhdr", LLHDR_BASE_NODE_CLASS_NAME, LLHDR_DUMMY_NODE_CLASS_NAME),
        LOCALTM("localtm", LOCAL_TM_BASE_NODE_CLASS_NAME, LOCAL_TM_DUMMY_NODE_CLASS_NAME),
        MFHDR("mfhdr", MFHDR_BASE_NODE_CLASS_NAME, MFHDR_DUMMY_NODE_CLASS_NAME),
        MFRP("mfrp", MFRP_BASE_NODE_CLASS_NAME, MFRP_DUMMY_NODE_CLASS_NAME),
        ASTRO_PHOTO("astro_photo", ASTRO_PHOTO_BASE_NODE_CLASS_NAME, ASTRO_PHOTO_DUMMY_NODE_CLASS_NAME),
        PANORAMA("panorama", PANORAMA_BASE_NODE_CLASS_NAME),
        SCENE_DETECTION("scene_detection", SCENE_DETECTION_BASE_NODE_CLASS_NAME, SCENE_DETECTION_DUMMY_NODE_CLASS_NAME),
        /**
         * The base class here is a concrete node class, not a *NodeBase class. find(Class) with
         * that concrete class returns this group.
         */
        SELFIE_CORRECTION("selfie_correction", SEC_V1_SELFIE_CORRECTION_NODE_CLASS_NAME),
        SINGLE_BOKEH("single_bokeh", SINGLE_BOKEH_BASE_NODE_CLASS_NAME, SINGLE_BOKEH_DUMMY_NODE_CLASS_NAME),
        SINGLE_IN_FOCUS("single_in_focus", SINGLE_IN_FOCUS_BASE_NODE_CLASS_NAME, SINGLE_IN_FOCUS_DUMMY_NODE_CLASS_NAME),
        SMART_SCAN("smart_scan", SMART_SCAN_BASE_NODE_CLASS_NAME, SMART_SCAN_DUMMY_NODE_CLASS_NAME),
        SSHDR("sshdr", SSHDR_BASE_NODE_CLASS_NAME, SSHDR_DUMMY_NODE_CLASS_NAME),
        SUPER_NIGHT("super_night", SUPER_NIGHT_BASE_NODE_CLASS_NAME, SUPER_NIGHT_DUMMY_NODE_CLASS_NAME),
        SUPER_RESOLUTION("super_resolution", SUPER_RESOLUTION_BASE_NODE_CLASS_NAME, SUPER_RESOLUTION_DUMMY_NODE_CLASS_NAME),
        SUPER_RESOLUTION_RAW("super_resolution_raw", SUPER_RESOLUTION_RAW_BASE_NODE_CLASS_NAME, SUPER_RESOLUTION_RAW_DUMMY_NODE_CLASS_NAME),
        SUPER_RESOLUTION_TETRA("super_resolution_tetra", TETRA_SR_BASE_NODE_CLASS_NAME, TETRA_SR_DUMMY_NODE_CLASS_NAME),
        SW_ND_FILTER("sw_nd_filter", SW_ND_FILTER_BASE_NODE_CLASS_NAME, SW_ND_FILTER_DUMMY_NODE_CLASS_NAME),
        MACRO_RAW_SR("macro_raw_sr", MACRO_RAW_SR_BASE_NODE_CLASS_NAME, MACRO_RAW_SR_DUMMY_NODE_CLASS_NAME),
        AI_CLEAR_ZOOM("ai_clear_zoom", AI_CLEAR_ZOOM_BASE_NODE_CLASS_NAME, AI_CLEAR_ZOOM_DUMMY_NODE_CLASS_NAME),
        /**
         * SWLDC and SWUWDC are separate groups with different base classes. A lookup by one name
         * or class never returns the other.
         */
        SWLDC("swldc", UW_DISTORTION_BASE_NODE_CLASS_NAME, UW_DISTORTION_DUMMY_NODE_CLASS_NAME),
        SWUWDC("swuwdc", ARC_V1_UW_DISTORTION_CORRECTION_NODE_CLASS_NAME),
        UDC_RESTORATION("udc_restoration", UDC_BASE_NODE_CLASS_NAME, UDC_DUMMY_NODE_CLASS_NAME),
        UW_SUPER_RESOLUTION("uw_super_resolution", UW_SUPER_RESOLUTION_BASE_NODE_CLASS_NAME, UW_SUPER_RESOLUTION_DUMMY_NODE_CLASS_NAME),
        /**
         * The library name is "pro_single_rgb", which differs from the constant name. find(String)
         * must be given "pro_single_rgb", and passing "pro_rgb_conversion" returns null.
         */
        PRO_RGB_CONVERSION("pro_single_rgb", PRO_RGB_CONVERSION_BASE_NODE_CLASS_NAME, PRO_RGB_CONVERSION_DUMMY_NODE_CLASS_NAME);

        /**
         * Exact, case-sensitive key for find(String). It is never null, because each constant
         * passes a string literal.
         */
        final String featureLibName;
        /**
         * Loaded without running static initializers, because initialize is false. It is the key
         * for find(Class) and is returned, cast, by getBaseNodeClass.
         */
        final Class<?> baseNodeClass;
        /**
         * Null for groups built with the two-argument constructor; otherwise it is loaded the same
         * way as baseNodeClass.
         */
        final Class<?> dummyNodeClass;

        /**
         * Used by groups that have no dummy class; delegates with null so that the three-argument
         * constructor skips loading a dummy class.
         */
        NodeFeatureGroup(String featureLibName, String baseClassName) {
            this(featureLibName, baseClassName, null);
        }

        /**
         * Resolves the base class and, when a name is given, the dummy class through this enum's
         * own class loader. A missing class is rethrown as IllegalArgumentException. Because this
         * runs during enum initialization, the Java runtime reports it as
         * ExceptionInInitializerError on first use, and later uses of the enum fail with
         * NoClassDefFoundError.
         */
        NodeFeatureGroup(String featureLibName, String baseClassName, String dummyClassName) {
            try {
                this.featureLibName = featureLibName;
                // Passing false for initialize loads and links the class without running its
                // static initializers. Building the enum therefore does not start any node code.
                this.baseNodeClass = Class.forName(baseClassName, false, NodeFeatureGroup.class.getClassLoader());
                // The null check is what lets the two-argument constructor work; Class.forName
                // with a null name would throw instead of returning null.
                this.dummyNodeClass = dummyClassName != null ? Class.forName(dummyClassName, false, NodeFeatureGroup.class.getClassLoader()) : null;
            } catch (ClassNotFoundException e) {
                // The message carries the ClassNotFoundException text but not the exception as a
                // cause, so the original stack trace is not chained.
                throw new IllegalArgumentException("Fail to get base/dummy node class " + e);
            }
        }

        /**
         * Linear scan in declaration order comparing featureLibName exactly. A null or unknown
         * name matches no constant and returns null, because String.equals(null) is false. For
         * example, "human_tracking_body" returns HUMAN_TRACKING_BODY, and "Human_Tracking" returns
         * null.
         */
        public static NodeFeatureGroup find(String featureLibName) {
            return Arrays.stream(NodeFeatureGroup.values())
                    .filter(e -> NodeFeatureGroup.matchesFeatureLibName(featureLibName, e))
                    .findFirst()
                    .orElse(null);
        }

        /**
         * Linear scan comparing baseNodeClass with equals, which for Class objects means identity.
         * A subclass of a base class does not match. A null argument returns null. Shared base
         * classes resolve to the first declared constant.
         */
        public static NodeFeatureGroup find(Class<?> baseClass) {
            return Arrays.stream(NodeFeatureGroup.values())
                    .filter(e -> NodeFeatureGroup.matchesBaseNodeClass(baseClass, e))
                    .findFirst()
                    .orElse(null);
        }

        /**
         * Public predicate used as the filter in find(String); it delegates to the private
         * comparison so that the argument order stays fixed.
         */
        public static boolean matchesFeatureLibName(String featureLibName, NodeFeatureGroup e) {
            return featureLibNameMatches(featureLibName, e);
        }

        /**
         * Takes a raw Class so that callers holding any Class reference can use it. It delegates
         * to the private comparison used by find(Class).
         */
        public static boolean matchesBaseNodeClass(Class baseClass, NodeFeatureGroup e) {
            return baseNodeClassMatches(baseClass, e);
        }

        /**
         * Calls equals on the stored name, never on the argument, so a null featureLibName simply
         * yields false.
         */
        private static boolean featureLibNameMatches(String featureLibName, NodeFeatureGroup e) {
            return e.featureLibName.equals(featureLibName);
        }

        /**
         * Calls equals on the stored class, which is never null, so a null baseClass yields false
         * instead of throwing.
         */
        private static boolean baseNodeClassMatches(Class baseClass, NodeFeatureGroup e) {
            return e.baseNodeClass.equals(baseClass);
        }

        /**
         * The cast is unchecked: Java performs no runtime check that baseNodeClass extends Node.
         * Whatever class was loaded is returned as is, and any mismatch appears only where the
         * caller uses it as a Node subclass.
         */
        public Class<? extends Node> getBaseNodeClass() {
            return (Class<? extends Node>) baseNodeClass;
        }
    }

    /**
     * Each constant links a dotted version name to one concrete node class and an immutable
     * property list. find(String) is the only lookup, and it compares the whole name exactly; no
     * segment of the dotted name is split out or parsed here.
     */
    public static enum NodeFeatureVersion {
        /**
         * Several constants share a target class, such as the human tracking variants. Mapping
         * from name to class is therefore one-to-one, but mapping from class back to name is not,
         * and this enum offers no class-based lookup.
         */
        AEBHDR_ARCSOFT_V1("aebhdr.arcsoft.v1", ARC_V1_AEB_HDR_NODE_CLASS_NAME),
        AIMODE_SAMSUNG_V1("aimode.samsung.v1", SEC_V1_AI_HIGH_RES_NODE_CLASS_NAME),
        AIMODE_SAMSUNG_V2("aimode.samsung.v2", SEC_V2_AI_HIGH_RES_NODE_CLASS_NAME),
        ALL_IN_FOCUS_ARCSOFT_V1("all_in_focus.arcsoft.v1", ARC_V1_ALL_IN_FOCUS_NODE_CLASS_NAME),
        BEAUTY_SAMSUNG_V4("beauty.samsung.v4", SEC_V4_BEAUTY_NODE_CLASS_NAME),
        DUAL_BOKEH_SAMSUNG_V1("dual_bokeh.samsung.v1", SEC_V1_DUAL_BOKEH_NODE_CLASS_NAME),
        EVENT_DETECTION_SAMSUNG_V1("event_detection.samsung.v1", SEC_V1_EVENT_DETECTION_NODE_CLASS_NAME),
        EVENT_DETECTION_SAMSUNG_V2("event_detection.samsung.v2", SEC_V2_EVENT_DETECTION_NODE_CLASS_NAME),
        IMAGE_CODEC_SAMSUNG_V1("image_codec.samsung.v1", SEC_V1_IMAGE_CODEC_NODE_CLASS_NAME),
        FACE_ALIGNMENT_ARCSOFT_V1("face_alignment.arcsoft.v1", ARC_V1_FACE_ALIGNMENT_NODE_CLASS_NAME),
        FACE_LANDMARK_ARCSOFT_V1("face_landmark.arcsoft.v1", ARC_V1_FACE_LANDMARK_NODE_CLASS_NAME),
        FACE_LANDMARK_ARCSOFT_V2("face_landmark.arcsoft.v2", ARC_V2_FACE_LANDMARK_NODE_CLASS_NAME),
        FACIAL_ATTRIBUTE_SAMSUNG_V1("facial_attribute.samsung.v1", SEC_FACIAL_ATTRIBUTE_NODE_CLASS_NAME),
        FACIAL_RESTORATION_ARCSOFT_V1("facial_restoration.arcsoft.v1", ARC_V1_FACE_RESTORATION_NODE_CLASS_NAME),
        FOOD_SAMSUNG_V1("food.samsung.v1", SEC_V1_SALIENCY_FOOD_NODE_CLASS_NAME),
        FR_TRACKING_ARCSOFT_V1("fr_tracking.arcsoft.v1", ARC_V1_FR_TRACKING_NODE_CLASS_NAME),
        FUSION_HIGH_RES_ARCSOFT_V1("fusion_high_res.arcsoft.v1", ARC_V1_FUSION_HIGH_RES_NODE_CLASS_NAME),
        HIFILLS_MPI_V1("hifills.mpi.v1", MPI_V1_HIFILLS_NODE_CLASS_NAME),
        HIGH_RES_ARCSOFT_V1("high_res.arcsoft.v1", ARC_V1_HIGH_RES_NODE_CLASS_NAME),
        HIGH_RES_ARCSOFT_V2("high_res.arcsoft.v2", ARC_V2_HIGH_RES_NODE_CLASS_NAME),
        HUMAN_TRACKING_ARCSOFT_V2("human_tracking.arcsoft.v2", ARC_V2_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_ARCSOFT_V3("human_tracking.arcsoft.v3", ARC_V3_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_ARCSOFT_V4("human_tracking.arcsoft.v4", ARC_V4_HUMAN_TRACKING_NODE_CLASS_NAME),
        /**
         * BODY, FACE and HAND versions reuse the same target classes as the plain human tracking
         * versions of the same number. Only the name string differs.
         */
        HUMAN_TRACKING_BODY_ARCSOFT_V2("human_tracking_body.arcsoft.v2", ARC_V2_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_BODY_ARCSOFT_V3("human_tracking_body.arcsoft.v3", ARC_V3_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_BODY_ARCSOFT_V4("human_tracking_body.arcsoft.v4", ARC_V4_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_FACE_ARCSOFT_V2("human_tracking_face.arcsoft.v2", ARC_V2_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_FACE_ARCSOFT_V3("human_tracking_face.arcsoft.v3", ARC_V3_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_FACE_ARCSOFT_V4("human_tracking_face.arcsoft.v4", ARC_V4_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_HAND_ARCSOFT_V2("human_tracking_hand.arcsoft.v2", ARC_V2_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_HAND_ARCSOFT_V3("human_tracking_hand.arcsoft.v3", ARC_V3_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_HAND_ARCSOFT_V4("human_tracking_hand.arcsoft.v4", ARC_V4_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_SEGMENTATION_SAMSUNG_V1("human_segmentation.samsung.v1", SEC_V1_HUMAN_SEGMENTATION_NODE_CLASS_NAME),
        HUMAN_SEGMENTATION_SAMSUNG_V2("human_segmentation.samsung.v2", SEC_V2_HUMAN_SEGMENTATION_NODE_CLASS_NAME),
        HYBRIDHDR_ARCSOFT_V1("hybridhdr.arcsoft.v1", ARC_V1_HYBRID_HDR_NODE_CLASS_NAME),
        IMAGE_ENHANCE_ARCSOFT_V1("image_enhance.arcsoft.v1", ARC_V1_SIE_NODE_CLASS_NAME),
        LLHDR_ARCSOFT_V1("llhdr.arcsoft.v1", ARC_V1_LLHDR_NODE_CLASS_NAME),
        LLHDR_ARCSOFT_V3("llhdr.arcsoft.v3", ARC_V3_LLHDR_NODE_CLASS_NAME),
        LLHDR_ARCSOFT_V4("llhdr.arcsoft.v4", ARC_V4_LLHDR_NODE_CLASS_NAME),
        LLHDR_MPI_V1("llhdr.mpi.v1", MPI_V1_LLHDR_NODE_CLASS_NAME),
        LOCALTM_SAMSUNG_V1("localtm.samsung.v1", SEC_V1_LOCAL_TM_NODE_CLASS_NAME),
        MFHDR_ARCSOFT_V1("mfhdr.arcsoft.v1", ARC_V1_MFHDR_NODE_CLASS_NAME),
        MFHDR_ARCSOFT_V2("mfhdr.arcsoft.v2", ARC_V2_MFHDR_NODE_CLASS_NAME),
        MFHDR_ARCSOFT_V3("mfhdr.arcsoft.v3", ARC_V3_MFHDR_NODE_CLASS_NAME),
        MFHDR_ARCSOFT_V4("mfhdr.arcsoft.v4", ARC_V4_MFHDR_NODE_CLASS_NAME),
        MFHDR_MPI_V1("mfhdr.mpi.v1", MPI_V1_MFHDR_NODE_CLASS_NAME),
        /**
         * One of the six constants carrying SUPPORT_INCOMPLETE_MERGE, passed as an immutable
         * List.of. The other constants get an empty immutable list from the two-argument
         * constructor.
         */
        MFRP_MPI_V1("mfrp.mpi.v1", MPI_V1_MFRP_NODE_CLASS_NAME, List.of(Property.SUPPORT_INCOMPLETE_MERGE)),
        /**
         * The first segment here is "astroPhoto", while the ASTRO_PHOTO group name is
         * "astro_photo". Because lookup is by the whole string, callers must pass
         * "astroPhoto.arcsoft.v1" exactly.
         */
        ASTRO_PHOTO_ARC_V1("astroPhoto.arcsoft.v1", ARC_V1_ASTRO_PHOTO_NODE_CLASS_NAME),
        PANORAMA_SAMSUNG_V1("panorama.samsung.v1", PANORAMA_NODE_CLASS_NAME),
        SCENE_DETECTION_SAMSUNG_V1("scene_detection.samsung.v1", SRIB_SCENE_DETECTION_NODE_CLASS_NAME),
        SELFIE_CORRECTION_SAMSUNG_V1("selfie_correction.samsung.v1", SEC_V1_SELFIE_CORRECTION_NODE_CLASS_NAME),
        SINGLE_BOKEH_SAMSUNG_V2("single_bokeh.samsung.v2", SEC_V2_SINGLE_BOKEH_NODE_CLASS_NAME),
        SINGLE_IN_FOCUS_SAMSUNG_V1("single_in_focus.samsung.v1", SR_V1_SINGLE_IN_FOCUS_NODE_CLASS_NAME),
        SMART_SCAN_SAMSUNG_V2("smart_scan.samsung.v2", SRCB_V2_SMART_SCAN_NODE_CLASS_NAME),
        SSHDR_ARCSOFT_V1("sshdr.arcsoft.v1", ARC_V1_SSHDR_NODE_CLASS_NAME),
        SUPER_NIGHT_ARCSOFT_V3("super_night.arcsoft.v3", ARC_V3_SUPER_NIGHT_NODE_CLASS_NAME),
        SUPER_NIGHT_MPI_V2("super_night.mpi.v2", MPI_V2_SUPER_NIGHT_NODE_CLASS_NAME, List.of(Property.SUPPORT_INCOMPLETE_MERGE)),
        SUPER_RESOLUTION_ARCSOFT_V2("super_resolution.arcsoft.v2", ARC_V2_SUPER_RESOLUTION_NODE_CLASS_NAME, List.of(Property.SUPPORT_INCOMPLETE_MERGE)),
        SUPER_RESOLUTION_RAW_ARCSOFT_V1("super_resolution_raw.arcsoft.v1", ARC_V1_SUPER_RESOLUTION_RAW_NODE_CLASS_NAME),
        SUPER_RESOLUTION_RAW_ARCSOFT_V2("super_resolution_raw.arcsoft.v2", ARC_V2_SUPER_RESOLUTION_RAW_NODE_CLASS_NAME),
        /**
         * Lookup uses the string "super_resolution_tetra.samsung.v1", not the constant name, so a
         * name built from "tetra_sr" finds nothing.
         */
        TETRA_SR_SAMSUNG_V1("super_resolution_tetra.samsung.v1", SEC_V1_TETRA_SR_NODE_CLASS_NAME, List.of(Property.SUPPORT_INCOMPLETE_MERGE)),
        MACRO_RAW_SR_ARCSOFT_V1("macro_raw_sr.arcsoft.v1", ARC_V1_MACRO_RAW_SR_NODE_CLASS_NAME),
        AI_CLEAR_ZOOM_ARCSOFT_V1("ai_clear_zoom.arcsoft.v1", ARC_V1_AI_CLEAR_ZOOM_NODE_CLASS_NAME, List.of(Property.SUPPORT_INCOMPLETE_MERGE)),
        AI_CLEAR_ZOOM_ARCSOFT_V2("ai_clear_zoom.arcsoft.v2", ARC_V2_AI_CLEAR_ZOOM_NODE_CLASS_NAME, List.of(Property.SUPPORT_INCOMPLETE_MERGE)),
        SWLDC_SAMSUNG_V1("swldc.samsung.v1", SEC_V1_UW_DISTORTION_NODE_CLASS_NAME),
        SWUWDC_ARCSOFT_V1("swuwdc.arcsoft.v1", ARC_V1_UW_DISTORTION_CORRECTION_NODE_CLASS_NAME),
        SW_ND_FILTER_ARCSOFT_V1("sw_nd_filter.arcsoft.v1", ARC_V1_SW_ND_FILTER_NODE_CLASS_NAME),
        UDC_RESTORATION_SAMSUNG_V1("udc_restoration.samsung.v1", SEC_V1_UDC_NODE_CLASS_NAME),
        UDC_RESTORATION_SAMSUNG_V2("udc_restoration.samsung.v2", SEC_V2_UDC_NODE_CLASS_NAME),
        UW_SUPER_RESOLUTION_ARCSOFT_V1("uw_super_resolution.arcsoft.v1", ARC_V1_UW_SUPER_RESOLUTION_NODE_CLASS_NAME),
        /**
         * The name uses "pro_single_rgb", matching the PRO_RGB_CONVERSION group's library name
         * rather than the constant name.
         */
        PRO_RGB_CONVERSION_MPI_V1("pro_single_rgb.mpi.v1", MPI_V1_PRO_RGB_CONVERSION_NODE_CLASS_NAME);

        /**
         * Exact, case-sensitive key compared by find(String); it is never null, because every
         * constant passes a literal.
         */
        final String featureMajorName;
        /**
         * Loaded without static initialization, using the same loader rule as in NodeFeatureGroup.
         */
        final Class<?> targetNodeClass;
        /**
         * Never null. Both Collections.emptyList() and List.of return unmodifiable lists, so
         * calling add on this field throws UnsupportedOperationException.
         */
        final List<Property> propertyList;

        /**
         * Supplies an empty, shared, immutable list so that constants without properties never
         * hold null.
         */
        NodeFeatureVersion(String featureMajorName, String className) {
            this(featureMajorName, className, Collections.emptyList());
        }

        /**
         * A missing target class becomes IllegalArgumentException, which aborts initialization of
         * the whole enum, not only the constant that named it. One absent class therefore makes
         * every version lookup fail.
         */
        NodeFeatureVersion(String featureMajorName, String className, List<Property> propertyList) {
            try {
                this.featureMajorName = featureMajorName;
                this.targetNodeClass = Class.forName(className, false,
                        NodeFeatureVersion.class.getClassLoader());
                // Stores the list reference as given. All current callers pass immutable lists, so
                // no copy is made.
                this.propertyList = propertyList;
            } catch (ClassNotFoundException e) {
                // As in NodeFeatureGroup, only the message of the ClassNotFoundException is kept,
                // not the exception as a cause.
                throw new IllegalArgumentException("Fail to get target node class " + e);
            }
        }

        /**
         * Public filter predicate used by find(String); delegates to the private comparison.
         */
        public static boolean matchesFeatureMajorName(String featureMajorName, NodeFeatureVersion e) {
            return featureMajorNameMatches(featureMajorName, e);
        }

        /**
         * Compares with equals on the stored name, so a null argument gives false.
         */
        private static boolean featureMajorNameMatches(String featureMajorName, NodeFeatureVersion e) {
            return e.featureMajorName.equals(featureMajorName);
        }

        /**
         * Linear scan over all constants in declaration order, returning the first whose
         * featureMajorName equals the argument exactly, or null. For example, "llhdr.arcsoft.v3"
         * returns LLHDR_ARCSOFT_V3, while "llhdr.arcsoft.v2" returns null because no such constant
         * exists.
         */
        public static NodeFeatureVersion find(String featureMajorName) {
            return Arrays.stream(NodeFeatureVersion.values())
                    .filter(e -> NodeFeatureVersion.matchesFeatureMajorName(featureMajorName, e))
                    .findFirst()
                    .orElse(null);
        }
    }
}
