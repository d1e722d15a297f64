/*
 * Wraps a name into a Predicate over SemFilter objects that delegates to SemFilterProvider.
 * Selector 0 calls matchesLoadedFilterName and any other value calls matchesFilterName, each given
 * the name first and the filter second.
 */
package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.filter.SemFilter;

import java.util.function.Predicate;

/**
 * Matches a filter against a name, with the check chosen by the selector.
 */
public final class SemFilterNamePredicate implements Predicate {
    public final int selector;
    public final String name;

    public SemFilterNamePredicate(String name, int selector) {
        this.selector = selector;
        this.name = name;
    }

    @Override
    public final boolean test(final Object param) {
        // test casts every argument to SemFilter, so testing any other element type throws
        // ClassCastException.
        switch (selector) {
            case 0:
                return SemFilterProvider.matchesLoadedFilterName(name, (SemFilter) param);
            default:
                return SemFilterProvider.matchesFilterName(name, (SemFilter) param);
        }
    }
}
