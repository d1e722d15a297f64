/*
 * Applies a stored NodeErrorCallback to a ForwardedDataEventTask through
 * VizARProcessor.ScaleSpringAnimation helpers. Kind 0 adds it as an update listener and any other
 * kind removes it.
 */
package com.samsung.android.arscene.vizar;

import motion.ForwardedDataEventTask;
import motion.NodeErrorCallback;

import java.util.function.Consumer;

public final class SpringEndConsumer implements Consumer {

    public SpringEndConsumer(NodeErrorCallback callback, final int _dummy) {
        this.kind = _dummy;
        this.callback = callback;
    }

    @Override
    public final void accept(Object task) {
        // The argument must be a ForwardedDataEventTask or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                VizARProcessor.ScaleSpringAnimation.invokeAddUpdateListener(this.callback, (ForwardedDataEventTask) task);
                break;
            default:
                VizARProcessor.ScaleSpringAnimation.invokeRemoveUpdateListener(this.callback, (ForwardedDataEventTask) task);
                break;
        }
    }

    public final int kind;
    public final NodeErrorCallback callback;
}
