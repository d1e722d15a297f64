/*
 * Fills the star-effect node role without doing any work: each override only logs its own name
 * through printDummyMethodCallingMessage, and getDetectedLightNum always returns -1.
 */
package com.samsung.android.camera.core2.node.starEffect;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.util.CLog;

public class StarEffectDummyNode extends StarEffectNodeBase {
    private static final CLog.Tag STAREFFECT_DUMMY_TAG = new CLog.Tag(StarEffectDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public StarEffectDummyNode() {
        // Passes vendor level -1 and sets the run-from-idle-state flag to false.
        super(-1, STAREFFECT_DUMMY_TAG, false);
    }

    @Override
    public int getDetectedLightNum() {
        printDummyMethodCallingMessage("getDetectedLightNum");
        return -1;
    }

    @Override
    public void setDetectedLightNum(int detectedLightNum) {
        printDummyMethodCallingMessage("setDetectedLightNum");
    }

    @Override
    public void onPreviewCaptureResult(CaptureResult result) {
        printDummyMethodCallingMessage("onPreviewCaptureResult");
    }
}
