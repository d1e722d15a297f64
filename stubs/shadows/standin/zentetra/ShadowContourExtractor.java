/*
 * Robolectric shadow: processImage decodes the image to ARGB and stores it in a static map under a
 * new handle. setRectValue clips the chosen rectangle for that handle. The crop, texture and
 * colour-based contour methods read the stored picture, so they throw a NullPointerException after
 * deleteEngine or for a handle never issued. getOuterContourWithSegMask uses only the mask it is
 * given.
 */
package standin.zentetra;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.vecmath.Vector3f;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the contour extractor (libContourExtractor): within the chosen rectangle of an
 * image, pixels that differ clearly from the rectangle's border colour (or that a segmentation
 * mask marks) form the object; its outline is the left edge of each row going down and the right
 * edge going up, in rectangle pixels. The texture is the rectangle as RGB888.
 */
@Implements(className = "com.zentetra.vig.research.doodle.contourprocessor.jni.ContourExtractor", isInAndroidSdk = false)
public class ShadowContourExtractor {
    private static final AtomicLong HANDLES = new AtomicLong(1);
    private static final Map<Long, Picture> PICTURES = new ConcurrentHashMap<>();

    /** An image as ARGB pixels and the rectangle chosen in it. */
    private static final class Picture {
        final int[] argb;
        final int width;
        final int height;
        int left;
        int top;
        int cropWidth;
        int cropHeight;

        Picture(int[] argb, int width, int height) {
            this.argb = argb;
            this.width = width;
            this.height = height;
            cropWidth = width;
            cropHeight = height;
        }

        int pixel(int x, int y) {
            return argb[(top + y) * width + left + x];
        }
    }

    /** Rows and columns as the caller passes them; RGBA, RGB, or (NV21 or grey) luminance by buffer size. */
    @Implementation
    protected static long processImage(byte[] image, int rows, int cols, int format) {
        int count = Math.max(1, rows * cols);
        int bytesPerPixel = image.length / count;
        int[] argb = new int[count];
        for (int i = 0; i < count && i < image.length; i++) {
            if (bytesPerPixel >= 3) {
                int p = i * bytesPerPixel;
                argb[i] = 0xFF000000 | (image[p] & 0xFF) << 16 | (image[p + 1] & 0xFF) << 8 | image[p + 2] & 0xFF;
            } else {
                int y = image[i] & 0xFF;
                argb[i] = 0xFF000000 | y << 16 | y << 8 | y;
            }
        }
        long handle = HANDLES.getAndIncrement();
        PICTURES.put(handle, new Picture(argb, cols, rows));
        return handle;
    }

    /** The rectangle as the caller passes it: x, y, width, height (clipped to the image). */
    @Implementation
    protected static void setRectValue(long handle, int x, int y, int width, int height) {
        Picture picture = PICTURES.get(handle);
        if (picture != null) {
            picture.left = Math.max(0, Math.min(x, picture.width - 1));
            picture.top = Math.max(0, Math.min(y, picture.height - 1));
            picture.cropWidth = Math.max(1, Math.min(width, picture.width - picture.left));
            picture.cropHeight = Math.max(1, Math.min(height, picture.height - picture.top));
        }
    }

    @Implementation
    protected static Object getCropImage(long handle) throws ReflectiveOperationException {
        Picture p = PICTURES.get(handle);
        int[] crop = new int[p.cropWidth * p.cropHeight];
        for (int y = 0; y < p.cropHeight; y++) {
            for (int x = 0; x < p.cropWidth; x++) {
                crop[y * p.cropWidth + x] = p.pixel(x, y);
            }
        }
        return Class.forName("com.zentetra.vig.research.doodle.contourprocessor.CustomImage", true,
                        ShadowContourExtractor.class.getClassLoader())
                .getConstructor(int[].class, int.class, int.class).newInstance(crop, p.cropWidth, p.cropHeight);
    }

