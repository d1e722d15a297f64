/*
 * Pairs up to three captured values with an integer selector, so that one Consumer class can stand
 * in for nine different callback bodies across the photo makers and MakerCallbackManager. The
 * selector is fixed at construction and read on every accept call, so an instance always forwards
 * to the same static method. accept casts the captured values and the consumed argument to the
 * types that method takes, then calls it and returns nothing.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.hardware.camera2.CaptureFailure;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.callback.AgifEventCallback;
import com.samsung.android.camera.core2.callback.BrightnessValueCallback;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.WatermarkGenerator;

import java.io.File;
import java.util.function.Consumer;

/**
 * Shared consumer for several lambdas; {@code kind} selects which lambda body receives the captured values.
 */
public final class MakerActionConsumer implements Consumer {
    /**
     * The captured slots are passed in this order. For kinds 0, 1, 2, 5 and 6 they are the
     * enclosing callback object, a File and a Size. For kind 3 they are a Long, an Integer and a
     * CamDevice.
     */
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;
    /**
     * Chooses the branch in accept. Any value other than 0 to 7, such as 8, -1 or 42, falls to the
     * default branch and reaches the SinglePortraitPhotoMaker error handler.
     */
    public final int kind;

    /**
     * kind is the last argument here, the reverse of the MakerCallbackConsumer2 constructor.
     */
    public MakerActionConsumer(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.f$0 = first;
        this.f$1 = second;
        this.f$2 = third;
    }

    @Override
    public final void accept(Object obj) {
        // The casts are checked only when accept runs. A captured value or argument of the wrong
        // type throws ClassCastException here, not at construction.
        switch (this.kind) {
            case 0:
                // Kinds 0, 1, 2, 5 and 6 share this shape: the consumed value is the
                // AgifEventCallback to notify with the captured File and Size.
                AutoBeautyPhotoMaker$1.lambda$onComplete$1((AutoBeautyPhotoMaker$1) this.f$0, (File) this.f$1, (Size) this.f$2, (AgifEventCallback) obj);
                return;
            case 1:
                AutoPhotoMaker$1.lambda$onComplete$2((AutoPhotoMaker$1) this.f$0, (File) this.f$1, (Size) this.f$2, (AgifEventCallback) obj);
                return;
            case 2:
                BeautyPhotoMaker$1.lambda$onComplete$0((BeautyPhotoMaker$1) this.f$0, (File) this.f$1, (Size) this.f$2, (AgifEventCallback) obj);
                return;
            case 3:
                // The consumed value is the BrightnessValueCallback, which receives the captured
                // Long, Integer and CamDevice.
                MakerCallbackManager.lambda$dispatchBrightnessValueChanged$0((Long) this.f$0, (Integer) this.f$1, (CamDevice) this.f$2, (BrightnessValueCallback) obj);
                return;
            case 4:
                ProPhotoMaker.lambda$configureWatermarkInfo$10((ProPhotoMaker) this.f$0, (ImageInfo) this.f$1, (ExtraBundle) this.f$2, (WatermarkGenerator) obj);
                return;
            case 5:
                RearPhotoMaker$1.lambda$onComplete$7((RearPhotoMaker$1) this.f$0, (File) this.f$1, (Size) this.f$2, (AgifEventCallback) obj);
                return;
            case 6:
                SelfiePhotoMaker$1.lambda$onComplete$1((SelfiePhotoMaker$1) this.f$0, (File) this.f$1, (Size) this.f$2, (AgifEventCallback) obj);
                return;
            case 7:
                // Kind 7 and the default branch both consume a ProcessRequest and capture a
                // Context and the CaptureFailure to handle.
                SingleBokehPhotoMaker$3.lambda$processErrorRequest$0((SingleBokehPhotoMaker$3) this.f$0, (Context) this.f$1, (CaptureFailure) this.f$2, (ProcessRequest) obj);
                return;
            default:
                SinglePortraitPhotoMaker$1.lambda$onError$0((SinglePortraitPhotoMaker$1) this.f$0, (Context) this.f$1, (CaptureFailure) this.f$2, (ProcessRequest) obj);
                return;
        }
    }
}
