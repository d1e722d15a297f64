/*
 * Wraps two strings into a Predicate over SemFilter objects that delegates to SemFilterProvider.
 * Selector 0 calls matchesLoadedFilter and any other value calls matchesFilterById, each given
 * first, second and then the filter.
 */
package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.filter.SemFilter;

import java.util.function.Predicate;

/**
 * Matches a filter against two strings, with the check chosen by the selector.
 */
public final class SemFilterPairPredicate implements Predicate {
    public final int selector;
    public final String first;
    public final String second;

    /**
     * The selector sits between the two strings in this parameter list. The strings are stored and
     * passed on in the order given here, so swapping them changes the match.
     */
    public SemFilterPairPredicate(String first, int selector, String second) {
        this.selector = selector;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean test(final Object param) {
        switch (selector) {
            case 0:
                return SemFilterProvider.matchesLoadedFilter(first, second, (SemFilter) param);
            default:
                return SemFilterProvider.matchesFilterById(first, second, (SemFilter) param);
        }
    }
}
