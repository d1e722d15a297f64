/*
 * Applies a stored ArcoreListener to a ForwardedDataEventTask through
 * VizARProcessor.ScaleSpringAnimation helpers. Kind 0 removes it as an end listener and any other
 * kind adds it.
 */
package com.samsung.android.arscene.vizar;

import motion.ArcoreListener;
import motion.ForwardedDataEventTask;

import java.util.function.Consumer;

public final class SpringStartConsumer implements Consumer {

    public SpringStartConsumer(ArcoreListener callback, final int _dummy) {
        this.kind = _dummy;
        this.callback = callback;
    }

    @Override
    public final void accept(Object task) {
        // The argument must be a ForwardedDataEventTask or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                VizARProcessor.ScaleSpringAnimation.invokeRemoveEndListener(this.callback, (ForwardedDataEventTask) task);
                break;
            default:
                VizARProcessor.ScaleSpringAnimation.invokeAddEndListener(this.callback, (ForwardedDataEventTask) task);
                break;
        }
    }

    public final int kind;
    public final ArcoreListener callback;
}
