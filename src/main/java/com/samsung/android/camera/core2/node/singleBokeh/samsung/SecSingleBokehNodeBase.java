/*
 * Base pipeline node that drives a native single-image bokeh and face-retouch library for camera
 * preview and capture. The constructor registers native event handlers that pass face, error,
 * status and landmark events on to the NodeCallback, and store SEF byte payloads in
 * mSefNodeParamMap. Each setter caches its value in a field, which the matching getter returns,
 * and forwards it to native code as a numbered command. onInitialized runs the native init with
 * preview size and lens facing before the superclass init, and reconfigure repeats that init only
 * when either value changes. onDeinitialized and reconfigure both release the result buffer and
 * clear SEF data under mPictureLock, taking the object monitor first. processPreview hands the
 * frame's native context and strides to the library and returns the same Image, or null on
 * failure.
 */
package com.samsung.android.camera.core2.node.singleBokeh.samsung;

import app.beltetra.AppUtils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.NormalizedRect;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.singleBokeh.SingleBokehNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses inherit the command table, the callback wiring and the cached settings, and supply
 * the rest of the SingleBokehNodeBase contract.
 */
public abstract class SecSingleBokehNodeBase extends SingleBokehNodeBase {

    // common
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_ORIENTATION = new NativeNode.Command<Void>(1000, Integer.class, Integer.class) {
    };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SW_FACE_DETECTION_MODE = new NativeNode.Command<Void>(10, Boolean.class) {
    };

    // preview
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_PREVIEW_SKIN_SOFTEN_LEVEL = new NativeNode.Command<Void>(20, Integer.class) {
    };

    // picture
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_PICTURE_SKIN_SOFTEN_LEVEL = new NativeNode.Command<Void>(21, Integer.class) {
    };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SKIN_BRIGHT_LEVEL = new NativeNode.Command<Void>(22, Integer.class) {
    };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_EYE_ENLARGEMENT_LEVEL = new NativeNode.Command<Void>(23, Integer.class) {
    };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SLIM_FACE_LEVEL = new NativeNode.Command<Void>(24, Integer.class) {
    };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_FACE_COLOR_LEVEL = new NativeNode.Command<Void>(25, Integer.class) {
    };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SELFIE_TONE_MODE = new NativeNode.Command<Void>(26, Integer.class) {
    };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_FRONT_SAVE_AS_FLIP = new NativeNode.Command<Void>(32, Boolean.class) {
    };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_AE_FLASH_MODE = new NativeNode.Command<Void>(34, Boolean.class) {
    };

    // bokeh
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_BOKEH_EFFECT_INFO = new NativeNode.Command<Void>(40, Integer.class, Integer.class) {
    };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SENSOR_CAMERA_LANDSCAPE = new NativeNode.Command<Void>(41, Boolean.class) {
    };

    /**
     * The only commands typed Boolean here are init, the two bokeh process commands and the
     * focused-rect command; onInitialized and reconfigure treat a false init result as fatal.
     */
    protected static final Command<Boolean> NATIVE_COMMAND_INIT = new Command<Boolean>(100, Size.class, Integer.class) {
    };

    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_BOKEH = new NativeNode.Command<Boolean>(101, Long.class, StrideInfo.class) {
    };

    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_BOKEH_FOR_CAPTURE = new NativeNode.Command<Boolean>(102, DirectBuffer.class, DirectBuffer.class, SingleBokehCaptureParam.class) {
    };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_PROCESS_BOKEH_PREPARE_CAPTURE = new NativeNode.Command<Void>(103, Integer.class) {
    };

    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_PREVIEW_FOCUSED_RECT = new NativeNode.Command<Boolean>(104, Rect.class) {
    };

    // for sef node
    protected static final int SEF_MAX_SIZE = 3;

    /**
     * Callback ids used as keys in mNativeCallbacks; the constructor registers a handler for each
     * id it expects native code to post.
     */
    protected static final int NATIVE_CALLBACK_FACE = 1;
    protected static final int NATIVE_CALLBACK_RELIGHT_DATA = 2;
    protected static final int NATIVE_CALLBACK_ERROR = 3;
    protected static final int NATIVE_CALLBACK_SEF_DATA = 4;
    protected static final int NATIVE_CALLBACK_SEF_SW_DEPTH_DATA = 5;
    protected static final int NATIVE_CALLBACK_SEF_HW_DEPTH_DATA = 6;
    protected static final int NATIVE_CALLBACK_PREVIEW_STATUS = 7;
    protected static final int NATIVE_CALLBACK_PREVIEW_LANDMARK = 8;
    protected static final int NATIVE_CALLBACK_SEF_MATTING_DATA = 9;

