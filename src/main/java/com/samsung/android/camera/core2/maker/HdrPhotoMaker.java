/*
 * Reuses AutoPhotoMaker unchanged except for reporting shooting mode 7 and logging under its own
 * tag, so every capture path comes from the parent.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.util.CLog;

class HdrPhotoMaker extends AutoPhotoMaker {
    @NonNull
    private static final CLog.Tag HDR_PHOTO_TAG = new CLog.Tag("HdrPhotoMaker");

    public HdrPhotoMaker(@NonNull Class<?> makerClass, @NonNull Context context, @NonNull Handler cbHandler) {
        super(makerClass, context, cbHandler);
    }

    @Override
    public int getMakerShootingMode() {
        return 7;
    }

    @Override
    public @NonNull CLog.Tag getMakerTag() {
        return HDR_PHOTO_TAG;
    }
}
