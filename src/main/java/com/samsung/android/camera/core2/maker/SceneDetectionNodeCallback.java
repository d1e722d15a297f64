/*
 * Forwards scene detection results from the node to the scene detection event callback registered
 * with the owning DualBokehPhotoMaker. Each result is logged at debug level first, and the static
 * helper only calls notifySceneDetection.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.SceneDetectionEventCallback;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Arrays;
import java.util.Optional;

class SceneDetectionNodeCallback implements SceneDetectionNodeBase.NodeCallback {
    final DualBokehPhotoMaker maker;

    public SceneDetectionNodeCallback(DualBokehPhotoMaker maker) {
        this.maker = maker;
    }

    private void notifySceneDetection(int sceneIndex, long[] sceneInfo, SceneDetectionEventCallback sceneDetectionEventCallback) {
        CLog.d(DualBokehPhotoMaker.getDualBokehTag(), "onDetectScene : sceneIndex=" + sceneIndex + ", sceneInfo=" + Arrays.toString(sceneInfo));
        // mCamDevice is read when the event is sent, and it is passed along even if it is null.
        sceneDetectionEventCallback.onSceneDetectionEvent(sceneIndex, sceneInfo, maker.mCamDevice);
    }

    private static void dispatchSceneDetection(SceneDetectionNodeCallback o, int sceneIndex, long[] sceneInfo, SceneDetectionEventCallback sceneDetectionEventCallback) {
        o.notifySceneDetection(sceneIndex, sceneInfo, sceneDetectionEventCallback);
    }

    @Override
    public void onDetectScene(int sceneIndex, long[] sceneInfo) {
        // Nothing is sent when no callback is registered. Unlike the palm callback, the device is
        // not checked for null here.
        Optional.ofNullable(maker.mMakerCallbackManager.getSceneDetectionEventCallback())
                .ifPresent(callback -> dispatchSceneDetection(this, sceneIndex, sceneInfo, callback));
    }
}
