/*
 * Consumer of SEFInterface.SefParam items that passes each item to one of six static helpers,
 * picked by a kind fixed at construction. The same list and SavingInfoContainer go along with
 * every item. Kinds 0 to 2 go to GppmProcessingData.Builder, kinds 3 and 4 to
 * PostSavingModuleSefInsert, and any other kind to addSefParam3169.
 */
package com.samsung.android.camera.core2.processor.gppm;

import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingModuleSefInsert;
import com.samsung.android.camera.core2.util.SEFInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class SefInsertConsumer implements Consumer {
    public final int kind;
    public final SavingInfoContainer container;
    public final List list;

    /**
     * Argument order (list, container, kind) differs from the field order. The caller's list
     * object itself is stored, not a copy.
     */
    public SefInsertConsumer(ArrayList arrayList, SavingInfoContainer savingInfoContainer, int i) {
        this.kind = i;
        this.list = arrayList;
        this.container = savingInfoContainer;
    }

    // Passes the SefParam with the list and container to the helper selected by kind.
    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // Each item is cast to SefParam, so an element of any other type throws
        // ClassCastException.
        int i = this.kind;
        SavingInfoContainer savingInfoContainer = this.container;
        List list = this.list;
        switch (i) {
            case 0:
                GppmProcessingData.Builder.addParamWithFileType3265(list, savingInfoContainer, (SEFInterface.SefParam) obj);
                return;
            case 1:
                GppmProcessingData.Builder.addParamWithFileType3185(list, savingInfoContainer, (SEFInterface.SefParam) obj);
                return;
            case 2:
                GppmProcessingData.Builder.addParamWithFileType3169(list, savingInfoContainer, (SEFInterface.SefParam) obj);
                return;
            case 3:
                PostSavingModuleSefInsert.addSefParam3265(list, savingInfoContainer, (SEFInterface.SefParam) obj);
                return;
            case 4:
                PostSavingModuleSefInsert.addSefParam3185(list, savingInfoContainer, (SEFInterface.SefParam) obj);
                return;
            // Any kind outside 0 to 4, including a negative one, lands here.
            default:
                PostSavingModuleSefInsert.addSefParam3169(list, savingInfoContainer, (SEFInterface.SefParam) obj);
                return;
        }
    }
}
