/*
 * Holds the beauty, reshape, relight and camera-property settings of a beauty processing node, and
 * decides from them whether preview or picture frames need beauty processing. Settings arrive
 * through plain setters, while setPreviewProperties copies ISO, brightness and color temperature
 * from each capture result through PreviewPropertyConsumer instances that call back into this
 * class. needPreviewBeauty and needPictureBeauty combine the effect mode, the bypass and ignore
 * flags and the level checks with feature flags such as relight and selfie tone. The constructor
 * and reconfigure both load preview size, video mode, lens facing, sensor orientation and
 * availability from a BeautyInitParam, and both reset selfie tone and pro lighting to -1.
 */
package com.samsung.android.camera.core2.node.beauty.samsung;

import android.graphics.Point;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.BeautyNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;

import java.util.Optional;

import app.core.FilterPredicate;

public abstract class SecBeautyNodeBase extends BeautyNodeBase {
    protected boolean mBeautyBrightenControlEnable;
    /**
     * Unlike the other basic levels, this one counts as applied when it is negative too, because
     * isBeautyBasicApplied tests it with != 0; it is shared by the skin-bright and face-retouch
     * setters.
     */
    protected int mBeautyBrightenLevel;
    protected boolean mBeautyBypass;
    protected boolean mBeautyEffectIgnore;
    /**
     * May be null until setBeautyEffectMode is called; isBeautyEffectEnabled then treats it as
     * enabled, since null is neither OFF nor BYPASS.
     */
    protected BeautyEffectMode mBeautyEffectMode;
    protected int mBeautyEyeEnlargeLevel;
    protected int mBeautyFaceColorLevel;
    protected int mBeautyFaceRetouchLevel;
    protected int mBeautyReshapeAutoSupport;
    protected int mBeautyReshapeCheekLevel;
    protected int mBeautyReshapeChinLevel;
    protected int mBeautyReshapeEyeLevel;
    protected int mBeautyReshapeLipLevel;
    protected int mBeautyReshapeNoseLevel;
    protected int mBeautySlimFaceLevel;
    protected int mBeautySmoothnessLevel;
    protected boolean mBeautyStrEnable;
    protected int mBrightnessValueProperty;
    protected int mColorTemperatureProperty;
    protected byte[] mDebugInfo;
    protected int mDeviceOrientation;
    protected boolean mEnableSmartBeauty;
    protected boolean mFaceDetectionEnable;
    protected int mFlipModeProperty;
    protected boolean mIsBeautyPropertyControlEnabled;
    protected boolean mIsUnihalBeautyAvailable;
    protected int mIsoProperty;
    protected int mLensFacing;
    protected final NodeCallback mNodeCallback;
    protected boolean mPreviewBeautyEnable;
    protected Size mPreviewSize;
    protected int mProLightingType;
    protected Point mRelightDirection;
    protected boolean mRelightEnabled;
    protected int mRelightLevel;
    /**
     * -1 means off: both needPictureBeauty and needPreviewBeauty turn on for any value of 0 or
     * more.
     */
    protected int mSelfieToneMode;
    protected int mSensorOrientation;
    protected int mSmartBeautyLevel;
    protected boolean mVideoMode;

    /**
     * The tag goes to the superclass before the null checks run, but beautyInitParam is checked
     * before any of its fields are read.
     */
    public SecBeautyNodeBase(int i, CLog.Tag tag, BeautyInitParam beautyInitParam, NodeCallback nodeCallback, boolean z) {
        super(i, tag, z);
        ConditionChecker.checkNotNull(tag, "nodeTag");
        ConditionChecker.checkNotNull(beautyInitParam, "beautyInitParam");
        ConditionChecker.checkNotNull(nodeCallback, "callback");
        this.mPreviewSize = beautyInitParam.previewSize;
        this.mVideoMode = beautyInitParam.videoMode;
        this.mLensFacing = beautyInitParam.lensFacing;
        this.mSensorOrientation = beautyInitParam.sensorOrientation;
        this.mIsUnihalBeautyAvailable = beautyInitParam.isUnihalBeautyAvailable;
        // Starting at -1 keeps the selfie-tone trigger in needPictureBeauty and needPreviewBeauty
        // off until a mode of 0 or more is set.
        this.mSelfieToneMode = -1;
        this.mProLightingType = -1;
        this.mNodeCallback = nodeCallback;
    }

    /**
     * Has the same contract as isNonEmpty: a null array throws NullPointerException rather than
     * returning false.
     */
    public static boolean hasElements(int[] iArr) {
        return isNonEmpty(iArr);
    }

