/*
 * Stands in for a beauty node that does no beauty work. It gives every abstract method of
 * BeautyNodeBase, plus initialize and deinitialize, a body that keeps no state. Most methods only
 * pass their own name to printDummyMethodCallingMessage, then getters return a fixed default (0,
 * false, BeautyEffectMode.OFF or null) and setters drop their argument. reconfigure and the four
 * property setters (LLS, brightness value, ISO, color temperature) skip even that call. Because
 * nothing is stored, a set followed by a get never round-trips: setSlimFaceLevel(5) then
 * getSlimFaceLevel() still yields 0.
 */
package com.samsung.android.camera.core2.node.beauty;

import android.annotation.SuppressLint;
import android.graphics.Point;

import com.samsung.android.camera.core2.util.CLog;

public class BeautyDummyNode extends BeautyNodeBase {
    /**
     * Built once from the simple class name and shared by all instances; it is the tag handed to
     * the base constructor.
     */
    private static final CLog.Tag BEAUTY_DUMMY_TAG = new CLog.Tag(BeautyDummyNode.class.getSimpleName());

    /**
     * -1 is passed as cameraId, a literal the WrongConstant suppression keeps Android lint from
     * flagging, and false is passed for isNeedReprocessForHelper.
     */
    @SuppressLint("WrongConstant")
    public BeautyDummyNode() {
        super(-1, BEAUTY_DUMMY_TAG, false);
    }

    /**
     * Both flags are ignored, so initializing with beauty on still leaves needPreviewBeauty and
     * needPictureBeauty returning false.
     */
    @Override
    public void initialize(boolean beautyOn, boolean beautyMirrorOn) {
        printDummyMethodCallingMessage("initialize");
    }

    /**
     * There is nothing to release, so calling this before initialize or more than once behaves
     * like a single call apart from the printDummyMethodCallingMessage call.
     */
    @Override
    public void deinitialize() {
        printDummyMethodCallingMessage("deinitialize");
    }

    /**
     * The body never touches param, so any value, including null, is accepted. Unlike most methods
     * here, it does not call printDummyMethodCallingMessage.
     */
    @Override
    public void reconfigure(BeautyInitParam param) {
        // do nothing
    }

    /**
     * Fixed at false whatever initialize or any setter was given earlier.
     */
    @Override
    public boolean needPreviewBeauty() {
        printDummyMethodCallingMessage("needPreviewBeauty");
        return false;
    }

    @Override
    public boolean needPictureBeauty() {
        printDummyMethodCallingMessage("needPictureBeauty");
        return false;
    }

    /**
     * level gets no range check; negative or very large values are dropped exactly like valid
     * ones.
     */
    @Override
    public void setSkinBrightLevel(int level) {
        printDummyMethodCallingMessage("setSkinBrightLevel");
    }

    @Override
    public int getSkinBrightLevel() {
        printDummyMethodCallingMessage("getSkinBrightLevel");
        return 0;
    }

    @Override
    public void setFaceColorLevel(int level) {
        printDummyMethodCallingMessage("setFaceColorLevel");
    }

    @Override
    public int getFaceColorLevel() {
        printDummyMethodCallingMessage("getFaceColorLevel");
        return 0;
    }

    @Override
    public void setSlimFaceLevel(int level) {
        printDummyMethodCallingMessage("setSlimFaceLevel");
    }

    @Override
    public int getSlimFaceLevel() {
        printDummyMethodCallingMessage("getSlimFaceLevel");
        return 0;
    }

    @Override
    public void setEyeEnlargementLevel(int level) {
        printDummyMethodCallingMessage("setEyeEnlargementLevel");
    }

    @Override
    public int getEyeEnlargementLevel() {
        printDummyMethodCallingMessage("getEyeEnlargementLevel");
        return 0;
    }

    @Override
    public void setSmartBeautyLevel(int level) {
        printDummyMethodCallingMessage("setSmartBeautyLevel");
    }

    @Override
    public int getSmartBeautyLevel() {
        printDummyMethodCallingMessage("getSmartBeautyLevel");
        return 0;
    }

    /**
     * Returns OFF, the same mode BeautyEffectMode.asBeautyEffectMode falls back to when no id
     * matches; setBeautyEffectMode below never changes this answer.
     */
    @Override
    public BeautyEffectMode getBeautyEffectMode() {
        printDummyMethodCallingMessage("getBeautyEffectMode");
        return BeautyEffectMode.OFF;
    }

