package gainmap;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.preprocessor.SaveYuvForGainMapNode;

import java.util.function.Consumer;

/**
 * Forwards a value to one of two static node methods, with the node and bundle fixed at
 * construction.
 */
public final class SaveYuvForGainMapConsumer implements Consumer {
    public final int variant;
    public final SaveYuvForGainMapNode node;
    public final ExtraBundle bundle;

    public SaveYuvForGainMapConsumer(SaveYuvForGainMapNode node, ExtraBundle bundle, int variant) {
        this.variant = variant;
        this.node = node;
        this.bundle = bundle;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // variant selects which node callback receives the value
        switch (this.variant) {
            // Only 0 picks the YUV extra; every other variant goes to the raw extra.
            case 0:
                // A non-Integer value throws ClassCastException here, while null passes the cast.
                SaveYuvForGainMapNode.applyYuvExtra(this.node, this.bundle, (Integer) obj);
                return;
            default:
                SaveYuvForGainMapNode.applyRawExtra(this.node, this.bundle, (Integer) obj);
                return;
        }
    }
}
