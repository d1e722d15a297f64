/*
 * Supplies one of three values from MakerRepeatingModeManager, chosen by kind. Kind 0 returns the
 * manager's default value, kind 1 the repeating count's initial value, and any other kind its
 * fallback value.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Supplier;

public final class RepeatingModeSupplier implements Supplier {
    // selects which value get() supplies
    public final int kind;

    public RepeatingModeSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        // Nothing is cached here, so each get() delegates again to the chosen static method.
        switch (this.kind) {
            case 0:
                return MakerRepeatingModeManager.supplyDefaultValue();
            case 1:
                return MakerRepeatingModeManager.RepeatingCount.supplyInitialValue();
            default:
                return MakerRepeatingModeManager.RepeatingCount.supplyFallbackValue();
        }
    }
}
