/*
 * Declares the settings surface shared by beauty nodes: a Node2 subclass whose concrete subclasses
 * supply matched getter/setter pairs for smoothing, reshaping, tone, relighting and
 * capture-property values. Setup data travels in a BeautyInitParam, built from a preview Size and
 * a CamCapability and passed to reconfigure. Two enums map beauty effect modes and selfie tone
 * modes to integer ids. NodeCallback declares how preview results, errors and software face
 * detections are reported. reconfigure and setPreviewProperties have empty defaults, so a subclass
 * overrides them only when it needs them.
 */
package com.samsung.android.camera.core2.node.beauty;

import app.beltetra.AppUtils;

import android.graphics.Point;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ValueMatcher;
import com.samsung.android.camera.core2.node.Node2;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public abstract class BeautyNodeBase extends Node2 {

    public BeautyNodeBase(int cameraId, CLog.Tag tag) {
        super(cameraId, tag);
    }

    /**
     * Also forwards isNeedReprocessForHelper to Node2; BeautyDummyNode uses this form with false.
     */
    public BeautyNodeBase(int cameraId, CLog.Tag tag, boolean isNeedReprocessForHelper) {
        super(cameraId, tag, isNeedReprocessForHelper);
    }

    // NodeCallback

    public interface NodeCallback {
        /**
         * Interface fields are implicitly public static final, so implementers and callers share
         * the value 1 without an instance.
         */
        int PREVIEW_RESULT_BRIGHTEN = 1;
        void onPreviewProcessResult(int requestId, Object obj);
        void onError();
        void onSwFaceDetection(Face[] faces);
    }

    public static class BeautyInitParam {
        public Size previewSize;
        public boolean videoMode;
        public int lensFacing;
        public int sensorOrientation;
        public boolean isUnihalBeautyAvailable;

        /**
         * Delegates with videoMode set to false.
         */
        public BeautyInitParam(Size previewSize, CamCapability camCapability) {
            this(previewSize, camCapability, false);
        }

        public BeautyInitParam(Size previewSize, CamCapability camCapability, boolean videoMode) {
            this.previewSize = previewSize;
            this.videoMode = videoMode;
            this.lensFacing = AppUtils.getLensFacingValue(camCapability);
            // requireNonNull throws NullPointerException when the capability reports no sensor
            // orientation, so construction fails rather than storing a value. The non-null result
            // is then unboxed into the int field.
            this.sensorOrientation = Objects.requireNonNull(camCapability.getSensorOrientation());
            this.isUnihalBeautyAvailable = camCapability.getSamsungFeatureBeautyPreviewInHal();
        }

        @Override
        public String toString() {
            // Locale.UK fixes how numbers are rendered regardless of the device locale. For
            // example, the output reads "BeautyInitParam - previewSize 1920x1080, videoMode false,
            // lensFacing 0, sensorOrientation 270, isUnihalBeautyAvailable true".
            return String.format(Locale.UK, "BeautyInitParam - previewSize %s, videoMode %b, " +
                            "lensFacing %d, sensorOrientation %d, isUnihalBeautyAvailable %b", previewSize,
                    videoMode, lensFacing, sensorOrientation, isUnihalBeautyAvailable);
        }
    }

    /**
     * The default ignores the parameter; BeautyDummyNode overrides it with another empty body.
     */
    public void reconfigure(BeautyInitParam result) {
    }

    public abstract boolean needPreviewBeauty();

    public abstract boolean needPictureBeauty();

    public abstract void setSkinBrightLevel(int level);

    public abstract int getSkinBrightLevel();

    public abstract int getBeautyFaceRetouchLevel();

    public abstract void setBeautyFaceRetouchLevel(int level);

    public abstract void setFaceColorLevel(int level);

    public abstract int getFaceColorLevel();

    public abstract void setSlimFaceLevel(int level);

    public abstract int getSlimFaceLevel();

    public abstract void setEyeEnlargementLevel(int level);

    public abstract int getEyeEnlargementLevel();

    public abstract void setSmartBeautyLevel(int level);

    public abstract int getSmartBeautyLevel();

    @Deprecated
    public abstract boolean getBeautyEffectIgnore();

    @Deprecated
    public abstract void setBeautyEffectIgnore(boolean ignore);

    public abstract void setBeautyEffectMode(BeautyEffectMode mode);

    public abstract BeautyEffectMode getBeautyEffectMode();

    public abstract void setReshapeLipLevel(int level);

    public abstract int getReshapeLipLevel();

    public abstract void setReshapeNoseLevel(int level);

    public abstract int getReshapeNoseLevel();

    public abstract void setReshapeChinLevel(int level);

    public abstract int getReshapeChinLevel();

    public abstract void setProLightingType(int type);

    public abstract int getProLightingType();

    public abstract void setSelfieToneMode(int mode);

    public abstract int getSelfieToneMode();

    public abstract void setPreviewBeautyEnable(boolean enable);

    public abstract boolean getPreviewBeautyEnable();

    public abstract boolean isBeautyLevelApplied();

    public abstract void setDeviceOrientation(int orientation);

    public abstract int getDeviceOrientation();

    /**
     * <b>Deprecated</b>
     * Smart Beauty was deprecated.
     */
    @Deprecated
    public abstract void setSmartBeautyEnable(boolean enable);

    /**
     * <b>Deprecated</b>
     * Smart Beauty was deprecated.
     */
    @Deprecated
    public abstract boolean getSmartBeautyEnable();

    public abstract void setFaceDetectionEnable(boolean enable);

    public abstract boolean getFaceDetectionEnable();

    public abstract void setBeautySmoothnessLevel(int level);

    public abstract int getBeautySmoothnessLevel();

    @Deprecated
    public abstract void setBeautyBypass(boolean bypass);

    @Deprecated
    public abstract boolean getBeautyBypass();

    public abstract void setBeautyStrEnable(boolean enable);

    public abstract boolean getBeautyStrEnable();

    public abstract void setLLSProperty(boolean enable);

    public abstract boolean getLLSProperty();

    public abstract void setBrightnessValueProperty(int value);

    public abstract int getBrightnessValueProperty();

    public abstract void setIsoProperty(int value);

    public abstract int getIsoProperty();

    public abstract void setColorTemperatureProperty(int value);

    public abstract int getColorTemperatureProperty();

    public abstract void setReshapeCheekLevel(int level);

    public abstract int getReshapeCheekLevel();

    public abstract void setReshapeEyeLevel(int level);

    public abstract int getReshapeEyeLevel();

    public abstract int getReshapeAutoSupport();

    public abstract void setReshapeAutoSupport(int value);

    public abstract void setBeautyPropertyControlEnabled(boolean enabled);

    public abstract boolean getBeautyPropertyControlEnabled();

    public abstract void setFlipModeProperty(int value);

    public abstract int getFlipModeProperty();

    @Deprecated
    public abstract boolean getBeautyBrightenControlEnable();

    @Deprecated
    public abstract void setBeautyBrightenControlEnable(boolean enable);

    public abstract int getBeautyBrightenLevel();

    public abstract void setBeautyBrightenLevel(int level);

    /**
     * Selfie Tone mode
     */
    public enum BeautySelfieToneMode {
        /**
         * The ids skip 2 (NATURAL 0, COOL 1, WARM 3), so WARM's id differs from its ordinal of 2.
         */
        BEAUTY_SELFIE_TONE_MODE_NATURAL(0),
        BEAUTY_SELFIE_TONE_MODE_COOL(1),
        BEAUTY_SELFIE_TONE_MODE_WARM(3);
        private final int mId;
        BeautySelfieToneMode(int id) {
            mId = id;
        }
        public int getId() {
            return mId;
        }

        /**
         * Maps a preset index, not an id. Index 0 gives NATURAL and 1 gives WARM (id 3); every
         * other index, negatives included, falls back to NATURAL, so COOL is never returned here.
         */
        public static BeautySelfieToneMode fromPersonalPresetIndex(int index) {
            switch (index) {
                case 0:
                    return BEAUTY_SELFIE_TONE_MODE_NATURAL;
                case 1:
                    return BEAUTY_SELFIE_TONE_MODE_WARM;
                default:
                    return BEAUTY_SELFIE_TONE_MODE_NATURAL;
            }
        }
    }

    /**
     * Unlike BeautySelfieToneMode, these ids 0 to 3 equal the ordinals.
     */
    public enum BeautyEffectMode {
        OFF(0),
        BYPASS(1),
        MANUAL(2),
        AUTO(3);
        private final int mId;
        BeautyEffectMode(int id) {
            mId = id;
        }
        public int getId() {
            return mId;
        }

        /**
         * Compares mode's id with id, so matchesId(2, MANUAL) is true. A null mode throws
         * NullPointerException when getId is called on it.
         */
        public static boolean matchesId(int id, BeautyEffectMode mode) {
            return matchesEffectMode(id, mode);
        }

        public static BeautyEffectMode asBeautyEffectMode(int id) {
             // Returns whichever value ValueMatcher(id, 7) accepts, and OFF when it accepts none.
             // If several are accepted, findAny may return any one of them.
             return (BeautyEffectMode) Arrays.stream(values())
                    .filter(new ValueMatcher(id, 7))
                    .findAny().orElse(BeautyEffectMode.OFF);
        }

        private static boolean matchesEffectMode(int id, BeautyEffectMode effectMode) {
            return effectMode.getId() == id;
        }
    }

    /**
     * Empty default, so a subclass that does not override it ignores every CaptureResult passed
     * in.
     */
    public void setPreviewProperties(CaptureResult result) {

    }
    public abstract boolean getRelightEnabled();
    public abstract void setRelightEnabled(boolean enable);
    @Deprecated
    public abstract Point getRelightDirection();
    @Deprecated
    public abstract void setRelightDirection(Point direction);

    @Deprecated
    public abstract int getRelightLevel();
    @Deprecated
    public abstract void setRelightLevel(int level);

}
