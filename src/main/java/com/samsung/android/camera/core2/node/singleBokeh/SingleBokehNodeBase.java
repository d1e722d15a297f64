/*
 * Defines the contract shared by single-bokeh processing nodes built on Node2. The abstract
 * methods cover per-frame input (preview results, AF regions, hardware faces, pet detection),
 * capture preparation, and get/set pairs for effect, beauty, orientation and face-detection
 * settings. The class also supplies two defaults: no picture dump and a reconfigure that does
 * nothing. NodeCallback is how a node reports results back. SingleBokehInitParam bundles setup
 * values. SingleBokehCaptureParam flattens several small holder objects into one set of final
 * fields for a single capture.
 */
package com.samsung.android.camera.core2.node.singleBokeh;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.container.NormalizedRect;
import com.samsung.android.camera.core2.container.PetInfo;
import com.samsung.android.camera.core2.node.Node2;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.List;
import java.util.Locale;

/**
 * Subclasses must implement every abstract setter and getter listed here; the base holds no state
 * for them.
 */
public abstract class SingleBokehNodeBase extends Node2 {

    /**
     * Forwards only type and tag, leaving isJpegRequired to whatever the two-argument Node2
     * constructor chooses.
     */
    public SingleBokehNodeBase(int type, CLog.Tag nodeTag) {
        super(type, nodeTag);
    }

    /**
     * Lets a subclass state explicitly whether JPEG output is required, as the dummy node does
     * with false.
     */
    public SingleBokehNodeBase(int type, CLog.Tag nodeTag, boolean isJpegRequired) {
        super(type, nodeTag, isJpegRequired);
    }

    public abstract void setPreviewResult(CaptureResult result);

    public abstract int getSpecialEffectType();

    public abstract void setSpecialEffectInfo(Pair<Integer, Integer> seInfo);

    /**
     * Takes a boxed Integer, so a caller may pass null; how that case is handled is up to each
     * subclass.
     */
    public abstract void prepareTakePicture(Integer shotID);

    /**
     * need picture dump (longExpo, sef, hdr)
     *
     * @return true/false
     */
    @Override
    public boolean needPictureDump() {
        // Fixed false, so any subclass that does not override this never asks for a picture dump.
        return false;
    }

    /**
     * Get/set pairs from here to the skin soften levels exchange plain ints with no range defined
     * at this level; valid values depend on the subclass.
     */
    public abstract int getSelfieToneMode();

    public abstract void setSelfieToneMode(int selfieToneMode);

    public abstract void setBokehFaceRetouchLevel(int bokehFaceRetouchLevel);

    public abstract int getBokehFaceRetouchLevel();

    public abstract int getFaceColorLevel();

    public abstract void setFaceColorLevel(int faceColorLevel);

    public abstract int getSlimFaceLevel();

    public abstract void setSlimFaceLevel(int slimFaceLevel);

    public abstract int getEyeEnlargementLevel();

    public abstract void setEyeEnlargementLevel(int eyeEnlargementLevel);

    public abstract void setSaveAsFlipProperty(boolean enable);

    public abstract boolean getSaveAsFlipProperty();

    public abstract void setDeviceOrientation(int deviceOrientation);

    public abstract int getDeviceOrientation();

    public abstract void setSensorCameraLandscape(boolean isSensorCameraLandscape);

    public abstract boolean getSensorCameraLandscape();

    public abstract void setAeFlashMode(boolean isFiredBeforeMainFrameCapturing);

    public abstract void setRelightLevel(int level);

    public abstract int getRelightLevel();

    public abstract int getSkinBrightLevel();

    public abstract void setSkinBrightLevel(int level);

    public abstract int getPreviewSkinSoftenLevel();

    public abstract void setPreviewSkinSoftenLevel(int level);

    public abstract int getPictureSkinSoftenLevel();

    public abstract void setPictureSkinSoftenLevel(int level);

    /**
     * AF regions arrive with both the preview and picture rects, so an implementation can map the
     * regions into either space.
     */
    public abstract void setAfRegion(MeteringRectangle[] afRegion, Rect previewRect, Rect pictureRect);

    public abstract void setFaceDetectionEnable(boolean enable);

    public abstract boolean getFaceDetectionEnable();

