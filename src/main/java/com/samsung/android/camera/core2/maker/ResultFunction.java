/*
 * Applies one of four result mappings, pairing the value stored at construction with the argument
 * to apply. The stored value and the argument have different types for each index, so both are
 * cast in every branch, and a mismatch throws ClassCastException.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.processor.ProcessResult;
import com.samsung.android.camera.core2.util.Sequencer;

import java.util.Map;
import java.util.function.Function;

public final class ResultFunction implements Function {

    public final int caseIndex;
    public final Object value;

    public ResultFunction(int i, Object obj) {
        this.caseIndex = i;
        this.value = obj;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        int i = this.caseIndex;
        Object obj2 = this.value;
        switch (i) {
            case 0:
                return ProcessingPhotoMakerBase$3.applyProcessResult((ProcessResult) obj2, (CamDevice) obj);
            case 1:
                return SaliencyFoodPhotoMaker.invokeGetAfResult((SaliencyFoodPhotoMaker) obj2, (Sequencer) obj);
            case 2:
                Size size = (Size) obj2;
                // The stored value is the Size and the argument the Rect, so the function checks
                // each Rect against one fixed size.
                return SinglePortraitPhotoMaker.isCropRequiredBySize((Rect) obj, size);
            default:
                // Default covers index 3 and beyond, pairing one fixed FrameRate with each map
                // entry it is given.
                return MakerRepeatingModeManager.RepeatingCount.mapFrameRateEntry((FrameRate) obj2, (Map.Entry) obj);
        }
    }
}
