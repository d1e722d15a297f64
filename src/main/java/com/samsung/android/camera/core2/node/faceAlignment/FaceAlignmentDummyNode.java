/*
 * No-op face alignment node with id -1 and a 0x0 preview size. Each override only logs through
 * printDummyMethodCallingMessage, so background preview frames produce no output on the custom
 * port and a type that is set is not kept.
 */
package com.samsung.android.camera.core2.node.faceAlignment;

import android.annotation.SuppressLint;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

/**
 * do nothing.
 */
public class FaceAlignmentDummyNode extends FaceAlignmentNodeBase {
    private static final CLog.Tag FACE_ALIGNMENT_DUMMY_TAG = new CLog.Tag(FaceAlignmentDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public FaceAlignmentDummyNode() {
        super(-1, FACE_ALIGNMENT_DUMMY_TAG, false, new Size(0, 0));
    }

    @Override
    public int getFaceAlignmentType() {
        printDummyMethodCallingMessage("getFaceAlignmentType");
        // Always 0, whatever setFaceAlignmentType was given, because the setter stores nothing.
        return 0;
    }

    @Override
    public void setFaceAlignmentType(int type) {
        printDummyMethodCallingMessage("setFaceAlignmentType");
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        printDummyMethodCallingMessage("setDeviceOrientation");
    }

    @Override
    public void processBackgroundPreviewInternal(DirectBuffer in, ImageInfo imageInfo, ExtraBundle bundle) {
        printDummyMethodCallingMessage("processBackgroundPreviewInternal");
    }
}