    @Override
    public void setBeautyEffectMode(BeautyEffectMode mode) {
        printDummyMethodCallingMessage("setBeautyEffectMode");
    }

    @Override
    public boolean getBeautyEffectIgnore() {
        printDummyMethodCallingMessage("getBeautyEffectIgnore");
        return false;
    }

    @Override
    public void setBeautyEffectIgnore(boolean ignore) {
        printDummyMethodCallingMessage("setBeautyEffectIgnore");
    }

    @Override
    public void setReshapeLipLevel(int level) {
        printDummyMethodCallingMessage("setReshapeLipLevel");
    }

    @Override
    public int getReshapeLipLevel() {
        printDummyMethodCallingMessage("getReshapeLipLevel");
        return 0;
    }

    @Override
    public void setReshapeNoseLevel(int level) {
        printDummyMethodCallingMessage("setReshapeNoseLevel");
    }

    @Override
    public int getReshapeNoseLevel() {
        printDummyMethodCallingMessage("getReshapeNoseLevel");
        return 0;
    }

    @Override
    public void setReshapeChinLevel(int level) {
        printDummyMethodCallingMessage("setReshapeChinLevel");
    }

    @Override
    public int getReshapeChinLevel() {
        printDummyMethodCallingMessage("getReshapeChinLevel");
        return 0;
    }

    @Override
    public void setProLightingType(int type) {
        printDummyMethodCallingMessage("setProLightingType");
    }

    @Override
    public int getProLightingType() {
        printDummyMethodCallingMessage("getProLightingType");
        return 0;
    }

    /**
     * mode is not checked against the BeautySelfieToneMode ids (0, 1, 3); any int is discarded.
     */
    @Override
    public void setSelfieToneMode(int mode) {
        printDummyMethodCallingMessage("setSelfieToneMode");
    }

    @Override
    public int getSelfieToneMode() {
        printDummyMethodCallingMessage("getSelfieToneMode");
        return 0;
    }
    @Override
    public void setPreviewBeautyEnable(boolean enable) {
        printDummyMethodCallingMessage("setPreviewBeautyEnable");
    }

    /**
     * Stays false even right after setPreviewBeautyEnable(true).
     */
    @Override
    public boolean getPreviewBeautyEnable() {
        printDummyMethodCallingMessage("getPreviewBeautyEnable");
        return false;
    }

    /**
     * Always false, consistent with no level setter in this class storing a level.
     */
    @Override
    public boolean isBeautyLevelApplied() {
        printDummyMethodCallingMessage("isBeautyLevelApplied");
        return false;
    }

    /**
     * The orientation is discarded, so getDeviceOrientation returns 0 whatever was set here.
     */
    @Override
    public void setDeviceOrientation(int orientation) {
        printDummyMethodCallingMessage("setDeviceOrientation");
    }

