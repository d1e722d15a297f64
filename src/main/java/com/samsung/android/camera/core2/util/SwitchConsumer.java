/*
 * Pairs a stored target with a selector to form a Consumer. The selector decides how the target is
 * cast and which helper gets it with the accepted value: BasketCollector, DngUtils, ImageUtils, a
 * SemFilterProvider's loadFilters, or removal from a Set.
 */
package com.samsung.android.camera.core2.util;

import android.location.Location;
import android.util.Size;

import com.samsung.android.camera.core2.PrivateMetadata;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Consumer that runs one of several actions on the target, chosen by the selector.
 */
public final class SwitchConsumer implements Consumer {
    public final int selector;
    public final Object target;

    public SwitchConsumer(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void accept(final Object param) {
        // The expected target type changes per case: List, DngMetadata, Size, SemFilterProvider or
        // Set. A target built for a different case fails the cast on the first accept.
        switch (selector) {
            case 0:
                BasketCollector.collectInto((List) target, (BasketCollector.Item) param);
                break;
            case 1:
                DngUtils.setLocation((DngUtils.DngMetadata) target, (Location) param);
                break;
            case 2:
                ImageUtils.applyStrideInfo((Size) target, (ImageInfo) param);
                break;
            case 3:
                ((SemFilterProvider) target).loadFilters((PrivateMetadata.FilterMode) param);
                break;
            default:
                ((Set) target).remove((UniqueThread) param);
                break;
        }
    }
}
