/*
 * Tests an element against the stored value, with the selector choosing the comparison. 0 compares
 * a String library name with a NodeFeatureGroup, 1 compares a String major name with a
 * NodeFeatureVersion, and any other value checks a Map.Entry against a stored NodeFeatureGroup.
 */
package com.samsung.android.camera.core2.node;

import java.util.Map;
import java.util.function.Predicate;

public final class NameMatchPredicate implements Predicate {
    public final int selector;
    /**
     * Its type depends on the selector: a String for 0 and 1, and a NodeFeature.NodeFeatureGroup
     * otherwise. A mismatch fails with ClassCastException only when test runs.
     */
    public final Object matchValue;

    public NameMatchPredicate(int selector, Object matchValue) {
        this.selector = selector;
        this.matchValue = matchValue;
    }

    @Override
    public final boolean test(Object arg) {
        switch (selector) {
            case 0:
                return NodeFeature.NodeFeatureGroup.matchesFeatureLibName((String) matchValue, (NodeFeature.NodeFeatureGroup) arg);
            case 1:
                return NodeFeature.NodeFeatureVersion.matchesFeatureMajorName((String) matchValue, (NodeFeature.NodeFeatureVersion) arg);
            default:
                return NodeFeatureUtil.matchesGroupEntry((NodeFeature.NodeFeatureGroup) matchValue, (Map.Entry) arg);
        }
    }
}
