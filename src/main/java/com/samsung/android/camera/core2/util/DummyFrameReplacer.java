/*
 * Debug aid that either saves preview Image data to files or overwrites it with bytes loaded from
 * files in the app's files directory, chosen by the CAMERA_INJECT_PREVIEW_FRAMES property. Both
 * directions name files by lens facing, size, first-plane row stride and buffer capacity. A
 * replacement is therefore found only for a frame with the same geometry as the file's name. Files
 * read without error are cached by name in mFileToBufferMap, so later frames with that name reuse
 * the array instead of reading the file again.
 */
package com.samsung.android.camera.core2.util;

import android.media.Image;

import com.samsung.android.camera.core2.CamCapability;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DummyFrameReplacer {
    private static final CLog.Tag TAG = new CLog.Tag("DummyFrameReplacer");

    public static final int DUMMY_FRAME_REPLACER_MODE_NONE = 0;
    public static final int DUMMY_FRAME_REPLACER_MODE_DUMP = 1;
    public static final int DUMMY_FRAME_REPLACER_MODE_REPLACE = 2;

    private static final Path DUMMY_FRAME_PATH = Paths.get("data/user/0/com.sec.android.app.camera/files/");
    /**
     * Read once at class initialization; an unset property gives 0, which is
     * DUMMY_FRAME_REPLACER_MODE_NONE.
     */
    private static final int DUMMY_FRAME_REPLACER_MODE = DebugUtils.DebugMode.CAMERA_INJECT_PREVIEW_FRAMES
            .getDebugIntValue();

    private final Map<String, byte[]> mFileToBufferMap = new HashMap<>();
    private long mDumpCount = 0;
    private final CamCapability mCamCapability;

    public static boolean isDummyFrameReplacerEnabled() {
        int dummyFrameReplacerMode = getDummyFrameReplacerMode();
        return (dummyFrameReplacerMode == DUMMY_FRAME_REPLACER_MODE_DUMP ||
                dummyFrameReplacerMode == DUMMY_FRAME_REPLACER_MODE_REPLACE);
    }

    public DummyFrameReplacer(CamCapability camCapability) {
        mCamCapability = camCapability;
    }

    public static int getDummyFrameReplacerMode() {
        // Outside debug mode the property is ignored and NONE is returned, so
        // isDummyFrameReplacerEnabled is false there too.
        if (!DebugUtils.isDebugModeEnabled()) {
            return DUMMY_FRAME_REPLACER_MODE_NONE;
        }

        return DUMMY_FRAME_REPLACER_MODE;
    }

    public void replaceImage(Image image) {
        ByteBuffer byteBuffer = NativeUtils.getByteBufferfromImage(image);
        final int bufferSize = byteBuffer.capacity();
        final String fileName = getFileName(image, bufferSize);
        byte[] imageBuffer = getImageBuffer(fileName, bufferSize);

        if (imageBuffer != null) {
            // The array has the capacity as its length, so it overwrites the frame from the
            // buffer's current position; when no file was loaded, the frame is left untouched.
            byteBuffer.put(imageBuffer);
        }
    }

    private String getFileName(Image image, int bufferSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        int rowStride = image.getPlanes()[0].getRowStride();
        // E.g. lens facing 1, 1920x1080, row stride 1920 and capacity 3110400 give
        // "1_1920x1080_rowStride_1920_bufferSize_3110400.bin".
        return String.format(Locale.UK, "%d_%dx%d_rowStride_%d_bufferSize_%d.bin",
            mCamCapability.getLensFacing(), width, height, rowStride, bufferSize);
    }

    private byte[] getImageBuffer(String fileName, int bufferSize) {
        byte[] buffer = mFileToBufferMap.get(fileName);

        if (buffer == null) {
            Path path = DUMMY_FRAME_PATH.resolve(fileName);

            CLog.i(TAG, "Reading the buffer from file(%s)", path);
            try (FileInputStream fileInputStream = new FileInputStream(path.toString())) {
                // The array is sized to the frame, not the file: a shorter file leaves the
                // remaining bytes zero, and bytes past bufferSize are never read.
                buffer = new byte[bufferSize];

                int bytesRead = 0;
                while (bytesRead < bufferSize) {
                    int read = fileInputStream.read(buffer, bytesRead, bufferSize - bytesRead);
                    if (read == -1) {
                        break;
                    }
                    bytesRead += read;
                }
                mFileToBufferMap.put(fileName, buffer);
            } catch (FileNotFoundException e) {
                // A missing file caches nothing and returns null, so the next frame with this name
                // tries the file again.
                CLog.w(TAG, "File(%s) does not exist", fileName);
            } catch (IOException e) {
                CLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }

        return buffer;
    }

    public void dumpImage(Image image) {
        ByteBuffer byteBuffer = NativeUtils.getByteBufferfromImage(image);
        final int bufferSize = byteBuffer.capacity();
        // The counter is appended after ".bin", e.g. "..._3110400.bin_0" then "..._3110400.bin_1",
        // so a dump file only matches the name replaceImage looks up after it is renamed.
        final String fileName = getFileName(image, bufferSize) +  "_" + mDumpCount++;

        File output = new File(DUMMY_FRAME_PATH.resolve(fileName).toString());
        FileUtils.saveToFile(image, output, false);
    }
}
