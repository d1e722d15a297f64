/*
 * Consumer that appends each received SEFInterface.SefParam to the list given at construction. The
 * kind is stored, but every kind takes the same default branch.
 */
package com.samsung.android.camera.core2.processor.gppm;

import com.samsung.android.camera.core2.util.SEFInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class SefParamListConsumer implements Consumer {
    public final int kind;
    public final List list;

    public SefParamListConsumer(ArrayList arrayList, int i) {
        this.kind = i;
        this.list = arrayList;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.kind;
        List list = this.list;
        switch (i) {
            default:
                // The cast means an element that is not a SefParam throws ClassCastException
                // before anything is added.
                list.add((SEFInterface.SefParam) obj);
                return;
        }
    }
}
