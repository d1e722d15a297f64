/*
 * Bundles nineteen three-argument handlers into one Consumer. Two values are captured at
 * construction, and the object passed to accept becomes the third argument of the static handler
 * picked by kind. Both captured values are stored as Object and cast only when accept runs, so a
 * mismatch between kind and the captured types shows up then, not at construction.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.Point;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.callback.FoodEventCallback;
import com.samsung.android.camera.core2.callback.PanoramaEventCallback;
import com.samsung.android.camera.core2.callback.SlowMotionEventDetectionEventCallback;
import com.samsung.android.camera.core2.container.PanoramaCaptureResult;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.node.astroPhoto.AstroPhotoNodeBase;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.node.swNdFilter.SwNdFilterNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.Sequencer;
import com.samsung.android.camera.core2.util.WatermarkGenerator;

import java.util.function.Consumer;

public final class MakerEventConsumer implements Consumer {
    public final int kind;
    /**
     * For most kinds this is a maker or a maker's inner helper. For kinds 5, 10, 13, 15 and 16 it
     * is instead a plain value: a Size, an ImageInfo, an int array, a ProcessRequest.Sequence or a
     * SlowMotionEvent array.
     */
    public final Object val$context;
    /**
     * Second handler argument, such as a capture result, capability, image, device or image
     * buffer, cast by the selected branch.
     */
    public final Object val$payload;

    /**
     * The kind sits between the two captured values in the argument list. Swapping context and
     * payload still compiles and is only detected when accept casts them.
     */
    public MakerEventConsumer(Object obj, int i, Object obj2) {
        this.kind = i;
        this.val$context = obj;
        this.val$payload = obj2;
    }

    @Override
    public final void accept(Object obj) {
        // Every branch casts both captured values and the argument before calling. Any kind above
        // 17 or below 0 goes to the SW ND filter image handler.
        switch (this.kind) {
            case 0:
                AstroPhotoMaker$3.onAstroPhotoCreated((AstroPhotoMaker$3) this.val$context, (ImageBuffer) this.val$payload, (AstroPhotoNodeBase) obj);
                return;
            case 1:
                // Kinds 1, 2, 4 and 17 share one shape: a maker plus a CaptureResult, with a
                // SceneDetectionNodeBase as the argument. Each calls its own maker's handler.
                AutoPhotoMaker.applySceneDetection((AutoPhotoMaker) this.val$context, (CaptureResult) this.val$payload, (SceneDetectionNodeBase) obj);
                return;
            case 2:
                BeautyPhotoMaker.applySceneDetection((BeautyPhotoMaker) this.val$context, (CaptureResult) this.val$payload, (SceneDetectionNodeBase) obj);
                return;
            case 3:
                // Kinds 3, 9 and 14 share the shape of a CamCapability payload plus a
                // PicCbImgSizeConfig argument, but each calls a different maker's size-config
                // handler.
                BeautyPhotoMaker.applyBeautySizeConfig((BeautyPhotoMaker) this.val$context, (CamCapability) this.val$payload, (PicCbImgSizeConfig) obj);
                return;
            case 4:
                DualBokehPhotoMaker.applySceneDetection((DualBokehPhotoMaker) this.val$context, (CaptureResult) this.val$payload, (SceneDetectionNodeBase) obj);
                return;
            case 5:
                // Kind 5 takes a Size as context and a PanoramaCaptureResult as payload, whereas
                // kind 8 takes the panorama helper as context and the Size as payload.
                PanoramaPhotoMaker.applyCaptureResult((Size) this.val$context, (PanoramaCaptureResult) this.val$payload, (ImageInfo) obj);
                return;
            case 6:
                PanoramaPhotoMaker.notifyImageFile((PanoramaPhotoMaker) this.val$context, (ImageFile) this.val$payload, (PanoramaEventCallback) obj);
                return;
            case 7:
                PanoramaPhotoMaker$4.notifyPoint((PanoramaPhotoMaker$4) this.val$context, (Point) this.val$payload, (PanoramaEventCallback) obj);
                return;
            case 8:
                PanoramaPhotoMaker$4.applySize((PanoramaPhotoMaker$4) this.val$context, (Size) this.val$payload, (ImageInfo) obj);
                return;
            case 9:
                PhotoMakerBase.applySizeConfig((PhotoMakerBase) this.val$context, (CamCapability) this.val$payload, (PicCbImgSizeConfig) obj);
                return;
            case 10:
                // The context here is an ImageInfo rather than a maker. The payload is the
                // ExtraBundle, and the argument is a WatermarkGenerator.
                ProLitePhotoMaker.applyWatermark((ImageInfo) this.val$context, (ExtraBundle) this.val$payload, (WatermarkGenerator) obj);
                return;
            case 11:
                // Kinds 11 and 12 both take an AfResult argument but differ in payload: a
                // Sequencer here and an Image in kind 12.
                SaliencyFoodPhotoMaker.onAfResultForSequencer((SaliencyFoodPhotoMaker) this.val$context, (Sequencer) this.val$payload,
                        (SaliencyFoodPhotoMaker.AfDetector.AfResult) obj);
                return;
            case 12:
                SaliencyFoodPhotoMaker.onAfResultForImage((SaliencyFoodPhotoMaker) this.val$context, (Image) this.val$payload,
                        (SaliencyFoodPhotoMaker.AfDetector.AfResult) obj);
                return;
            case 13:
                // The context is an int array and the payload a CamDevice. The FoodEventCallback
                // argument is passed as the third handler argument.
                SaliencyFoodPhotoMaker$2.notifyFoodEvent((int[]) this.val$context, (CamDevice) this.val$payload, (FoodEventCallback) obj);
                return;
            case 14:
                SelfiePhotoMaker.applySelfieSizeConfig((SelfiePhotoMaker) this.val$context, (CamCapability) this.val$payload, (PicCbImgSizeConfig) obj);
                return;
            case 15:
                // The only branch that passes two arrays: an int[][] captured as payload and
                // another int[][] received as the argument, with a ProcessRequest.Sequence as
                // context.
                SingleBokehPhotoMaker$3.handleArrays((ProcessRequest.Sequence) this.val$context, (int[][]) this.val$payload, (int[][]) obj);
                return;
            case 16:
                SlowMotionVideoMaker$1.notifySlowMotionEvents((SlowMotionEvent[]) this.val$context, (CamDevice) this.val$payload,
                        (SlowMotionEventDetectionEventCallback) obj);
                return;
            case 17:
                SuperNightPhotoMaker.applySceneDetection((SuperNightPhotoMaker) this.val$context, (CaptureResult) this.val$payload, (SceneDetectionNodeBase) obj);
                return;
            default:
                SwNdFilterPhotoMaker$3.processImage((SwNdFilterPhotoMaker$3) this.val$context, (ImageBuffer) this.val$payload, (SwNdFilterNodeBase) obj);
                return;
        }
    }
}
