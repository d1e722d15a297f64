/*
 * Collects thirty stateless yes/no checks behind one Predicate type, and kind picks the check at
 * construction. Stream configs are tested for minimum resolution, default sensor pixel mode or
 * support. Factory configurations are tested for preview-in-HAL and feature availability. Picture
 * callback size configs are tested for a first to fourth size or camera id, through PhotoMakerBase
 * or VideoMakerBase helpers. Processing nodes are tested for activation. Only the immutable kind
 * is stored, so one instance gives the same answer for the same input however often it is used.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.node.MivezaCompositionGuideNode;
import com.samsung.android.camera.core2.node.astroPhoto.AstroPhotoNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;

import java.util.function.Predicate;

public final class MakerNodeConditionPredicate implements Predicate {
    // selects which condition test() checks
    public final int kind;

    public MakerNodeConditionPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        // Each case casts obj to the type its helper expects, so the kind and the element being
        // tested must agree. A mismatch throws ClassCastException rather than returning false.
        switch (this.kind) {
            case 0:
                return AiHighResPhotoMaker.isMinimumResolutionConfig((CamCapabilityContainer.SecStreamConfig) obj);
            case 1:
                return AutoBeautyPhotoMaker.isDefaultSensorPixelMode((CamCapabilityContainer.SecStreamConfig) obj);
            case 2:
                return BeautyPhotoMaker.isDefaultSensorPixelMode((CamCapabilityContainer.SecStreamConfig) obj);
            case 3:
                // Kinds 3 to 7 take a MakerFactory.Configuration and delegate to static checks on
                // MakerFactory$1.
                return MakerFactory$1.isSingleBokehAndBeautyPreviewInHal((MakerFactory.Configuration) obj);
            case 4:
                return MakerFactory$1.isSuperSlowMotionUnavailable((MakerFactory.Configuration) obj);
            case 5:
                return MakerFactory$1.isVideoBeautySnapNotSupported((MakerFactory.Configuration) obj);
            case 6:
                return MakerFactory$1.isAutoBeautyPreviewInHal((MakerFactory.Configuration) obj);
            case 7:
                return MakerFactory$1.isBeautyPhotoPreviewInHal((MakerFactory.Configuration) obj);
            case 8:
                // The PhotoMakerBase kinds (8 to 13) and VideoMakerBase kinds (16 to 22) are not
                // in slot order. For example, kind 8 checks the third size and kind 9 the second.
                // Look up the helper name rather than assume that kind n maps to slot n.
                return PhotoMakerBase.hasThirdPicCbSize((PicCbImgSizeConfig) obj);
            case 9:
                return PhotoMakerBase.hasSecondPicCbSize((PicCbImgSizeConfig) obj);
            case 10:
                return PhotoMakerBase.hasSecondPicCbCameraId((PicCbImgSizeConfig) obj);
            case 11:
                return PhotoMakerBase.hasThirdPicCbCameraId((PicCbImgSizeConfig) obj);
            case 12:
                return PhotoMakerBase.hasFirstPicCbSize((PicCbImgSizeConfig) obj);
            case 13:
                return PhotoMakerBase.hasFourthPicCbSize((PicCbImgSizeConfig) obj);
            case 14:
                return RearPhotoMaker.isDefaultSensorPixelMode((CamCapabilityContainer.SecStreamConfig) obj);
            case 15:
                return SelfiePhotoMaker.isSupportedStreamConfig((CamCapabilityContainer.SecStreamConfig) obj);
            case 16:
                // These VideoMakerBase kinds mirror the PhotoMakerBase ones above, but with their
                // own numbering. For example, the third camera id is kind 16 here and kind 11
                // there.
                return VideoMakerBase.hasThirdPicCbCameraId((PicCbImgSizeConfig) obj);
            case 17:
                return VideoMakerBase.hasThirdPicCbSize((PicCbImgSizeConfig) obj);
            case 18:
                return VideoMakerBase.hasSecondPicCbSize((PicCbImgSizeConfig) obj);
            case 19:
                return VideoMakerBase.hasFourthPicCbSize((PicCbImgSizeConfig) obj);
            case 20:
                return VideoMakerBase.hasFirstPicCbSize((PicCbImgSizeConfig) obj);
            case 21:
                return VideoMakerBase.hasSecondPicCbCameraId((PicCbImgSizeConfig) obj);
            case 22:
                return VideoMakerBase.hasFourthPicCbCameraId((PicCbImgSizeConfig) obj);
            case 23:
                // Kinds 23 to 28 and the default only ask whether a node is activated. They differ
                // just in the cast, which decides which node class the kind accepts.
                return ((SaivQRCodeNode) obj).isActivated();
            case 24:
                return ((FaceLandmarkNodeBase) obj).isActivated();
            case 25:
                // Kinds 25 and 26 are the same AstroPhotoNodeBase activation check.
                return ((AstroPhotoNodeBase) obj).isActivated();
            case 26:
                return ((AstroPhotoNodeBase) obj).isActivated();
            case 27:
                return ((SceneDetectionNodeBase) obj).isActivated();
            case 28:
                return ((MivezaCompositionGuideNode) obj).isActivated();
            default:
                return ((SmartScanNodeBase) obj).isActivated();
        }
    }
}
