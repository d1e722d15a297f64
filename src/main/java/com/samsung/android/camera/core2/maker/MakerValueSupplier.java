/*
 * Defers work until get is called, then passes the stored value to one of MakerCallbackManager's
 * string helpers. In the default branch the value goes to MakerFactory's unsupported-key exception
 * builder instead. The result is recomputed on every get call.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.Point;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.container.PetInfo;

import java.util.function.Supplier;

public final class MakerValueSupplier implements Supplier {

    public final int caseIndex;
    /**
     * Must match the type the index expects: Face[] for 0, String[] for 1, MeteringRectangle[] for
     * 2, Point[] for 3, PetInfo for 4 and a Class otherwise. A mismatch throws ClassCastException
     * on get, not at construction.
     */
    public final Object value;

    public MakerValueSupplier(int i, Object obj) {
        this.caseIndex = i;
        this.value = obj;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        int i = this.caseIndex;
        Object obj = this.value;
        switch (i) {
            case 0:
                return MakerCallbackManager.facesToString((Face[]) obj);
            case 1:
                return MakerCallbackManager.qrCodeDataToString((String[]) obj);
            case 2:
                return MakerCallbackManager.rectanglesToString((MeteringRectangle[]) obj);
            case 3:
                return MakerCallbackManager.pointsToString((Point[]) obj);
            case 4:
                return MakerCallbackManager.petInfoToString((PetInfo) obj);
            default:
                // The exception is returned as the supplied value, not thrown.
                return MakerFactory.newUnsupportedKeyException((Class) obj);
        }
    }
}