    /**
     * In the dummy override these parameters are named rectActiveArraySize and targetRect, which
     * matches sensorRect as the active array and previewRect as the target area.
     */
    public abstract void setPreviewHwFaceInfo(Face[] hwFaces, Rect sensorRect, Rect previewRect);

    public abstract void setPreviewPetDetectionInfo(PetInfo petInfo, Rect sensorRect, Rect previewRect);

    /**
     * Default is a no-op; subclasses that can apply new init values without being rebuilt override
     * it.
     */
    public void reconfigure(SingleBokehInitParam param) {/*Do nothing*/}

    /**
     * Callbacks a node invokes to push results outward: SEF data, software faces, bokeh info in
     * two encodings (NormalizedRect[] or int[]), preview objects, landmarks, colour data with its
     * format code, and an error code.
     */
    public interface NodeCallback {
        void onSefData(List<byte[]> sefDataList);
        void onSwFaceDetection(Face[] swFaceList);
        void onSingleBokehInfoChanged(int infoType, NormalizedRect[] infos);
        void onSingleBokehInfoV2Changed(int infoType, int[] infos);
        void onPreviewObjectInfo(int[] previewObjectInfo, Rect[] previewObjectRoi);
        /**
         * Landmarks come as parallel 2D arrays: the first index selects a face and the second a
         * point, with X and Y kept in separate arrays.
         */
        void onPreviewLandmark(int[][] landmarkX, int[][] landmarkY);
        void onPreviewColor(byte[] colorInfo, int colorFormat);
        void onError(int errorCode);
    }

    /**
     * Mutable bag of setup values; all fields are public and non-final, so a holder can change
     * them after construction.
     */
    public static class SingleBokehInitParam {
        public Context context;
        public CamCapability camCapability;
        public Size previewSize;
        public Size depthSize;
        public boolean enablePreview;
        public boolean enableCapture;
        public boolean isUnihalSingleBokehPreviewAvailable;
        public boolean loadModel;

        /**
         * Six-argument form that delegates with loadModel set to false.
         */
        public SingleBokehInitParam(Context context,
                                    CamCapability camCapability,
                                    Size previewSize,
                                    Size depthSize,
                                    boolean enablePreview,
                                    boolean enableCapture) {
            this(context, camCapability, previewSize, depthSize, enablePreview, enableCapture, false);
        }


        /**
         * camCapability must not be null: it is dereferenced below to derive
         * isUnihalSingleBokehPreviewAvailable.
         */
        public SingleBokehInitParam(Context context,
                                    CamCapability camCapability,
                                    Size previewSize,
                                    Size depthSize,
                                    boolean enablePreview,
                                    boolean enableCapture,
                                    boolean loadModel) {
            this.context = context;
            this.camCapability = camCapability;
            this.previewSize = previewSize;
            this.depthSize = depthSize;
            this.enablePreview = enablePreview;
            this.enableCapture = enableCapture;
            // Read from the capability once at construction rather than passed in, so a later
            // change to camCapability does not update this flag.
            this.isUnihalSingleBokehPreviewAvailable = camCapability.getSamsungFeatureSingleBokehPreviewInHal();
            this.loadModel = loadModel;
        }

        /**
         * Locale.UK gives formatting that does not depend on the device locale. context and
         * loadModel are not printed.
         */
        @Override
        public String toString() {
            // camCapability is shown by identity hash in hex, so two different instances can be
            // told apart; for example, an identity hash of 255 prints as "ff".
            return String.format(Locale.UK, "SingleBokehInitParam - previewSize %s, depthSize %s, " +
                            "camCapability(%s), enablePreview %b, enableCapture %b, " +
                            "isUnihalSingleBokehPreviewAvailable %b",
                    previewSize, depthSize, Integer.toHexString(System.identityHashCode(camCapability)),
                    enablePreview, enableCapture, isUnihalSingleBokehPreviewAvailable);
        }
    }

    /**
     * Immutable snapshot of everything one capture needs, copied out of the nested holder classes
     * at construction. Arrays and objects are stored by reference, not copied.
     */
    public static class SingleBokehCaptureParam {

        private final Size inputPictureSize;
        private final Size outputPictureSize;
        private final StrideInfo inputStrideInfo;
        private final StrideInfo outputStrideInfo;

        private final Face[] faces;
        private final int[][] landmarkX;
        private final int[][] landmarkY;

