/*
 * Stands in for a dual bokeh node when nothing backs the feature. Each overridden getter and
 * setter only passes its own name to printDummyMethodCallingMessage. Getters then return 0 and
 * setters drop their argument, so no state is kept and the order of calls does not matter.
 */
package com.samsung.android.camera.core2.node.dualBokeh;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * do nothing.
 */
public class DualBokehDummyNode extends DualBokehNodeBase {
    private static final CLog.Tag DUAL_BOKEH_DUMMY_TAG = new CLog.Tag(DualBokehDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public DualBokehDummyNode() {
        // Passes -1 as the node id and false as the third flag, the same arguments the other dummy
        // nodes give their bases.
        super(-1, DUAL_BOKEH_DUMMY_TAG, false);
    }

    @Override
    public int getBokehBlurLevel() {
        printDummyMethodCallingMessage("getBokehBlurLevel");
        // Always 0, even after setBokehBlurLevel, because that setter stores nothing.
        return 0;
    }

    @Override
    public int getBokehEffectLevel() {
        printDummyMethodCallingMessage("getBokehEffectLevel");
        return 0;
    }

    @Override
    public int getBokehEffectType() {
        printDummyMethodCallingMessage("getBokehEffectType");
        return 0;
    }

    @Override
    public int getBokehRelightLevel() {
        printDummyMethodCallingMessage("getBokehRelightLevel");
        return 0;
    }

    @Override
    public int getDeviceOrientation() {
        // Returns 0 whatever orientation was last passed to setDeviceOrientation.
        printDummyMethodCallingMessage("getDeviceOrientation");
        return 0;
    }

    @Override
    public int getFaceColorLevel() {
        printDummyMethodCallingMessage("getFaceColorLevel");
        return 0;
    }

    @Override
    public int getSkinSoftenLevel() {
        printDummyMethodCallingMessage("getSkinSoftenLevel");
        return 0;
    }

    @Override
    public void setBokehBlurLevel(int level) {
        // The level is discarded, so no later getter call can read it back.
        printDummyMethodCallingMessage("setBokehBlurLevel");
    }

    @Override
    public void setBokehEffectLevel(int level) {
        printDummyMethodCallingMessage("setBokehEffectLevel");
    }

    @Override
    public void setBokehEffectType(int type) {
        printDummyMethodCallingMessage("setBokehEffectType");
    }

    @Override
    public void setBokehRelightLevel(int level) {
        printDummyMethodCallingMessage("setBokehRelightLevel");
    }

    @Override
    public void setBokehState(int state) {
        printDummyMethodCallingMessage("setBokehState");
    }

    @Override
    public void setCameraId(int id) {
        printDummyMethodCallingMessage("setCameraId");
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        printDummyMethodCallingMessage("setDeviceOrientation");
    }

    @Override
    public void setFaceColorLevel(int level) {
        printDummyMethodCallingMessage("setFaceColorLevel");
    }

    @Override
    public void setFlipMode(int mode) {
        printDummyMethodCallingMessage("setFlipMode");
    }

    @Override
    public void setPreviewResultMeta(byte[] metaData) {
        // metaData is neither read nor checked, so a null or empty array is accepted the same as
        // any other.
        printDummyMethodCallingMessage("setPreviewResultMeta");
    }

    @Override
    public void setSkinSoftenLevel(int level) {
        printDummyMethodCallingMessage("setSkinSoftenLevel");
    }
}
