/*
 * Forwards NodeErrorCallback update calls to the onScaleUpdate handler of VizARProcessor's
 * scale-down or scale-up runnable type, chosen by the kind fixed at construction.
 */
package com.samsung.android.arscene.vizar;

import motion.FaceController;
import motion.NodeErrorCallback;

public final class RunnableScaleCallback implements NodeErrorCallback {
    public RunnableScaleCallback(final int _dummy, Runnable runnable) {
        this.kind = _dummy;
        this.runnable = runnable;
    }

    @Override
    public final void onUpdate(FaceController faceController, float float1, float float2) {
        // Kind 0 casts the runnable to the scale-down type and any other value to the scale-up
        // type, so a mismatched runnable throws ClassCastException here.
        switch (this.kind) {
            case 0:
                VizARProcessor.RunnableScaleDownVI.onScaleUpdate((VizARProcessor.RunnableScaleDownVI) this.runnable,
                        faceController, float1, float2);
                break;
            default:
                VizARProcessor.RunnableScaleUpVI.onScaleUpdate((VizARProcessor.RunnableScaleUpVI) this.runnable,
                        faceController, float1, float2);
                break;
        }
    }

    public final int kind;
    public final Runnable runnable;
}
