/*
 * Holds the behaviour shared by super-night multi-frame nodes. It asks for capture metadata
 * through a super-night metadata wrapper and ignores abort requests. It also declares the callback
 * that concrete nodes use to report progress and errors. getResultCaptureSize decides the output
 * size from the frame's dynamic-shot hint and the bundle, so subclasses get one rule for output
 * dimensions.
 */
package com.samsung.android.camera.core2.node.superNight;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.SuperNightNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Optional;

public abstract class SuperNightNodeBase extends MultiFrameNodeBase {
    public SuperNightNodeBase(int arcUHalFrameworkHandle, CLog.Tag loggingTag, boolean enabled) {
        super(arcUHalFrameworkHandle, loggingTag, enabled);
    }

    @Override
    public CaptureMetadata getRequiredCaptureMetadata(CaptureMetadata reqMeta) {
        // Wraps the request's capture-result repository, so this node reads results through the
        // super-night metadata type.
        return new SuperNightNodeBaseCaptureMetadata(reqMeta.getCaptureResultRepository());
    }

    /**
     * Only logs. A capture that is running is not stopped, and subclasses keep whatever per-run
     * state they hold.
     */
    public void abortProcessPicture() {
        CLog.i(getNodeTag(), "abortProcessPicture - ignored");
    }

    public Size getResultCaptureSize(ImageInfo imageInfo, ExtraBundle bundle) {
        // A missing dynamic-shot hint counts as 0 before it is turned into a mode.
        final int dsHint = Optional.ofNullable((Integer) SemCaptureResult.get(imageInfo.getCaptureMetadata(),
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        int dsMode = DynamicShotUtils.getDsMode(dsHint);
        // Dynamic shot mode 49 keeps the input image size
        if (dsMode == 49) {
            return imageInfo.getSize();
        } else {
            // In any other mode, the size stored in the bundle wins, with the input size as the
            // fallback when the bundle has none.
            return Optional.ofNullable((Size) bundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE))
                    .orElse(imageInfo.getSize());
        }
    }

    /**
     * Carries the bundle of the frame that caused the event. Either method may receive a null
     * bundle.
     */
    public interface NodeCallback {
        void onProgress(ExtraBundle bundle, int progress);

        void onError(ExtraBundle bundle);
    }
}
