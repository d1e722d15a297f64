/*
 * Runs a native star-effect engine on preview frames and captured pictures, and passes each
 * preview frame's light count to a callback. Initialization runs the native init command and
 * throws InvalidOperationException if it returns false. Deinitialization releases the preview
 * engine and then the capture engine. Preview runs use the zoom ratio from the last result given
 * to onPreviewCaptureResult, and send the preview size once per initialization. Pictures are
 * processed only when the dynamic-shot extra info asks for a star effect, and the capture size is
 * set before each run.
 */
package com.samsung.android.camera.core2.node.starEffect.samsung.v1;

import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.starEffect.StarEffectNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;

public class SribStarEffectNode extends StarEffectNodeBase {
    private static final CLog.Tag SRIB_STAR_EFFECT_V1_TAG = new CLog.Tag("V1/" + SribStarEffectNode.class.getSimpleName());

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(1) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PREVIEW_SIZE =
            new NativeNode.Command<Void>(2, Size.class, StrideInfo.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAPTURE_SIZE =
            new NativeNode.Command<Void>(3, Size.class, StrideInfo.class) {
            };

    private static final NativeNode.Command<Integer> NATIVE_COMMAND_RUN_PREVIEW_STAR_EFFECT =
            new NativeNode.Command<Integer>(4, Long.class, Integer.class) {
            };

    private static final NativeNode.Command<Integer> NATIVE_COMMAND_RUN_CAPTURE_STAR_EFFECT =
            new NativeNode.Command<Integer>(5, DirectBuffer.class, DirectBuffer.class, Integer.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_RELEASE_PREVIEW_ENGINE =
            new NativeNode.Command<Void>(6) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_RELEASE_CAPTURE_ENGINE =
            new NativeNode.Command<Void>(7) {
            };

    /**
     * Single worker, so light-count callbacks run off the frame thread in submission order;
     * release shuts it down.
     */
    private final ExecutorServiceEx mStarEffectThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
    private final StarEffectNodeBase.NodeCallback mNodeCallback;

    /**
     * Reset to 0 on initialize and deinitialize; otherwise it changes only through
     * setDetectedLightNum, not from preview results.
     */
    private int mDetectedLightNum = 0;

    /**
     * Written by onPreviewCaptureResult and read by processPreview for the zoom ratio, so preview
     * uses the most recent result delivered.
     */
    private CaptureResult mLatestCaptureResult;

    /**
     * Cleared on each initialize so the preview size is sent to the new native session before its
     * first preview run.
     */
    private boolean mPreviewSizeChecked;

    public SribStarEffectNode(Size previewSize, StarEffectNodeBase.NodeCallback nodeCallback) {
        super(2200100, SRIB_STAR_EFFECT_V1_TAG, true);
        // previewSize must be non-null; the constructor only checks it and does not keep it.
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        mNodeCallback = nodeCallback;
    }

    @Override
    protected synchronized void onDeinitialized() {
        // Both engines are released on every deinitialize, whichever of them actually ran.
        nativeCall(NATIVE_COMMAND_RELEASE_PREVIEW_ENGINE);
        nativeCall2(NATIVE_COMMAND_RELEASE_CAPTURE_ENGINE);
        mDetectedLightNum = 0;
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> cmd2Args) {
        // Reset before native init, so a failed init still leaves the flags and count in their
        // start state.
        mPreviewSizeChecked = false;
        mDetectedLightNum = 0;

        // The throw comes before super.onInitialized, so the base initialization is skipped when
        // the library fails to start.
        if (!nativeCall(NATIVE_COMMAND_INIT)) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }

        super.onInitialized(cmd2Args);
    }

    @Override
    public ImageBuffer processPicture(ImageBuffer picture, ExtraBundle extra) {
        CLog.i(SRIB_STAR_EFFECT_V1_TAG, "processPicture E");

        try {
            StrideInfo strideInfo = picture.getImageInfo().getStrideInfo();
            Optional<Integer> optionalDynamicShotExtraInfo = Optional.ofNullable(SemCaptureResult.get(picture.getImageInfo().getCaptureResult(), SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO));
            int numOfStar = 0;
            // A missing extra-info value counts as 0 and is checked like any other flags value; if
            // no star effect is needed, the picture is returned unchanged with a star count of 0.
            if (DynamicShotUtils.getDsExtraInfoNeedStarEffect(optionalDynamicShotExtraInfo.orElse(0))) {
                Float zoomRatio = SemCaptureResult.get(picture.getImageInfo().getCaptureResult(), SemCaptureResult.SCALER_ZOOM_RATIO);
                // A missing zoom ratio counts as 1.0.
                float zoomRatioFloat = null != zoomRatio ? zoomRatio : 1.0f;

                // The size and stride are sent for each picture, because pictures need not share
                // the same geometry.
                nativeCall2(NATIVE_COMMAND_SET_CAPTURE_SIZE, picture.getImageInfo().getSize(), strideInfo);
                // The zoom is passed as a truncated tenfold int, e.g. 2.57 becomes 25 and the 1.0
                // default becomes 10; the native result is the star count.
                numOfStar = nativeCall2(NATIVE_COMMAND_RUN_CAPTURE_STAR_EFFECT, picture, extra.get(ExtraBundle.MULTI_PICTURE_DATA_EXTRA_IMAGE), (int)(10*zoomRatioFloat));
            }
            CLog.i(SRIB_STAR_EFFECT_V1_TAG, "processPicture: number of star = " + numOfStar);
        } catch (InvalidOperationException e) {
            CLog.e(SRIB_STAR_EFFECT_V1_TAG, "processPicture fail - " + e);
            // A native failure returns null to the chain instead of the picture.
            return null;
        }

        CLog.i(SRIB_STAR_EFFECT_V1_TAG, "processPicture X");
        return picture;
    }

    @Override
    public Image processPreview(final Image preview, ExtraBundle extraBundle) {
        try {
            final Float zoomRatio = SemCaptureResult.get(mLatestCaptureResult, SemCaptureResult.SCALER_ZOOM_RATIO);

            Float zoomRatioFloat = null != zoomRatio ? zoomRatio : 1.0f;
            final float _zoomRatio = zoomRatioFloat;

            // The size is sent only on the first frame after initialize; later frames are assumed
            // to keep that geometry.
            if (!mPreviewSizeChecked) {
                mPreviewSizeChecked = true;
                nativeCall(NATIVE_COMMAND_SET_PREVIEW_SIZE, new Size(preview.getWidth(), preview.getHeight()), new StrideInfo(preview));
            }

            // The zoom is encoded as on capture, e.g. 0.6 becomes 6; the frame is passed to native
            // code through its native context handle.
            final int detectedLightNum = nativeCall(NATIVE_COMMAND_RUN_PREVIEW_STAR_EFFECT, NativeUtils.getNativeContext(preview), (int)(10*_zoomRatio));

            // The count is captured into a final local so the queued callback reports this frame's
            // value even if later frames run first.
            mStarEffectThreadPool.submit(() -> mNodeCallback.onLightDetected(detectedLightNum));

            return preview;
        } catch (InvalidOperationException e) {
            CLog.e(SRIB_STAR_EFFECT_V1_TAG, "processPreview fail - " + e);
        }
        // Reached only after a native failure, so a failed frame returns null.
        return null;
    }

    @Override
    public void release() {
        // The callback executor is shut down before the base release, so no queued callback
        // outlives the node.
        mStarEffectThreadPool.shutdownSafely(SRIB_STAR_EFFECT_V1_TAG, 3L);
        super.release();
    }

    @Override
    public int getDetectedLightNum() {
        return mDetectedLightNum;
    }

    @Override
    public void setDetectedLightNum(int numOfLight) {
        mDetectedLightNum = numOfLight;
    }

    @Override
    public void onPreviewCaptureResult(CaptureResult captureResult) {
        mLatestCaptureResult = captureResult;
    }
}
