/*
 * Forwards each consumed value, uncast, to one of six static setting routines of
 * ProcessingPhotoMakerBase, along with the instance captured at construction. No branch here
 * casts, so checking the value's type is left to the target routines.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

public final class ProcessingPhotoMakerConsumer implements Consumer {

    /**
     * 0 to 4 pick the first five routines, and 5 or any other value picks applySixthSetting.
     */
    public final int caseIndex;
    public final ProcessingPhotoMakerBase base;

    public ProcessingPhotoMakerConsumer(ProcessingPhotoMakerBase processingPhotoMakerBase, int i) {
        this.caseIndex = i;
        this.base = processingPhotoMakerBase;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.caseIndex;
        ProcessingPhotoMakerBase processingPhotoMakerBase = this.base;
        switch (i) {
            case 0:
                ProcessingPhotoMakerBase.applyFirstSetting(processingPhotoMakerBase, obj);
                return;
            case 1:
                ProcessingPhotoMakerBase.applySecondSetting(processingPhotoMakerBase, obj);
                return;
            case 2:
                ProcessingPhotoMakerBase.applyThirdSetting(processingPhotoMakerBase, obj);
                return;
            case 3:
                ProcessingPhotoMakerBase.applyFourthSetting(processingPhotoMakerBase, obj);
                return;
            case 4:
                ProcessingPhotoMakerBase.applyFifthSetting(processingPhotoMakerBase, obj);
                return;
            // Out-of-range indices are not rejected; they share the sixth routine.
            default:
                ProcessingPhotoMakerBase.applySixthSetting(processingPhotoMakerBase, obj);
                return;
        }
    }
}
