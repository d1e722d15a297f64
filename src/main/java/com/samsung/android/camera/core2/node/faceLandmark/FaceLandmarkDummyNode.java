/*
 * Stands in for a face-landmark node without touching any frame data. The super call receives id
 * -1, disabled and a 0x0 preview size. All three getters return -1, and every other override
 * except setLatestRepeatingCaptureResult only passes its own method name to
 * printDummyMethodCallingMessage.
 */
package com.samsung.android.camera.core2.node.faceLandmark;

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
public class FaceLandmarkDummyNode extends FaceLandmarkNodeBase {
    private static final CLog.Tag FACE_LANDMARK_DUMMY_TAG = new CLog.Tag(FaceLandmarkDummyNode.class.getSimpleName());

    /**
     * The WrongConstant suppression covers the constants this constructor passes to super,
     * including the id -1.
     */
    @SuppressLint("WrongConstant")
    public FaceLandmarkDummyNode() {
        super(-1,
                FACE_LANDMARK_DUMMY_TAG, false, new Size(0, 0));
    }

    /**
     * Left empty, so the capture result is dropped and, unlike the other overrides, nothing is
     * reported through printDummyMethodCallingMessage.
     */
    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult latestRepeatingCaptureResult) {

    }

    @Override
    public int getDeviceOrientation() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        // Nothing is stored by the setters, so this and the other two getters return -1 whatever
        // values were set before.
        return -1;
    }

    @Override
    public int getFaceLandmarkMode() {
        printDummyMethodCallingMessage("getFaceLandmarkMode");
        return -1;
    }

    @Override
    public int getFaceLandmarkType() {
        printDummyMethodCallingMessage("getFaceLandmarkType");
        return -1;
    }

    @Override
    public void processBackgroundPreviewInternal(DirectBuffer data, ImageInfo info, ExtraBundle inputExtra) {
        printDummyMethodCallingMessage("processBackgroundPreviewInternal");
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        printDummyMethodCallingMessage("setDeviceOrientation");
    }

    @Override
    public void setFaceLandmarkMode(int mFaceLandmarkMode) {
        printDummyMethodCallingMessage("setFaceLandmarkMode");
    }

    @Override
    public void setFaceLandmarkType(int mType) {
        printDummyMethodCallingMessage("setFaceLandmarkType");
    }
}
