/*
 * Static helpers for camera image buffers: EXIF and HEIC thumbnail extraction, EXIF capture-time
 * and size reading, NV21 and JPEG buffer size math, orientation math, and pixel-format conversion
 * and resizing. Most conversion and resize methods are thin Java wrappers around native methods
 * from the imageutils-jni library, which the static initializer loads. Each wrapper validates its
 * arguments, rents a raw ByteBuffer from a DirectBuffer or ImageBuffer, calls the native method,
 * returns the rented buffer, and turns a nonzero native result into false. The EXIF readers copy
 * the whole ImageBuffer into a byte array and call rewind on the source before and after the copy.
 * Bitmap rotation, RenderScript YUV decoding and the per-pixel RGBA/YUV conversions are done in
 * Java.
 */
package com.samsung.android.camera.core2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.media.Image.Plane;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.media.SemHEIFCodec;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class ImageUtils {

    /**
     * Direction values are distinct single bits (0, 1, 2, 4, 8), so callers can OR them together
     * into one mask and test each direction separately; UNKNOWN is the empty mask.
     */
    public static final int IMAGE_PROCESSING_DIRECTION_UNKNOWN = 0;
    public static final int IMAGE_PROCESSING_DIRECTION_RIGHT = 1;
    public static final int IMAGE_PROCESSING_DIRECTION_LEFT = 1 << 1;
    public static final int IMAGE_PROCESSING_DIRECTION_UP = 1 << 2;
    public static final int IMAGE_PROCESSING_DIRECTION_DOWN = 1 << 3;

    /**
     * Reference aspect ratios for compareRatio; a size matches one when its width/height ratio is
     * within IMAGE_RATIO_TOLERANCE of it, e.g. 1920x1080 gives 1.7778, which matches 16:9.
     */
    public static final float IMAGE_RATIO_4_3 = 4.f / 3.f;
    public static final float IMAGE_RATIO_16_9 = 16.f / 9.f;
    public static final float IMAGE_RATIO_TOLERANCE = 0.02f;

    private static final CLog.Tag TAG = new CLog.Tag(ImageUtils.class.getSimpleName());

    /**
     * Packed NV21 holds 12 bits per pixel, so the packed size formula multiplies width×height by
     * this 3 and then halves the result.
     */
    private static final int BYTES_PER_RGB_PIX = 3;
    /**
     * Width and height are rounded up to a multiple of this value in getPaddedNV21BufferSize.
     */
    private static final int NV21_IMAGE_SIZE_ALIGN = 512;
    private static final int RGBA_MAKER_SIZE = 32;

    // NOTE: Expected error(s)
    private static final int NO_ERROR = 0;
    /**
     * Bits per pixel used by estimateJpegBufferSize, indexed 0..10 by JPEG quality: index 0 covers
     * quality 50 and below, index 10 covers quality 99 and 100, and values rise with quality, so
     * the estimate grows as quality goes up.
     */
    private static final float[] WORSTCASE_JPEG_BPP = {
            6.26f,
            6.49f,
            6.75f,
            7.04f,
            7.37f,
            7.73f,
            8.23f,
            8.84f,
            9.77f,
            11.3f,
            12.0f
    };

    /**
     * Immutable holder pairing pixel or compressed bytes with their format and size; the thumbnail
     * extractors return it, and any of its fields may be null.
     */
    public static class SimpleImage {
        private final ByteBuffer buffer;
        private final ImgFormat format;
        private final Size size;

        public SimpleImage(ByteBuffer buffer, ImgFormat format, Size size) {
            this.buffer = buffer;
            this.format = format;
            this.size = size;
        }

        /**
         * All three fields are null, so callers must null-check getBuffer, getFormat and getSize
         * before using them.
         */
        public static SimpleImage emptySimpleImage() {
            return new SimpleImage(null, null, null);
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }

        public ImgFormat getFormat() {
            return format;
        }

        public Size getSize() {
            return size;
        }
    }

    /**
     * EXIF-style capture time: dateTime in "yyyy:MM:dd HH:mm:ss" form and subSecTime as the
     * fractional-second digits; either may be null when read from EXIF.
     */
    public static class CaptureDateTime {
        public final String dateTime;
        public final String subSecTime;

        public CaptureDateTime(String dateTime, String subSecTime) {
            this.dateTime = dateTime;
            this.subSecTime = subSecTime;
        }
    }

    /**
     * The typeId of each constant is the integer passed to the native resize methods; only this id
     * crosses into native code, so changing the numbers changes which native path runs.
     */
    public enum QuramResizeType {
        BILINEAR(0), BILINEAR_EX(1), FOUR_SAMPLING(2), LANCZOS(3),
        ;

        private final int typeId;

        QuramResizeType(int typeId) {
            this.typeId = typeId;
        }

        public static QuramResizeType getDefaultType() {
            return LANCZOS;
        }

        public int getTypeId() {
            return typeId;
        }
    }

    /**
     * Shared loader for the JNI library that every native method in this class depends on.
     */
    private static final DynamicLibraryLoader LIBRARY_LOADER = new DynamicLibraryLoader("imageutils-jni");


    static {
        // Runs once at class initialization, so the library is loaded before any static native
        // method here can be called.
        LIBRARY_LOADER.load();
    }

    /**
     * Copies src into a heap buffer of src's full capacity, rewinds that copy so the file write
     * starts at byte 0, then rewinds src so the caller sees it at position zero again.
     */
    public static void dumpImage(ImageBuffer src, String filepath) {
        ByteBuffer temp = ByteBuffer.allocate(src.capacity());
        src.get(temp);
        ((Buffer) temp).rewind();
        dumpImage(temp, filepath);
        src.rewind();
    }

    /**
     * The file is opened with append=false, so an existing file is overwritten; the channel writes
     * from buff's current position to its limit, and buff is rewound afterwards. An IOException is
     * only logged, so callers get no signal that the dump failed.
     */
    public static void dumpImage(ByteBuffer buff, String filepath) {
        CLog.i(TAG, "dumpImage: filePath=" + filepath + " capacity=", buff.capacity());
        try (FileOutputStream fs = new FileOutputStream(filepath, false)) {
            try (FileChannel outputChannel = fs.getChannel()) {
                outputChannel.write(buff);
                ((Buffer) buff).rewind();
            }
        } catch (IOException e) {
            CLog.e(TAG, "Got exception " + e);
        }
    }

    /**
     * Rotates src by orientation degrees and then center-crops only axes that are more than twice
     * the target. Example: 4000x3000 at 90 becomes 3000x4000; with a 1000x1000 target the width
     * 3000 > 2000 is cropped from x=1000 to 1000 wide, then the height 4000 > 2000 is cropped from
     * y=1500 to 1000 tall, giving 1000x1000. An axis up to twice the target stays uncropped, and
     * orientation 0 returns src untouched.
     */
    public static Bitmap rotateBitmap(Bitmap src, int dstWidth, int dstHeight, int orientation) {
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            CLog.v(TAG, "rotateBitmap-->degree= " + orientation + ",bitmap.getWidth()= " + src.getWidth()
                    + ",bitmap.getHeight()= " + src.getHeight());
            CLog.v(TAG, "rotateBitmap-->desiredHeight= " + dstHeight + ",(bitmap.getHeight() - desiredHeight) / 2= "
                    + (src.getHeight() - dstHeight) / 2);

            if (src.getWidth() > 2 * dstWidth) {
                src = Bitmap.createBitmap(src, (src.getWidth() - dstWidth) / 2, 0, dstWidth, src.getHeight());
            }
            if (src.getHeight() > 2 * dstHeight) {
                src = Bitmap.createBitmap(src, 0, (src.getHeight() - dstHeight) / 2, src.getWidth(), dstHeight);
            }

        }
        return src;
    }

    /**
     * Rotates about the bitmap center with filtering. A null src or 0 degrees returns src as is,
     * and an OutOfMemoryError is swallowed so the caller gets the original unrotated bitmap
     * instead of a failure.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degrees) {
        if (degrees != 0 && src != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees, src.getWidth() / 2.0f, src.getHeight() / 2.0f);
            try {
                src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                // keep the unrotated bitmap
            }
        }
        return src;
    }

    /**
     * Replaces imageInfo's stride info with one built from size alone; convertNV21ToPackedNV21
     * uses this after packing so the output describes tightly packed rows.
     */
    public static void applyStrideInfo(Size size, ImageInfo imageInfo) {
        setStrideInfo(size, imageInfo);
    }

    /**
     * Accepts only HEIC and HEIC_R buffers and otherwise returns the empty SimpleImage. The whole
     * buffer is copied to a byte array for SemHEIFCodec.getThumbnail; the decoded ARGB_8888
     * bitmap's pixels are copied into a heap buffer labelled FLEX_RGBA_8888.
     */
    public static SimpleImage extractThumbnailFromHeic(ImageBuffer src) {
        if (src == null || (ImgFormat.HEIC != src.getImageInfo().getFormat()
                && ImgFormat.HEIC_R != src.getImageInfo().getFormat())) {
            return SimpleImage.emptySimpleImage();
        }

        byte[] buffer = new byte[src.capacity()];
        src.rewind();
        src.get(buffer);
        src.rewind();
        ByteArrayInputStream metaBuffer = new ByteArrayInputStream(buffer);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Stays null if decoding throws or yields no bitmap; the SimpleImage is still returned,
        // with a null buffer and whatever size options holds after the call.
        ByteBuffer thumbnailBuffer = null;
        try {
            Bitmap thumbnailBitmap = SemHEIFCodec.getThumbnail(metaBuffer, options);
            if (thumbnailBitmap != null) {
                thumbnailBuffer = ByteBuffer.allocate(thumbnailBitmap.getByteCount());
                thumbnailBitmap.copyPixelsToBuffer(thumbnailBuffer);
                ((Buffer) thumbnailBuffer).rewind();
            }
        } catch (Exception e) {
            CLog.e(TAG, "extractThumbnailFromHeic is failed : " + e);
        }
        return new SimpleImage(
                thumbnailBuffer,
                ImgFormat.FLEX_RGBA_8888,
                new Size(options.outWidth, options.outHeight)
        );
    }

    /**
     * Reads the EXIF-embedded JPEG thumbnail and its size. The size comes from the
     * ThumbnailImageWidth/ThumbnailImageLength tags and falls back to JPEG_THUMBNAIL_SIZE from the
     * buffer's capture metadata when either tag is missing.
     */
    public static SimpleImage extractThumbnailFromJpeg(ImageBuffer src) {

        ByteBuffer thumbnailBuffer;
        Size thumbnailSize = null;
        if (src == null) {
            return SimpleImage.emptySimpleImage();
        }
        byte[] thumbnailBytes = null;
        byte[] buffer = new byte[src.capacity()];
        src.rewind();
        src.get(buffer);
        src.rewind();
        ByteArrayInputStream metaBuffer = new ByteArrayInputStream(buffer);

        // The catch covers any Exception, including a NumberFormatException from a malformed size
        // tag; in that case the thumbnail bytes read earlier are kept, while the size may stay
        // null.
        try {
            ExifInterface exifReader = new ExifInterface(metaBuffer);
            thumbnailBytes = exifReader.getThumbnail();
            String exifThumbnailWidth = exifReader.getAttribute("ThumbnailImageWidth");
            String exifThumbnailHeight = exifReader.getAttribute("ThumbnailImageLength");

            if (exifThumbnailWidth != null && exifThumbnailHeight != null) {
                thumbnailSize = new Size(Integer.parseInt(exifThumbnailWidth), Integer.parseInt(exifThumbnailHeight));
            } else {
                thumbnailSize = SemCaptureResult.get(src.getImageInfo().getCaptureMetadata(),
                        CaptureResult.JPEG_THUMBNAIL_SIZE);
                CLog.w(TAG, "extractThumbnailFromJpeg - size info of jpeg Exif is null (" + exifThumbnailWidth
                       + "x" + exifThumbnailHeight + "), so get from CaptureMetadata : " + thumbnailSize);
            }

        } catch (Exception e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
        }
        if (thumbnailBytes != null) {
            // The thumbnail is copied into a direct buffer and rewound so readers start at byte 0;
            // if EXIF has no thumbnail, the SimpleImage carries a null buffer but still reports
            // JPEG format.
            thumbnailBuffer = ByteBuffer.allocateDirect(thumbnailBytes.length);
            thumbnailBuffer.put(thumbnailBytes);
            ((Buffer)thumbnailBuffer).rewind();
        } else {
            CLog.e(TAG, "there is no JPEG compressed thumbnail");
            thumbnailBuffer = null;
        }

        return new SimpleImage(thumbnailBuffer, ImgFormat.JPEG, thumbnailSize);
    }

    /**
     * Same EXIF thumbnail lookup, but read from a file; a null path, a read error or a missing
     * thumbnail each yield null.
     */
    public static ByteBuffer extractThumbnailFromJpeg(String filePath) {

        ByteBuffer buff;

        if (filePath == null) {
            return null;
        }
        byte[] thumbnailBytes;
        try {
            ExifInterface exifReader = new ExifInterface(filePath);
            thumbnailBytes = exifReader.getThumbnail();
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
            return null;
        }
        if (thumbnailBytes != null) {
            buff = ByteBuffer.allocateDirect(thumbnailBytes.length);
            buff.put(thumbnailBytes);
            ((Buffer)buff).rewind();
        } else {
            CLog.e(TAG, "there is no JPEG compressed thumbnail");
            buff = null;
        }

        return buff;
    }

    /**
     * Wraps the array in a stream and delegates to the stream overload; null input returns null.
     */
    public static ByteBuffer extractThumbnailFromJpeg(byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        ByteArrayInputStream metaBuffer = new ByteArrayInputStream(buffer);
        return extractThumbnailFromJpeg(metaBuffer);
    }

    public static ByteBuffer extractThumbnailFromJpeg(ByteBuffer buffer) {
        ByteBuffer thumbnailBuffer;

        if (buffer == null) {
            return null;
        }
        ByteArrayInputStream metaBuffer;
        // A heap buffer's backing array is read from arrayOffset to the end of the array, ignoring
        // position and limit. A direct buffer is rewound and copied across its whole capacity,
        // which leaves its position advanced past the copied bytes.
        if (buffer.hasArray()) {
            metaBuffer = new ByteArrayInputStream(buffer.array(), buffer.arrayOffset(),
                    buffer.array().length - buffer.arrayOffset());
        } else {
            byte[] imageBytes = new byte[buffer.capacity()];
            buffer.rewind();
            buffer.get(imageBytes);
            metaBuffer = new ByteArrayInputStream(imageBytes);
        }
        thumbnailBuffer = extractThumbnailFromJpeg(metaBuffer);
        return thumbnailBuffer;
    }

    /**
     * Common end point of the array and ByteBuffer overloads; it returns a rewound direct buffer
     * holding the thumbnail, or null for null input, an EXIF read error or no thumbnail.
     */
    public static ByteBuffer extractThumbnailFromJpeg(ByteArrayInputStream inputStream) {
        ByteBuffer thumbBuffer;
        byte[] thumbnailBytes;
        if (inputStream == null) {
            return null;
        }
        try {
            ExifInterface exifReader = new ExifInterface(inputStream);
            thumbnailBytes = exifReader.getThumbnail();
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
            return null;
        }
        if (thumbnailBytes != null) {
            thumbBuffer = ByteBuffer.allocateDirect(thumbnailBytes.length);
            thumbBuffer.put(thumbnailBytes);
            ((Buffer)thumbBuffer).rewind();
        } else {
            CLog.e(TAG, "there is no JPEG compressed thumbnail");
            thumbBuffer = null;
        }

        return thumbBuffer;
    }

    /**
     * With lensFacing 0 the sensor orientation is subtracted from the display orientation; for any
     * other value it is added. Example: sensor 270, display 90 gives (90 - 270 + 360) % 360 = 180
     * for facing 0, and (90 + 270) % 360 = 0 otherwise. Adding 360 keeps the subtraction
     * non-negative for inputs in 0..359.
     */
    public static int getImageOrientation(int characteristicsSensorOrientation, int lensFacing, int displayOrientation) {
        int imageOrientation;
        if (lensFacing == 0) {
            imageOrientation = (displayOrientation - characteristicsSensorOrientation + 360) % 360;
        } else {
            imageOrientation = (displayOrientation + characteristicsSensorOrientation) % 360;
        }
        return imageOrientation;
    }

    /**
     * Inverse rotation of getImageOrientation: an image orientation of 90 gives 270, and 0 stays 0
     * because of the final modulo.
     */
    public static int getObjectOrientation(int characteristicsSensorOrientation, int lensFacing, int displayOrientation) {
        int objectOrientation = (360 - getImageOrientation(characteristicsSensorOrientation, lensFacing,
                displayOrientation)) % 360;
        return objectOrientation;
    }

    /**
     * Reads DateTimeOriginal and SubSecTime from the buffer's EXIF. If EXIF cannot be read, fixed
     * placeholder strings are used instead; a missing tag yields null in that field. A null src
     * returns null rather than a CaptureDateTime.
     */
    public static CaptureDateTime getCaptureDateTime(ImageBuffer src) {
        if (src == null) {
            return null;
        }
        byte[] buffer = new byte[src.capacity()];
        src.rewind();
        src.get(buffer);
        src.rewind();
        ByteArrayInputStream metaBuffer = new ByteArrayInputStream(buffer);
        String exifDatetime;
        String exifSubsec;
        try {
            ExifInterface exifReader = new ExifInterface(metaBuffer);
            exifSubsec = exifReader.getAttribute("SubSecTime");
            exifDatetime = exifReader.getAttribute("DateTimeOriginal");
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
            exifDatetime = "1900:01:01 00:00:00";
            exifSubsec = "0000";
        }

        return new CaptureDateTime(exifDatetime, exifSubsec);
    }

    private static void setStrideInfo(Size size, ImageInfo imageInfo) {
        StrideInfo strideInfo = new StrideInfo(size);
        imageInfo.setStrideInfo(strideInfo);
    }

    /**
     * Returns "0000" when EXIF cannot be read and null when the SubSecTime tag is absent; the
     * absence is only logged.
     */
    public static String getExifSubSecTime(ImageBuffer src) {
        if (src == null) {
            return null;
        }
        byte[] buffer = new byte[src.capacity()];
        src.rewind();
        src.get(buffer);
        src.rewind();
        ByteArrayInputStream is = new ByteArrayInputStream(buffer);
        String exifSubsec;
        try {
            ExifInterface exifReader = new ExifInterface(is);
            exifSubsec = exifReader.getAttribute("SubSecTime");
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
            exifSubsec = "0000";
        }
        if (exifSubsec == null) {
            CLog.e(TAG, "there is no sub_sec_time tags");
        }
        return exifSubsec;
    }

    /**
     * Same pattern for DateTimeOriginal: the fixed placeholder on a read failure, and null when
     * the tag is absent.
     */
    public static String getExifDateTime(ImageBuffer src) {
        if (src == null) {
            return null;
        }
        byte[] buffer = new byte[src.capacity()];
        src.rewind();
        src.get(buffer);
        src.rewind();
        ByteArrayInputStream is = new ByteArrayInputStream(buffer);
        String exifDatetime;
        try {
            ExifInterface exifReader = new ExifInterface(is);
            exifDatetime = exifReader.getAttribute("DateTimeOriginal");
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
            exifDatetime = "1900:01:01 00:00:00";
        }
        if (exifDatetime == null) {
            CLog.e(TAG, "there is no date_time tags");
        }
        return exifDatetime;
    }

    /**
     * Reuses mainBuffer whenever it is non-null, without checking its length; only when it is null
     * is a new array sized by getNV21BufferSize for size and imageInfo's stride info created.
     */
    public static byte[] allocateByteBuffer(byte[] mainBuffer, ImageInfo imageInfo, Size size) {
        if (mainBuffer == null) {
            return new byte[getNV21BufferSize(size, imageInfo.getStrideInfo())];
        } else {
            return mainBuffer;
        }
    }

    /**
     * Reuses or allocates like allocateByteBuffer, and rewinds the result in both cases so the
     * caller always starts writing at position zero.
     */
    public static DirectBuffer allocateDirectBuffer(DirectBuffer directBuffer, ImageInfo imageInfo, Size size) {
        DirectBuffer target = directBuffer;
        if (target == null) {
            target = DirectBuffer.allocate(getNV21BufferSize(size, imageInfo.getStrideInfo()));
        }
        target.rewind();
        return target;
    }

    public static ByteBuffer allocateDirectByteBuffer(ByteBuffer byteBuffer, ImageInfo imageInfo, Size srcSize) {
        ByteBuffer target = byteBuffer;
        if (target == null) {
            target = ByteBuffer.allocateDirect(getNV21BufferSize(srcSize, imageInfo.getStrideInfo()));
        }
        ((Buffer) target).rewind();
        return target;
    }

    /**
     * A reused ImageBuffer gets packedInfo attached; a new one is allocated with it. In both cases
     * it is rewound, and its capacity is only computed for new allocations.
     */
    public static ImageBuffer allocateImageBuffer(ImageBuffer imageBuffer, ImageInfo packedInfo, Size size) {
        ImageBuffer target = imageBuffer;
        if (target == null) {
            target = ImageBuffer.allocate(getNV21BufferSize(size, packedInfo.getStrideInfo()), packedInfo);
        } else {
            target.setImageInfo(packedInfo);
        }
        target.rewind();
        return target;
    }


    /**
     * Strict less-than comparison against 0.02, so ratios exactly 0.02 apart do not match.
     */
    public static boolean compareRatio(float ratio1, float ratio2) {
        return Math.abs(ratio1 - ratio2) < IMAGE_RATIO_TOLERANCE;
    }

    private static native int nativeConvertFlexibleYuvToPackedNV21(ByteBuffer[] srcPlanes, ByteBuffer dst,
                                                                  int srcWidth, int srcHeight, int[] rowStrides, int[] pixelStrides);

    /**
     * Packs a YUV_420_888 Image into dst as tightly packed NV21. It refuses null arguments, other
     * formats, and a dst smaller than width×height×3/2. Each plane's buffer, row stride and pixel
     * stride are passed in parallel arrays, so the native side can read planes of any layout.
     */
    public static boolean convertFlexibleYuvToPackedNV21(Image image, ImageBuffer dst) {
        if (image == null || dst == null) {
            CLog.e(TAG, "convertFlexibleYuvToPackedNV21 - source image (%s) or dst buffer(%s) is null", image, dst);
            return false;
        }
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            CLog.e(TAG, "convertFlexibleYuvToPackedNV21 - source image format(%d) is not YUV_420_888", image.getFormat());
            return false;
        }

        int reqDstCapacity = getNV21BufferSize(image.getWidth(), image.getHeight());
        if (reqDstCapacity > dst.capacity()) {
            CLog.e(TAG, "convertFlexibleYuvToPackedNV21 - dst buffer capacity(%d) is too small", dst.capacity());
            return false;
        }

        int numOfPlanes = 3;
        Plane[] p = image.getPlanes();
        ByteBuffer[] srcPlanes = new ByteBuffer[numOfPlanes];
        int[] rowStrides = new int[numOfPlanes];
        int[] pixelStrides = new int[numOfPlanes];
        Size imageSize = new Size(image.getWidth(), image.getHeight());
        for (int i = 0; i < p.length; i++) {
            srcPlanes[i] = p[i].getBuffer();
            rowStrides[i] = p[i].getRowStride();
            pixelStrides[i] = p[i].getPixelStride();
        }
        // The rented buffer is returned before ret is checked, so dst gets it back whether or not
        // the conversion succeeded.
        ByteBuffer jniDst = dst.rentByteBuffer();
        int ret = nativeConvertFlexibleYuvToPackedNV21(srcPlanes, jniDst, imageSize.getWidth(), imageSize.getHeight(),
                rowStrides, pixelStrides);
        dst.returnByteBuffer(jniDst);

        if (ret != NO_ERROR) {
            CLog.e(TAG, "convertFlexibleYuvToPackedNV21 - nativeConvertFlexibleYuvToPackedNV21 fail(%d)", ret);
            return false;
        }

        // Image info is updated only on success: it is taken from the Image, and then stride info
        // is reset to the plain image size because the output rows are now packed.
        dst.setImageInfo(image, null);
        ImageInfo imageInfo = dst.getImageInfo();
        imageInfo.setStrideInfo(new StrideInfo(imageSize));
        return true;
    }

    /**
     * Both buffers are rented only for the duration of the native call and returned before the
     * status check. The caller must size dst for width×height RGBA output, since only null and
     * non-positive sizes are checked here.
     */
    public static boolean convertPackedNV21ToRGBA(DirectBuffer src, DirectBuffer dst, int width, int height, boolean toBgr) {
        if (src == null || dst == null) {
            CLog.e(TAG, "convertPackedNV21ToRGBA - src buffer(%s) or dst buffer(%s) is null", src, dst);
            return false;
        } else if (width < 1 || height < 1) {
            CLog.e(TAG, "convertPackedNV21ToRGBA - width(%s) or height(%d) is invalid", width, height);
            return false;
        }
        ByteBuffer srcJni = src.rentByteBuffer();
        ByteBuffer dstJni = dst.rentByteBuffer();
        int ret = nativeConvertPackedNV21ToRGBA(srcJni, dstJni, width, height, toBgr);
        src.returnByteBuffer(srcJni);
        dst.returnByteBuffer(dstJni);
        if (ret != NO_ERROR) {
            CLog.e(TAG, "convertPackedNV21ToRGBA - nativeConvertPackedNV21ToRGBA fail(%d)", ret);
            return false;
        }
        return true;
    }

    /**
     * Converts the partialWidth×partialHeight region starting at startX/startY. Sizes must be at
     * least 1, but stride and the start offsets are passed to native code unchecked.
     */
    public static boolean convertPackedNV21ToRGBA_Partial(DirectBuffer src, DirectBuffer dst, int stride, int width, int height,
    int partialWidth, int partialHeight, boolean toBgr, int startX, int startY) {
        if (src == null || dst == null) {
            CLog.e(TAG, "convertPackedNV21ToRGBA_Partial - src buffer(%s) or dst buffer(%s) is null", src, dst);
            return false;
        } else if (width < 1 || height < 1) {
            CLog.e(TAG, "convertPackedNV21ToRGBA_Partial - width(%s) or height(%d) is invalid", width, height);
            return false;
        } else if (partialWidth < 1 || partialHeight < 1) {
            CLog.e(TAG, "convertPackedNV21ToRGBA_Partial - partialWidth(%s) or partialHeight(%d) is invalid", partialWidth, partialHeight);
            return false;
        }
        ByteBuffer srcJni = src.rentByteBuffer();
        ByteBuffer dstJni = dst.rentByteBuffer();
        int ret = nativeConvertPackedNV21ToRGBA_Partial(srcJni, dstJni, stride, width, height, partialWidth, partialHeight, toBgr, startX, startY);
        src.returnByteBuffer(srcJni);
        dst.returnByteBuffer(dstJni);
        if (ret != NO_ERROR) {
            CLog.e(TAG, "convertPackedNV21ToRGBA_Partial - nativeConvertPackedNV21ToRGBA_Partial fail(%d)", ret);
            return false;
        }
        return true;
    }

    private static native int nativeConvertPackedNV21ToRGBA(ByteBuffer src, ByteBuffer dst, int width, int height,
                                                           boolean toBgr);

    private static native int nativeConvertPackedNV21ToRGBA_Partial(ByteBuffer src, ByteBuffer dst, int stride, int width,
                                                                   int height, int partialWidth, int partialHeight,
                                                                   boolean toBgr, int startX, int startY);

    private static native int nativeConvertNV21ToPackedNV21(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight,
                                                           int rowStride, int heightSlice);

    /**
     * Repacks a strided YUV_420_888 buffer into packed NV21. The source needs a size, that format
     * and stride info, and dst must hold at least width×height×3/2 bytes. The native call gets the
     * row stride and height slice so it can skip padding bytes at the end of rows and planes.
     */
    public static boolean convertNV21ToPackedNV21(ImageBuffer src, ImageBuffer dst) {
        if (src == null || dst == null) {
            CLog.e(TAG, "convertNV21ToPackedNV21 - source buffer (%s) or dst buffer(%s) is null", src, dst);
            return false;
        }
        ImageInfo imageInfo = src.getImageInfo();
        Size srcSize = imageInfo.getSize();
        if (srcSize == null) {
            CLog.e(TAG, "convertNV21ToPackedNV21 - source imageSize is null");
            return false;
        }
        if (imageInfo.getFormat() != ImgFormat.YUV_420_888) {
            CLog.e(TAG, "convertNV21ToPackedNV21 - source format(%s) is not YUV_420_888", imageInfo.getFormat());
            return false;
        }
        int reqDstCapacity = getNV21BufferSize(srcSize);
        if (reqDstCapacity > dst.capacity()) {
            CLog.e(TAG, "convertNV21ToPackedNV21 - destination buffer capacity(%d) is too small", dst.capacity());
            return false;
        }

        StrideInfo strideInfo = imageInfo.getStrideInfo();
        if (strideInfo == null) {
            CLog.e(TAG, "convertNV21ToPackedNV21 - stride info is null");
            return false;
        }

        ByteBuffer srcJni = src.rentByteBuffer();
        ByteBuffer dstJni = dst.rentByteBuffer();
        int ret = nativeConvertNV21ToPackedNV21(srcJni, dstJni, srcSize.getWidth(), srcSize.getHeight(),
                strideInfo.getRowStride(), strideInfo.getHeightSlice());
        src.returnByteBuffer(srcJni);
        dst.returnByteBuffer(dstJni);

        if (ret != NO_ERROR) {
            CLog.e(TAG, "convertNV21ToPackedNV21 - nativeConvertNV21ToPackedNV21 fail(%d)", ret);
            return false;
        }

        // dst receives a copy of the source info whose stride info is reset to the plain size,
        // matching the packed layout that was just written; on failure dst's info is left
        // unchanged.
        dst.setImageInfo(ImageInfo.createAfterCopy(imageInfo, info -> applyStrideInfo(srcSize, info)));
        return true;
    }

    private static native long nativeGetPlaneOffset(ByteBuffer basePlane, ByteBuffer planeForOffset);

    /**
     * Null planes return 0, which callers cannot tell apart from a real zero offset.
     */
    public static long getPlaneOffset(ByteBuffer basePlane, ByteBuffer planeForOffset) {
        if (basePlane == null || planeForOffset == null) {
            CLog.e(TAG, "getPlaneOffset - base plane (%s) or next plane (%s) is null", basePlane, planeForOffset);
            return 0;
        }
        return nativeGetPlaneOffset(basePlane, planeForOffset);
    }

    private static native byte[] nativeGetExifDataBuffer(JpegUtils.JpegMetadata buffer);

    /**
     * Thin pass-through to native code; no null check is made on jpegMetadata here.
     */
    public static byte[] getExifDataBuffer(JpegUtils.JpegMetadata jpegMetadata) {
        return nativeGetExifDataBuffer(jpegMetadata);
    }

    @SuppressWarnings("JniUnsupportedDlsymUse")
    private static native int nativeQuramResizePackedNV21(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight, int dstWidth,
                                                         int dstHeight, int typeId);

    /**
     * Only the first entry of typeCandidates is used, and later entries are ignored; with none,
     * LANCZOS (id 3) is used. Buffer sizes are not checked here, so dst must already hold
     * dstWidth×dstHeight×3/2 bytes.
     */
    public static boolean quramResizePackedNV21(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight, int dstWidth,
                                                int dstHeight, QuramResizeType... typeCandidates) {
        if (src == null || dst == null) {
            CLog.e(TAG, "quramResizePackedNV21 - src buffer(%s) or dst buffer(%s) is null", src, dst);
            return false;
        } else if (srcWidth < 1 || srcHeight < 1) {
            CLog.e(TAG, "quramResizePackedNV21 - srcWidth(%s) or srcHeight(%d) is invalid", srcWidth, srcHeight);
            return false;
        } else if (dstWidth < 1 || dstHeight < 1) {
            CLog.e(TAG, "quramResizePackedNV21 - dstWidth(%s) or dstHeight(%d) is invalid", dstWidth, dstHeight);
            return false;
        }

        QuramResizeType requested;
        if (typeCandidates.length > 0) {
            requested = typeCandidates[0];
        } else {
            requested = QuramResizeType.getDefaultType();
        }
        int ret = nativeQuramResizePackedNV21(src, dst, srcWidth, srcHeight, dstWidth, dstHeight, requested.getTypeId());
        if (ret != NO_ERROR) {
            CLog.e(TAG, "quramResizePackedNV21 - nativeQuramResizePackedNV21 fail(%d)", ret);
            return false;
        }
        return true;
    }

    @SuppressWarnings("JniUnsupportedDlsymUse")
    private static native int nativeQuramResizeRGBA(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight, int dstWidth,
                                                   int dstHeight, boolean hasAlpha, int typeId);

    /**
     * Same candidate rule as quramResizePackedNV21; hasAlpha is forwarded to native code as is,
     * and dst capacity is the caller's responsibility.
     */
    public static boolean quramResizeRGBA(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight, int dstWidth,
                                          int dstHeight, boolean hasAlpha, QuramResizeType... typeCandidates) {
        if (src == null || dst == null) {
            CLog.e(TAG, "quramResizeRGBA - src buffer(%s) or dst buffer(%s) is null", src, dst);
            return false;
        } else if (srcWidth < 1 || srcHeight < 1) {
            CLog.e(TAG, "quramResizeRGBA - srcWidth(%s) or srcHeight(%d) is invalid", srcWidth, srcHeight);
            return false;
        } else if (dstWidth < 1 || dstHeight < 1) {
            CLog.e(TAG, "quramResizeRGBA - dstWidth(%s) or dstHeight(%d) is invalid", dstWidth, dstHeight);
            return false;
        }

        QuramResizeType requested;
        if (typeCandidates.length > 0) {
            requested = typeCandidates[0];
        } else {
            requested = QuramResizeType.getDefaultType();
        }
        int ret = nativeQuramResizeRGBA(src, dst, srcWidth, srcHeight, dstWidth, dstHeight, hasAlpha, requested.getTypeId());
        if (ret != NO_ERROR) {
            CLog.e(TAG, "quramResizeRGBA - nativeQuramResizeRGBA fail(%d)", ret);
            return false;
        }
        return true;
    }

    @SuppressWarnings("JniUnsupportedDlsymUse")
    private static native int nativeQuramResizeNV21ToPackedNV21(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight,
                                                               int paddedSrcWidth, int paddedSrcHeight, int dstWidth, int dstHeight, int typeId);

    /**
     * The source is described both by its visible size and by its padded size, so the native side
     * can step over padding; all four source values and both destination sizes must be at least 1.
     */
    public static boolean quramResizeNV21ToPackedNV21(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight, int paddedSrcWidth,
                                                      int paddedSrcHeight, int dstWidth, int dstHeight, QuramResizeType... typeCandidates) {
        if (src == null || dst == null) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - src buffer(%s) or dst buffer(%s) is null", src, dst);
            return false;
        } else if (srcWidth < 1 || srcHeight < 1) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - srcWidth(%s) or srcHeight(%d) is invalid", srcWidth, srcHeight);
            return false;
        } else if (paddedSrcWidth < 1 || paddedSrcHeight < 1) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - srcPaddedWidth(%s) or srcPaddedHeight(%d) is invalid",
                    paddedSrcWidth, paddedSrcHeight);
            return false;
        } else if (dstWidth < 1 || dstHeight < 1) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - dstWidth(%s) or dstHeight(%d) is invalid", dstWidth, dstHeight);
            return false;
        }

        QuramResizeType requested;
        if (typeCandidates.length > 0) {
            requested = typeCandidates[0];
        } else {
            requested = QuramResizeType.getDefaultType();
        }
        int ret = nativeQuramResizeNV21ToPackedNV21(src, dst, srcWidth, srcHeight, paddedSrcWidth, paddedSrcHeight,
                dstWidth, dstHeight, requested.getTypeId());
        if (ret != NO_ERROR) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - nativeQuramResizeNV21ToPackedNV21 fail(%d)", ret);
            return false;
        }
        return true;
    }

    @SuppressWarnings("JniUnsupportedDlsymUse")
    private static native int nativeQuramResizeNV21ToRGBA(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight,
                                                          int paddedSrcWidth, int paddedSrcHeight, int dstWidth, int dstHeight,
                                                          boolean hasAlpha, int typeId);

    /**
     * Resizes and converts in one native call; validation and the choice of resize type match
     * quramResizeNV21ToPackedNV21.
     */
    public static boolean quramResizeNV21ToRGBA(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight,
                                                int paddedSrcWidth, int paddedSrcHeight, int dstWidth, int dstHeight, boolean hasAlpha,
                                                QuramResizeType... typeCandidates) {
        if (src == null || dst == null) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - src buffer(%s) or dst buffer(%s) is null", src, dst);
            return false;
        } else if (srcWidth < 1 || srcHeight < 1) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - srcWidth(%s) or srcHeight(%d) is invalid", srcWidth, srcHeight);
            return false;
        } else if (paddedSrcWidth < 1 || paddedSrcHeight < 1) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - srcPaddedWidth(%s) or srcPaddedHeight(%d) is invalid",
                    paddedSrcWidth, paddedSrcHeight);
            return false;
        } else if (dstWidth < 1 || dstHeight < 1) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - dstWidth(%s) or dstHeight(%d) is invalid", dstWidth, dstHeight);
            return false;
        }

        QuramResizeType requested;
        if (typeCandidates.length > 0) {
            requested = typeCandidates[0];
        } else {
            requested = QuramResizeType.getDefaultType();
        }
        int ret = nativeQuramResizeNV21ToRGBA(src, dst, srcWidth, srcHeight, paddedSrcWidth, paddedSrcHeight, dstWidth,
                dstHeight, hasAlpha, requested.getTypeId());
        if (ret != NO_ERROR) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - nativeQuramResizeNV21ToRGBA fail(%d)", ret);
            return false;
        }
        return true;
    }


    /**
     * Uses the packed formula, since no stride info is given.
     */
    public static int getNV21BufferSize(int imageWidth, int imageHeight) {
        return getNV21BufferSize(imageWidth, imageHeight, null);
    }

    /**
     * Padded layouts use rowStride×heightSlice for Y plus rowStride×height/2 for the interleaved
     * chroma. Example: stride 2048, slice 1088, height 1080 gives 2,228,224 + 1,105,920 =
     * 3,334,144. Null or packed stride info uses width×height×3/2, so 1920x1080 gives 3,110,400.
     */
    public static int getNV21BufferSize(int imageWidth, int imageHeight, StrideInfo strideInfo) {
        if (strideInfo != null && !strideInfo.isPackedFormat()) {
            int yBufferSize = strideInfo.getRowStride() * strideInfo.getHeightSlice();
            int cbcrBufferSize = strideInfo.getRowStride() * imageHeight / 2;
            return yBufferSize + cbcrBufferSize;
        }
        return (imageWidth * imageHeight) * BYTES_PER_RGB_PIX / 2;
    }

    public static int getNV21BufferSize(Size size) {
       return getNV21BufferSize(size, null);
    }

    /**
     * A null size yields 0, so a buffer allocated from it is empty.
     */
    public static int getNV21BufferSize(Size size, StrideInfo strideInfo) {
        if (size == null) {
            return 0;
        }
        return getNV21BufferSize(size.getWidth(), size.getHeight(), strideInfo);
    }

    /**
     * Rounds width and height with CalculationUtils.alignUp to NV21_IMAGE_SIZE_ALIGN and wraps
     * them in a StrideInfo, so the size is computed with the padded dimensions rather than the
     * bare image size.
     */
    public static int getPaddedNV21BufferSize(Size size) {
        if (size == null) {
            return 0;
        }
        int paddedWidth = CalculationUtils.alignUp(size.getWidth(), NV21_IMAGE_SIZE_ALIGN);
        int paddedHeight = CalculationUtils.alignUp(size.getHeight(), NV21_IMAGE_SIZE_ALIGN);
        StrideInfo strideInfo = new StrideInfo(size, paddedWidth, paddedHeight);
        return getNV21BufferSize(size, strideInfo);
    }

    /**
     * Returns the RGBA_MAKER_SIZE constant unchanged.
     */
    public static int getRGBAMakerSize() {
        return RGBA_MAKER_SIZE;
    }

    /**
     * Width over height as an absolute value; a zero height gives infinity or NaN, which is mapped
     * to 0 so callers never compare against a non-finite ratio.
     */
    public static float getRatio(Size size) {
        if (size == null) {
            return 0.f;
        }
        float ratio = Math.abs(((float) size.getWidth()) / ((float) size.getHeight()));
        if (Float.isNaN(ratio) || Float.isInfinite(ratio)) {
            ratio = 0.f;
        }
        return ratio;
    }

    /**
     * Takes the larger of the rounded per-axis ratios. Example: 4000x3000 to 1000x1000 gives
     * heightRatio 3 and widthRatio 4, so 4. A zero destination dimension divides to infinity,
     * which Math.round turns into Integer.MAX_VALUE.
     */
    public static int getSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        final int heightRatio = Math.round((float) srcHeight / (float) dstHeight);
        final int widthRatio = Math.round((float) srcWidth / (float) dstWidth);

        return Math.max(heightRatio, widthRatio);
    }

    /**
     * Reads the main image size from the EXIF ImageWidth/ImageLength tags after copying the whole
     * buffer; it returns null when EXIF cannot be read or either tag is missing.
     */
    public static Size getSizeFromJpeg(DirectBuffer jpegBuffer) {
        if (jpegBuffer == null) {
            return null;
        }

        byte[] buffer = new byte[jpegBuffer.capacity()];
        jpegBuffer.rewind();
        jpegBuffer.get(buffer);
        jpegBuffer.rewind();

        ByteArrayInputStream metaBuffer = new ByteArrayInputStream(buffer);
        String exifWidth;
        String exifHeight;
        try {
            ExifInterface exifReader = new ExifInterface(metaBuffer);
            exifWidth = exifReader.getAttribute("ImageWidth");
            exifHeight = exifReader.getAttribute("ImageLength");
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
            return null;
        }

        if (exifWidth != null && exifHeight != null) {
            return new Size(Integer.parseInt(exifWidth), Integer.parseInt(exifHeight));
        }
        return null;
    }

    /**
     * Only zero width or height counts as invalid; a rect whose right is less than its left has
     * negative width and passes.
     */
    public static boolean isInvalidRect(Rect rect) {
        return (rect == null) || (rect.width() == 0) || (rect.height() == 0);
    }

    /**
     * Worst-case size is pixels × bits per pixel / 8, rounded up to a multiple of 16. Example:
     * 1920x1080 at quality 90 picks index (90 - 46) / 5 = 8, so 9.77 bpp; 2,073,600 × 9.77 / 8 ≈
     * 2,532,384, which is already a multiple of 16. Quality 51 picks index 1, and any quality of
     * 50 or less picks index 0.
     */
    public static int estimateJpegBufferSize(Size size, int quality) {
        if (size == null) {
            return 0;
        }

        int dimension = size.getWidth() * size.getHeight();
        int qualityIndex = 0;
        if (quality >= 100) {
            qualityIndex = 10;
        } else if (quality > 50) {
            qualityIndex = (quality - 46) / 5;
        }
        float actualBpp = WORSTCASE_JPEG_BPP[qualityIndex];

        float worstPossibleJpegBufferSize = dimension * actualBpp / 8.0f;
        // Adding 15 and masking with -16 clears the low four bits, which rounds up to the next
        // multiple of 16 (for example 2,532,390 becomes 2,532,400).
        return ((int) worstPossibleJpegBufferSize + 15) & -0x10;
    }

    /**
     * Passes the buffer's format id so the native check knows which encoding to validate; the
     * rented buffer is returned before the result is handed back.
     */
    public static boolean isValidEncodedBuffer(ImageBuffer src) {
        ByteBuffer jniBuffer = src.rentByteBuffer();
        int format = src.getImageInfo().getFormat().getId();
        boolean isValidBuffer = nativeIsValidEncodedBuffer(jniBuffer, format);
        src.returnByteBuffer(jniBuffer);
        return isValidBuffer;
    }

    private static native boolean nativeIsValidEncodedBuffer(ByteBuffer jniBuffer, int format);

    /**
     * Returns null when the bundle holds no booting time; getCaptureDateTime relies on that to
     * switch to its fallback.
     */
    private static Long readBootingTime(ExtraBundle bundle) {
        return bundle.get(ExtraBundle.INFO_BOOTING_TIME);
    }

    public static Long getBootingTime(ExtraBundle bundle) {
        return readBootingTime(bundle);
    }

    /**
     * Estimates wall-clock capture time as boot time plus the sensor timestamp. Example: boot
     * 1,000,000 ms and a 2,500,000,000 ns timestamp give 1,002,500 ms, formatted with the default
     * time zone and sub-second "500". A missing timestamp counts as 0, and a missing booting time
     * falls back to current time minus elapsed realtime.
     */
    public static CaptureDateTime getCaptureDateTime(CaptureMetadata metadata, ExtraBundle bundle) {
        long sensorTimestampNs = Optional.ofNullable(SemCaptureResult.get(metadata, CaptureResult.SENSOR_TIMESTAMP))
                .orElse(0L);
        // Optional.of throws NullPointerException for a null bundle, so bundle must not be null;
        // only a null booting time reaches orElse.
        long bootingTimeMs = Optional.of(bundle)
                .map(ImageUtils::getBootingTime)
                .orElse(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        long estimatedDateTimeMs = bootingTimeMs + TimeUnit.MILLISECONDS.convert(sensorTimestampNs, TimeUnit.NANOSECONDS);

        DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.UK);
        String dateTime = dateFormat.format(new Date(estimatedDateTimeMs));
        // Milliseconds within the second, zero-padded to three digits, so 7 ms becomes "007".
        long remainderMs = estimatedDateTimeMs % TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
        String subSecTime = String.format(Locale.UK, "%03d", remainderMs);

        return new CaptureDateTime(dateTime, subSecTime);
    }

    /**
     * Rents raw buffers from both DirectBuffers and delegates to the ByteBuffer overload, which
     * does the size checks. The rented buffers are returned whether or not the resize succeeded.
     */
    public static boolean quramResizePackedNV21(DirectBuffer src, DirectBuffer dst, int srcWidth, int srcHeight, int dstWidth,
                                                int dstHeight, QuramResizeType... typeCandidates) {
        if (src == null || dst == null) {
            CLog.e(TAG, "quramResizePackedNV21 - src buffer(%s) or dst buffer(%s) is null", src, dst);
            return false;
        }
        ByteBuffer srcJni = src.rentByteBuffer();
        ByteBuffer dstJni = dst.rentByteBuffer();
        boolean succeeded = quramResizePackedNV21(srcJni, dstJni, srcWidth, srcHeight, dstWidth, dstHeight, typeCandidates);
        src.returnByteBuffer(srcJni);
        dst.returnByteBuffer(dstJni);
        return succeeded;
    }


    /**
     * Same rent, delegate and return sequence for the RGBA resize.
     */
    public static boolean quramResizeRGBA(DirectBuffer src, DirectBuffer dst, int srcWidth, int srcHeight, int dstWidth,
                                          int dstHeight, boolean hasAlpha, QuramResizeType... typeCandidates) {
        if (src == null || dst == null) {
            CLog.e(TAG, "quramResizeRGBA - src buffer(%s) or dst buffer(%s) is null", src, dst);
            return false;
        }
        ByteBuffer srcJni = src.rentByteBuffer();
        ByteBuffer dstJni = dst.rentByteBuffer();
        boolean succeeded = quramResizeRGBA(srcJni, dstJni, srcWidth, srcHeight, dstWidth, dstHeight, hasAlpha, typeCandidates);
        src.returnByteBuffer(srcJni);
        dst.returnByteBuffer(dstJni);
        return succeeded;
    }


    /**
     * Same rent, delegate and return sequence for the padded NV21-to-packed resize.
     */
    public static boolean quramResizeNV21ToPackedNV21(DirectBuffer src, DirectBuffer dst, int srcWidth, int srcHeight,
                                                      int paddedSrcWidth, int paddedSrcHeight, int dstWidth, int dstHeight, QuramResizeType... typeCandidates) {
        if (src == null || dst == null) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - src buffer(%s) or dst buffer(%s) is null", src, dst);
            return false;
        }
        ByteBuffer srcJni = src.rentByteBuffer();
        ByteBuffer dstJni = dst.rentByteBuffer();
        boolean succeeded = quramResizeNV21ToPackedNV21(srcJni, dstJni, srcWidth, srcHeight, paddedSrcWidth, paddedSrcHeight,
                dstWidth, dstHeight, typeCandidates);
        src.returnByteBuffer(srcJni);
        dst.returnByteBuffer(dstJni);
        return succeeded;
    }


    /**
     * Same rent, delegate and return sequence for the NV21-to-RGBA resize.
     */
    public static boolean quramResizeNV21ToRGBA(DirectBuffer src, DirectBuffer dst, int srcWidth, int srcHeight, int paddedSrcWidth,
                                                int paddedSrcHeight, int dstWidth, int dstHeight, boolean hasAlpha,
                                                QuramResizeType... typeCandidates) {
        if (src == null || dst == null) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - src buffer(%s) or dst buffer(%s) is null", src, dst);
            return false;
        }
        ByteBuffer srcJni = src.rentByteBuffer();
        ByteBuffer dstJni = dst.rentByteBuffer();
        boolean succeeded = quramResizeNV21ToRGBA(srcJni, dstJni, srcWidth, srcHeight, paddedSrcWidth, paddedSrcHeight,
                dstWidth, dstHeight, hasAlpha, typeCandidates);
        src.returnByteBuffer(srcJni);
        dst.returnByteBuffer(dstJni);
        return succeeded;
    }

    @SuppressWarnings("JniUnsupportedDlsymUse")
    public static native boolean nativeBlendImage(ByteBuffer dstImage, byte[] ssbcb, short[] alphas, int dstWidth, int dstHeight,
                                                 int offsetX, int offsetY, int ssWidth, int ssHeight, int profile, int paddedYSize);

    /**
     * Decodes twice: first only the bounds, to detect a cancelled or undecodable stream (outWidth
     * or outHeight of -1), and then the full ARGB_8888 bitmap at sample size 1. Out-of-memory
     * errors in either pass return null.
     */
    public static Bitmap makeBitmap(byte[] compressData) {
        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(compressData, 0, compressData.length, op);

            if (op.mCancel || op.outWidth == -1 || op.outHeight == -1) {
                CLog.e(TAG, "Got oom exception " + op.mCancel + ", " + op.outWidth + ", " + op.outHeight);

                return null;
            }
            op.inSampleSize = 1;
            op.inJustDecodeBounds = false;
            op.inDither = false;
            op.inPreferredConfig = Bitmap.Config.ARGB_8888;

            return BitmapFactory.decodeByteArray(compressData, 0, compressData.length, op);
        } catch (OutOfMemoryError ex) {
            CLog.e(TAG, "Got oom exception - " + ex);
            return null;
        }
    }

    /**
     * compressData is copied into a one-dimensional byte Allocation and converted by the YUV
     * intrinsic into a dstWidth×dstHeight RGBA allocation, which is then copied into a new bitmap.
     * All RenderScript objects are destroyed afterwards, including the rs passed in, so the caller
     * must not use rs after this call.
     */
    public static Bitmap convertYuvToRGB(RenderScript rs, byte[] compressData, int dstWidth, int dstHeight) {
        Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

        ScriptIntrinsicYuvToRGB scriptYuvToRgb = ScriptIntrinsicYuvToRGB.create(rs, Element.RGBA_8888(rs));

        Type.Builder yuvIn = new Type.Builder(rs, Element.U8(rs)).setX(compressData.length);
        Type.Builder rgbaOut = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(dstWidth).setY(dstHeight);

        Type yuvType = yuvIn.create();    //YUV Type
        Type rgbaType = rgbaOut.create();    //RGBA Type

        Allocation in = Allocation.createTyped(rs, yuvType, Allocation.USAGE_SCRIPT);
        Allocation out = Allocation.createTyped(rs, rgbaType, Allocation.USAGE_SCRIPT);

        in.copyFrom(compressData);                    //copy YUV buffer to YUV Allocation

        scriptYuvToRgb.setInput(in);
        scriptYuvToRgb.forEach(out);

        out.copyTo(dstBitmap);                        //copy RGB allocation from RGB output alloc to RGB Bitmap

        rs.destroy();
        yuvType.destroy();
        rgbaType.destroy();
        scriptYuvToRgb.destroy();
        in.destroy();
        out.destroy();
        return dstBitmap;
    }

    /**
     * Reads 4 bytes per pixel and uses the first three as R, G and B, skipping the fourth. It
     * writes NV21: a full Y plane followed by V,U pairs taken from the top-left pixel of each 2x2
     * block. Example: white (255,255,255) gives Y 235 and U = V = 128.
     */
    public static byte[] convertRgbaToYuv(byte[] data, int dstWidth, int dstHeight) {
        int frameSize = dstWidth * dstHeight;
        byte[] yuvData = new byte[frameSize * 3 / 2];
        int pixel = 0, byteIndex = 0;
        // Chroma writing starts right after the Y plane at index width×height; each sampled pixel
        // appends two bytes in V then U order.
        int yIndex = 0, uvIndex = frameSize;

        for (int i = 0; i < dstHeight; i++) {
            for (int j = 0; j < dstWidth; j++) {
                pixel = ((data[byteIndex] & 0xFF) << 16) | ((data[byteIndex + 1] & 0xFF) << 8)
                        | (data[byteIndex + 2] & 0xFF);
                int r = (pixel & 0x00FF0000) >> 16;
                int g = (pixel & 0x0000FF00) >> 8;
                int b = (pixel & 0x000000FF) >> 0;

                // well known RGB to YUV algorithm
                int y = ( (  66 * r + 129 * g +  25 * b + 128) >> 8) +  16;
                int u = ( ( -38 * r -  74 * g + 112 * b + 128) >> 8) + 128;
                int v = ( ( 112 * r -  94 * g -  18 * b + 128) >> 8) + 128;

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuvData[yIndex++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));

                // Only even rows and even columns emit chroma, so each pair covers a 2x2 block and
                // the chroma area fills width×height/2 bytes for even dimensions.
                if( (i % 2 == 0) && (j % 2 == 0) )
                {
                    yuvData[uvIndex++] = (byte)((v<0) ? 0 : ((v > 255) ? 255 : v));
                    yuvData[uvIndex++] = (byte)((u<0) ? 0 : ((u > 255) ? 255 : u));
                }

                byteIndex += 4;
            }
        }

        return yuvData;
    }

    /**
     * Always reads Y, U and V from indices 0, 1 and 2 of yuvBuffer; yuvOffset only positions the
     * three output bytes in rgbBuffer. Each channel is clamped to 0..255 and truncated to a byte.
     * Example: Y 100, U 128, V 200 gives R = 100 + 1.402 × 72 ≈ 200.9, stored as 200.
     */
    public static void yuvToRgb(byte[] yuvBuffer, int yuvOffset, byte[] rgbBuffer) {
        if ((yuvBuffer == null) || (rgbBuffer == null)) {
            return;
        }

        float y = (float) (yuvBuffer[0] & 0xFF);
        float u = (float) (yuvBuffer[1] & 0xFF);
        float v = (float) (yuvBuffer[2] & 0xFF);

        float r = y + 1.402f * (v - 128);
        float g = y - 0.344140f * (u - 128) - 0.714140f * (v - 128);
        float b = y + 1.772f * (u - 128);
        float TempRed, TempGreen, TempBlue;

        // r
        TempRed = Math.max(0f, Math.min(255f, r));

        // g
        TempGreen = Math.max(0f, Math.min(255f, g));

        // b
        TempBlue = Math.max(0f, Math.min(255f, b));

        rgbBuffer[yuvOffset] = (byte)TempRed;
        rgbBuffer[yuvOffset + 1] = (byte)TempGreen;
        rgbBuffer[yuvOffset + 2] = (byte)TempBlue;
    }

    /**
     * Decodes a three-plane YUV Image into packed RGB, 3 bytes per pixel, row by row. Each row's Y
     * samples and the matching half-resolution U and V rows are copied using each plane's row and
     * pixel stride, and every pixel is converted through yuvToRgb.
     */
    public static ByteBuffer convertToRGB(Image frame) {
        if (frame == null) return null;

        int width = frame.getWidth();
        int height = frame.getHeight();

        ByteBuffer decodedBuffer = ByteBuffer.allocateDirect((width * height * 3 ));

        Plane yPlane = frame.getPlanes()[0];
        Plane uPlane = frame.getPlanes()[1];
        Plane vPlane = frame.getPlanes()[2];

        ByteBuffer yBuff = yPlane.getBuffer();
        ByteBuffer uBuff = uPlane.getBuffer();
        ByteBuffer vBuff = vPlane.getBuffer();

        yBuff.rewind();
        uBuff.rewind();
        vBuff.rewind();

        // We'll work in YUV here.
        int yRowStride = yPlane.getRowStride();
        int vRowStride = vPlane.getRowStride();
        int uRowStride = uPlane.getRowStride();

        int yPixStride = yPlane.getPixelStride();
        int vPixStride = vPlane.getPixelStride();
        int uPixStride = uPlane.getPixelStride();

        byte[] yuvPixel = { (byte) 0, (byte) 0, (byte) 0 };
        // Each row array is sized to end at the last sample the row needs, (count - 1) ×
        // pixelStride + 1 bytes, so the bulk get never reads the padding after that sample.
        // Example: width 4 with a chroma pixel stride of 2 gives 3 bytes, and samples are read at
        // offsets 0 and 2.
        byte[] yArr = new byte[((width - 1) * yPixStride) + 1];
        byte[] uArr = new byte[((width / 2 - 1) * uPixStride) + 1];
        byte[] vArr = new byte[((width / 2 - 1) * vPixStride) + 1];
        byte[] rgbArr = new byte[width * 3];

        for (int y = 0; y < height; ++y) {
            // Chroma is subsampled vertically, so rows 2k and 2k+1 share chroma row k.
            int hy = y / 2;

            yBuff.position(yRowStride * y);
            yBuff.get(yArr);
            uBuff.position(uRowStride * hy);
            uBuff.get(uArr);
            vBuff.position(vRowStride * hy);
            vBuff.get(vArr);

            for (int x = 0; x < width; ++x) {
                // Horizontal chroma subsampling works the same way: pixels 2k and 2k+1 share
                // chroma sample k.
                int hx = x / 2;

                yuvPixel[0] = yArr[x * yPixStride];
                yuvPixel[1] = uArr[hx * uPixStride];
                yuvPixel[2] = vArr[hx * vPixStride];

                yuvToRgb(yuvPixel, x * 3, rgbArr);
            }

            decodedBuffer.put(rgbArr);

        }

        // Planes are rewound after reading so the Image's buffers sit at position zero for the
        // next user, and the result is rewound so callers can read it from its first byte.
        yBuff.rewind();
        uBuff.rewind();
        vBuff.rewind();

        decodedBuffer.rewind();


        return decodedBuffer;
    }

}
