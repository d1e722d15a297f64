/*
 * Photo maker for shooting mode 15. It sets YUV_420_888 for preview callback and thumbnail frames
 * and JPEG for the first composite picture callback, and it logs under its own tag.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.util.CLog;

class SportsPhotoMaker extends PhotoMakerBase {
    private static final CLog.Tag SPORTS_PHOTO_TAG = new CLog.Tag("SportsPhotoMaker");

    public SportsPhotoMaker(Class<?> classType, Context context,
            Handler handler) {
        super(classType, context, handler);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
    }

    @Override
    public int getMakerShootingMode() {
        return 15;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return SPORTS_PHOTO_TAG;
    }
}
