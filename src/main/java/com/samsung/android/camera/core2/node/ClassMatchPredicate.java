/*
 * Tests an element against the stored class, with the selector choosing the helper and the
 * element's type. 0 casts it to NodeFeature.NodeFeatureGroup, 1 to Map.Entry, and any other value
 * to NodeFeatureUtil.NodeFeatureInfo, checked with hasTargetNodeClass.
 */
package com.samsung.android.camera.core2.node;

import java.util.Map;
import java.util.function.Predicate;

public final class ClassMatchPredicate implements Predicate {
    public final int selector;
    public final Class matchClass;

    public ClassMatchPredicate(Class matchClass, int selector) {
        this.selector = selector;
        this.matchClass = matchClass;
    }

    @Override
    public final boolean test(Object arg) {
        // The element must have the type its selector expects; otherwise the cast throws
        // ClassCastException when test runs.
        switch (selector) {
            case 0:
                return NodeFeature.NodeFeatureGroup.matchesBaseNodeClass(matchClass, (NodeFeature.NodeFeatureGroup) arg);
            case 1:
                return NodeFeatureUtil.matchesBaseNodeClass(matchClass, (Map.Entry) arg);
            default:
                return NodeFeatureUtil.hasTargetNodeClass(matchClass, (NodeFeatureUtil.NodeFeatureInfo) arg);
        }
    }
}