    // Applies the first WDR sensitivity value of a capture result as the ISO property.
    public static void applyIsoProperty(SecBeautyNodeBase secBeautyNodeBase, int[] iArr) {
        secBeautyNodeBase.applyFirstIso(iArr);
    }

    /**
     * The face-level fields count only when positive, while brighten counts when it is non-zero;
     * for example, brighten -1 alone gives true, but smoothness -3 alone gives false.
     */
    private boolean isBeautyBasicApplied() {
        if (this.mBeautyEyeEnlargeLevel > 0 || this.mBeautyFaceColorLevel > 0 || this.mBeautyFaceRetouchLevel > 0 || this.mBeautySlimFaceLevel > 0 || this.mBeautySmoothnessLevel > 0 || this.mSmartBeautyLevel > 0 || this.mBeautyBrightenLevel != 0) {
            return true;
        }
        return false;
    }

    /**
     * Both override flags win over the mode: with ignore or bypass set, the result is false even
     * for a mode that is not OFF or BYPASS.
     */
    private boolean isBeautyEffectEnabled() {
        if (this.mBeautyEffectIgnore || this.mBeautyBypass) {
            return false;
        }
        BeautyEffectMode beautyEffectMode = this.mBeautyEffectMode;
        return (beautyEffectMode == BeautyEffectMode.OFF || beautyEffectMode == BeautyEffectMode.BYPASS) ? false : true;
    }

    /**
     * Cheek and eye count only when positive, while chin, nose and lip count when they are
     * non-zero, so a chin level of -2 alone makes the result true.
     */
    private boolean isBeautyReshapeApplied() {
        if (this.mBeautyReshapeCheekLevel > 0 || this.mBeautyReshapeEyeLevel > 0 || this.mBeautyReshapeChinLevel != 0 || this.mBeautyReshapeNoseLevel != 0 || this.mBeautyReshapeLipLevel != 0) {
            return true;
        }
        return false;
    }

    private static boolean isNonEmpty(int[] iArr) {
        return iArr.length > 0;
    }

    /**
     * The array must hold at least one element, otherwise ArrayIndexOutOfBoundsException is
     * thrown; only element 0 is used and any further values are ignored.
     */
    private void applyFirstIso(int[] iArr) {
        setIsoProperty(iArr[0]);
    }

    @Override
    public boolean getBeautyBrightenControlEnable() {
        return this.mBeautyBrightenControlEnable;
    }

    @Override
    public int getBeautyBrightenLevel() {
        return this.mBeautyBrightenLevel;
    }

    @Override
    public boolean getBeautyBypass() {
        return this.mBeautyBypass;
    }

    @Override
    public boolean getBeautyEffectIgnore() {
        return this.mBeautyEffectIgnore;
    }

    @Override
    public BeautyEffectMode getBeautyEffectMode() {
        return this.mBeautyEffectMode;
    }

    @Override
    public int getBeautyFaceRetouchLevel() {
        return this.mBeautyFaceRetouchLevel;
    }

    @Override
    public boolean getBeautyPropertyControlEnabled() {
        return this.mIsBeautyPropertyControlEnabled;
    }

    @Override
    public int getBeautySmoothnessLevel() {
        return this.mBeautySmoothnessLevel;
    }

    @Override
    public boolean getBeautyStrEnable() {
        return this.mBeautyStrEnable;
    }

    @Override
    public int getBrightnessValueProperty() {
        return this.mBrightnessValueProperty;
    }

    @Override
    public int getColorTemperatureProperty() {
        return this.mColorTemperatureProperty;
    }

    @Override
    public int getDeviceOrientation() {
        return this.mDeviceOrientation;
    }

    @Override
    public int getEyeEnlargementLevel() {
        return this.mBeautyEyeEnlargeLevel;
    }

    @Override
    public int getFaceColorLevel() {
        return this.mBeautyFaceColorLevel;
    }

    @Override
    public boolean getFaceDetectionEnable() {
        return this.mFaceDetectionEnable;
    }

    @Override
    public int getFlipModeProperty() {
        return this.mFlipModeProperty;
    }

    @Override
    public int getIsoProperty() {
        return this.mIsoProperty;
    }

    @Override
    public boolean getLLSProperty() {
        return false;
    }

    @Override
    public boolean getPreviewBeautyEnable() {
        return this.mPreviewBeautyEnable;
    }

    @Override
    public int getProLightingType() {
        return this.mProLightingType;
    }

    @Override
    public Point getRelightDirection() {
        return this.mRelightDirection;
    }

    @Override
    public boolean getRelightEnabled() {
        return this.mRelightEnabled;
    }