        private final Face[] hwFaces;
        private final Rect focusedRect;
        private final int[] previewInstanceInfo;
        private final Rect[] previewInstanceRoi;
        private final byte[] previewColor;
        private final int previewColorFormat;
        private final byte[] previewInstanceAndColorInfo;

        private final int hdrMotionState;
        private final Rect hdrCropRegion;

        private final int[] petDetectionInfo;

        private final DirectBuffer dualPixelBuffer;
        private final Size dualPixelBufferSize;

        private final int dsMode;
        private final int bv;
        private final int ev;
        private final int iso;
        private final int exposureTimeMillis;
        private final int gyroState;

        private final int lensFocusDistanceX1000;
        private final int colorTemperature;

        private final int overHeatHint;
        /**
         * Both values come from ActivityManager.MemoryInfo (availMem and threshold, in bytes) and
         * are fixed at construction. Later updates to that MemoryInfo object are not seen here.
         */
        private final long availableMemory;
        private final long memoryThreshold;
        private final boolean isSelfieCorrectionProcessed;

        /**
         * Every holder argument (sizeInfo, faceInfo, previewInstanceInfo, hdrSolutionInfo,
         * dualPixelBufferInfo, cameraInfo, memoryInfo) is dereferenced, so passing null for any of
         * them throws NullPointerException. To express missing data, pass the holder's no-arg
         * instance. hwFaces, focusedRect and petDetectionInfo are stored directly and may be null.
         */
        public SingleBokehCaptureParam(InputAndOutputSizeInfo sizeInfo,
                                       FaceInfo faceInfo,
                                       Face[] hwFaces,
                                       Rect focusedRect,
                                       PreviewInstanceInfo previewInstanceInfo,
                                       HdrSolutionInfo hdrSolutionInfo,
                                       int[] petDetectionInfo,
                                       DualPixelBufferInfo dualPixelBufferInfo,
                                       CameraInfo cameraInfo,
                                       int overHeatHint,
                                       ActivityManager.MemoryInfo memoryInfo,
                                       boolean isSelfieCorrectionProcessed) {
            this.inputPictureSize = sizeInfo.inputPictureSize;
            this.outputPictureSize = sizeInfo.outputPictureSize;
            this.inputStrideInfo = sizeInfo.inputStrideInfo;
            this.outputStrideInfo = sizeInfo.outputStrideInfo;
            this.faces = faceInfo.faces;
            this.landmarkX = faceInfo.landmarkX;
            this.landmarkY = faceInfo.landmarkY;
            this.hwFaces = hwFaces;
            this.focusedRect = focusedRect;
            this.previewInstanceInfo = previewInstanceInfo.instanceInfo;
            this.previewInstanceRoi = previewInstanceInfo.instanceRoi;
            this.previewColor = previewInstanceInfo.color;
            this.previewColorFormat = previewInstanceInfo.colorFormat;
            this.previewInstanceAndColorInfo = previewInstanceInfo.instanceAndColorInfo;
            this.hdrMotionState = hdrSolutionInfo.hdrMotionState;
            this.hdrCropRegion = hdrSolutionInfo.hdrCropRegion;
            this.petDetectionInfo = petDetectionInfo;
            this.dualPixelBuffer = dualPixelBufferInfo.buffer;
            this.dualPixelBufferSize = dualPixelBufferInfo.size;
            this.dsMode = cameraInfo.dsMode;
            this.bv = cameraInfo.bv;
            // The holder's exposureCompensation is kept under the shorter name ev.
            this.ev = cameraInfo.exposureCompensation;
            this.iso = cameraInfo.iso;
            this.exposureTimeMillis = cameraInfo.exposureTimeMillis;
            this.gyroState = cameraInfo.gyroState;
            this.lensFocusDistanceX1000 = cameraInfo.lensFocusDistanceX1000;
            this.colorTemperature = cameraInfo.colorTemperature;
            this.overHeatHint = overHeatHint;
            this.availableMemory = memoryInfo.availMem;
            this.memoryThreshold = memoryInfo.threshold;
            this.isSelfieCorrectionProcessed = isSelfieCorrectionProcessed;
        }

        /**
         * Input and output sizes with their strides; the no-arg form leaves all four null.
         */
        public static class InputAndOutputSizeInfo {
            public final Size inputPictureSize;
            public final Size outputPictureSize;
            public final StrideInfo inputStrideInfo;
            public final StrideInfo outputStrideInfo;

