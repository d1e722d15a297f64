/*
 * Video maker that sets main preview callbacks to YUV_420_888 and all three compressed picture
 * callbacks to JPEG, and reports shooting-mode id 36. Everything else comes from VideoMaker.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.util.CLog;

class QuickTakeVideoMaker extends VideoMaker {
    private static final CLog.Tag QUICK_TAKE_VIDEO_TAG = new CLog.Tag("QuickTakeVideoMaker");

    public QuickTakeVideoMaker(Class<?> shootingMode, Context context, Handler callbackHandler) {
        super(shootingMode, context, callbackHandler);

        this.mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        this.mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        this.mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        this.mThirdCompPicCbImageFormat = ImageFormat.JPEG;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return QUICK_TAKE_VIDEO_TAG;
    }


    @Override
    public int getMakerShootingMode() {
        return 36;
    }
}