    @Override
    public int getRelightLevel() {
        return this.mRelightLevel;
    }

    /**
     * Builds a fresh BeautyNodeBaseCaptureMetadata on every call, backed by the incoming
     * metadata's capture result repository.
     */
    @Override
    public CaptureMetadata getRequiredCaptureMetadata(CaptureMetadata captureMetadata) {
        return new BeautyNodeBaseCaptureMetadata(captureMetadata.getCaptureResultRepository());
    }

    @Override
    public int getReshapeAutoSupport() {
        return this.mBeautyReshapeAutoSupport;
    }

    @Override
    public int getReshapeCheekLevel() {
        return this.mBeautyReshapeCheekLevel;
    }

    @Override
    public int getReshapeChinLevel() {
        return this.mBeautyReshapeChinLevel;
    }

    @Override
    public int getReshapeEyeLevel() {
        return this.mBeautyReshapeEyeLevel;
    }

    @Override
    public int getReshapeLipLevel() {
        return this.mBeautyReshapeLipLevel;
    }

    @Override
    public int getReshapeNoseLevel() {
        return this.mBeautyReshapeNoseLevel;
    }

    @Override
    public int getSelfieToneMode() {
        return this.mSelfieToneMode;
    }

    /**
     * Reads the same field that setBeautyFaceRetouchLevel writes, so after a retouch of 5 this
     * returns 5.
     */
    @Override
    public int getSkinBrightLevel() {
        return getBeautyBrightenLevel();
    }

    @Override
    public int getSlimFaceLevel() {
        return this.mBeautySlimFaceLevel;
    }

    @Override
    public boolean getSmartBeautyEnable() {
        return this.mEnableSmartBeauty;
    }

    @Override
    public int getSmartBeautyLevel() {
        return this.mSmartBeautyLevel;
    }

