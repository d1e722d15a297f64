/*
 * Stand-in for the phone maker's extended-data writer (com.samsung.android.media, a system-image
 * SDK), which appends tagged data blocks after an image. That format is the maker's own and only
 * its gallery reads it, so this device appends nothing: images stay plain, a buffer needs no extra
 * room, and the size written is the image alone.
 */
package com.samsung.android.media;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SemExtendedFormat {
    private SemExtendedFormat() {
    }

    public static long getRequiredBufferSize(long imageSize, int entryCount, long totalDataSize, long totalNameSize) {
        return imageSize;
    }

    /** Returns the bytes in the buffer so far. */
    public static long addData(ByteBuffer buffer, String keyName, byte[] data, int dataType, int option) {
        return buffer.position();
    }

    /** Returns the bytes appended to the file. */
    public static int addData(File file, String keyName, byte[] data, int dataType, int option) throws IOException {
        return 0;
    }

    /** Returns the bytes appended to the file. */
    public static int addData(File file, String keyName, File data, int dataType, int option) throws IOException {
        return 0;
    }

    /** Returns the bytes appended to the file. */
    public static int addData(ParcelFileDescriptor pfd, String keyName, byte[] data, int dataType, int option)
            throws IOException {
        return 0;
    }
}
