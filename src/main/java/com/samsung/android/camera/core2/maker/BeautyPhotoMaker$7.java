/*
 * Sends scene detection results from the scene detection node, a scene ID plus a long array of
 * scene info, to the scene detection listener registered with the maker.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.SceneDetectionEventCallback;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;

import java.util.Optional;

class BeautyPhotoMaker$7 implements SceneDetectionNodeBase.NodeCallback {
    final BeautyPhotoMaker maker;

    public BeautyPhotoMaker$7(BeautyPhotoMaker beautyPhotoMaker) {
        this.maker = beautyPhotoMaker;
    }

    // Entry point used by the callback consumer
    public static void dispatchDetectScene(BeautyPhotoMaker$7 nodeCallback, int sceneId, long[] sceneInfo, SceneDetectionEventCallback sceneDetectionEventCallback) {
        nodeCallback.lambda$onDetectScene$0(sceneId, sceneInfo, sceneDetectionEventCallback);
    }

    private void lambda$onDetectScene$0(int sceneId, long[] sceneInfo, SceneDetectionEventCallback sceneDetectionEventCallback) {
        // The device is read from the maker when the listener is called, not captured when the
        // event arrived.
        sceneDetectionEventCallback.onSceneDetectionEvent(sceneId, sceneInfo, this.maker.mCamDevice);
    }

    @Override
    public void onDetectScene(int sceneId, long[] sceneInfo) {
        // No device check is made here, so the event is skipped only when no scene listener is
        // registered.
        Optional.ofNullable(this.maker.mMakerCallbackManager.getSceneDetectionEventCallback()).ifPresent(new SceneDetectionDispatcher(sceneId, 2, this, sceneInfo));
    }
}
