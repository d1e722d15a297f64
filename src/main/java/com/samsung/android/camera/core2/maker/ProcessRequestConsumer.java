/*
 * Applies a setting to each consumed ProcessRequest by calling one of three static routines on
 * ProcessingPhotoMakerBase$6, passing the captured instance and Context along. The index, instance
 * and Context are fixed at construction and reused on every call.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;

import com.samsung.android.camera.core2.processor.ProcessRequest;

import java.util.function.Consumer;

public final class ProcessRequestConsumer implements Consumer {

    public final Context context;
    public final int caseIndex;
    public final ProcessingPhotoMakerBase$6 processor;

    public ProcessRequestConsumer(ProcessingPhotoMakerBase$6 processingPhotoMakerBase$6, Context context, int i) {
        this.caseIndex = i;
        this.processor = processingPhotoMakerBase$6;
        this.context = context;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.caseIndex;
        ProcessingPhotoMakerBase$6 processingPhotoMakerBase$6 = this.processor;
        Context context = this.context;
        // Every branch casts to ProcessRequest, so any other value throws ClassCastException
        // whichever index is set.
        switch (i) {
            case 0:
                ProcessingPhotoMakerBase$6.applyFirstRequestSetting(processingPhotoMakerBase$6, context, (ProcessRequest) obj);
                return;
            case 1:
                ProcessingPhotoMakerBase$6.applySecondRequestSetting(processingPhotoMakerBase$6, context, (ProcessRequest) obj);
                return;
            // Index 2 and any unlisted index apply the third setting.
            default:
                ProcessingPhotoMakerBase$6.applyThirdRequestSetting(processingPhotoMakerBase$6, context, (ProcessRequest) obj);
                return;
        }
    }
}
