/*
 * Runnable bound to one VizARProcessor that runs runProcessSelectGameNode on it when kind is 0, or
 * runRelease for any other kind.
 */
package com.samsung.android.arscene.vizar;

public final class VizARProcessorRunnable implements Runnable {

    public VizARProcessorRunnable(final VizARProcessor owner1, final int _dummy) {
        this.kind = _dummy;
        this.processor = owner1;
    }

    @Override
    public final void run() {
        // Only 0 is tested, so every nonzero kind runs the release step.
        switch (this.kind) {
            case 0:
                VizARProcessor.runProcessSelectGameNode(this.processor);
                break;
            default:
                VizARProcessor.runRelease(this.processor);
                break;
        }
    }

    public final int kind;
    public final VizARProcessor processor;
}