            public InputAndOutputSizeInfo() {
                this(null, null, null, null);
            }

            public InputAndOutputSizeInfo(Size inputPictureSize, Size outputPictureSize, StrideInfo inputStrideInfo, StrideInfo outputStrideInfo) {
                this.inputPictureSize = inputPictureSize;
                this.outputPictureSize = outputPictureSize;
                this.inputStrideInfo = inputStrideInfo;
                this.outputStrideInfo = outputStrideInfo;
            }
        }

        /**
         * Face rectangles with per-face landmark coordinates; the no-arg form leaves all three
         * null.
         */
        public static class FaceInfo {
            public final Face[] faces;
            public final int[][] landmarkX;
            public final int[][] landmarkY;

            public FaceInfo() {
                this(null, null, null);
            }

            public FaceInfo(Face[] faces, int[][] landmarkX, int[][] landmarkY) {
                this.faces = faces;
                this.landmarkX = landmarkX;
                this.landmarkY = landmarkY;
            }
        }

        /**
         * Carries preview instance data in one of two shapes: separate arrays (info, ROIs, colour
         * and format) or a single combined byte array. Each constructor sets the other shape to
         * null and colorFormat to 0, so only one shape is filled.
         */
        public static class PreviewInstanceInfo {
            public final int[] instanceInfo;
            public final Rect[] instanceRoi;
            public final byte[] color;
            public final int colorFormat;
            public final byte[] instanceAndColorInfo;

            public PreviewInstanceInfo() {
                this.instanceInfo = null;
                this.instanceRoi = null;
                this.color = null;
                this.colorFormat = 0;
                this.instanceAndColorInfo = null;
            }

            public PreviewInstanceInfo(int[] instanceInfo, Rect[] instanceRoi, byte[] color, int colorFormat) {
                this.instanceInfo = instanceInfo;
                this.instanceRoi = instanceRoi;
                this.color = color;
                this.colorFormat = colorFormat;
                this.instanceAndColorInfo = null;
            }

            public PreviewInstanceInfo(byte[] instanceAndColorInfo) {
                this.instanceInfo = null;
                this.instanceRoi = null;
                this.color = null;
                this.colorFormat = 0;
                this.instanceAndColorInfo = instanceAndColorInfo;
            }
        }

        /**
         * HDR motion state and crop region; the no-arg form gives state 0 and a null region.
         */
        public static class HdrSolutionInfo {
            public final int hdrMotionState;
            public final Rect hdrCropRegion;

            public HdrSolutionInfo() {
                this(0, null);
            }

            public HdrSolutionInfo(int hdrMotionState, Rect hdrCropRegion) {
                this.hdrMotionState = hdrMotionState;
                this.hdrCropRegion = hdrCropRegion;
            }
        }

        /**
         * Dual-pixel buffer together with its size; the no-arg form sets both to null, for
         * captures without dual-pixel data.
         */
        public static class DualPixelBufferInfo {
            public final DirectBuffer buffer;
            public final Size size;

            public DualPixelBufferInfo() {
                this(null, null);
            }

            public DualPixelBufferInfo(DirectBuffer buffer, Size size) {
                this.buffer = buffer;
                this.size = size;
            }
        }

        /**
         * Scalar capture metadata; the no-arg form sets all eight values to 0.
         */
        public static class CameraInfo {
            public final int dsMode;
            public final int bv;
            public final int exposureCompensation;
            public final int iso;
            public final int exposureTimeMillis;
            public final int gyroState;
            public final int lensFocusDistanceX1000;
            public final int colorTemperature;

            public CameraInfo() {
                this(0, 0, 0, 0, 0, 0, 0, 0);
            }

            public CameraInfo(int dsMode, int bv, int exposureCompensation, int iso, int exposureTimeMillis, int gyroState, int lensFocusDistanceX1000, int colorTemperature) {
                this.dsMode = dsMode;
                this.bv = bv;
                this.exposureCompensation = exposureCompensation;
                this.iso = iso;
                this.exposureTimeMillis = exposureTimeMillis;
                this.gyroState = gyroState;
                this.lensFocusDistanceX1000 = lensFocusDistanceX1000;
                this.colorTemperature = colorTemperature;
            }
        }
    }
}
