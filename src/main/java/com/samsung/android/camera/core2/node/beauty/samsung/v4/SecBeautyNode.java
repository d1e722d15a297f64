/*
 * Applies face beautification to camera preview frames and captured YUV pictures by sending
 * commands to a native node, and passes native face, debug and preview-result events back to the
 * node callback. Each setter keeps the last value it sent in a field and skips the native call
 * when the value has not changed. deinitialize resets those fields to -1 (or false or null), so
 * values are sent again after a new initialization. onInitialized must run PREPARE_INIT and then
 * INIT or INIT_FOR_VIDEO before the process commands are used. For captures, values from the
 * capture metadata are pushed as properties just before the frame goes to the native side.
 */
package com.samsung.android.camera.core2.node.beauty.samsung.v4;

import app.beltetra.AppUtils;

import android.graphics.Point;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.beauty.samsung.SecBeautyNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.camera.core2.util.StringUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class SecBeautyNode extends SecBeautyNodeBase {

    /**
     * Native event codes. Each is a key in mNativeCallbacks, so each must equal the code the
     * native side posts for that event.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    private static final int NATIVE_CALLBACK_FACE_DATA = 1;
    private static final int NATIVE_CALLBACK_PREVIEW_RESULT = 3;
    private static final CLog.Tag SEC_BEAUTY_V4_TAG = new CLog.Tag("V4/SecBeautyNode");
    /**
     * The three property commands take the same pair: a property id from BeautyProperty,
     * ReshapeProperty or CameraProperty, then the value. One command can therefore set any key of
     * its enum.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_BEAUTY_PROPERTY = new NativeNode.Command<Void>(0, Integer.class, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_RESHAPE_PROPERTY = new NativeNode.Command<Void>(1, Integer.class, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_CAMERA_PROPERTY = new NativeNode.Command<Void>(2, Integer.class, Integer.class) {};
    /**
     * The numbers passed first are the native command codes. The class tokens give the argument
     * types in order, and the generic type is what nativeCall returns: Boolean means success or
     * failure, Void means no result.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT = new NativeNode.Command<Boolean>(100, Size.class, Integer.class, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PREPARE_INIT = new NativeNode.Command<Void>(99, Boolean.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SW_FACE_DETECTION_MODE = new NativeNode.Command<Void>(10, Boolean.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PRO_LIGHTING_TYPE = new NativeNode.Command<Void>(11, Integer.class) {};

    /**
     * PROCESS_BEAUTY takes the preview image's native context. The two capture commands take the
     * buffer itself plus its size and strides.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_BEAUTY = new NativeNode.Command<Boolean>(101, Long.class, StrideInfo.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_BEAUTY_FOR_CAPTURE = new NativeNode.Command<Boolean>(102, DirectBuffer.class, Size.class, StrideInfo.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_RECONFIGURE = new NativeNode.Command<Boolean>(103, Size.class, Integer.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT_FOR_VIDEO = new NativeNode.Command<Boolean>(104, Size.class, Integer.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_CAPTURE_VIDEO = new NativeNode.Command<Boolean>(105, DirectBuffer.class, Size.class, StrideInfo.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_FLIP_MODE = new NativeNode.Command<Boolean>(106, Integer.class) {};

    /**
     * Fills in the three native callbacks and the property commands before any event or
     * initialization can use them. The value 100400 and the tag are passed through to the base
     * unchanged.
     */
    public SecBeautyNode(BeautyNodeBase.BeautyInitParam beautyInitParam, BeautyNodeBase.NodeCallback nodeCallback) {
        super(100400, SEC_BEAUTY_V4_TAG, beautyInitParam, nodeCallback, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_DATA, new NativeNode.NativeCallback<Face[], Void, Void>() {
            @Override
            public void onPostEventFromNative(Face[] faces, Void aVoid, Void aVoid2) {
                // A null face array from the native side becomes an empty one, so
                // onSwFaceDetection never gets null.
                mNodeCallback.onSwFaceDetection(Objects.requireNonNullElseGet(faces, () -> new Face[0]));
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] bytes, Void aVoid, Void aVoid2) {
                // Holds the debug bytes only until the next processPictureYuv. That method
                // attaches them to the image and then clears them.
                mDebugInfo = bytes;
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_PREVIEW_RESULT, new NativeNode.NativeCallback<Integer, Integer, Void>() {
            @Override
            public void onPostEventFromNative(Integer result, Integer identity, Void aVoid3) {
                // Objects.equals is false for a null result, so only a non-null result of exactly
                // 1 reaches the callback. Any other code is dropped without a log.
                if (Objects.equals(result, 1)) {
                    mNodeCallback.onPreviewProcessResult(result, identity);
                }
            }
        });

        CLog.i(SEC_BEAUTY_V4_TAG, "created - %s", beautyInitParam);

        // The three property commands are added to the base class list mPropertyTypeCommands.
        mPropertyTypeCommands.add(NATIVE_COMMAND_BEAUTY_PROPERTY);
        mPropertyTypeCommands.add(NATIVE_COMMAND_RESHAPE_PROPERTY);
        mPropertyTypeCommands.add(NATIVE_COMMAND_CAMERA_PROPERTY);
    }

    /**
     * Copies the HAL beauty settings from one capture's metadata into the node's setters. Mode 2
     * sets the four manual levels, and mode 3 sets only the automatic level. For any other mode
     * only the effect mode is sent, and the method returns before the selfie tone and STR steps.
     */
    private void applyUnihalBeautyEffect(CaptureMetadata captureMetadata) {
        final CLog.Tag tag = SEC_BEAUTY_V4_TAG;
        CLog.i(tag, "applyUnihalBeautyEffect");

        Optional<Integer> optional = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_MODE));
        // A missing mode key reads as 0. It is still sent through setBeautyEffectMode before the
        // switch, and it then takes the default branch.
        int beautyEffectMode = optional.orElse(0);
        CLog.i(tag, "applyUnihalBeautyEffect: SemCaptureResult.UNIHAL_BEAUTY_EFFECT_MODE value=" + beautyEffectMode);
        setBeautyEffectMode(BeautyNodeBase.BeautyEffectMode.asBeautyEffectMode(beautyEffectMode));

        switch (beautyEffectMode) {
            case 2:
                // Each missing level key reads as 0. The setter then sends 0 unless 0 was already
                // the cached value.
                int beautySoftenLevel = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_SOFTEN_LEVEL)).orElse(0);
                CLog.i(tag, "applyUnihalBeautyEffect: SemCaptureResult.UNIHAL_BEAUTY_EFFECT_SOFTEN_LEVEL value=" + beautySoftenLevel);
                setBeautySmoothnessLevel(beautySoftenLevel);

                int beautyBrightenLevel = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_BRIGHTEN_LEVEL)).orElse(0);
                CLog.i(tag, "applyUnihalBeautyEffect: SemCaptureResult.UNIHAL_BEAUTY_EFFECT_BRIGHTEN_LEVEL value=" + beautyBrightenLevel);
                setBeautyBrightenLevel(beautyBrightenLevel);

                int beautyEyeLevel = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_EYE_LEVEL)).orElse(0);
                CLog.i(tag, "applyUnihalBeautyEffect: SemCaptureResult.UNIHAL_BEAUTY_EFFECT_EYE_LEVEL value=" + beautyEyeLevel);
                setEyeEnlargementLevel(beautyEyeLevel);

                int beautySlimFaceLevel = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_SLIMFACE_LEVEL)).orElse(0);
                CLog.i(tag, "applyUnihalBeautyEffect: SemCaptureResult.UNIHAL_BEAUTY_EFFECT_SLIMFACE_LEVEL value=" + beautySlimFaceLevel);
                setSlimFaceLevel(beautySlimFaceLevel);

                break;
            case 3:
                int smartBeautyLevel = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_AUTOMATIC_LEVEL)).orElse(0);
                CLog.i(tag, "applyUnihalBeautyEffect: SemCaptureResult.UNIHAL_BEAUTY_EFFECT_AUTOMATIC_LEVEL value=" + smartBeautyLevel);
                setSmartBeautyLevel(smartBeautyLevel);

                break;
            // Returning here leaves the selfie tone and STR enable as they were. Only modes 2 and
            // 3 reach the lines below.
            default:
                return;
        }

        // Unlike the level keys, a missing preset index defaults to 2. fromPersonalPresetIndex
        // maps it to a BeautySelfieToneMode, and that mode's id is the value sent.
        int personalPresetIndex = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_PERSONAL_PRESET_INDEX)).orElse(2);
        CLog.i(tag, "applyUnihalBeautyEffect: SemCaptureResult.CONTROL_PERSONAL_PRESET_INDEX value=" + personalPresetIndex);
        setSelfieToneMode(BeautyNodeBase.BeautySelfieToneMode.fromPersonalPresetIndex(personalPresetIndex).getId());

        // STR enable is turned on only after a mode 2 or mode 3 capture. This method never turns
        // it off.
        setBeautyStrEnable(true);
    }

    /**
     * Needs at least one element, because an empty array throws here. Only element 0 is used, and
     * it goes to setIsoProperty, which still skips the call when the value equals mIsoProperty.
     */
    private void processWdrSensitivity(int[] iArr) {
        CLog.i(SEC_BEAUTY_V4_TAG, "processPictureYuv: SemCaptureResult.SENSOR_WDR_SENSITIVITY value=" + StringUtils.deepToString(iArr));
        setIsoProperty(iArr[0]);
    }

    /**
     * This and the next two methods send the metadata value straight to the native side, with no
     * equality check. They do not update the cached fields used by setBrightnessValueProperty and
     * setColorTemperatureProperty.
     */
    private void processDynamicShotHint(Integer num) {
        CLog.i(SEC_BEAUTY_V4_TAG, "processPictureYuv: SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT value=" + num);
        tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_CONTROL_DYNAMIC_SHOT_HINT.getId(), num);
    }

    private void processBrightnessValue(Integer num) {
        CLog.i(SEC_BEAUTY_V4_TAG, "processPictureYuv: SemCaptureResult.CONTROL_BRIGHTNESS_VALUE value=" + num);
        tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_BRIGHTNESS_VALUE.getId(), num);
    }

    private void processColorTemperature(Integer num) {
        CLog.i(SEC_BEAUTY_V4_TAG, "processPictureYuv: SemCaptureResult.CONTROL_COLOR_TEMPERATURE value=" + num);
        tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_COLOR_TEMPERATURE.getId(), num);
    }

    /**
     * The value comes from the ExtraBundle, not the capture metadata. It is sent as the
     * BEAUTY_PREV_BRIGHTEN beauty property.
     */
    private void processPreviewBrighten(Integer num) {
        CLog.i(SEC_BEAUTY_V4_TAG, "processPictureYuv: ExtraBundle.BEAUTY_CONTROL_PREVIEW_BRIGHTEN value=" + num);
        tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_PREV_BRIGHTEN.getId(), num);
    }

    /**
     * Resetting the cached levels to -1 makes the next setter call differ from the cache, so it
     * reaches the native side again after re-initialization. Passing -1 itself would still be
     * skipped. The fields are cleared before super.deinitialize.
     */
    @Override
    public void deinitialize() {
        mDebugInfo = null;
        mBeautyBrightenControlEnable = false;
        mBeautyBrightenLevel = -1;
        mBeautyEffectMode = null;
        mBeautyEyeEnlargeLevel = -1;
        mBeautyFaceColorLevel = -1;
        mBeautyFaceRetouchLevel = -1;
        mBeautyReshapeCheekLevel = -1;
        mBeautyReshapeChinLevel = -1;
        mBeautyReshapeEyeLevel = -1;
        mBeautyReshapeLipLevel = -1;
        mBeautyReshapeNoseLevel = -1;
        mBeautySlimFaceLevel = -1;
        mBeautySmoothnessLevel = -1;
        mBrightnessValueProperty = -1;
        mColorTemperatureProperty = -1;
        mFaceDetectionEnable = false;
        mIsoProperty = -1;
        mProLightingType = -1;
        mSelfieToneMode = -1;
        mSmartBeautyLevel = -1;
        super.deinitialize();
    }

    /**
     * PREPARE_INIT must come before either init command. If init fails, the exception is thrown
     * before super.onInitialized, so the base class's initialization step is not run.
     */
    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> map) {
        CLog.i(SEC_BEAUTY_V4_TAG, "onInitialized");

        // The value of this feature flag is the only argument to PREPARE_INIT.
        boolean unDistortSupportLite = FloatingFeatureUtils.getFeatureBoolean("SEC_FLOATING_FEATURE_SAIV_SUPPORT_BEAUTY_LITE");
        nativeCall(NATIVE_COMMAND_PREPARE_INIT, unDistortSupportLite);

        // Video mode initializes with only the preview size and lens facing. The other path also
        // sends the beauty-face config integer read from the feature flags.
        if (mVideoMode) {
            boolean initForVideo = nativeCall(NATIVE_COMMAND_INIT_FOR_VIDEO, mPreviewSize, mLensFacing);
            if (!initForVideo) {
                throw new InvalidOperationException("onInitialized fail - init lib fail");
            }
        } else {
            int beautyFaceConfig = FloatingFeatureUtils.getFeatureInt("SEC_FLOATING_FEATURE_SAIV_CONFIG_BEAUTY_FACE");
            boolean init = nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing, beautyFaceConfig);
            if (!init) {
                throw new InvalidOperationException("onInitialized fail - init lib fail");
            }
        }

        super.onInitialized(map);
    }

    /**
     * Runs one captured YUV frame through native beauty in place and returns the same buffer. It
     * returns null after onError if a process command returns false or an
     * InvalidOperationException is caught. When needPictureBeauty is false, the frame is returned
     * as it is, still with the debug info attached.
     */
    @Override

    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        final CLog.Tag tag = SEC_BEAUTY_V4_TAG;
        CLog.i(tag, "processPictureYuv E - UniHalBeauty %b, BeautyPropertyControl %b", mIsUnihalBeautyAvailable, mIsBeautyPropertyControlEnabled);

        CaptureMetadata captureMetadata = imageBuffer.getImageInfo().getCaptureMetadata();

        // HAL beauty settings are applied only when mIsBeautyPropertyControlEnabled is false. When
        // it is true, the levels already set through the setters stay in force.
        if (mIsUnihalBeautyAvailable && !mIsBeautyPropertyControlEnabled) {
            applyUnihalBeautyEffect(captureMetadata);
        }

        if (!needPictureBeauty()) {
            CLog.i(tag, "processPictureYuv - needPictureBeauty is false");
        } else {
            try {
                // Flip mode is sent for every processed capture. A missing key sends 0, because
                // setFlipModeProperty has no equality guard.
                int flipModeProperty = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE)).orElse(0);
                CLog.i(tag, "processPictureYuv: SemCaptureResult.SCALER_FLIP_MODE value=" + flipModeProperty);
                setFlipModeProperty(flipModeProperty);

                // Each present metadata value is handed to a SecBeautyNodeConsumer built with this
                // node and an index. A missing key runs nothing, so the native side keeps whatever
                // it last received for that property.
                Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_WDR_SENSITIVITY)).ifPresent(new SecBeautyNodeConsumer(this, 0));

                Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).ifPresent(new SecBeautyNodeConsumer(this, 1));

                Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).ifPresent(new SecBeautyNodeConsumer(this, 2));

                Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).ifPresent(new SecBeautyNodeConsumer(this, 3));


                StrideInfo strideInfo = imageBuffer.getImageInfo().getStrideInfo();

                // Video mode uses PROCESS_CAPTURE_VIDEO and skips the preview-brighten property.
                // Photo mode sends preview brighten from the ExtraBundle first, then runs
                // PROCESS_BEAUTY_FOR_CAPTURE.
                if (mVideoMode) {
                    if (!nativeCall2(NATIVE_COMMAND_PROCESS_CAPTURE_VIDEO, imageBuffer, imageBuffer.getImageInfo().getSize(), strideInfo)) {
                        CLog.e(tag, "processPictureYuv X: failed to process beauty for capture");
                        mNodeCallback.onError();
                        return null;
                    }
                } else {
                    Optional.ofNullable(extraBundle.get(ExtraBundle.BEAUTY_CONTROL_PREVIEW_BRIGHTEN)).ifPresent(new SecBeautyNodeConsumer(this, 4));

                    if (!nativeCall2(NATIVE_COMMAND_PROCESS_BEAUTY_FOR_CAPTURE, imageBuffer, imageBuffer.getImageInfo().getSize(), strideInfo)) {
                        CLog.e(tag, "processPictureYuv X: failed to process beauty for capture");
                        mNodeCallback.onError();
                        return null;
                    }
                }
            } catch (InvalidOperationException e) {
                // Exceptions are handled the same way as a false result: log, onError, then null.
                AppUtils.logErrorWithInvalidOp("processPictureYuv X: fail - ", e, SEC_BEAUTY_V4_TAG);
                mNodeCallback.onError();
                return null;
            }
        }

        // The debug bytes from the native callback are attached and then cleared. The next capture
        // therefore gets only bytes posted after this point, or null.
        imageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        mDebugInfo = null;

        CLog.i(tag, "processPictureYuv X");
        return imageBuffer;
    }

    /**
     * Preview frames are processed in place through the image's native context, and the same Image
     * is returned on success. On failure it returns null without calling onError, unlike the
     * capture path.
     */
    @Override

    public Image processPreview(Image image, ExtraBundle extraBundle) {
        if (!needPreviewBeauty()) {
            return image;
        }
        try {
            StrideInfo strideInfo = new StrideInfo(image);
            if (nativeCall(NATIVE_COMMAND_PROCESS_BEAUTY, NativeUtils.getNativeContext(image), strideInfo)) {
                return image;
            }
            CLog.e(SEC_BEAUTY_V4_TAG, "processPreview fail - process beauty fail");
            return null;
        } catch (InvalidOperationException e) {
            AppUtils.logErrorWithInvalidOp("processPreview fail - ", e, SEC_BEAUTY_V4_TAG);
            return null;
        }
    }

    /**
     * super.reconfigure runs first. The native reconfigure then reads mPreviewSize and mLensFacing
     * as the base call left them, and a false result throws.
     */
    @Override
    public void reconfigure(BeautyNodeBase.BeautyInitParam beautyInitParam) {
        CLog.i(SEC_BEAUTY_V4_TAG, "reconfigure - %s", beautyInitParam);
        super.reconfigure(beautyInitParam);
        boolean reconfigure = nativeCall(NATIVE_COMMAND_RECONFIGURE, mPreviewSize, mLensFacing);
        if (!reconfigure) {
            throw new InvalidOperationException("reconfigure fail");
        }
    }

    /**
     * This setter and the boolean setters below send 1 for true and 0 for false. They only send
     * when the flag actually flips.
     */
    @Override
    public void setBeautyBrightenControlEnable(boolean z) {
        if (mBeautyBrightenControlEnable != z) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setBeautyBrightenControl " + z);
            mBeautyBrightenControlEnable = z;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_BRIGHTEN_CONTROL.getId(), mBeautyBrightenControlEnable ? 1 : 0);
        }
    }

    @Override
    public void setBeautyBrightenLevel(int i) {
        if (mBeautyBrightenLevel != i) {
            AppUtils.logInfoWithInt("setBeautyBrightenLevel ", i, SEC_BEAUTY_V4_TAG);
            mBeautyBrightenLevel = i;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_BRIGHTEN.getId(), mBeautyBrightenLevel);
        }
    }

    @Override
    public void setBeautyBypass(boolean z) {
        if (mBeautyBypass != z) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setBeautyBypass " + z);
            mBeautyBypass = z;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_BYPASS.getId(), mBeautyBypass ? 1 : 0);
        }
    }

    @Override
    public void setBeautyEffectIgnore(boolean z) {
        if (mBeautyEffectIgnore != z) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setBeautyEffectIgnore " + z);
            mBeautyEffectIgnore = z;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_OFF.getId(), mBeautyEffectIgnore ? 1 : 0);
        }
    }

    /**
     * Both the comparison and the guard use reference equality on the enum. When the mode changes,
     * its getId value is what the native side receives.
     */
    @Override
    public void setBeautyEffectMode(BeautyNodeBase.BeautyEffectMode beautyEffectMode) {
        if (mBeautyEffectMode != beautyEffectMode) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setBeautyEffectMode " + beautyEffectMode);
            mBeautyEffectMode = beautyEffectMode;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_EFFECT_MODE.getId(), beautyEffectMode.getId());
        }
    }

    /**
     * A single retouch level is fanned out to two settings. For example, retouch 5 sets soften to
     * 5, turns brighten control off, and sets brighten to 5. Each inner setter still checks
     * against its own cache.
     */
    @Override
    public void setBeautyFaceRetouchLevel(int i) {
        if (mBeautyFaceRetouchLevel != i) {
            AppUtils.logInfoWithInt("setBeautyFaceRetouchLevel ", i, SEC_BEAUTY_V4_TAG);
            mBeautyFaceRetouchLevel = i;
            setBeautySmoothnessLevel(mBeautyFaceRetouchLevel);
            setBeautyBrightenControlEnable(false);
            setBeautyBrightenLevel(mBeautyFaceRetouchLevel);
        }
    }

    /**
     * This only records the flag. processPictureYuv reads it to decide whether HAL metadata may
     * override the levels, so no native call is made here.
     */
    @Override
    public void setBeautyPropertyControlEnabled(boolean z) {
        if (mIsBeautyPropertyControlEnabled != z) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setBeautyPropertyControlEnabled " + z);
            mIsBeautyPropertyControlEnabled = z;
        }
    }

    @Override
    public void setBeautySmoothnessLevel(int i) {
        if (mBeautySmoothnessLevel != i) {
            AppUtils.logInfoWithInt("setBeautySmoothnessLevel ", i, SEC_BEAUTY_V4_TAG);
            mBeautySmoothnessLevel = i;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_SOFTEN.getId(), mBeautySmoothnessLevel);
        }
    }

    @Override
    public void setBeautyStrEnable(boolean z) {
        if (mBeautyStrEnable != z) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setBeautyStrEnable " + z);
            mBeautyStrEnable = z;
            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_STR_ENABLE.getId(), mBeautyStrEnable ? 1 : 0);
        }
    }

    /**
     * No log here, unlike most setters. The cache field is updated before the call, so if the
     * native call fails the value is still treated as sent.
     */
    @Override
    public void setBrightnessValueProperty(int i) {
        if (mBrightnessValueProperty != i) {
            mBrightnessValueProperty = i;
            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_BRIGHTNESS_VALUE.getId(), mBrightnessValueProperty);
        }
    }

    @Override
    public void setColorTemperatureProperty(int i) {
        if (mColorTemperatureProperty != i) {
            mColorTemperatureProperty = i;
            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_COLOR_TEMPERATURE.getId(), mColorTemperatureProperty);
        }
    }

    /**
     * No equality guard, so every call resends. The value sent is the object orientation from
     * ImageUtils.getObjectOrientation, computed from device orientation, lens facing and sensor
     * orientation, not the raw device orientation.
     */
    @Override
    public void setDeviceOrientation(int i) {
        mDeviceOrientation = i;
        tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_ORIENTATION.getId(), ImageUtils.getObjectOrientation(mDeviceOrientation, mLensFacing, mSensorOrientation));
    }

    @Override
    public void setEyeEnlargementLevel(int i) {
        if (mBeautyEyeEnlargeLevel != i) {
            AppUtils.logInfoWithInt("setEyeEnlargementLevel ", i, SEC_BEAUTY_V4_TAG);
            mBeautyEyeEnlargeLevel = i;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_EYE.getId(), mBeautyEyeEnlargeLevel);
        }
    }

    @Override
    public void setFaceColorLevel(int i) {
        if (mBeautyFaceColorLevel != i) {
            AppUtils.logInfoWithInt("setFaceColorLevel ", i, SEC_BEAUTY_V4_TAG);
            mBeautyFaceColorLevel = i;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_FACE_COLOR.getId(), mBeautyFaceColorLevel);
        }
    }

    /**
     * Sends the flag as a Boolean through its own command, not through the camera-property pair.
     * When on, the native side posts faces back through callback code 1.
     */
    @Override
    public void setFaceDetectionEnable(boolean z) {
        if (mFaceDetectionEnable != z) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setFaceDetectionEnable " + z);
            mFaceDetectionEnable = z;
            tryNativeCall(NATIVE_COMMAND_SW_FACE_DETECTION_MODE, mFaceDetectionEnable);
        }
    }

    /**
     * Unguarded so that each capture can push its own flip value, even when it matches the
     * previous one.
     */
    @Override
    public void setFlipModeProperty(int i) {
        AppUtils.logInfoWithInt("setFlipModeProperty ", i, SEC_BEAUTY_V4_TAG);
        mFlipModeProperty = i;
        tryNativeCall(NATIVE_COMMAND_SET_FLIP_MODE, mFlipModeProperty);
    }

    /**
     * Relight is not handled by this node. The getters return fixed null, false and 0, and the
     * three relight setters further down ignore their argument.
     */
    @Override
    public Point getRelightDirection() {
        return null;
    }

    @Override
    public boolean getRelightEnabled() {
        return false;
    }

    @Override
    public int getRelightLevel() {
        return 0;
    }

    @Override
    public void setIsoProperty(int i) {
        if (mIsoProperty != i) {
            mIsoProperty = i;
            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_ISO.getId(), mIsoProperty);
        }
    }

    @Override
    public void setProLightingType(int i) {
        if (mProLightingType != i) {
            AppUtils.logInfoWithInt("setProLightingType ", i, SEC_BEAUTY_V4_TAG);
            mProLightingType = i;
            tryNativeCall(NATIVE_COMMAND_PRO_LIGHTING_TYPE, mProLightingType);
        }
    }

    @Override
    public void setRelightDirection(Point point) {

    }

    @Override
    public void setRelightEnabled(boolean z) {

    }

    @Override
    public void setRelightLevel(int i) {

    }

    /**
     * Like flip mode, this setter always records and sends the value, with no change check.
     */
    @Override
    public void setReshapeAutoSupport(int i) {
        AppUtils.logInfoWithInt("setReshapeAutoSupport ", i, SEC_BEAUTY_V4_TAG);
        mBeautyReshapeAutoSupport = i;
        tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_AUTO_SUPPORT.getId(), mBeautyReshapeAutoSupport);
    }

    @Override
    public void setReshapeCheekLevel(int i) {
        if (mBeautyReshapeCheekLevel != i) {
            AppUtils.logInfoWithInt("setReshapeCheekLevel ", i, SEC_BEAUTY_V4_TAG);
            mBeautyReshapeCheekLevel = i;
            tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_CHEEK_LEVEL.getId(), mBeautyReshapeCheekLevel);
        }
    }

    @Override
    public void setReshapeChinLevel(int i) {
        if (mBeautyReshapeChinLevel != i) {
            AppUtils.logInfoWithInt("setReshapeChinLevel ", i, SEC_BEAUTY_V4_TAG);
            mBeautyReshapeChinLevel = i;
            tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_CHIN_LEVEL.getId(), mBeautyReshapeChinLevel);
        }
    }

    @Override
    public void setReshapeEyeLevel(int i) {
        if (mBeautyReshapeEyeLevel != i) {
            AppUtils.logInfoWithInt("setReshapeEyeLevel ", i, SEC_BEAUTY_V4_TAG);
            mBeautyReshapeEyeLevel = i;
            tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_EYE_LEVEL.getId(), mBeautyReshapeEyeLevel);
        }
    }

    @Override
    public void setReshapeLipLevel(int i) {
        if (mBeautyReshapeLipLevel != i) {
            AppUtils.logInfoWithInt("setReshapeLipLevel ", i, SEC_BEAUTY_V4_TAG);
            mBeautyReshapeLipLevel = i;
            tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_LIP_LEVEL.getId(), mBeautyReshapeLipLevel);
        }
    }

    @Override
    public void setReshapeNoseLevel(int i) {
        if (mBeautyReshapeNoseLevel != i) {
            AppUtils.logInfoWithInt("setReshapeNoseLevel ", i, SEC_BEAUTY_V4_TAG);
            mBeautyReshapeNoseLevel = i;
            tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_NOSE_LEVEL.getId(), mBeautyReshapeNoseLevel);
        }
    }

    @Override
    public void setSelfieToneMode(int i) {
        if (mSelfieToneMode != i) {
            AppUtils.logInfoWithInt("setSelfieToneMode ", i, SEC_BEAUTY_V4_TAG);
            mSelfieToneMode = i;
            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_SELFIE_TONE_MODE.getId(), mSelfieToneMode);
        }
    }

    /**
     * Turns brighten control on before setting the level, the opposite of
     * setBeautyFaceRetouchLevel, which turns it off. Whichever runs last decides the control
     * state.
     */
    @Override
    public void setSkinBrightLevel(int i) {
        CLog.i(SEC_BEAUTY_V4_TAG, "setSkinBrightLevel " + i);
        setBeautyBrightenControlEnable(true);
        setBeautyBrightenLevel(i);
    }

    @Override
    public void setSlimFaceLevel(int i) {
        if (mBeautySlimFaceLevel != i) {
            AppUtils.logInfoWithInt("setSlimFaceLevel ", i, SEC_BEAUTY_V4_TAG);
            mBeautySlimFaceLevel = i;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_SLIM_FACE.getId(), mBeautySlimFaceLevel);
        }
    }

    @Override
    public void setSmartBeautyEnable(boolean z) {
        if (mEnableSmartBeauty != z) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setSmartBeautyEnable " + z);
            mEnableSmartBeauty = z;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_AUTOMATIC_ENABLE.getId(), mEnableSmartBeauty ? 1 : 0);
        }
    }

    @Override
    public void setSmartBeautyLevel(int i) {
        if (mSmartBeautyLevel != i) {
            AppUtils.logInfoWithInt("setSmartBeautyLevel ", i, SEC_BEAUTY_V4_TAG);
            mSmartBeautyLevel = i;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_AUTOMATIC_LEVEL.getId(), mSmartBeautyLevel);
        }
    }

    /**
     * These static entry points forward to the private process methods. Each logs its value and
     * pushes it to the native side.
     */
    public static void onWdrSensitivity(SecBeautyNode secBeautyNode, int[] iArr) {
        secBeautyNode.processWdrSensitivity(iArr);
    }

    public static void onDynamicShotHint(SecBeautyNode secBeautyNode, Integer num) {
        secBeautyNode.processDynamicShotHint(num);
    }


    public static void onBrightnessValue(SecBeautyNode secBeautyNode, Integer num) {
        secBeautyNode.processBrightnessValue(num);
    }

    public static void onColorTemperature(SecBeautyNode secBeautyNode, Integer num) {
        secBeautyNode.processColorTemperature(num);
    }

    public static void onPreviewBrighten(SecBeautyNode secBeautyNode, Integer num) {
        secBeautyNode.processPreviewBrighten(num);
    }

    /**
     * Each id is the native key for one beauty property and is sent as the first Integer of
     * BEAUTY_PROPERTY. Renumbering a constant changes which native setting a call updates.
     */
    public enum BeautyProperty {
        BEAUTY_SOFTEN(0),
        BEAUTY_BRIGHTEN(1),
        BEAUTY_EYE(2),
        BEAUTY_SLIM_FACE(3),
        BEAUTY_FACE_COLOR(4),
        BEAUTY_AUTOMATIC_LEVEL(5),
        @Deprecated BEAUTY_AUTOMATIC_ENABLE(6),
        @Deprecated BEAUTY_BYPASS(7),
        @Deprecated BEAUTY_OFF(8),
        BEAUTY_PREV_BRIGHTEN(9),
        @Deprecated BEAUTY_BRIGHTEN_CONTROL(10),
        BEAUTY_EFFECT_MODE(20),
        BEAUTY_MODE_CONFIG(100);

        private final int mId;

        BeautyProperty(int id) {
            this.mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Ids sent as the first argument of CAMERA_PROPERTY. They run in order from 0 to 10, and
     * several are filled from capture metadata in processPictureYuv.
     */
    public enum CameraProperty {
        CAMERA_LLS(0),
        CAMERA_SCENEBV(1),
        CAMERA_FRONT_SAVE_AS_FLIP(2),
        CAMERA_STR_ENABLE(3),
        CAMERA_FRONT(4),
        CAMERA_ISO(5),
        CAMERA_ORIENTATION(6),
        CAMERA_SELFIE_TONE_MODE(7),
        CAMERA_CONTROL_DYNAMIC_SHOT_HINT(8),
        CAMERA_BRIGHTNESS_VALUE(9),
        CAMERA_COLOR_TEMPERATURE(10);

        private final int mId;

        CameraProperty(int id) {
            this.mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Ids sent as the first argument of RESHAPE_PROPERTY. AUTO_SUPPORT shares the command with the
     * per-feature reshape levels.
     */
    public enum ReshapeProperty {
        RESHAPE_EYE_LEVEL(0),
        RESHAPE_CHEEK_LEVEL(1),
        RESHAPE_NOSE_LEVEL(2),
        RESHAPE_LIP_LEVEL(3),
        RESHAPE_CHIN_LEVEL(4),
        RESHAPE_AUTO_SUPPORT(5);

        private final int mId;

        ReshapeProperty(int id) {
            this.mId = id;
        }

        public int getId() {
            return mId;
        }
    }
}
