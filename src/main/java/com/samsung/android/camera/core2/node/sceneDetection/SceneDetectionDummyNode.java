package com.samsung.android.camera.core2.node.sceneDetection;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

/**
 * do nothing.
 */
public class SceneDetectionDummyNode extends SceneDetectionNodeBase {
    private static final CLog.Tag SCENE_DETECTION_DUMMY_TAG = new CLog.Tag(SceneDetectionDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public SceneDetectionDummyNode() {
        // -1 and false fill the nodeId and threadSafe parameters of SceneDetectionNodeBase. A 0x0
        // preview size is passed because no frame is ever read here.
        super(-1, SCENE_DETECTION_DUMMY_TAG, false, new Size(0, 0));
    }

    @Override
    public void setSceneDetectMode(int mode) {
        printDummyMethodCallingMessage("setSceneDetectMode");
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        printDummyMethodCallingMessage("setDeviceOrientation");
    }

    /**
     * isDetectable is not kept here, unlike in SribSceneDetectionNode, where it gates frame
     * processing.
     */
    @Override
    public void onRepeatingCaptureResult(CaptureResult captureResult, boolean isDetectable) {
        printDummyMethodCallingMessage("onRepeatingCaptureResult");
    }

    /**
     * Any frame handed in is left as it came.
     */
    @Override
    public void processBackgroundPreviewInternal(DirectBuffer in, ImageInfo imageInfo, ExtraBundle bundle) {
        printDummyMethodCallingMessage("processBackgroundPreviewInternal");
    }
}
