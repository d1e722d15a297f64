package com.samsung.android.camera.core2.node.humanTracking;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * do nothing. Every getter returns -1, because the setters keep no state.
 */
public class HumanTrackingDummyNode extends HumanTrackingNodeBase {
    private static final CLog.Tag HUMAN_TRACKING_DUMMY_TAG = new CLog.Tag(HumanTrackingDummyNode.class.getSimpleName());

    /**
     * The base is given -1, so the lint check on constant values is silenced for this constructor.
     */
    @SuppressLint("WrongConstant")
    public HumanTrackingDummyNode() {
        super(-1, HUMAN_TRACKING_DUMMY_TAG, false);
    }

    @Override
    public int getDeviceOrientation() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        return -1;
    }

    @Override
    public int getModeConfig() {
        printDummyMethodCallingMessage("getModeConfig");
        return -1;
    }

    @Override
    public void setDeviceOrientation(int degree) {
        printDummyMethodCallingMessage("setDeviceOrientation");
    }

    @Override
    public void setFrTrackingActivated(boolean activated) {
        printDummyMethodCallingMessage("setFrTrackingActivated");
    }

    /**
     * A mode config built from HumanTrackingMode bits is discarded here, so a later getModeConfig
     * cannot return it.
     */
    @Override
    public void setModeConfig(int modeConfig) {
        printDummyMethodCallingMessage("setModeConfig");
    }
}
