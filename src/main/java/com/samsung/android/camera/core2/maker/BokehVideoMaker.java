/*
 * Configures a video maker that keeps the base class behaviour, setting only a YUV main preview
 * format and a JPEG first compressed picture format, and reporting its own log tag and shooting
 * mode 28.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.util.CLog;

class BokehVideoMaker extends VideoMakerBase {

    private static final CLog.Tag BOKEH_VIDEO_TAG = new CLog.Tag(BokehVideoMaker.class.getSimpleName());

    public BokehVideoMaker(Class<?> clazz, Context context, Handler handler) {
        super(clazz, context, handler);

        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return BOKEH_VIDEO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 28;
    }

}
