package com.samsung.android.camera.core2.util;

import android.media.Image;
import android.os.ParcelFileDescriptor;

import com.samsung.android.camera.core2.exception.InvalidOperationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A buffer over one ByteBuffer with relative reads and writes: get copies out from its position
 * (as much as a byte array or ByteBuffer holds, all that remains into a buffer or file), put
 * copies in at its position, and both move the position by the number of bytes copied, as
 * ByteBuffer does.
 */
public abstract class BufferBase {
    protected final ByteBuffer mByteBuffer;

    protected BufferBase(ByteBuffer byteBuffer) {
        mByteBuffer = byteBuffer;
    }

    public abstract void release();

    public int capacity() {
        return mByteBuffer.capacity();
    }

    public int position() {
        return mByteBuffer.position();
    }

    public void rewind() {
        ((Buffer) mByteBuffer).rewind();
    }

    public void clear() {
        ((Buffer) mByteBuffer).clear();
    }

    public void get(byte[] dst) {
        mByteBuffer.get(dst);
    }

    /** As many bytes as the destination has room for: a padded buffer into one sized to its image. */
    public void get(ByteBuffer dst) {
        ByteBuffer src = mByteBuffer.slice();
        ((Buffer) src).limit(Math.min(src.remaining(), dst.remaining()));
        dst.put(src);
        ((Buffer) mByteBuffer).position(mByteBuffer.position() + src.limit());
    }

    public void get(BufferBase dst) {
        dst.mByteBuffer.put(mByteBuffer);
    }

    /**
     * Writes the remaining bytes into the file, replacing what it held.
     */
    public void get(File dst) {
        try (FileOutputStream stream = new FileOutputStream(dst)) {
            write(stream.getChannel());
        } catch (IOException e) {
            throw new InvalidOperationException("writing buffer to " + dst + " failed", e);
        }
    }

    public void get(ParcelFileDescriptor dst) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(dst.getFileDescriptor())) {
            write(stream.getChannel());
        }
    }

    public void put(byte[] src) {
        mByteBuffer.put(src);
    }

    public void put(ByteBuffer src) {
        mByteBuffer.put(src);
    }

    public void put(BufferBase src) {
        mByteBuffer.put(src.mByteBuffer);
    }

    /**
     * Copies the image's data, laid out as NativeUtils.getByteBufferfromImage gives it.
     */
    public void put(Image src) {
        mByteBuffer.put(NativeUtils.getByteBufferfromImage(src));
    }

    /**
     * Reads the whole file in at the current position.
     */
    public void put(File src) {
        try (FileInputStream stream = new FileInputStream(src)) {
            FileChannel channel = stream.getChannel();
            long size = channel.size();
            if (size > mByteBuffer.remaining()) {
                throw new IllegalArgumentException("file " + src + " (" + size + " bytes) doesn't fit in "
                        + mByteBuffer.remaining() + " bytes");
            }
            while (channel.position() < size) {
                if (channel.read(mByteBuffer) < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            throw new InvalidOperationException("reading " + src + " into buffer failed", e);
        }
    }

    private void write(FileChannel channel) throws IOException {
        while (mByteBuffer.hasRemaining()) {
            channel.write(mByteBuffer);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " - buffer(" + mByteBuffer + ")";
    }
}
