/*
 * Implements every abstract method declared in SingleBokehNodeBase without doing any processing.
 * Each override only calls printDummyMethodCallingMessage with a label. Getters answer fixed
 * values: -1 for int results and false for boolean results. Setters keep no state, so a getter
 * never reflects an earlier set call. The node also inherits the base defaults: needPictureDump
 * returns false and reconfigure does nothing.
 */
package com.samsung.android.camera.core2.node.singleBokeh;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Pair;

import com.samsung.android.camera.core2.container.PetInfo;
import com.samsung.android.camera.core2.util.CLog;

/**
 * A concrete single-bokeh node that can be created and called like a real one, but whose calls
 * have no effect beyond the label each one passes on.
 */
public class SingleBokehDummyNode extends SingleBokehNodeBase {

    /**
     * Log tag handed to the base constructor as the node tag of this class.
     */
    private static final CLog.Tag
            SINGLE_BOKEH_DUMMY_TAG = new CLog.Tag("V1/SingleBokehDummyNode");

    /**
     * The lint suppression covers the literal -1 passed as the node type, which the type check
     * would otherwise flag.
     */
    @SuppressLint("WrongConstant")
    public SingleBokehDummyNode() {
        // Uses the three-argument base constructor so that isJpegRequired is false explicitly.
        super(-1, SINGLE_BOKEH_DUMMY_TAG, false);
    }

    @Override
    public void prepareTakePicture(Integer shotID) {
        // The shot ID is ignored, so no capture preparation takes place here.
        printDummyMethodCallingMessage("prepareTakePicture");
    }

    @Override
    public void setPreviewResult(CaptureResult result) {
        printDummyMethodCallingMessage("setPreviewResult");
    }

    @Override
    public int getSpecialEffectType() {
        printDummyMethodCallingMessage("getSpecialEffectType");
        // Fixed -1 regardless of any earlier setSpecialEffectInfo call, since that setter stores
        // nothing.
        return -1;
    }

    @Override
    public void setSpecialEffectInfo(Pair<Integer, Integer> seInfo) {
        printDummyMethodCallingMessage("setSpecialEffectInfo");
    }

    @Override
    public int getSelfieToneMode() {
        printDummyMethodCallingMessage("getSelfieToneMode");
        // Stays -1 even after setSelfieToneMode, because the mode argument is discarded.
        return -1;
    }

    @Override
    public void setSelfieToneMode(int mode) {
        printDummyMethodCallingMessage("setSelfieToneMode");
    }


    @Override
    public void setBokehFaceRetouchLevel(int bokehFaceRetouchLevel) {
        printDummyMethodCallingMessage("setBokehFaceRetouchLevel");
    }

    @Override
    public int getBokehFaceRetouchLevel() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        return -1;
    }

    @Override
    public int getFaceColorLevel() {
        printDummyMethodCallingMessage("getFaceColorLevel");
        return -1;
    }

    @Override
    public void setFaceColorLevel(int faceColorLevel) {
        printDummyMethodCallingMessage("setFaceColorLevel");
    }

    @Override
    public int getSlimFaceLevel() {
        printDummyMethodCallingMessage("getSlimFaceLevel");
        return -1;
    }

    @Override
    public void setSlimFaceLevel(int slimFaceLevel) {
        printDummyMethodCallingMessage("setSlimFaceLevel");
    }

    @Override
    public int getEyeEnlargementLevel() {
        printDummyMethodCallingMessage("getEyeEnlargementLevel");
        return -1;
    }

    @Override
    public void setEyeEnlargementLevel(int eyeEnlargementLevel) {
        printDummyMethodCallingMessage("setEyeEnlargementLevel");
    }

    @Override
    public void setSaveAsFlipProperty(boolean enable) {
        printDummyMethodCallingMessage("setSaveAsFlipProperty");
    }

    @Override
    public boolean getSaveAsFlipProperty() {
        printDummyMethodCallingMessage("getSaveAsFlipProperty");
        // Always false, whatever value was passed to setSaveAsFlipProperty.
        return false;
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        printDummyMethodCallingMessage("bbb");
    }

    @Override
    public int getDeviceOrientation() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        // -1 here and in the other int getters lets a caller tell this node's answers apart from
        // non-negative levels it may have set.
        return -1;
    }


    @Override
    public void setSensorCameraLandscape(boolean isSensorCameraLandscape) {
        printDummyMethodCallingMessage("setSensorCameraLandscape");
    }


    @Override
    public boolean getSensorCameraLandscape() {
        printDummyMethodCallingMessage("getSensorCameraLandscape");
        return false;
    }

    @Override
    public void setAeFlashMode(boolean isFiredBeforeMainFrameCapturing) {
        printDummyMethodCallingMessage("setAeFlashMode");
    }

    @Override
    public void setRelightLevel(int value) {
        printDummyMethodCallingMessage("setRelightLevel");
    }

    @Override
    public int getRelightLevel() {
        printDummyMethodCallingMessage("getRelightLevel");
        return -1;
    }

    @Override
    public int getSkinBrightLevel() {
        printDummyMethodCallingMessage("getSkinBrightLevel");
        return -1;
    }

    @Override
    public void setSkinBrightLevel(int value) {
        printDummyMethodCallingMessage("setSkinBrightLevel");
    }

    @Override
    public int getPreviewSkinSoftenLevel() {
        printDummyMethodCallingMessage("getPreviewSkinSoftenLevel");
        return -1;
    }

    @Override
    public void setPreviewSkinSoftenLevel(int value) {
        printDummyMethodCallingMessage("setPreviewSkinSoftenLevel");
    }

    @Override
    public int getPictureSkinSoftenLevel() {
        printDummyMethodCallingMessage("getPictureSkinSoftenLevel");
        return -1;
    }

    @Override
    public void setPictureSkinSoftenLevel(int value) {
        printDummyMethodCallingMessage("setPictureSkinSoftenLevel");
    }

    /**
     * All three arguments, the metering rectangles and both rects, are dropped; none of them is
     * read or checked for null.
     */
    @Override
    public void setAfRegion(MeteringRectangle[] afRegion, Rect previewRect, Rect pictureRect) {
        printDummyMethodCallingMessage("setAfRegion");
    }

    @Override
    public void setFaceDetectionEnable(boolean isBokehEnableCondition) {
        printDummyMethodCallingMessage("setFaceDetectionEnable");
    }

    @Override
    public boolean getFaceDetectionEnable() {
        printDummyMethodCallingMessage("getFaceDetectionEnable");
        return false;
    }

    @Override
    public void setPreviewHwFaceInfo(Face[] faces, Rect rectActiveArraySize, Rect targetRect) {
        // Face array and rects are ignored, so a null or empty faces argument behaves the same as
        // a full one.
        printDummyMethodCallingMessage("setPreviewHwFaceInfo");
    }

    @Override
    public void setPreviewPetDetectionInfo(PetInfo petInfo, Rect rectActiveArraySize, Rect targetRect) {
        printDummyMethodCallingMessage("setPreviewPetDetectionInfo");
    }

}
