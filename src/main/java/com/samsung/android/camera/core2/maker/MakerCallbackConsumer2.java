/*
 * Holds one captured value and an integer selector, so that a single Consumer class can forward to
 * sixteen different static handlers in the photo makers, video makers, MakerBase and MakerUtils.
 * accept casts the captured value and the consumed argument to the types the chosen handler takes
 * and calls it. The instance keeps no other state, so repeated accept calls differ only in the
 * argument passed.
 */
package com.samsung.android.camera.core2.maker;

import android.media.Image;

import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.callback.AgifEventCallback;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.function.Consumer;

/**
 * Shared consumer for several lambdas; {@code kind} selects which lambda body receives the captured value.
 */
public final class MakerCallbackConsumer2 implements Consumer {
    /**
     * For most kinds this is the enclosing maker or callback object. For kind 14 it is an Integer,
     * and for the default branch an Image.
     */
    public final Object f$0;
    public final int kind;

    /**
     * kind comes first here, the reverse of the MakerActionConsumer constructor, so arguments must
     * be passed in this order.
     */
    public MakerCallbackConsumer2(int kind, Object captured) {
        this.kind = kind;
        this.f$0 = captured;
    }

    @Override
    public final void accept(Object obj) {
        // Casts are checked only at call time, so a mismatched captured value or argument throws
        // ClassCastException inside accept. Every kind outside 0 to 14 reaches the default branch.
        switch (this.kind) {
            case 0:
                // Kinds 0, 1, 2, 7 and 10 share a shape: the captured callback object handles a
                // progress event for the AgifEventCallback passed in.
                AutoBeautyPhotoMaker$1.lambda$onProgress$0((AutoBeautyPhotoMaker$1) this.f$0, (AgifEventCallback) obj);
                return;
            case 1:
                AutoPhotoMaker$1.lambda$onProgress$1((AutoPhotoMaker$1) this.f$0, (AgifEventCallback) obj);
                return;
            case 2:
                BeautyPhotoMaker$1.lambda$onProgress$1((BeautyPhotoMaker$1) this.f$0, (AgifEventCallback) obj);
                return;
            case 3:
                MultiExposurePhotoMaker.lambda$applyRawPicCbConfig$2((MultiExposurePhotoMaker) this.f$0, (CamCapabilityContainer.SecStreamConfig) obj);
                return;
            case 4:
                PhotoMakerBase$8.lambda$onReady$1((PhotoMakerBase$8) this.f$0, (MakerStateCallback) obj);
                return;
            case 5:
                ProPhotoMaker.RawData.lambda$checkThumbnailCondition$7((ProPhotoMaker.RawData) this.f$0, (ImageInfo) obj);
                return;
            case 6:
                RearPhotoMaker.lambda$prepareUhqCapture$0((RearPhotoMaker) this.f$0, (PicCbImgSizeConfig) obj);
                return;
            case 7:
                RearPhotoMaker$1.lambda$onProgress$6((RearPhotoMaker$1) this.f$0, (AgifEventCallback) obj);
                return;
            case 8:
                // Kinds 8 and 9 hand obj on without a cast, so those handlers take it as a plain
                // Object.
                SaliencyFoodPhotoMaker.lambda$notifyUserTouchEvent$1((SaliencyFoodPhotoMaker) this.f$0, obj);
                return;
            case 9:
                SelfiePhotoMaker.lambda$applyDualCbPreviewConfig$0((SelfiePhotoMaker) this.f$0, obj);
                return;
            case 10:
                SelfiePhotoMaker$1.lambda$onProgress$0((SelfiePhotoMaker$1) this.f$0, (AgifEventCallback) obj);
                return;
            case 11:
                SinglePortraitPhotoMaker.lambda$applyRawPicCbConfig$8((SinglePortraitPhotoMaker) this.f$0, (CamCapabilityContainer.SecStreamConfig) obj);
                return;
            case 12:
                SlowMotionVideoMakerBase.lambda$updateSpecialFpsRangeMode$0((SlowMotionVideoMakerBase) this.f$0, (CamCapabilityContainer.SpecialFunctionsFpsRange) obj);
                return;
            case 13:
                VideoMakerBase$3.lambda$onReady$0((VideoMakerBase$3) this.f$0, (MakerStateCallback) obj);
                return;
            case 14:
                // Both values are boxed Integers. The captured one is fixed per instance, while
                // obj changes with each call.
                MakerBase.lambda$updateRequest$13((Integer) this.f$0, (Integer) obj);
                return;
            default:
                // The default branch pairs the one captured Image with each ImageInfo consumed, so
                // every call reuses the same image.
                MakerUtils.BgNodeChainExecutor.lambda$executeInternal$1((Image) this.f$0, (ImageInfo) obj);
                return;
        }
    }
}
