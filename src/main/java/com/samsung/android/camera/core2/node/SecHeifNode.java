/*
 * Converts NV21, YUV_420_888 or FLEX_RGBA_8888 camera pictures into HEIF images with
 * SemHeifConverter and sends a downscaled preview to a NodeCallback along the way. processPicture
 * checks the format and size, can keep a copy of the original in the extras, and then calls
 * makeHeif. makeHeif resizes a thumbnail, asks native code for EXIF bytes, encodes, and returns a
 * new HEIC ImageBuffer, or null so the caller returns the untouched picture. The EXIF bytes come
 * back through the native callback registered in onInitialized, which stores them in mExifBuffer
 * for makeHeif to read after its nativeCall.
 */
package com.samsung.android.camera.core2.node;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.util.Size;
import android.util.TimingLogger;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.JpegUtils;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.media.heif.SemHeifConfig;
import com.samsung.android.media.heif.SemHeifConverter;
import com.samsung.android.media.heif.SemInputImage;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Optional;

/**
 * A pipeline node whose picture work runs under the instance lock, so mExifBuffer and
 * mOriginBuffer are used by one picture at a time.
 */
public class SecHeifNode extends Node {
    private static final CLog.Tag SEC_HEIF_TAG = new CLog.Tag(SecHeifNode.class.getSimpleName());
    /**
     * Serves two purposes: it is the minimum accepted thumbnail width and the long side of any
     * recomputed thumbnail.
     */
    private static final int DEFAULT_JPEG_THUMBNAIL_WIDTH = 512;
    /**
     * The largest allowed gap between the width/height ratios of the picture and the requested
     * thumbnail.
     */
    private static final float THUMBNAIL_RATIO_TOLERANCE = 0.1f;

    /**
     * Sends native command 1 with a JpegMetadata argument, and the EXIF result arrives through
     * mHeifExifDataNativeCallback.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_MAKE_EXIF =
            new NativeNode.Command<Void>(1, JpegUtils.JpegMetadata.class) {};
    /**
     * The error code passed to onError when a picture has no size.
     */
    private static final int ERROR_UNKNOWN = 0;

    /**
     * Keeps the latest EXIF bytes from native code so makeHeif can attach them to the HEIF config.
     */
    private final NativeNode.NativeCallback<byte[], Void, Void> mHeifExifDataNativeCallback =
            new NativeNode.NativeCallback<byte[], Void, Void>(1) {

                @Override
                public void onPostEventFromNative(byte[] exifBuffer, Void arg2, Void arg3) {
                    if (exifBuffer != null) {
                        CLog.i(SEC_HEIF_TAG,
                                "HeifExifDataNativeCallback: ExifBuffer size = " + exifBuffer.length);
                        mExifBuffer = exifBuffer;
                    } else {
                        CLog.i(SEC_HEIF_TAG, "HeifExifDataNativeCallback: ExifBuffer is null.");
                        mExifBuffer = null;
                    }
                }
            };
    private final NodeCallback mNodeCallback;
    /**
     * The fallback capability when the extras carry no INFO_CAMCAPABILITY, and reconfigure
     * replaces it.
     */
    private CamCapability mCamCapability;
    private byte[] mExifBuffer;
    /**
     * When false, the resized thumbnail is dropped, so it is neither sent to the callback nor
     * embedded in the HEIF.
     */
    private boolean mEnableThumbnailCallback = true;
    /**
     * Reused between pictures while their capacity stays the same, so each kept original
     * overwrites the previous copy.
     */
    private ByteBuffer mOriginBuffer;

    public SecHeifNode(CamCapability camCapability, NodeCallback callback) {
        super(300, SEC_HEIF_TAG, true);
        // makeHeif and processPicture call the callback without a null check, so it is required
        // here.
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
        mCamCapability = camCapability;
    }

