/*
 * A predicate over Class objects that accepts MultiFrameNodeBase and its subtypes; a non-Class
 * argument throws ClassCastException.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;

import java.util.function.Predicate;

public final class MultiFrameNodeFilter implements Predicate {
    @Override
    public final boolean test(final Object value) { return MultiFrameNodeBase.class.isAssignableFrom((Class)value); }
}