    /**
     * True when any basic or reshape level differs from its neutral value; effect mode and bypass
     * are not consulted here.
     */
    @Override
    public boolean isBeautyLevelApplied() {
        if (isBeautyBasicApplied() || isBeautyReshapeApplied()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean needPictureBeauty() {
        // Level-based beauty needs the effect enabled and some level applied, while the STR flag
        // or a selfie tone mode of 0 or more forces it regardless of mode, bypass or levels.
        return (isBeautyEffectEnabled() && isBeautyLevelApplied()) || this.mBeautyStrEnable || this.mSelfieToneMode >= 0;
    }

    @Override
    public boolean needPreviewBeauty() {
        boolean z = false;
        // Compared with needPictureBeauty, the level path also needs mPreviewBeautyEnable, and
        // relight or face detection on its own is enough to return true.
        if ((this.mPreviewBeautyEnable && isBeautyEffectEnabled() && isBeautyLevelApplied()) || this.mRelightEnabled || this.mFaceDetectionEnable || this.mBeautyStrEnable || this.mSelfieToneMode >= 0) {
            z = true;
        }
        return z;
    }

    /**
     * Unlike the constructor, this does no null checks and leaves the node callback alone; all
     * beauty, reshape and relight levels keep their values, and only selfie tone and pro lighting
     * go back to -1.
     */
    @Override
    public void reconfigure(BeautyInitParam beautyInitParam) {
        this.mPreviewSize = beautyInitParam.previewSize;
        this.mVideoMode = beautyInitParam.videoMode;
        this.mLensFacing = beautyInitParam.lensFacing;
        this.mSensorOrientation = beautyInitParam.sensorOrientation;
        this.mIsUnihalBeautyAvailable = beautyInitParam.isUnihalBeautyAvailable;
        this.mSelfieToneMode = -1;
        this.mProLightingType = -1;
    }

    @Override
    public void setBeautyBrightenControlEnable(boolean z) {
        this.mBeautyBrightenControlEnable = z;
    }

    @Override
    public void setBeautyBrightenLevel(int i) {
        this.mBeautyBrightenLevel = i;
    }

    @Override
    public void setBeautyBypass(boolean z) {
        this.mBeautyBypass = z;
    }

    @Override
    public void setBeautyEffectIgnore(boolean z) {
        this.mBeautyEffectIgnore = z;
    }

    @Override
    public void setBeautyEffectMode(BeautyEffectMode beautyEffectMode) {
        this.mBeautyEffectMode = beautyEffectMode;
    }

    /**
     * One retouch value drives three settings: retouch 5 gives smoothness 5 and brighten 5 with
     * brighten control off.
     */
    @Override
    public void setBeautyFaceRetouchLevel(int i) {
        this.mBeautyFaceRetouchLevel = i;
        setBeautySmoothnessLevel(this.mBeautyFaceRetouchLevel);
        setBeautyBrightenControlEnable(false);
        // A later setSkinBrightLevel call overrides the brighten level and turns control back on,
        // so the call order decides the final brighten state.
        setBeautyBrightenLevel(this.mBeautyFaceRetouchLevel);
    }

    @Override
    public void setBeautyPropertyControlEnabled(boolean z) {
        this.mIsBeautyPropertyControlEnabled = z;
    }

    @Override
    public void setBeautySmoothnessLevel(int i) {
        this.mBeautySmoothnessLevel = i;
    }

    @Override
    public void setBeautyStrEnable(boolean z) {
        this.mBeautyStrEnable = z;
    }

    @Override
    public void setBrightnessValueProperty(int i) {
        this.mBrightnessValueProperty = i;
    }

    @Override
    public void setColorTemperatureProperty(int i) {
        this.mColorTemperatureProperty = i;
    }

    @Override
    public void setDeviceOrientation(int i) {
        this.mDeviceOrientation = i;
    }

    @Override
    public void setEyeEnlargementLevel(int i) {
        this.mBeautyEyeEnlargeLevel = i;
    }

    @Override
    public void setFaceColorLevel(int i) {
        this.mBeautyFaceColorLevel = i;
    }

    @Override
    public void setFaceDetectionEnable(boolean z) {
        this.mFaceDetectionEnable = z;
    }

    @Override
    public void setFlipModeProperty(int i) {
        this.mFlipModeProperty = i;
    }

    @Override
    public void setIsoProperty(int i) {
        this.mIsoProperty = i;
    }

    @Override
    public void setLLSProperty(boolean z) {
    }

    @Override
    public void setPreviewBeautyEnable(boolean z) {
        this.mPreviewBeautyEnable = z;
    }

    /**
     * Each key is read independently: when the result lacks a key, that property keeps its
     * previous value instead of being cleared.
     */
    @Override
    public void setPreviewProperties(CaptureResult captureResult) {
        // The WDR sensitivity array is passed on only if it passes the FilterPredicate check; the
        // consumer with index 0 then applies element 0 as ISO.
        Optional.ofNullable((int[]) SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_WDR_SENSITIVITY)).filter(new FilterPredicate(21)).ifPresent(new PreviewPropertyConsumer(this, 0));
        // Indices 1 and 2 select brightness and color temperature in PreviewPropertyConsumer, so
        // these indices must stay in step with its switch.
        Optional.ofNullable((Integer) SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).ifPresent(new PreviewPropertyConsumer(this, 1));
        Optional.ofNullable((Integer) SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).ifPresent(new PreviewPropertyConsumer(this, 2));
    }

    @Override
    public void setProLightingType(int i) {
        this.mProLightingType = i;
    }

    @Override
    public void setRelightDirection(Point point) {
        this.mRelightDirection = point;
    }

    @Override
    public void setRelightEnabled(boolean z) {
        this.mRelightEnabled = z;
    }

    @Override
    public void setRelightLevel(int i) {
        this.mRelightLevel = i;
    }

    @Override
    public void setReshapeAutoSupport(int i) {
        this.mBeautyReshapeAutoSupport = i;
    }

    @Override
    public void setReshapeCheekLevel(int i) {
        this.mBeautyReshapeCheekLevel = i;
    }

    @Override
    public void setReshapeChinLevel(int i) {
        this.mBeautyReshapeChinLevel = i;
    }

    @Override
    public void setReshapeEyeLevel(int i) {
        this.mBeautyReshapeEyeLevel = i;
    }

    @Override
    public void setReshapeLipLevel(int i) {
        this.mBeautyReshapeLipLevel = i;
    }

    @Override
    public void setReshapeNoseLevel(int i) {
        this.mBeautyReshapeNoseLevel = i;
    }

    @Override
    public void setSelfieToneMode(int i) {
        this.mSelfieToneMode = i;
    }

    /**
     * Turns brighten control on, as opposed to setBeautyFaceRetouchLevel, which turns it off; for
     * example, retouch 5 followed by skin bright 2 leaves brighten 2 with control on and
     * smoothness still 5.
     */
    @Override
    public void setSkinBrightLevel(int i) {
        setBeautyBrightenControlEnable(true);
        setBeautyBrightenLevel(i);
    }

    @Override
    public void setSlimFaceLevel(int i) {
        this.mBeautySlimFaceLevel = i;
    }

    @Override
    public void setSmartBeautyEnable(boolean z) {
        this.mEnableSmartBeauty = z;
    }

    @Override
    public void setSmartBeautyLevel(int i) {
        this.mSmartBeautyLevel = i;
    }
}