    /**
     * Monitor shared by onDeinitialized and reconfigure for releasing mResultBuffer and clearing
     * mSefNodeParamMap together.
     */
    @SuppressLint("UseSparseArrays")
    protected final Object mPictureLock = new Object();

    protected final SingleBokehNodeBase.NodeCallback mNodeCallback;
    /**
     * Wrapped with Collections.synchronizedMap so that single put and clear calls from native
     * callback threads and from reconfigure or deinit do not corrupt the map; compound sequences
     * still need external locking.
     */
    public final Map<SefNode.SefNodeParam, byte[]> mSefNodeParamMap = Collections.synchronizedMap(new HashMap<>());

    protected Size mPreviewSize;
    protected CamCapability mCamCapability;
    public int mLensFacing;
    protected int mSensorOrientation;

    protected int mDeviceOrientation;
    protected boolean mFrontSaveAsFlipProperty;
    protected boolean mIsSensorCameraLandscape;
    protected boolean mFaceDetectionEnable;
    protected boolean mIsUnihalSingleBokehPreviewAvailable;

    protected int mBokehFaceRetouchLevel;
    protected int mBokehPreviewSkinSoftLevel;
    protected int mBokehPictureSkinSoftLevel;
    protected int mBokehSkinBrightLevel;
    protected int mBokehSlimFaceLevel;
    protected int mBokehEyeEnlargeLevel;
    protected int mBokehFaceColorLevel;
    protected int mSelfieToneMode;

    protected int mSpecialType;

    protected int mPreviewBV;
    protected int mPreviewColorTemperature;

    /**
     * Set to the burst count by prepareTakePicture and put back to this same starting value by
     * onDeinitialized.
     */
    protected int mCaptureBokehState = 101;

    protected ImageBuffer mResultBuffer;
    /**
     * Starts false, so a first setAeFlashMode(false) sends nothing to native code.
     */
    protected boolean mPreviousAeFlashMode;

