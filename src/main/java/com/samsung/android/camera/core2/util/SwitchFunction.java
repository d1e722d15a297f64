/*
 * Turns a selector into a Function that maps its input through one of nineteen helpers. These
 * cover CLog formatting, size areas, getBootingTime from DngUtils, ImageUtils and JpegUtils on an
 * ExtraBundle, SEFInterface parameter builders, a sequence id getter, a Sequencer step copy and a
 * condition map builder. The input type apply expects depends on the selector.
 */
package com.samsung.android.camera.core2.util;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;

import java.util.function.Function;

/**
 * Function that applies one of several mappings, chosen by the selector.
 */
public final class SwitchFunction implements Function {
    public final int selector;

    public SwitchFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object apply(final Object param) {
        switch (selector) {
            case 0:
                return CLog.toLogString(param);
            case 1:
                // android.util.Size is the imported Size class, so cases 1 to 3 cast to the same
                // type, call the same method and give identical results.
                return CalculationUtils.getAreaOfSize((android.util.Size) param);
            case 2:
                return CalculationUtils.getAreaOfSize((Size) param);
            case 3:
                return CalculationUtils.getAreaOfSize((Size) param);
            case 4:
                return DngUtils.getBootingTime((ExtraBundle) param);
            case 5:
                // android.util.Size prints as width, "x", then height, for example "1920x1080".
                return ((Size) param).toString();
            case 6:
                return ((CaptureMetadata) param).getSequenceId();
            case 7:
                return ImageUtils.getBootingTime((ExtraBundle) param);
            case 8:
                return JpegUtils.getBootingTime((ExtraBundle) param);
            case 9:
                // Cases 9 to 15 feed SEFInterface builders. Case 9 takes a long array, case 12
                // takes a String, and the rest take an Integer.
                return SEFInterface.makeSceneParam((long[]) param);
            case 10:
                return SEFInterface.makeShootingModeParam((Integer) param);
            case 11:
                return SEFInterface.makeDisplayP3Param((Integer) param);
            case 12:
                return SEFInterface.makeMccParam((String) param);
            case 13:
                return SEFInterface.makeFrontCamSelfieParam((Integer) param);
            case 14:
                return SEFInterface.makeWhiteBalanceParam((Integer) param);
            case 15:
                return SEFInterface.makeProModeParam((Integer) param);
            case 16:
                return Sequencer.Configuration.Builder.copyStep((Sequencer.Step) param);
            // Any selector outside 0 to 16, negatives included, reaches createConditionMap and
            // expects a String.
            default:
                return Sequencer.SequenceBundle.createConditionMap((String) param);
        }
    }
}
