/*
 * A Function that dispatches to one of nine conversions, selected by a mode fixed at construction.
 * The argument is cast to the type the chosen mode expects, so passing the wrong type throws
 * ClassCastException.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class NodeChainMapper implements Function {
    public final int mode;

    public NodeChainMapper(final int mode) { this.mode = mode; }

    @Override
    public final Object apply(final Object value) {
        // Modes 0 to 7 map as listed, and mode 3 turns a List into its stream. Any other mode
        // treats the argument as a NodeChainConfiguration and returns its multi-frame key, which
        // may be null.
        switch (this.mode) {
            case 0: return NodeChainConfiguration.streamNodeClassLists((NodeChainConfiguration.NodeChainKeyClassInfo)value);
            case 1: return NodeChainConfiguration.streamNodeChainEntries((NodeChainConfiguration.NodeChainKeyClassInfo)value);
            case 2: return NodeChainConfiguration.toBeautyEffectMode((Integer)value);
            case 3: return ((List)value).stream();
            case 4: return NodeChainConfiguration.describeNodeChainEntry((Map.Entry)value);
            case 5: return NodeControllerBase.toBeautyEffectMode((Integer)value);
            case 6: return NodeControllerBase.hasBokehFlags((Integer)value);
            case 7: return NodeControllerBase.isDefaultBokehState((Integer)value);
            default: return ((NodeChainConfiguration)value).getMultiFrameNodeChainKey();
        }
    }
}
