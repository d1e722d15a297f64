/*
 * Hands a preview node, together with a CaptureResult captured at construction, to one of two
 * static preview handlers of AutoBeautyPhotoMaker. The same result object is reused on every
 * accept call, so one instance ties all nodes it consumes to a single capture result.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.node.MivezaCompositionGuideNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;

import java.util.function.Consumer;

public final class AutoBeautyResultConsumer implements Consumer {

    public final int caseIndex;
    public final AutoBeautyPhotoMaker maker;
    /**
     * Captured once and passed to the handler unchanged on every call. Nothing in this class
     * replaces it.
     */
    public final CaptureResult result;

    public AutoBeautyResultConsumer(AutoBeautyPhotoMaker autoBeautyPhotoMaker, CaptureResult captureResult, int i) {
        this.caseIndex = i;
        this.maker = autoBeautyPhotoMaker;
        this.result = captureResult;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.caseIndex;
        AutoBeautyPhotoMaker autoBeautyPhotoMaker = this.maker;
        CaptureResult captureResult = this.result;
        switch (i) {
            case 0:
                // Index 0 is the only one that treats the value as a scene detection node, and a
                // value of another type throws ClassCastException.
                AutoBeautyPhotoMaker.onPreviewSceneDetection(autoBeautyPhotoMaker, captureResult, (SceneDetectionNodeBase) obj);
                return;
            // Any index but 0 casts to MivezaCompositionGuideNode, so passing a scene detection
            // node with such an index throws ClassCastException.
            default:
                AutoBeautyPhotoMaker.onPreviewCompositionGuide(autoBeautyPhotoMaker, captureResult, (MivezaCompositionGuideNode) obj);
                return;
        }
    }
}