    @Implementation
    protected static float[] getOuterContour(long handle) {
        Picture p = PICTURES.get(handle);
        int border = borderColour(p);
        boolean[] object = new boolean[p.cropWidth * p.cropHeight];
        for (int y = 0; y < p.cropHeight; y++) {
            for (int x = 0; x < p.cropWidth; x++) {
                object[y * p.cropWidth + x] = distance(p.pixel(x, y), border) > 96;
            }
        }
        return outline(object, p.cropWidth, p.cropHeight);
    }

    @Implementation
    protected static float[] getOuterContourWithSegMask(long handle, int[] mask, int width, int height) {
        boolean[] object = new boolean[width * height];
        for (int i = 0; i < object.length && i < mask.length; i++) {
            object[i] = (mask[i] & 0xFFFFFF) != 0;
        }
        return outline(object, width, height);
    }

    @Implementation
    protected static byte[] getTextureImage(long handle) {
        Picture p = PICTURES.get(handle);
        byte[] rgb = new byte[p.cropWidth * p.cropHeight * 3];
        for (int y = 0, i = 0; y < p.cropHeight; y++) {
            for (int x = 0; x < p.cropWidth; x++) {
                int c = p.pixel(x, y);
                rgb[i++] = (byte) (c >> 16);
                rgb[i++] = (byte) (c >> 8);
                rgb[i++] = (byte) c;
            }
        }
        return rgb;
    }

    @Implementation
    protected static int getTextureRows(long handle) {
        return PICTURES.get(handle).cropHeight;
    }

    @Implementation
    protected static int getTextureCols(long handle) {
        return PICTURES.get(handle).cropWidth;
    }

    @Implementation
    protected static void deleteEngine(long handle) {
        PICTURES.remove(handle);
    }

    /** A drawn outline has no holes to remove here: its points come back as {count, x, y, z, ...}. */
    @Implementation
    protected static float[] removeHolesInContour(ArrayList<Vector3f> contour) {
        float[] out = new float[1 + contour.size() * 3];
        out[0] = contour.size();
        for (int i = 0; i < contour.size(); i++) {
            out[1 + i * 3] = contour.get(i).x;
            out[2 + i * 3] = contour.get(i).y;
            out[3 + i * 3] = contour.get(i).z;
        }
        return out;
    }

    private static int borderColour(Picture p) {
        long r = 0;
        long g = 0;
        long b = 0;
        int n = 0;
        for (int x = 0; x < p.cropWidth; x++) {
            for (int y : new int[] {0, p.cropHeight - 1}) {
                int c = p.pixel(x, y);
                r += c >> 16 & 0xFF;
                g += c >> 8 & 0xFF;
                b += c & 0xFF;
                n++;
            }
        }
        for (int y = 0; y < p.cropHeight; y++) {
            for (int x : new int[] {0, p.cropWidth - 1}) {
                int c = p.pixel(x, y);
                r += c >> 16 & 0xFF;
                g += c >> 8 & 0xFF;
                b += c & 0xFF;
                n++;
            }
        }
        return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }

    private static int distance(int a, int b) {
        return Math.abs((a >> 16 & 0xFF) - (b >> 16 & 0xFF)) + Math.abs((a >> 8 & 0xFF) - (b >> 8 & 0xFF))
                + Math.abs((a & 0xFF) - (b & 0xFF));
    }

    /** {1, count, x0, y0, ...}: left edges top to bottom, then right edges bottom to top; null when empty. */
    private static float[] outline(boolean[] object, int width, int height) {
        ArrayList<float[]> left = new ArrayList<>();
        ArrayList<float[]> right = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            int first = -1;
            int last = -1;
            for (int x = 0; x < width; x++) {
                if (object[y * width + x]) {
                    first = first < 0 ? x : first;
                    last = x;
                }
            }
            if (first >= 0) {
                left.add(new float[] {first, y});
                right.add(0, new float[] {last, y});
            }
        }
        left.addAll(right);
        if (left.size() < 3) {
            return null;
        }
        float[] out = new float[2 + left.size() * 2];
        out[0] = 1;
        out[1] = left.size();
        for (int i = 0; i < left.size(); i++) {
            out[2 + i * 2] = left.get(i)[0];
            out[3 + i * 2] = left.get(i)[1];
        }
        return out;
    }
}
