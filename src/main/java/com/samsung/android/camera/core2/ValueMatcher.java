/*
 * Tests whether an item carries a given integer code, with the item type and the comparison chosen
 * by a kind fixed at construction. test casts the item to the type its kind expects. It then
 * either compares the item's id, level code or sequence id directly with value, or defers to a
 * static matcher that takes value and the item. Kind 1 alone is a bit test rather than an equality
 * test. Kinds 0 to 14 have their own cases, and any other number is read as a ShootingMode id
 * match.
 */
package com.samsung.android.camera.core2;

import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.LightSource;
import com.samsung.android.camera.core2.container.LowPowerMode;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SensorStreamType;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingMode;
import com.samsung.android.camera.core2.node.humanTracking.arcsoft.ArcHumanTrackingNodeBase;
import com.samsung.android.camera.core2.processor.ProcessSequenceStack;
import com.samsung.android.camera.core2.processor.gppm.NotificationMessageReader;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.MemoryUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.ShootingMode;

import java.util.function.Predicate;

public final class ValueMatcher implements Predicate {
    /**
     * Chooses the item type and the comparison; a wrong item type for the kind throws
     * ClassCastException at the cast.
     */
    public final int kind;
    /**
     * The code compared against the item; for kind 1 it acts as a bit mask.
     */
    public final int value;

    /**
     * Both arguments are int and value comes first, so swapping them still compiles and silently
     * tests against the wrong code.
     */
    public ValueMatcher(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final boolean test(Object item) {
        boolean matchesId;
        int kind = this.kind;
        int value = this.value;
        switch (kind) {
            case 0:
                matchesId = PrivateMetadata.FilterMode.matchesId(value, (PrivateMetadata.FilterMode) item);
                break;
            case 1:
                // True when value and the id share any set bit: value 6 (binary 110) with id 2
                // gives 2, a match, while id 1 gives 0, no match; a value of 0 never matches.
                matchesId = (value & ((DynamicShotExtraInfo) item).getId()) != 0;
                break;
            case 2:
                matchesId = LightSource.matchesType(value, (LightSource) item);
                break;
            case 3:
                matchesId = LowPowerMode.matchesId(value, (LowPowerMode) item);
                break;
            case 4:
                matchesId = SensorPixelMode.matchesId(value, (SensorPixelMode) item);
                break;
            case 5:
                matchesId = SensorStreamType.matchesId(value, (SensorStreamType) item);
                break;
            case 6:
                // Exact equality, so unlike kind 1 only the one id equal to value passes.
                matchesId = ((WatermarkInfo.Alignment) item).getId() == value;
                break;
            case 7:
                matchesId = BeautyNodeBase.BeautyEffectMode.matchesId(value, (BeautyNodeBase.BeautyEffectMode) item);
                break;
            case 8:
                matchesId = ArcHumanTrackingNodeBase.isModeEnabled(value, (HumanTrackingMode) item);
                break;
            case 9:
                matchesId = ProcessSequenceStack.isPpSequenceIdEqual(value, (ProcessSequenceStack.Sequence) item);
                break;
            case 10:
                matchesId = NotificationMessageReader.NotificationMessage.ACTION.matchesCode(value, (NotificationMessageReader.NotificationMessage.ACTION) item);
                break;
            case 11:
                matchesId = ((SavingInfoContainer) item).getPpSequenceId() == value;
                break;
            case 12:
                matchesId = ((DebugUtils.DebugLevel) item).getLevelCode() == value;
                break;
            case 13:
                matchesId = ((MemoryUtils.MemoryLevel) item).getId() == value;
                break;
            case 14:
                matchesId = ImgFormat.matchesFormat(value, (ImgFormat) item);
                break;
            default:
                // Any kind outside 0 to 14 lands here and compares a ShootingMode id for equality.
                matchesId = ((ShootingMode) item).getId() == value;
                break;
        }
        return matchesId;
    }
}