    @Override
    public int getDeviceOrientation() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        return 0;
    }

    @Override
    public void setSmartBeautyEnable(boolean enable) {
        printDummyMethodCallingMessage("setSmartBeautyEnable");
    }

    @Override
    public boolean getSmartBeautyEnable() {
        printDummyMethodCallingMessage("getSmartBeautyEnable");
        return false;
    }

    /**
     * Enabling face detection here changes nothing; getFaceDetectionEnable keeps returning false.
     */
    @Override
    public void setFaceDetectionEnable(boolean enable) {
       printDummyMethodCallingMessage("setFaceDetectionEnable");
    }

    @Override
    public boolean getFaceDetectionEnable() {
        printDummyMethodCallingMessage("getFaceDetectionEnable");
        return false;
    }

    @Override
    public void setBeautySmoothnessLevel(int level) {
        printDummyMethodCallingMessage("setBeautySmoothnessLevel");
    }

    @Override
    public int getBeautySmoothnessLevel() {
        printDummyMethodCallingMessage("getBeautySmoothnessLevel");
        return 0;
    }

    @Override
    public void setBeautyBypass(boolean bypass) {
        printDummyMethodCallingMessage("setBeautyBypass");
    }

    @Override
    public boolean getBeautyBypass() {
        printDummyMethodCallingMessage("getBeautyBypass");
        return false;
    }

    @Override
    public void setBeautyStrEnable(boolean enable) {
        printDummyMethodCallingMessage("setBeautyStrEnable");
    }

    @Override
    public boolean getBeautyStrEnable() {
        printDummyMethodCallingMessage("getBeautyStrEnable");
        return false;
    }

    /**
     * Like the brightness, ISO and color temperature setters below, this returns without the
     * printDummyMethodCallingMessage call, while its getter does make that call and returns false.
     */
    @Override
    public void setLLSProperty(boolean enable) {
        // do nothing
    }

    @Override
    public boolean getLLSProperty() {
        printDummyMethodCallingMessage("getLLSProperty");
        return false;
    }

    @Override
    public void setBrightnessValueProperty(int value) {
        // do nothing
    }

    @Override
    public int getBrightnessValueProperty() {
        printDummyMethodCallingMessage("getBrightnessValueProperty");
        return 0;
    }

    @Override
    public void setIsoProperty(int value) {
        // do nothing
    }

    @Override
    public int getIsoProperty() {
        printDummyMethodCallingMessage("getIsoProperty");
        return 0;
    }

    @Override
    public void setColorTemperatureProperty(int value) {
        // do nothing
    }

    @Override
    public int getColorTemperatureProperty() {
        printDummyMethodCallingMessage("getColorTemperatureProperty");
        return 0;
    }

    @Override
    public void setReshapeCheekLevel(int level) {
        printDummyMethodCallingMessage("setReshapeCheekLevel");
    }

    @Override
    public int getReshapeCheekLevel() {
        printDummyMethodCallingMessage("getReshapeCheekLevel");
        return 0;
    }

    @Override
    public void setReshapeEyeLevel(int level) {
        printDummyMethodCallingMessage("setReshapeEyeLevel");
    }

    @Override
    public int getReshapeEyeLevel() {
        printDummyMethodCallingMessage("getReshapeEyeLevel");
        return 0;
    }

    /**
     * Reports 0 whatever setReshapeAutoSupport was given.
     */
    @Override
    public int getReshapeAutoSupport() {
        printDummyMethodCallingMessage("getReshapeAutoSupport");
        return 0;
    }

    @Override
    public void setReshapeAutoSupport(int value) {
        printDummyMethodCallingMessage("setReshapeAutoSupport");
    }

    @Override
    public void setBeautyPropertyControlEnabled(boolean enabled) {
        printDummyMethodCallingMessage("setBeautyPropertyControlEnabled");
    }

    @Override
    public boolean getBeautyPropertyControlEnabled() {
        printDummyMethodCallingMessage("getBeautyPropertyControlEnabled");
        return false;
    }

    @Override
    public void setFlipModeProperty(int value) {
        printDummyMethodCallingMessage("setFlipModeProperty");
    }

    @Override
    public int getFlipModeProperty() {
        printDummyMethodCallingMessage("getFlipModeProperty");
        return 0;
    }

    @Override
    public boolean getBeautyBrightenControlEnable() {
        printDummyMethodCallingMessage("getBeautyBrightenControlEnable");
        return false;
    }

    @Override
    public void setBeautyBrightenControlEnable(boolean enable) {
        printDummyMethodCallingMessage("setBeautyBrightenControlEnable");
    }

    @Override
    public int getBeautyBrightenLevel() {
        printDummyMethodCallingMessage("getBeautyBrightenLevel");
        return 0;
    }

    @Override
    public void setBeautyBrightenLevel(int level) {
        printDummyMethodCallingMessage("setBeautyBrightenLevel");
    }

    @Override
    public void setBeautyFaceRetouchLevel(int level) {
        printDummyMethodCallingMessage("setBeautyFaceRetouchLevel");
    }

    @Override
    public int getBeautyFaceRetouchLevel() {
        printDummyMethodCallingMessage("getBeautyFaceRetouchLevel");
        return 0;
    }

    @Override
    public void setRelightEnabled(boolean enabled) {
        printDummyMethodCallingMessage("setRelightEnabled");
    }

    @Override
    public boolean getRelightEnabled() {
        printDummyMethodCallingMessage("getRelightEnabled");
        return false;
    }

    /**
     * The point is neither stored nor read, so a null point is accepted.
     */
    @Override
    public void setRelightDirection(Point point) {
        printDummyMethodCallingMessage("setRelightDirection");
    }

    /**
     * Returns null rather than a default Point, so any code reading the direction from this node
     * must handle null before using its coordinates.
     */
    @Override
    public Point getRelightDirection() {
        printDummyMethodCallingMessage("getRelightDirection");
        return null;
    }

    /**
     * level is dropped; getRelightLevel keeps returning 0.
     */
    @Override
    public void setRelightLevel(int level) {
        printDummyMethodCallingMessage("setRelightLevel");
    }

    @Override
    public int getRelightLevel() {
        printDummyMethodCallingMessage("getRelightLevel");
        return 0;
    }
}
