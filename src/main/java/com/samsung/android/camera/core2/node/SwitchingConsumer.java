/*
 * Combines the stored operand with each accepted argument in one of four helpers chosen by
 * selector. 0 sets DNG extra metadata bytes on a DngManageNode, 1 applies a capture result
 * repository to an ImageBuffer, 2 applies image info stride data using a Size, and any other value
 * puts non-destruction data from a String into a Map.
 */
package com.samsung.android.camera.core2.node;

import android.util.Size;

import com.samsung.android.camera.core2.repository.CaptureResultRepository;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Map;
import java.util.function.Consumer;

public final class SwitchingConsumer implements Consumer {
    public final int selector;
    /**
     * Must be a DngManageNode, ImageBuffer, Size or Map to match selector 0, 1, 2 or other. In the
     * default case it is passed as the second argument, after the accepted String.
     */
    public final Object operand;

    public SwitchingConsumer(int selector, Object operand) {
        this.selector = selector;
        this.operand = operand;
    }

    @Override
    public final void accept(Object arg) {
        switch (selector) {
            case 0:
                ((DngManageNode) operand).setDngExtraMetadata((byte[]) arg);
                return;
            case 1:
                Node.applyCaptureResult((ImageBuffer) operand, (CaptureResultRepository) arg);
                return;
            case 2:
                SecFilterProcessorNode.applyStrideInfo((Size) operand, (ImageInfo) arg);
                return;
            default:
                SecFilterProcessorNode.putNonDestructionData((String) arg, (Map) operand);
        }
    }
}
