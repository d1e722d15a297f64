/*
 * Fixes a target and a selector into a Predicate. Each test call casts the target and the tested
 * value to the types of the chosen case. It returns the result from DynamicLoader,
 * UniqueThreadGroup, BasketCollector, SequenceCountCalculator or StreamConfigUtils.
 */
package com.samsung.android.camera.core2.util;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.container.DynamicShotInfo;

import java.util.function.Predicate;

/**
 * Predicate that runs one of several checks against the target, chosen by the selector.
 */
public final class SwitchPredicate implements Predicate {
    public final int selector;
    public final Object target;

    public SwitchPredicate(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final boolean test(final Object param) {
        switch (selector) {
            case 0:
                return ((DynamicLoader) target).matchesLoadState((DynamicLoader.LoadState) param);
            case 1:
                // Matches when the target Thread and the tested UniqueThread report the same getId
                // value.
                return UniqueThread.UniqueThreadGroup.isSameThread((Thread) target, (UniqueThread) param);
            case 2:
                return BasketCollector.matchesImageInfo((ImageInfo) target, (BasketCollector.Item) param);
            case 3:
                // Cases 2 to 5 pass the stored target as the first argument and the tested value
                // as the second. Case 0 instead calls a method on the target.
                return SequenceCountCalculator.matchesDynamicShotInfo((DynamicShotInfo) target,
                        (SequenceCountCalculator) param);
            case 4:
                return StreamConfigUtils.isLargeEnough((Size) target, (CamCapabilityContainer.SecStreamConfig) param);
            // Any selector above 4, negatives included, compares two SecStreamConfig values with
            // the target first.
            default:
                return StreamConfigUtils.isDifferentConfig((CamCapabilityContainer.SecStreamConfig) target,
                        (CamCapabilityContainer.SecStreamConfig) param);
        }
    }
}