    /**
     * Returns a new HEIC ImageBuffer holding the encoded bytes, or null after passing the
     * converter's code to onError. The rented input buffer also receives the converter output, and
     * its limit afterwards is taken as the HEIF size.
     */
    private ImageBuffer makeHeif(ImageBuffer picture, ExtraBundle extras) {
        TimingLogger logger = new TimingLogger("SecHeifNodeTiming", "process heif");
        ImageInfo pictureInfo = picture.getImageInfo();
        // A missing JPEG_ORIENTATION means a rotation of 0.
        int orientation = Optional
                .ofNullable(SemCaptureResult.get(pictureInfo.getCaptureResult(), CaptureResult.JPEG_ORIENTATION))
                .orElse(0);

        Size imageSize = pictureInfo.getSize();
        StrideInfo strideInfo = pictureInfo.getStrideInfo();
        // A capability passed in the extras for this picture takes priority over the stored one.
        CamCapability camCapability = Optional
                .ofNullable(extras.get(ExtraBundle.INFO_CAMCAPABILITY)).orElse(mCamCapability);
        ImgFormat pictureFormat = pictureInfo.getFormat();
        Size thumbnailSize = SemCaptureResult.get(pictureInfo.getCaptureResult(), CaptureResult.JPEG_THUMBNAIL_SIZE);

        // The thumbnail is recomputed when its size is absent, its aspect ratio differs from the
        // picture's by more than 0.1 or it is narrower than 512. The long side becomes 512 and the
        // short side keeps the picture's ratio, e.g. 4000x3000 gives 512x384.
        if (thumbnailSize == null
                || (Math.abs((float) imageSize.getWidth() / imageSize.getHeight() - (float) thumbnailSize.getWidth() / thumbnailSize
                .getHeight()) > THUMBNAIL_RATIO_TOLERANCE)
                || (thumbnailSize.getWidth() < DEFAULT_JPEG_THUMBNAIL_WIDTH)) {
            CLog.i(SEC_HEIF_TAG, "processPicture - Original picture ratio is different with thumbnail ratio or too small");

            // Landscape and square pictures put 512 on the width and portrait pictures put it on
            // the height.
            if (imageSize.getWidth() >= imageSize.getHeight()) {
                int thumbnailHeight;
                thumbnailHeight = DEFAULT_JPEG_THUMBNAIL_WIDTH * imageSize.getHeight() / imageSize.getWidth();
                // Odd results are rounded down to even, which NV21's 2x2 chroma subsampling needs:
                // 3000x2001 gives 512*2001/3000 = 341, then 340.
                if (thumbnailHeight % 2 != 0) {
                    thumbnailHeight -= 1;
                }
                thumbnailSize = new Size(DEFAULT_JPEG_THUMBNAIL_WIDTH, thumbnailHeight);
            } else {
                int thumbnailWidth;
                // A portrait picture of 3000x4000 gives 512*3000/4000 = 384, so the thumbnail is
                // 384x512.
                thumbnailWidth = DEFAULT_JPEG_THUMBNAIL_WIDTH * imageSize.getWidth() / imageSize.getHeight();
                if (thumbnailWidth % 2 != 0) {
                    thumbnailWidth -= 1;
                }
                thumbnailSize = new Size(thumbnailWidth, DEFAULT_JPEG_THUMBNAIL_WIDTH);
            }
            CLog.i(SEC_HEIF_TAG, "processPicture - Thumbnail size is changed to " + thumbnailSize);
        }
        CLog.i(SEC_HEIF_TAG, "processPicture - imageSize %s, %s, format %s, thumbnailSize %s, orientation %d", imageSize,
                strideInfo, pictureFormat, thumbnailSize, orientation);

        // The rented buffer goes back through returnByteBuffer on both the success path and the
        // failure path below.
        ByteBuffer inputBuffer = picture.rentByteBuffer();
        logger.addSplit("get picture buffer");
        ByteBuffer thumbnailBuffer = null;
        // SemInputImage format: 2 for NV21, 5 for RGBA
        int inputFormat = 2;
        if (pictureFormat == ImgFormat.FLEX_RGBA_8888) {
            inputFormat = 5;
            // The buffer is sized for RGBA at the thumbnail size with no stride, so the resized
            // rows are packed.
            thumbnailBuffer = ByteBuffer.allocateDirect(pictureFormat.getBufferSize(thumbnailSize, null));
            logger.addSplit("allocate thumbnailBuffer");
            boolean res = ImageUtils.quramResizeRGBA(inputBuffer, thumbnailBuffer,
                    imageSize.getWidth(), imageSize.getHeight(),
                    thumbnailSize.getWidth(), thumbnailSize.getHeight(), false);
            logger.addSplit("quramResizeRGBA for thumbnail");
            // On a failed resize or a disabled callback the thumbnail is dropped, and the HEIF is
            // built without one.
            if (!res || !mEnableThumbnailCallback) {
                thumbnailBuffer.clear();
                thumbnailBuffer = null;
            } else {
                DirectBuffer wrapThumbnailBuffer = DirectBuffer.wrap(thumbnailBuffer, false);
                // Rewinding lets the receiver read from the first byte.
                wrapThumbnailBuffer.rewind();
                mNodeCallback.onThumbnail(wrapThumbnailBuffer, ImageFormat.FLEX_RGBA_8888, thumbnailSize);
            }
        } else {
            // Covers both NV21 and YUV_420_888 input. The resize reads the source using its row
            // stride and slice height and writes packed NV21 at the thumbnail size.
            int bufferSize = ImageUtils.getNV21BufferSize(thumbnailSize);
            thumbnailBuffer = ByteBuffer.allocateDirect(bufferSize);
            logger.addSplit("allocate thumbnailBuffer");
            boolean res = ImageUtils.quramResizeNV21ToPackedNV21(
                    DirectBuffer.wrap(inputBuffer, false),
                    DirectBuffer.wrap(thumbnailBuffer, false),
                    (int) imageSize.getWidth(), (int) imageSize.getHeight(),
                    strideInfo.getRowStride(), strideInfo.getHeightSlice(),
                    thumbnailSize.getWidth(), thumbnailSize.getHeight());
            logger.addSplit("quramResizeNV21 for thumbnail");
            if (!res || !mEnableThumbnailCallback) {
                thumbnailBuffer.clear();
                thumbnailBuffer = null;
            } else {
                DirectBuffer wrapThumbnailBuffer = DirectBuffer.wrap(thumbnailBuffer, false);
                wrapThumbnailBuffer.rewind();
                // Packed NV21 thumbnails are reported to the callback as ImageFormat.YUV_420_888.
                mNodeCallback.onThumbnail(wrapThumbnailBuffer, ImageFormat.YUV_420_888, thumbnailSize);
            }
        }
        logger.addSplit("send thumbnail to app");

        SemInputImage inputImage = new SemInputImage(inputBuffer, imageSize.getWidth(), imageSize.getHeight(),
                inputFormat);
        // Stride and slice height tell the converter how the padded source rows are laid out, and
        // the packed thumbnail below needs neither.
        inputImage.setStride(strideInfo.getRowStride());
        inputImage.setSliceHeight(strideInfo.getHeightSlice());
        inputImage.setRotationDegree(orientation);
        SemHeifConfig heifconfig = new SemHeifConfig(inputImage);

        if (thumbnailBuffer != null) {
            CLog.i(SEC_HEIF_TAG, "processPicture - add thumbnail");
            SemInputImage thumbnail = new SemInputImage(thumbnailBuffer, thumbnailSize.getWidth(),
                    thumbnailSize.getHeight(), inputFormat);
            thumbnail.setRotationDegree(orientation);
            heifconfig.setThumbnailImage(thumbnail);
        }
        logger.addSplit("make HeifImage.Builder and set thumbnail");

        // The metadata comes from the picture's capture result and the chosen capability with AE
        // step and apertures, and it uses a fresh empty ExtraBundle rather than the caller's
        // extras.
        JpegUtils.JpegMetadata metadata = JpegUtils.loadJpegMetadata(pictureInfo,
                new JpegUtils.JpegCamCapability.Builder(camCapability).setAeCompensationStep()
                        .setAvailableApertures().build(),
                null, new ExtraBundle(), false);
        // The native side answers through mHeifExifDataNativeCallback, and the test below reads
        // whatever mExifBuffer holds afterwards.
        nativeCall(NATIVE_COMMAND_MAKE_EXIF, metadata);
        // Null or empty EXIF leaves the HEIF without an EXIF block.
        if (mExifBuffer != null && mExifBuffer.length > 0) {
            CLog.i(SEC_HEIF_TAG, "processPicture - add exif");
            heifconfig.setExifData(mExifBuffer, 0, mExifBuffer.length);
        }
        logger.addSplit("make & set Exif data");

        SemHeifConverter heifcapture = SemHeifConverter.Factory.create(inputFormat, 100);
        logger.addSplit("HeifCapture create");
        // The converter is initialized before convert and deinitialized after it, whatever the
        // result.
        heifcapture.initialize();
        logger.addSplit("HeifCapture start");
        int ret = heifcapture.convert(heifconfig, inputBuffer);
        logger.addSplit("HeifCapture stop");
        heifcapture.deinitialize();

        // Only a positive return counts as success, and zero or negative codes go to onError.
        if (ret > 0) {
            CLog.i(SEC_HEIF_TAG, "processPicture - HEIF , size = " + inputBuffer.limit());
            ImageInfo imageInfo = ImageInfo.create(info -> {
                info.setSize(pictureInfo.getSize());
                info.setFormat(ImageFormat.HEIC);
                info.setTimestamp(pictureInfo.getTimestamp());
                info.setCaptureResult(pictureInfo.getCaptureResult());
                // The encoded output is a compressed stream, so it has no row stride, but it keeps
                // the source size, timestamp and capture result.
                info.setStrideInfo(StrideInfo.EMPTY_STRIDE_INFO);
            });
            // The bytes are copied out first because the rented buffer is handed back on the next
            // lines.
            ImageBuffer result = ImageBuffer.allocate(inputBuffer.limit(), imageInfo);
            result.put(inputBuffer);
            result.rewind();
            picture.returnByteBuffer(inputBuffer);
            logger.addSplit("return heif");
            logger.dumpToLog();
            return result;
        } else {
            CLog.e(SEC_HEIF_TAG, "processPicture X: failed to encode HEIF");
            picture.returnByteBuffer(inputBuffer);
            // The null return makes processPicture fall back to the unencoded picture.
            mNodeCallback.onError(ret);
        }
        return null;
    }

