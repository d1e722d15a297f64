/*
 * Slow-motion video maker that sets the main preview callback to YUV_420_888 and reports
 * shooting-mode id 35. Its preview callback configuration holds only the main preview callback.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.util.CLog;

class ProSlowMotionVideoMaker extends SlowMotionVideoMakerBase {

    private static final CLog.Tag PRO_SLOW_MOTION_VIDEO_TAG = new CLog.Tag("ProSlowMotionVideoMaker");

    public ProSlowMotionVideoMaker(Class<?> mode, Context context, Handler handler) {
        super(mode, context, handler);
        this.mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return PRO_SLOW_MOTION_VIDEO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 35;
    }

    @Override
    public SessionConfig.PreviewCbConfigCollector createPreviewCbConfig() {
        SessionConfig.ImageCbConfig mainPreviewCbConfig = new SessionConfig.ImageCbConfig(
                mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption);
        // The second slot is null, so no extra preview callback is configured.
        return new SessionConfig.PreviewCbConfigCollector(mainPreviewCbConfig, null);
    }
}
