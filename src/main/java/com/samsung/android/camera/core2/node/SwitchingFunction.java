/*
 * Applies one of two helpers to the stored operand and the argument. Selector 0 calls
 * DngManageNode.removeDraftJpeg with an ExtraBundle operand and an ImageBuffer argument. Any other
 * value calls NodeFeatureUtil.containsProperty with a Property operand and a List argument.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.List;
import java.util.function.Function;

public final class SwitchingFunction implements Function {
    public final int selector;
    public final Object operand;

    public SwitchingFunction(int selector, Object operand) {
        this.selector = selector;
        this.operand = operand;
    }

    @Override
    public final Object apply(Object arg) {
        switch (selector) {
            case 0:
                return DngManageNode.removeDraftJpeg((ExtraBundle) operand, (ImageBuffer) arg);
            default:
                return NodeFeatureUtil.containsProperty((NodeFeature.Property) operand, (List) arg);
        }
    }
}