    public SecSingleBokehNodeBase(int nodeId, CLog.Tag nodeTag, SingleBokehNodeBase.SingleBokehInitParam singleBokehInitParam, SingleBokehNodeBase.NodeCallback callback) {
        // Handlers are registered before the argument null checks, so they exist even if
        // construction then fails on a null parameter.
        super(nodeId, nodeTag, true);
        mNativeCallbacks.put(NATIVE_CALLBACK_FACE, new NativeCallback<Face[], Void, Void>() {
            @Override
            public void onPostEventFromNative(Face[] faces, Void unused1, Void unused2) {
                // A null face array from native code becomes an empty array, so onSwFaceDetection
                // never receives null.
                SecSingleBokehNodeBase.this.mNodeCallback.onSwFaceDetection(java.util.Objects.requireNonNullElseGet(faces, () -> new Face[0]));
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_ERROR, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer error, Void unused1, Void unused2) {
                SecSingleBokehNodeBase.this.mNodeCallback.onError(error);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_DATA, new NativeCallback<byte[], byte[], Void>() {
            @Override
            public void onPostEventFromNative(byte[] front_meta, byte[] depth, Void unused1) {
                CLog.i(getNodeTag(), "set SefData - metadata,depth");

                // Both entries are written on every SEF data event and overwrite any earlier
                // payload for the same keys until the map is cleared.
                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_FRONT_META, front_meta);
                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_DEPTH_MAP, depth);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_SW_DEPTH_DATA, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] sw_depth, Void unused1, Void unused2) {
                CLog.i(getNodeTag(), "set SefData - sw depth");

                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_SW_DEPTH_MAP, sw_depth);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_HW_DEPTH_DATA, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] hw_depth, Void unused1, Void unused2) {
                CLog.i(getNodeTag(), "set SefData - hw depth");

                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_HW_DEPTH_MAP, hw_depth);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_PREVIEW_STATUS, new NativeCallback<Integer, NormalizedRect[], Void>() {
            @Override
            public void onPostEventFromNative(Integer state, NormalizedRect[] rect, Void unused1) {
                SecSingleBokehNodeBase.this.mNodeCallback.onSingleBokehInfoChanged(state, rect);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_PREVIEW_LANDMARK, new NativeCallback<int[][], int[][], Void>() {
            @Override
            public void onPostEventFromNative(int[][] facelandmarks, int[][] miniCtxLandmarks, Void unused1) {
                SecSingleBokehNodeBase.this.mNodeCallback.onPreviewLandmark(facelandmarks, miniCtxLandmarks);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_MATTING_DATA, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] matting_map, Void unused1, Void unused2) {
                CLog.i(getNodeTag(), "set SefData - matting buffer");
                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_MATTE_MAP, matting_map);
            }
        });

        // Both checks run before any field is read, so a null init param or callback fails here
        // rather than with a later NullPointerException.
        ConditionChecker.checkNotNull(singleBokehInitParam, "singleBokehInitParam");
        ConditionChecker.checkNotNull(callback, "callback");
        CLog.i(getNodeTag(), "SecSingleBokehNodeBase - %s", singleBokehInitParam);
        mPreviewSize = singleBokehInitParam.previewSize;
        mCamCapability = singleBokehInitParam.camCapability;
        // Lens facing comes from AppUtils here, but reconfigure reads it straight from
        // CamCapability.getLensFacing().
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);
        // Throws NullPointerException if the capability reports no sensor orientation;
        // setDeviceOrientation later needs this value.
        mSensorOrientation = java.util.Objects.requireNonNull(mCamCapability.getSensorOrientation());
        mIsUnihalSingleBokehPreviewAvailable = singleBokehInitParam.isUnihalSingleBokehPreviewAvailable;
        mNodeCallback = callback;

    }

    @Override
    public int getBokehFaceRetouchLevel() {
        return mBokehFaceRetouchLevel;
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    @Override
    public int getEyeEnlargementLevel() {
        return mBokehEyeEnlargeLevel;
    }

    @Override
    public int getFaceColorLevel() {
        return mBokehFaceColorLevel;
    }

    @Override
    public boolean getFaceDetectionEnable() {
        return mFaceDetectionEnable;
    }

    @Override
    public int getPictureSkinSoftenLevel() {
        return mBokehPictureSkinSoftLevel;
    }

    @Override
    public int getPreviewSkinSoftenLevel() {
        return mBokehPreviewSkinSoftLevel;
    }

    @Override
    public boolean getSaveAsFlipProperty() {
        return mFrontSaveAsFlipProperty;
    }

    @Override
    public int getSelfieToneMode() {
        return mSelfieToneMode;
    }

    @Override
    public boolean getSensorCameraLandscape() {
        return mIsSensorCameraLandscape;
    }

    @Override
    public int getSkinBrightLevel() {
        return mBokehSkinBrightLevel;
    }

    @Override
    public int getSlimFaceLevel() {
        return mBokehSlimFaceLevel;
    }

    @Override
    public int getSpecialEffectType() {
        return mSpecialType;
    }

    /**
     * Lock order is the object monitor, then mPictureLock, matching reconfigure, so the two cannot
     * deadlock against each other.
     */
    @Override
    public synchronized void onDeinitialized() {
        synchronized (mPictureLock) {
            if (mResultBuffer != null) {
                mResultBuffer.release();
                mResultBuffer = null;
            }
            mSefNodeParamMap.clear();
        }

        // Resets every cached setting to its field default so getters return zero or false after
        // deinit; the native library receives none of these resets.
        mFaceDetectionEnable = false;

        mDeviceOrientation = 0;
        mBokehFaceRetouchLevel = 0;
        mBokehPreviewSkinSoftLevel = 0;
        mBokehPictureSkinSoftLevel = 0;
        mBokehSkinBrightLevel = 0;
        mBokehSlimFaceLevel = 0;
        mBokehEyeEnlargeLevel = 0;
        mBokehFaceColorLevel = 0;
        mSelfieToneMode = 0;

        mPreviewBV = 0;
        mPreviewColorTemperature = 0;

        mFrontSaveAsFlipProperty = false;
        mIsSensorCameraLandscape = false;
        mSpecialType = 0;

        mCaptureBokehState = 101;

        mPreviousAeFlashMode = false;
    }

    @Override
    public synchronized void onInitialized(Map<Command<?>, Object[]> extraParamMap) {
        if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing)) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }
        super.onInitialized(extraParamMap);
    }

    @Override
    public void prepareTakePicture(Integer burstCount) {
        // Records the burst count before native code is told, so mCaptureBokehState already holds
        // the new value even if the native call fails.
        mCaptureBokehState = burstCount;
        nativeCall2(NATIVE_COMMAND_PROCESS_BOKEH_PREPARE_CAPTURE, burstCount);
    }

    @Override
    public Image processPreview(Image image, ExtraBundle extra) {
        // Only the native call runs under the object monitor, so preview processing cannot overlap
        // init, reconfigure or deinit, which are synchronized on the same object.
        synchronized (this) {
            try {
                // The library works on the frame in place through its native context pointer,
                // using the row and pixel strides from StrideInfo.
                nativeCall(NATIVE_COMMAND_PROCESS_BOKEH, NativeUtils.getNativeContext(image), new StrideInfo(image));
            } catch (InvalidOperationException e) {
                CLog.e(getNodeTag(), "processPreview fail - " + e);
                // A failed native call drops the frame by returning null instead of passing the
                // untouched image on.
                return null;
            }
        }

        return image;
    }

    @Override
    public synchronized void reconfigure(SingleBokehInitParam singleBokehInitParam) {
        CLog.i(getNodeTag(), "reconfigure - %s", singleBokehInitParam);

        // Buffered results and SEF payloads belong to the old configuration, so they are discarded
        // before any native re-init.
        synchronized (mPictureLock) {
            if (mResultBuffer != null) {
                mResultBuffer.release();
                mResultBuffer = null;
            }
            mSefNodeParamMap.clear();
        }

        // When the node is not yet initialized, only the fields are updated, and onInitialized
        // later runs init with the new values.
        if (isInitialized()) {
            boolean needChangeInitConfig = true;
            // For example, a preview of 1920x1080 with the same lens facing on both sides skips
            // re-init, while a change in either size or facing runs NATIVE_COMMAND_INIT again.
            if (java.util.Objects.equals(mPreviewSize, singleBokehInitParam.previewSize)) {
                // mLensFacing still holds the old value here because the fields are reassigned
                // only after this block.
                if (java.util.Objects.equals(mLensFacing, singleBokehInitParam.camCapability.getLensFacing())) {
                    needChangeInitConfig = false;
                }
            }

            if (needChangeInitConfig) {
                if (!nativeCall(NATIVE_COMMAND_INIT, singleBokehInitParam.previewSize, singleBokehInitParam.camCapability.getLensFacing())) {
                    throw new InvalidOperationException("reconfigure fail - NATIVE_COMMAND_INIT fail");
                }
            }
        }

        // Fields change only after a successful re-init, so a thrown InvalidOperationException
        // leaves the previous configuration in place.
        mPreviewSize = singleBokehInitParam.previewSize;
        mCamCapability = singleBokehInitParam.camCapability;
        mLensFacing = java.util.Objects.requireNonNull(mCamCapability.getLensFacing());
        mSensorOrientation = java.util.Objects.requireNonNull(mCamCapability.getSensorOrientation());
        mIsUnihalSingleBokehPreviewAvailable = singleBokehInitParam.isUnihalSingleBokehPreviewAvailable;
    }

    @Override
    public void setAeFlashMode(boolean flash_on) {
        // Repeated calls with an unchanged flag are filtered out, so native code only hears about
        // transitions.
        if (mPreviousAeFlashMode == flash_on) {
            return;
        }

        mPreviousAeFlashMode = flash_on;
        CLog.i(getNodeTag(), "setAeFlashMode " + flash_on);
        tryNativeCall(NATIVE_COMMAND_AE_FLASH_MODE, flash_on);
    }

    @Override
    public void setAfRegion(MeteringRectangle[] afRegion, Rect sensorRect, Rect cropRegion) {
        // Without a preview size the focus region cannot be mapped into image coordinates, so the
        // call is skipped entirely.
        if (mPreviewSize != null) {
            android.graphics.Rect area = null;
            // Only the first AF region is used; with a null or empty array, area stays null and
            // null is still sent to native code.
            if (afRegion != null && afRegion.length > 0) {
                area = afRegion[0].getRect();
            }
            // Converts the active-array rectangle into preview image coordinates using the crop
            // region and sensor rectangle; its return value is not used.
            CalculationUtils.convertRectActiveArrayBaseToImageBase(area, mPreviewSize, cropRegion, sensorRect);
            tryNativeCall(NATIVE_COMMAND_PROCESS_PREVIEW_FOCUSED_RECT, area);
        }
    }

    @Override
    public void setBokehFaceRetouchLevel(int level) {
        AppUtils.logInfoWithInt("setBokehFaceRetouchLevel ", level, getNodeTag());
        mBokehFaceRetouchLevel = level;
        setPreviewSkinSoftenLevel(level);
        setPictureSkinSoftenLevel(level);
        setSkinBrightLevel(level);
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        AppUtils.logInfoWithInt("setDeviceOrientation ", orientation, getNodeTag());
        mDeviceOrientation = orientation;
        // Native code receives both the raw device orientation and an object orientation that
        // ImageUtils derives from it together with lens facing and sensor orientation.
        tryNativeCall(NATIVE_COMMAND_ORIENTATION, orientation, ImageUtils.getObjectOrientation(orientation, mLensFacing, mSensorOrientation));
    }

    @Override
    public void setEyeEnlargementLevel(int level) {
        AppUtils.logInfoWithInt("setEyeEnlargementLevel ", level, getNodeTag());
        mBokehEyeEnlargeLevel = level;
        tryNativeCall(NATIVE_COMMAND_EYE_ENLARGEMENT_LEVEL, level);
    }

    @Override
    public void setFaceColorLevel(int level) {
        AppUtils.logInfoWithInt("setFaceColorLevel ", level, getNodeTag());
        mBokehFaceColorLevel = level;
        tryNativeCall(NATIVE_COMMAND_FACE_COLOR_LEVEL, level);
    }

    @Override
    public void setFaceDetectionEnable(boolean enable) {
        CLog.i(getNodeTag(), "setFaceDetectionEnable " + enable);
        mFaceDetectionEnable = enable;
        tryNativeCall(NATIVE_COMMAND_SW_FACE_DETECTION_MODE, mFaceDetectionEnable);
    }

    @Override
    public void setPictureSkinSoftenLevel(int level) {
        AppUtils.logInfoWithInt("setPictureSkinSoftenLevel ", level, getNodeTag());
        mBokehPictureSkinSoftLevel = level;
        // Sent through tryNativeCall2 rather than tryNativeCall, unlike the other level setters.
        tryNativeCall2(NATIVE_COMMAND_PICTURE_SKIN_SOFTEN_LEVEL, level);
    }

    @Override
    public void setPreviewSkinSoftenLevel(int level) {
        AppUtils.logInfoWithInt("setSkinSoftenLevel ", level, getNodeTag());
        mBokehPreviewSkinSoftLevel = level;
        tryNativeCall(NATIVE_COMMAND_PREVIEW_SKIN_SOFTEN_LEVEL, level);
    }

    @Override
    public void setSaveAsFlipProperty(boolean enable) {
        CLog.i(getNodeTag(), "setSaveAsFlipProperty " + enable);
        mFrontSaveAsFlipProperty = enable;
        tryNativeCall(NATIVE_COMMAND_FRONT_SAVE_AS_FLIP, enable);
    }

    @Override
    public void setSelfieToneMode(int mode) {
        AppUtils.logInfoWithInt("setSelfieToneMode ", mode, getNodeTag());
        mSelfieToneMode = mode;
        tryNativeCall(NATIVE_COMMAND_SELFIE_TONE_MODE, mode);
    }

    @Override
    public void setSensorCameraLandscape(boolean mode) {
        CLog.i(getNodeTag(), "mSensorCameraLandscape " + mode);
        mIsSensorCameraLandscape = mode;
        tryNativeCall(NATIVE_COMMAND_SENSOR_CAMERA_LANDSCAPE, mode);
    }

    @Override
    public void setSkinBrightLevel(int level) {
        AppUtils.logInfoWithInt("setSkinBrightLevel ", level, getNodeTag());
        mBokehSkinBrightLevel = level;
        tryNativeCall(NATIVE_COMMAND_SKIN_BRIGHT_LEVEL, level);
    }

    @Override
    public void setSlimFaceLevel(int level) {
        AppUtils.logInfoWithInt("setSlimFaceLevel ", level, getNodeTag());
        mBokehSlimFaceLevel = level;
        tryNativeCall(NATIVE_COMMAND_SLIM_FACE_LEVEL, level);
    }

    @Override
    public void setSpecialEffectInfo(Pair<Integer, Integer> effectInfo) {
        // effectInfo must not be null; its first element is the effect type and its second the
        // level.
        CLog.i(getNodeTag(), "setSpecialEffectInfo type: %d, level: %d", effectInfo.first, effectInfo.second);
        // Only the type is cached for getSpecialEffectType; the level goes to native code without
        // being stored.
        mSpecialType = effectInfo.first;
        tryNativeCall(NATIVE_COMMAND_BOKEH_EFFECT_INFO, mSpecialType, effectInfo.second);
    }
}
