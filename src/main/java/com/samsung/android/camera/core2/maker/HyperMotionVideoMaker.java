/*
 * Sets up a video maker for shooting mode 16 whose only changes to VideoMakerBase are a
 * YUV_420_888 preview callback format, JPEG for the first compressed picture stream, and its own
 * log tag.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.util.CLog;

class HyperMotionVideoMaker extends VideoMakerBase {
    @NonNull
    private static final CLog.Tag HYPER_MOTION_VIDEO_TAG = new CLog.Tag("HyperMotionVideoMaker");

    public HyperMotionVideoMaker(@NonNull Class<?> makerClass, @NonNull Context context, @NonNull Handler cbHandler) {
        super(makerClass, context, cbHandler);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
    }

    @Override
    public int getMakerShootingMode() {
        return 16;
    }

    @Override
    public @NonNull CLog.Tag getMakerTag() {
        return HYPER_MOTION_VIDEO_TAG;
    }
}
