/*
 * Declares a slow-motion video maker whose only additions are the fixed shooting mode 20 and its
 * log tag; all recording behaviour comes from SlowMotionVideoMakerBase.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.util.CLog;

class FrcSlowMotionVideoMaker extends SlowMotionVideoMakerBase {
    @NonNull
    private static final CLog.Tag FRC_SLOWMOTION_VIDEO_TAG = new CLog.Tag("FrcSlowMotionVideoMaker");

    public FrcSlowMotionVideoMaker(@NonNull Class<?> makerClass, @NonNull Context context, @NonNull Handler cbHandler) {
        super(makerClass, context, cbHandler);
    }

    @Override
    public int getMakerShootingMode() {
        return 20;
    }

    @Override
    public @NonNull CLog.Tag getMakerTag() {
        return FRC_SLOWMOTION_VIDEO_TAG;
    }
}
