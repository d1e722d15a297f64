/*
 * Forwards a consumed value to one of five static MakerBase routines, along with the maker
 * captured at construction. Indices 0 to 3 expect a MakerStateCallback, and every other index
 * expects an Integer.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.MakerStateCallback;

import java.util.function.Consumer;

public final class MakerStateDispatcher implements Consumer {

    public final int caseIndex;
    public final MakerBase maker;

    public MakerStateDispatcher(MakerBase makerBase, int i) {
        this.caseIndex = i;
        this.maker = makerBase;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.caseIndex;
        MakerBase makerBase = this.maker;
        switch (i) {
            case 0:
                MakerBase.notifyFirstStateCallback(makerBase, (MakerStateCallback) obj);
                return;
            case 1:
                MakerBase.notifySecondStateCallback(makerBase, (MakerStateCallback) obj);
                return;
            case 2:
                MakerBase.notifyThirdStateCallback(makerBase, (MakerStateCallback) obj);
                return;
            case 3:
                MakerBase.notifyFourthStateCallback(makerBase, (MakerStateCallback) obj);
                return;
            default:
                // Casts to Integer, so a MakerStateCallback consumed under any index other than 0
                // to 3 throws ClassCastException, while a null value passes the cast.
                MakerBase.applyStateValue(makerBase, (Integer) obj);
                return;
        }
    }
}
