/*
 * Forwards NodeErrorCallback updates to the static onCancelUpdate of VizARProcessor's scale-down
 * runnable type when kind is 0, or of its scale-up type for any other kind. Only the kind is
 * stored.
 */
package com.samsung.android.arscene.vizar;

import motion.FaceController;
import motion.NodeErrorCallback;

public final class ScaleStaticCallback implements NodeErrorCallback {
    public ScaleStaticCallback(final int _dummy) {
        this.kind = _dummy;
    }

    @Override
    public final void onUpdate(FaceController faceController, float float1, float float2) {
        switch (this.kind) {
            case 0:
                VizARProcessor.RunnableScaleDownVI.onCancelUpdate(faceController, float1, float2);
                break;
            default:
                VizARProcessor.RunnableScaleUpVI.onCancelUpdate(faceController, float1, float2);
                break;
        }
    }

    public final int kind;
}
