/*
 * Video maker for shooting mode 20. It uses YUV_420_888 preview callback frames and JPEG for the
 * first composite picture callback, logs under its own tag, and reports its request errors as
 * intentional.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.util.CLog;

class SuperSlowMotionVideoMaker extends VideoMakerBase {

    private static final CLog.Tag SUPER_SLOW_MOTION_VIDEO_TAG =
            new CLog.Tag("SuperSlowMotionVideoMaker");

    public SuperSlowMotionVideoMaker(
            Class<?> classType,
            Context context,
            Handler handler) {
        super(classType, context, handler);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
    }

    @Override
    public int getMakerShootingMode() {
        return 20;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return SUPER_SLOW_MOTION_VIDEO_TAG;
    }

    @Override
    public boolean isIntentionalRequestError() {
        // Returns true with no condition, so any caller that checks this flag treats this maker's
        // request errors as intentional.
        return true;
    }
}
