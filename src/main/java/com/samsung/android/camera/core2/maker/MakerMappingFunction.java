/*
 * Provides eleven stateless conversions behind one Function type, and kind picks which one runs.
 * They extract AF results from sequence info, convert integers for the portrait maker and read a
 * device's capability. Others build and read repeating-mode info, map frame rates to repeating
 * counts or rationals, and take sequence ids from capture results or metadata.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.util.Sequencer;

import java.util.Map;
import java.util.function.Function;

public final class MakerMappingFunction implements Function {
    // selects which mapping apply() performs
    public final int kind;

    public MakerMappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        // Each case casts obj to its own expected type, so the kind must match the element type
        // being mapped. A mismatch throws ClassCastException.
        switch (this.kind) {
            case 0:
                return SaliencyFoodPhotoMaker.extractAfResult((Sequencer.SequenceInfo) obj);
            case 1:
                return SinglePortraitPhotoMaker.convertIntegerValue((Integer) obj);
            case 2:
                return ((CamDevice) obj).getCamCapability();
            case 3:
                return new MakerRepeatingModeManager.RepeatingModeInfo((MakerRepeatingModeManager.RepeatingMode) obj);
            case 4:
                return ((MakerRepeatingModeManager.RepeatingModeInfo) obj).getMaxFrameRate();
            case 5:
                // Kinds 5 and 7 do the same map-entry-to-key step and give identical results.
                return (MakerRepeatingModeManager.RepeatingMode) ((Map.Entry) obj).getKey();
            case 6:
                return MakerRepeatingModeManager.RepeatingCount.fromFrameRate((FrameRate) obj);
            case 7:
                return (MakerRepeatingModeManager.RepeatingMode) ((Map.Entry) obj).getKey();
            case 8:
                return ((FrameRate) obj).getRational();
            case 9:
                // Kind 9 reads the id from a camera2 CaptureResult, while the default reads it
                // from a CaptureMetadata. The two are not interchangeable, because each casts to
                // its own type.
                return ((CaptureResult) obj).getSequenceId();
            default:
                return ((CaptureMetadata) obj).getSequenceId();
        }
    }
}
