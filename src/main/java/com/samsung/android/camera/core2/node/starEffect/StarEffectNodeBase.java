/*
 * Declares the star-effect node contract on top of Node2: subclasses take preview capture results
 * and keep a detected light count, and NodeCallback declares an onLightDetected event hook.
 */
package com.samsung.android.camera.core2.node.starEffect;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.node.Node2;
import com.samsung.android.camera.core2.util.CLog;

public abstract class StarEffectNodeBase extends Node2 {

    /**
     * Vendor level, log tag and the idle-state flag go straight to Node2.
     */
    protected StarEffectNodeBase(int vendorLevel,
                                 CLog.Tag tag,
                                 boolean isRunFromIdleState) {
        super(vendorLevel, tag, isRunFromIdleState);
    }

    public interface NodeCallback {
        void onLightDetected(int event);
    }

    public abstract void onPreviewCaptureResult(CaptureResult partialResult);

    public abstract int getDetectedLightNum();

    public abstract void setDetectedLightNum(int detectedLightNum);

}
