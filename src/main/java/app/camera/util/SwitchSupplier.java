package app.camera.util;

import app.ar.drawing.CaptureStrings;

import java.util.function.Supplier;

/**
 * mode 0 builds an invalid-rotation message from value, mode 1 the exception for an unknown
 * watermark alignment id, and every other mode the one for an unknown memory level id.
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
                return new IllegalArgumentException("not supported id " + i2);
            default:
                return new IllegalArgumentException("memory level is not valid : " + i2);
        }
    }
}
