/*
 * Takes preview-side inputs: brightness and color temperature, special effect pairs, relight
 * level, and hardware face and pet rectangles. Each goes to native commands 42 to 46 or to the
 * base. At capture it builds SingleBokehCaptureParam from the picture metadata and the ExtraBundle
 * and runs the base's capture command. The preview brightness and color temperature stored on the
 * node also feed the capture's CameraInfo, so a capture uses the last values sent.
 */
package com.samsung.android.camera.core2.node.singleBokeh.samsung.v2;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.PetInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.singleBokeh.SingleBokehNodeBase;
import com.samsung.android.camera.core2.node.singleBokeh.samsung.SecSingleBokehNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Single-bokeh node, v2. The preview brightness and color temperature of the latest preview
 * result go to the native side when they change, and each YUV capture is processed with the
 * capture parameters of SingleBokehNodeBase into a result of the requested size. The SEF data the
 * native side posted meanwhile goes on with the result in SEF_CONTROL_NODE_PARAM_MAP.
 */
public class SecSingleBokehNode extends SecSingleBokehNodeBase {
    private static final CLog.Tag SEC_SINGLE_BOKEH_V2_TAG = new CLog.Tag("V2/" + SecSingleBokehNode.class.getSimpleName());

    private static final NativeNode.Command<Void> NATIVE_COMMAND_PREVIEW_BV =
            new NativeNode.Command<Void>(42, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PREVIEW_COLOR_TEMPERATURE =
            new NativeNode.Command<Void>(43, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_RELIGHT_LEVEL =
            new NativeNode.Command<Void>(44, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PREVIEW_HW_FACE_INFO =
            new NativeNode.Command<Void>(45, Face[].class, Rect.class, Rect.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PREVIEW_PET_DETECTION_INFO =
            new NativeNode.Command<Void>(46, PetInfo.class, Rect.class, Rect.class) {
            };

    /**
     * May be null; createCaptureParam then skips the memory query.
     */
    private final Context mContext;
    /**
     * Kept so that getRelightLevel can answer without asking the native side.
     */
    private int mRelightLevel;

    public SecSingleBokehNode(SingleBokehNodeBase.SingleBokehInitParam initParam,
                              SingleBokehNodeBase.NodeCallback nodeCallback) {
        super(1500200, SEC_SINGLE_BOKEH_V2_TAG, initParam, nodeCallback);
        mContext = initParam.context;
    }

    /**
     * Compares against the value last stored on the node, which sendPreviewBv updates.
     */
    public static boolean isPreviewBvChanged(SecSingleBokehNode node, Integer previewBv) {
        return node.mPreviewBV != previewBv;
    }

    public static boolean isPreviewColorTemperatureChanged(SecSingleBokehNode node, Integer colorTemperature) {
        return node.mPreviewColorTemperature != colorTemperature;
    }

    /**
     * The field is set before the native call, so a later capture's CameraInfo carries this value
     * whatever the native call does.
     */
    public static void sendPreviewBv(SecSingleBokehNode node, Integer previewBv) {
        node.mPreviewBV = previewBv;
        node.tryNativeCall(NATIVE_COMMAND_PREVIEW_BV, previewBv);
    }

    /**
     * Same order as sendPreviewBv: the stored color temperature also goes into the capture's
     * CameraInfo.
     */
    public static void sendPreviewColorTemperature(SecSingleBokehNode node, Integer colorTemperature) {
        node.mPreviewColorTemperature = colorTemperature;
        node.tryNativeCall(NATIVE_COMMAND_PREVIEW_COLOR_TEMPERATURE, colorTemperature);
    }

    /**
     * The special effect info of a preview result is {type, level}.
     */
    public static Pair<Integer, Integer> createSpecialEffectPair(int[] specialEffectInfo) {
        // The caller must pass at least two entries; setPreviewResult checks length > 1 first. For
        // example, {2, 40} gives (2, 40), and any further entries are ignored.
        return new Pair<>(specialEffectInfo[0], specialEffectInfo[1]);
    }

    @Override
    public void setPreviewResult(CaptureResult result) {
        // A null brightness skips both the check and the send. Otherwise SingleBokehPredicate and
        // SingleBokehConsumer get this node with index 0 for brightness; index 1 below is used for
        // color temperature.
        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE))
                .filter(new SingleBokehPredicate(this, 0))
                .ifPresent(new SingleBokehConsumer(this, 0));
        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_COLOR_TEMPERATURE))
                .filter(new SingleBokehPredicate(this, 1))
                .ifPresent(new SingleBokehConsumer(this, 1));
        // Arrays of length 0 or 1 are dropped before createSpecialEffectPair would index past
        // them.
        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_BOKEH_SPECIAL_EFFECT_INFO))
                .filter(info -> info.length > 1)
                .map(SecSingleBokehNode::createSpecialEffectPair)
                .ifPresent(this::setSpecialEffectInfo);
    }

    @Override
    public int getRelightLevel() {
        return mRelightLevel;
    }

    @Override
    public void setRelightLevel(int relightLevel) {
        CLog.i(getNodeTag(), "setRelightLevel " + relightLevel);
        // Stored first, so getRelightLevel returns the new level whatever tryNativeCall does.
        mRelightLevel = relightLevel;
        tryNativeCall(NATIVE_COMMAND_RELIGHT_LEVEL, relightLevel);
    }

    @Override
    public void setPreviewHwFaceInfo(Face[] hwFaces, Rect sensorRect, Rect previewRect) {
        tryNativeCall(NATIVE_COMMAND_PREVIEW_HW_FACE_INFO, hwFaces, sensorRect, previewRect);
    }

    @Override
    public void setPreviewPetDetectionInfo(PetInfo petInfo, Rect sensorRect, Rect previewRect) {
        tryNativeCall(NATIVE_COMMAND_PREVIEW_PET_DETECTION_INFO, petInfo, sensorRect, previewRect);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer picture, ExtraBundle extra) {
        CLog.i(getNodeTag(), "processPictureYuv E - picture %s", picture);
        // mPictureLock is held for the whole capture because mResultBuffer is reused from one
        // capture to the next.
        synchronized (mPictureLock) {
            try {
                ImageInfo imageInfo = picture.getImageInfo();
                Size pictureSize = imageInfo.getSize();
                // Falls back to the input size when the bundle gives none, so the output then
                // keeps the picture's dimensions.
                Size outputSize = Optional.ofNullable(extra.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE)).orElse(pictureSize);
                StrideInfo outputStrideInfo = new StrideInfo(outputSize);
                // NV21 holds 1.5 bytes per pixel, so an unpadded 4000x3000 output needs 18,000,000
                // bytes; the exact count comes from the stride info.
                int bufferSize = ImageUtils.getNV21BufferSize(outputSize, outputStrideInfo);
                // The result buffer is kept across captures and reallocated only for a new size.
                if (mResultBuffer == null || mResultBuffer.capacity() != bufferSize) {
                    Optional.ofNullable(mResultBuffer).ifPresent(ImageBuffer::release);
                    mResultBuffer = ImageBuffer.allocate(bufferSize);
                }
                // Rewound so the native side writes from the start of the buffer.
                mResultBuffer.rewind();

                SingleBokehCaptureParam captureParam = createCaptureParam(imageInfo, outputSize, outputStrideInfo, extra);
                // The native side reads the picture and writes mResultBuffer; false means no bokeh
                // result was produced.
                boolean bokehApplied = nativeCall2(NATIVE_COMMAND_PROCESS_BOKEH_FOR_CAPTURE, picture, mResultBuffer, captureParam);
                // Runs before the success check, so SEF data posted during the call goes with the
                // picture whether or not bokeh was applied, and the node's map is emptied either
                // way.
                moveSefData(extra);
                if (!bokehApplied) {
                    // The picture goes on without bokeh.
                    CLog.e(getNodeTag(), "processPictureYuv X: process SingleBokeh for capture fail");
                    // The input is returned at its own size, even if the bundle asked for a
                    // different output size.
                    return picture;
                }

                mResultBuffer.rewind();
                // The result is copied out because mResultBuffer is overwritten by the next
                // capture. The ImageInfo copy keeps the input metadata but takes the output size
                // and stride.
                ImageBuffer result = ImageBuffer.allocate(mResultBuffer.capacity(), ImageInfo.createAfterCopy(imageInfo, info -> {
                    info.setSize(outputSize);
                    info.setStrideInfo(outputStrideInfo);
                }));
                result.put(mResultBuffer);
                // Both buffers are rewound, so the caller reads from the start and the reused
                // buffer is ready for the next capture.
                result.rewind();
                mResultBuffer.rewind();
                CLog.i(getNodeTag(), "processPictureYuv X");
                return result;
            } catch (InvalidOperationException e) {
                CLog.e(getNodeTag(), "processPictureYuv X: fail - " + e);
                // The error goes to the node callback and null is returned, unlike a false native
                // result, which passes the picture on.
                mNodeCallback.onError(3);
                return null;
            }
        }
    }

    private SingleBokehCaptureParam createCaptureParam(ImageInfo imageInfo, Size outputSize, StrideInfo outputStrideInfo,
                                                       ExtraBundle extra) {
        CaptureMetadata metadata = imageInfo.getCaptureMetadata();
        int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(metadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
        // Each missing metadata value becomes 0, so the native side gets zeros rather than nulls.
        int ev = Optional.ofNullable(SemCaptureResult.get(metadata, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)).orElse(0);
        int iso = Optional.ofNullable(SemCaptureResult.get(metadata, CaptureResult.SENSOR_SENSITIVITY)).orElse(0);
        long exposureTimeNanos = Optional.ofNullable(SemCaptureResult.get(metadata, CaptureResult.SENSOR_EXPOSURE_TIME)).orElse(0L);
        float focusDistance = Optional.ofNullable(SemCaptureResult.get(metadata, CaptureResult.LENS_FOCUS_DISTANCE)).orElse(0f);

        // These preview extras may be absent and then go into PreviewInstanceInfo as null; only
        // the color format has a default of 0.
        int[] instanceInfo = extra.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_INSTANCE_INFO);
        Rect[] instanceRoi = extra.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_INSTANCE_ROI);
        byte[] color = extra.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_COLOR);
        int colorFormat = Optional.ofNullable(extra.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_COLOR_FORMAT)).orElse(0);

        // Filled only when a context is present; otherwise an unfilled MemoryInfo is passed on.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        Optional.ofNullable(mContext)
                .map(context -> (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .ifPresent(activityManager -> activityManager.getMemoryInfo(memoryInfo));

        // Exposure time goes from nanoseconds to whole milliseconds, so 33,333,333 ns becomes 33.
        // Focus distance in diopters is scaled by 1000 and truncated, so 2.5 becomes 2500. The
        // overheat hint and HDR motion state default to 0.
        return new SingleBokehCaptureParam(
                new SingleBokehCaptureParam.InputAndOutputSizeInfo(imageInfo.getSize(), outputSize,
                        imageInfo.getStrideInfo(), outputStrideInfo),
                new SingleBokehCaptureParam.FaceInfo(extra.get(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_FACES),
                        extra.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_X),
                        extra.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_Y)),
                SemCaptureResult.get(metadata, CaptureResult.STATISTICS_FACES),
                null,
                new SingleBokehCaptureParam.PreviewInstanceInfo(instanceInfo, instanceRoi, color, colorFormat),
                new SingleBokehCaptureParam.HdrSolutionInfo(
                        Optional.ofNullable(extra.get(ExtraBundle.HDR_MOTION_STATE)).orElse(0),
                        extra.get(ExtraBundle.HDR_CROP_REGION)),
                null,
                new SingleBokehCaptureParam.DualPixelBufferInfo(),
                new SingleBokehCaptureParam.CameraInfo(dsMode, mPreviewBV, ev, iso,
                        (int) (exposureTimeNanos / 1000000L), 0, (int) (focusDistance * 1000), mPreviewColorTemperature),
                Optional.ofNullable(extra.get(ExtraBundle.REALTIME_OVER_HEAT_HINT)).orElse(0),
                memoryInfo,
                false);
    }

    /**
     * Hands the SEF data of this capture on with the picture; the node starts empty for the next.
     */
    private void moveSefData(ExtraBundle extra) {
        // An existing map under SEF_CONTROL_NODE_PARAM_MAP is reused; a new HashMap is stored only
        // when there is none.
        Map<SefNode.SefNodeParam, byte[]> sefNodeParamMap =
                extra.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>());
        // Entries already in the bundle's map that share a key are overwritten by the node's
        // entries.
        sefNodeParamMap.putAll(mSefNodeParamMap);
        mSefNodeParamMap.clear();
    }
}
