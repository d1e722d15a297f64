/*
 * Dispatches Supplier.get to one of four fixed static calls, or to m_2.empty() for any other
 * index. The index is final and set only in the constructor, so each instance always answers from
 * the same source.
 */
package com.samsung.android.camera.core2.container;

import com.samsung.android.camera.core2.jsonData.component.ExtraBundleData;

import g7.m_2;

import java.util.function.Supplier;

// Shared supplier whose result is chosen by the index passed at construction
public final class IndexedSupplier implements Supplier {
    public final int index;

    public IndexedSupplier(int i) {
        this.index = i;
    }

    @Override
    public final Object get() {
        // Indexes 0 to 3 pick a fixed call; a negative index or one above 3 falls through to the
        // default branch.
        switch (this.index) {
            case 0:
                return DynamicShotMode.supplyPrimaryFallback();
            case 1:
                return DynamicShotMode.supplySecondaryFallback();
            case 2:
                return DynamicShotMode.supplyTertiaryFallback();
            case 3:
                return ExtraBundleData.createMissingKeysException();
            default:
                return m_2.empty();
        }
    }
}
