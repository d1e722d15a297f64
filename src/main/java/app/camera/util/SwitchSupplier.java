package app.camera.util;

import app.ar.drawing.CaptureStrings;

import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.util.MemoryUtils;

import java.util.function.Supplier;

/**
 * mode 0 builds an invalid-rotation message from value, mode 1 calls WatermarkInfo.Alignment.a,
 * and every other mode calls MemoryUtils.MemoryLevel.b.
 */
public final class SwitchSupplier implements Supplier {
    public final int mode;
    public final int value;

    /**
     * Takes value first and mode second, the reverse of the field order.
     */
    public SwitchSupplier(int value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final Object get() {
        int i = this.mode;
        int i2 = this.value;
        switch (i) {
            case 0:
                return CaptureStrings.concatWithInt("Invalid surface rotation: ", i2);
            case 1:
                return WatermarkInfo.Alignment.a(i2);
            default:
                return MemoryUtils.MemoryLevel.b(i2);
        }
    }
}