    /**
     * When the extras set JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE to true, the raw picture is copied into
     * mOriginBuffer and a wrapper around it is put under DATA_EXTRA_IMAGE_BUFFER. Otherwise the
     * stored copy is released.
     */
    private void storeOriginalImage(ImageBuffer picture, ExtraBundle extras) {
        if (extras.get(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE) != null
                && extras.get(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE)) {

            // A new buffer is allocated only on first use or when the picture capacity changes.
            if (mOriginBuffer == null || mOriginBuffer.capacity() != picture.capacity()) {
                CLog.i(SEC_HEIF_TAG, "alloc original image for store");
                mOriginBuffer = ByteBuffer.allocateDirect(picture.capacity());
            }
            mOriginBuffer.rewind();
            picture.get(mOriginBuffer);
            // Both buffers are rewound so that makeHeif and the consumer of the extras each read
            // from the start.
            picture.rewind();
            mOriginBuffer.rewind();
            CLog.i(SEC_HEIF_TAG, "picture.getImageInfo() : " + picture.getImageInfo());
            extras.put(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER,
                    ImageBuffer.wrap(mOriginBuffer, false, picture.getImageInfo()));
        } else {
            mOriginBuffer = null;
        }
    }

    @Override
    public void deinitialize() {
        super.deinitialize();
        if (mExifBuffer != null) {
            mExifBuffer = null;
        }
        synchronized (this) {
            if (mOriginBuffer != null) {
                mOriginBuffer = null;
            }
        }
    }

