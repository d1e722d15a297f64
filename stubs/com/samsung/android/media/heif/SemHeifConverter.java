/*
 * Stand-in for the phone maker's HEIF still-image encoder (com.samsung.android.media.heif, a
 * system-image SDK on its hardware encoder). That encoder is not on this device, so convert()
 * writes nothing and answers ERR_NOT_AVAILABLE; the caller then reports the picture as failed.
 */
package com.samsung.android.media.heif;

import java.nio.ByteBuffer;

public class SemHeifConverter {
    /** The result of convert() on a device without the encoder (success is a positive size). */
    public static final int ERR_NOT_AVAILABLE = -1;

    private SemHeifConverter() {
    }

    public static class Factory {
        private Factory() {
        }

        public static SemHeifConverter create(int inputFormat, int quality) {
            return new SemHeifConverter();
        }
    }

    public void initialize() {
    }

    public void deinitialize() {
    }

    public int convert(SemHeifConfig config, ByteBuffer output) {
        return ERR_NOT_AVAILABLE;
    }
}
