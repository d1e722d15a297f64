/*
 * A face-recognition node that does no recognition: the constructor passes -1, false and a 0x0
 * preview size to the base class. Each overridden method only logs that the dummy method was
 * called, under its own name.
 */
package com.samsung.android.camera.core2.node.faceRecognition;

import android.annotation.SuppressLint;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.FRFeatureDataRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

public class FaceRecogDummyNode extends FaceRecogNodeBase {
    private static final CLog.Tag FACE_RECOGNITION_DUMMY_TAG = new CLog.Tag(FaceRecogDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public FaceRecogDummyNode() {
        // The preview size is 0x0 because this node never processes frames.
        super(-1, FACE_RECOGNITION_DUMMY_TAG, false, new Size(0,0));
    }

    @Override
    public void requestFRFeatureData(FRFeatureDataRequest request) {
        printDummyMethodCallingMessage("requestFRFeatureData");
    }

    @Override
    protected void processCustomPreviewInternal(ImageBuffer image, ExtraBundle extraInfoResult) {
        printDummyMethodCallingMessage("processCustomPreviewInternal");
    }

    @Override
    public void setInterval(long MS) {
        // The requested interval is discarded, so getInterval does not reflect it.
        printDummyMethodCallingMessage("setInterval");
    }

    @Override
    public long getInterval() {
        printDummyMethodCallingMessage("getInterval");
        // Always returns -1, whatever setInterval was given.
        return -1L;
    }
}
