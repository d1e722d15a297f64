/*
 * Maps one object to a value derived from it, with the selector choosing the extraction. 0 reads a
 * NodeFeatureInfo's target node class, 1 a CaptureMetadata's result repository and 2 an
 * ImageBuffer's image info. Selectors 3 to 5 delegate to NodeFeatureUtil helpers, and any other
 * value returns a Map.Entry's value cast to NodeFeatureInfo.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Map;
import java.util.function.Function;

public final class NodeFeatureExtractorFunction implements Function {
    public final int selector;

    public NodeFeatureExtractorFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object apply(Object arg) {
        switch (selector) {
            case 0:
                // Reads the fields directly, so a NodeFeatureInfo whose nodeFeatureVersion is null
                // throws NullPointerException here.
                return ((NodeFeatureUtil.NodeFeatureInfo) arg).nodeFeatureVersion.targetNodeClass;
            case 1:
                return ((CaptureMetadata) arg).getCaptureResultRepository();
            case 2:
                return ((ImageBuffer) arg).getImageInfo();
            case 3:
                return NodeFeatureUtil.getGroupDummyNodeClass((NodeFeature.NodeFeatureGroup) arg);
            case 4:
                return NodeFeatureUtil.getEntryPropertyList((Map.Entry) arg);
            case 5:
                return NodeFeatureUtil.getEntryTargetNodeClass((Map.Entry) arg);
            default:
                return (NodeFeatureUtil.NodeFeatureInfo) ((Map.Entry) arg).getValue();
        }
    }
}
