/*
 * A Consumer that writes one value into an ExtraBundle, with the target chosen by a fixed integer
 * selector. Selectors 0 to 2 store human tracking result bytes, normalized faces and normalized
 * bodies through ArcHumanTrackingNode. Selectors 3 and 4 store DNG extra metadata through
 * MpiMfrpNode. Any other selector stores night info through MpiSuperNightNode.
 */
package com.samsung.android.camera.core2.node.humanTracking.arcsoft.v4;

import android.graphics.Rect;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.mfrp.mpi.v1.MpiMfrpNode;
import com.samsung.android.camera.core2.node.superNight.mpi.v2.MpiSuperNightNode;

import java.util.function.Consumer;

/**
 * Implements the raw Consumer type, so accept takes Object and each case casts it.
 */
public final class ExtraBundleConsumer implements Consumer {
    public final int selector;
    public final ExtraBundle bundle;

    public ExtraBundleConsumer(ExtraBundle extraBundle, int selector) {
        this.selector = selector;
        this.bundle = extraBundle;
    }

    @Override
    public final void accept(Object obj) {
        int selector = this.selector;
        ExtraBundle extraBundle = this.bundle;
        // Passing a value whose type does not match the selector's cast, such as a Rect[] with
        // selector 0, throws ClassCastException.
        switch (selector) {
            case 0:
                ArcHumanTrackingNode.putHumanTrackingResult(extraBundle, (byte[]) obj);
                return;
            case 1:
                ArcHumanTrackingNode.putNormalizedFaces(extraBundle, (Rect[]) obj);
                return;
            case 2:
                ArcHumanTrackingNode.putNormalizedBodies(extraBundle, (Rect[]) obj);
                return;
            case 3:
                MpiMfrpNode.putDngExtraMetadata(extraBundle, (byte[]) obj);
                return;
            case 4:
                MpiMfrpNode.putDngExtraMetadata(extraBundle, (byte[]) obj);
                return;
            default:
                // Catches every selector outside 0 to 4, including negative ones.
                MpiSuperNightNode.storeNightInfo(extraBundle, (byte[]) obj);
                return;
        }
    }
}
