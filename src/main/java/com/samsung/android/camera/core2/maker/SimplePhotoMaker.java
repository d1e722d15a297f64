/*
 * Provides a plain photo maker with JPEG as the first compressed picture format, shooting mode
 * value 1, and no main preview callback.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.util.CLog;

class SimplePhotoMaker extends PhotoMakerBase {
    private static final CLog.Tag SIMPLE_PHOTO_TAG = new CLog.Tag("SimplePhotoMaker");

    public SimplePhotoMaker(Class<?> cls, Context context, Handler handler) {
        super(cls, context, handler);

        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return SIMPLE_PHOTO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 1;
    }

    @Override
    public int setMainPreviewCallback(PreviewCallback callback, Handler callbackHandler) {
        // Any attempt to set a main preview callback fails with UnsupportedOperationException
        // rather than being ignored.
        throw new UnsupportedOperationException("SimplePhotoMaker does not support setMainPreviewCallback");
    }
}
