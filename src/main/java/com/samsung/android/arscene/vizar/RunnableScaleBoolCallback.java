/*
 * Forwards ArcoreListener scale-end calls to one of two static VizARProcessor handlers, chosen by
 * the kind fixed at construction. The stored runnable is cast to the matching nested runnable type
 * and passed along with the call's arguments.
 */
package com.samsung.android.arscene.vizar;

import motion.ArcoreListener;
import motion.FaceController;

public final class RunnableScaleBoolCallback implements ArcoreListener {
    public RunnableScaleBoolCallback(final int _dummy, Runnable runnable) {
        this.kind = _dummy;
        this.runnable = runnable;
    }

    @Override
    public final void applyScale(FaceController faceController, boolean bool, float float1,
            float float2) {
        // Kind 0 selects the scale-down handler and any other value the scale-up one, so the
        // runnable must be of that type or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                VizARProcessor.RunnableScaleDownVI.onScaleEnd((VizARProcessor.RunnableScaleDownVI) this.runnable,
                        faceController, bool, float1, float2);
                break;
            default:
                VizARProcessor.RunnableScaleUpVI.onScaleEnd((VizARProcessor.RunnableScaleUpVI) this.runnable,
                        faceController, bool, float1, float2);
                break;
        }
    }

    public final int kind;
    public final Runnable runnable;
}