    public synchronized void enableThumbnailCallback(boolean enable) {
        mEnableThumbnailCallback = enable;
    }

    /**
     * Registers the EXIF callback once the native side is initialized, before any picture can send
     * NATIVE_COMMAND_MAKE_EXIF.
     */
    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> params) {
        super.onInitialized(params);
        setNativeCallback(mHeifExifDataNativeCallback);
    }

    /**
     * Returns the HEIC buffer on success and the input picture unchanged on any failure, so
     * callers always get an image back.
     */
    @Override
    public synchronized ImageBuffer processPicture(ImageBuffer picture, ExtraBundle extras) {
        CLog.i(SEC_HEIF_TAG, "processPicture E");
        // This runs before the format check, so the original is kept even for pictures that are
        // not encoded.
        storeOriginalImage(picture, extras);
        ImageBuffer result = null;
        ImgFormat pictureFormat = picture.getImageInfo().getFormat();

        // Unsupported formats pass through unchanged without calling onError.
        if (pictureFormat != ImgFormat.NV21 &&
                pictureFormat != ImgFormat.YUV_420_888 &&
                pictureFormat != ImgFormat.FLEX_RGBA_8888) {
            CLog.e(SEC_HEIF_TAG, "processPicture X: failed due to unsupported pictureFormat" +
                    pictureFormat);
            return picture;
        }

        if (picture.getImageInfo().getSize() == null) {
            CLog.e(SEC_HEIF_TAG, "processPicture X: failed because imageSize is null");
            mNodeCallback.onError(ERROR_UNKNOWN);
            return picture;
        }

        result = Optional.ofNullable(makeHeif(picture, extras)).orElse(picture);

        CLog.i(SEC_HEIF_TAG, "processPicture X");

        return result;
    }

    /**
     * The new capability applies to later pictures that carry none in their extras.
     */
    public void reconfigure(CamCapability camCapability) {
        mCamCapability = camCapability;
    }

    /**
     * Receives the thumbnail and any encode error code, and no method in this class calls
     * onProgress.
     */
    public interface NodeCallback {
        void onError(int error);

        void onProgress(int progress);

        void onThumbnail(DirectBuffer buffer, int imageFormat, Size size);

    }

}
