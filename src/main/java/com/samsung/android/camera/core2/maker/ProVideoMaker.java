/*
 * Video maker that sets preview callbacks to YUV_420_888 and the first compressed picture callback
 * to JPEG. It extends the base repeating-key map with two extra-surface update-rate keys. Each
 * value is cast to FrameRate and passed to the matching base setter, and its Integer result is
 * returned to the executor.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.util.CLog;

import java.util.HashMap;

class ProVideoMaker extends VideoMakerBase {
    private final static CLog.Tag PRO_VIDEO_TAG = new CLog.Tag("ProVideoMaker");

    public ProVideoMaker(Class<?> mode, Context context, Handler callbackHandler) {
        super(mode, context, callbackHandler);

        this.mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        this.mFirstCompPicCbImageFormat = ImageFormat.JPEG;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return PRO_VIDEO_TAG;
    }


    @Override
    public int getMakerShootingMode() {
        // Same id as ProSlowMotionVideoMaker.
        return 35;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // Built once, on first call, from the base map; later calls return that same map.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.FIRST_EXTRA_SURFACE_UPDATING_RATE, this::firstRateFromFrameRate);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SECOND_EXTRA_SURFACE_UPDATING_RATE, this::secondRateFromFrameRate);
        }

        return mApplyRepeatingKeyExecutionMap;
    }

    private Integer firstRateFromFrameRate(Object makerPrivateValue) {
        // A value that is not a FrameRate throws ClassCastException.
        return setFirstExtraSurfaceUpdateRate((FrameRate) makerPrivateValue);
    }

    private Integer secondRateFromFrameRate(Object makerPrivateValue) {
        return setSecondExtraSurfaceUpdateRate((FrameRate) makerPrivateValue);
    }
}
