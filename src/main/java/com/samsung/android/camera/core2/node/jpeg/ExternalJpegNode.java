/*
 * Turns camera images into JPEG, or JPEG back into YUV, by handing buffers to native code, driven
 * by a CompressConfiguration set beforehand. setCompressConfiguration stores the configuration.
 * processPicture reads its compressType to choose encoding or decoding, writes per-picture stride,
 * size and format fields into it, and issues the matching native command. onDeinitialized clears
 * it, so a later processPicture fails until a new one is set. Native progress and thumbnail events
 * come back through two callbacks registered in onInitialized and are forwarded to the
 * NodeCallback given at construction.
 */
package com.samsung.android.camera.core2.node.jpeg;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.JpegUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.nio.ByteBuffer;
import java.util.Map;

public class ExternalJpegNode extends JpegNodeBase {
    private static final CLog.Tag EXTERNAL_JPEG_TAG = new CLog.Tag(ExternalJpegNode.class.getSimpleName());

    public static final int DEFAULT_VALUE = 0;
    private static final int OUTPUT_TYPE_YUV420 = 2;
    private static final int OUTPUT_TYPE_RGBA8888 = 7;
    private static final int OUTPUT_TYPE_NV21 = 18;
    private static final int OUTPUT_TYPE_YUYV = 17;
    private static final int OUTPUT_TYPE_BGRA8888 = 8;
    private static final int OUTPUT_TYPE_NV12 = 19;
    /**
     * Native command 0 encodes: it takes the configuration, the input buffer and the JPEG metadata
     * and returns the compressed data; a null return is reported as PROCESSING_FAIL after the
     * switch.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_JPEG_NODE_START_ENCODING = new NativeNode.Command<DirectBuffer>(
            0, JpegNodeBase.CompressConfiguration.class, DirectBuffer.class, JpegUtils.JpegMetadata.class) {
    };
    /**
     * Native command 1 decodes: it takes the JPEG buffer, the picture size and the buffer capacity
     * in bytes.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_JPEG_NODE_START_DECODING = new NativeNode.Command<DirectBuffer>(
            1, DirectBuffer.class, Size.class, Integer.class) {
    };
    private final NodeCallback mNodeCallback;
    /**
     * Held by reference, so the caller's object sees the rowStride, heightSlice, rawSize and
     * format values written by each encode. It is null until setCompressConfiguration is called,
     * and null again after deinitialization.
     */
    private CompressConfiguration mCompressConfiguration;
    /**
     * Native event 1 reports encoding progress, which is forwarded unchanged to the node callback.
     */
    private final NativeNode.NativeCallback<Integer, Void, Void> mJpegEncodingProcessNativeCallback = new NativeNode.NativeCallback<Integer, Void, Void>(
            1) {
        @Override
        public void onPostEventFromNative(Integer encodingProgress, Void arg2, Void arg3) {
            mNodeCallback.onProgress(encodingProgress);
        }
    };
    /**
     * Native event 2 delivers a thumbnail; its native format code is mapped back to an
     * ImageFormat, and unknown codes become DEFAULT_VALUE (0).
     */
    private final NativeNode.NativeCallback<DirectBuffer, Size, Integer> mJpegThumbnailNativeCallback = new
            NativeNode.NativeCallback<DirectBuffer, Size, Integer>(2) {
                @Override
                public void onPostEventFromNative(DirectBuffer buffer, Size size, Integer nativeFormat) {
                    mNodeCallback.onThumbnail(buffer, convertNativeFormatToImageFormat(nativeFormat), size);
                }
            };

    public ExternalJpegNode(NodeCallback callback) {
        super(900100, EXTERNAL_JPEG_TAG, true);

        // The callback is dereferenced on every failure path and by both native events, so it is
        // checked once here rather than at each use.
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
    }

    @Override
    protected void onDeinitialized() {
        super.onDeinitialized();

        mCompressConfiguration = null;
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> initArgs) {
        // Both native callbacks are attached before delegating to the base initialization.
        setNativeCallback(mJpegEncodingProcessNativeCallback);
        setNativeCallback(mJpegThumbnailNativeCallback);

        super.onInitialized(initArgs);
    }

    @Override
    public synchronized ImageBuffer processPicture(ImageBuffer picture, ExtraBundle extraBundle) {
        CLog.i(EXTERNAL_JPEG_TAG, "processPicture E: picture [%s], strideInfo [%s]", picture, picture
                .getImageInfo().getStrideInfo().toString());
        if (mCompressConfiguration == null) {
            CLog.e(EXTERNAL_JPEG_TAG, "processPicture X: failed because compressConfiguration is null");
            mNodeCallback.onError(CONFIGURATION_FAIL);
            return null;
        }

        DirectBuffer resultBuffer;
        try {
            final ImageInfo info = picture.getImageInfo();
            final Size imageSize = info.getSize();
            switch (mCompressConfiguration.compressType) {
                case ENCODE:
                    if (picture.getImageInfo().getFormat() == ImgFormat.JPEG) {
                        CLog.w(EXTERNAL_JPEG_TAG, "processPicture: skip - already Jpeg");
                        return picture;
                    }
                    // The buffer to encode; replaced by a cropped copy when a valid image region applies
                    ImageBuffer encodeInput = picture;
                    // Cropping applies only when the bundle flag is present and true. With no
                    // valid region the whole picture is used and the input strides are kept.
                    // Otherwise the strides become the region's width and height, matching the
                    // tightly packed copy made below.
                    if (extraBundle.get(ExtraBundle.SINGLE_BOKEH_INFO_NEED_CROP_PICTURE) != null && extraBundle
                            .get(ExtraBundle.SINGLE_BOKEH_INFO_NEED_CROP_PICTURE)) {
                        CLog.i(EXTERNAL_JPEG_TAG, "processPicture: Crop Input Image to Valid Image Region");
                        Size croppedSize;
                        Rect validImageRegion = SemCaptureResult
                                .get(info.getCaptureResult(), SemCaptureResult.SCALER_VALID_IMAGE_REGION);
                        if (ImageUtils.isInvalidRect(validImageRegion)) {
                            CLog.i(EXTERNAL_JPEG_TAG, "processPicture: Valid Image Region is null or invalid." +
                                    " so, it made by input picture size.");
                            croppedSize = imageSize;
                            validImageRegion = new Rect(0, 0, imageSize.getWidth(),
                                    imageSize.getHeight());
                            mCompressConfiguration.rowStride = info.getStrideInfo().getRowStride();
                            mCompressConfiguration.heightSlice = info.getStrideInfo().getHeightSlice();
                        } else {
                            croppedSize = new Size(validImageRegion.width(), validImageRegion.height());
                            mCompressConfiguration.rowStride = validImageRegion.width();
                            mCompressConfiguration.heightSlice = validImageRegion.height();
                        }
                        CLog.i(EXTERNAL_JPEG_TAG, "processPicture: Picture Size=%s, Valid Image Region=%s",
                                imageSize, validImageRegion);

                        // A copy is made only when the region differs in size from the picture; a
                        // same-size region leaves the input buffer to be encoded directly.
                        if (!croppedSize.equals(imageSize)) {
                            int bufSize = ImageUtils.getNV21BufferSize(croppedSize);
                            ByteBuffer nv21Buffer = picture.rentByteBuffer();
                            ByteBuffer croppedBuffer = ByteBuffer.allocateDirect(bufSize);

                            // The region's luma rows and interleaved chroma rows are copied using
                            // the input buffer's row stride and height slice.
                            copyNv21Region(nv21Buffer, info.getStrideInfo().getRowStride(),
                                    info.getStrideInfo().getHeightSlice(), validImageRegion, croppedBuffer);
                            // The position is restored before the rented buffer is handed back.
                            nv21Buffer.rewind();
                            picture.returnByteBuffer(nv21Buffer);

                            // The cropped image gets a copy of the input's info with its size and
                            // strides set to the region, so the metadata loaded later describes
                            // the cropped frame.
                            ImageInfo croppedInfo = ImageInfo.createFrom(picture.getImageInfo());
                            croppedInfo.setSize(croppedSize);
                            croppedInfo.setStrideInfo(new StrideInfo(new Size(validImageRegion.width(),
                                    validImageRegion.height())));
                            encodeInput = ImageBuffer.wrap(croppedBuffer, false, croppedInfo);
                            encodeInput.rewind();
                        }
                    } else {
                        mCompressConfiguration.rowStride = info.getStrideInfo().getRowStride();
                        mCompressConfiguration.heightSlice = info.getStrideInfo().getHeightSlice();
                    }

                    // The stored copy is of encodeInput, so when cropping happened the bundle
                    // receives the cropped image rather than the original picture.
                    if (extraBundle.get(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE) != null && extraBundle
                            .get(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE)) {
                        CLog.i(EXTERNAL_JPEG_TAG, "processPicture: Copy original image and store to bundle.");
                        extraBundle.put(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER, ImageBuffer.createFrom(encodeInput));
                    }

                    final ImageInfo pictureInfo = encodeInput.getImageInfo();
                    // rawSize is the full capacity of the buffer being encoded, and format is its
                    // native code. Formats other than FLEX_RGBA_8888, NV21 and YUV_420_888 map to
                    // DEFAULT_VALUE.
                    mCompressConfiguration.rawSize = encodeInput.capacity();
                    mCompressConfiguration.format = convertImageFormatToNativeFormat(pictureInfo
                            .getFormat().getId());

                    // A missing save-data type counts as 0; a thumbnail is requested in the
                    // metadata only when this type is 0 and the configuration asks for one.
                    int streamType = 0;
                    if (extraBundle.get(ExtraBundle.SEF_INFO_SAVE_DATA_TYPE) != null) {
                        streamType = extraBundle.get(ExtraBundle.SEF_INFO_SAVE_DATA_TYPE);
                    }

                    String runningPhysicalCamId = SemCaptureResult.get(info.getCaptureResult(),
                            SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
                    CLog.i(EXTERNAL_JPEG_TAG, "processPicture: physicalCameraId = " + runningPhysicalCamId);
                    CamCapability camCapability = mCompressConfiguration.camCapability;
                    // Without a capability the metadata is loaded with null. Otherwise the
                    // exposure compensation step and apertures are looked up for the physical
                    // camera that produced the frame. A fresh ExtraBundle is passed here, not the
                    // caller's bundle.
                    JpegUtils.JpegMetadata metadata = JpegUtils.loadJpegMetadata(pictureInfo,
                            null == camCapability ? null : new JpegUtils.JpegCamCapability.Builder(camCapability)
                                    .setAeCompensationStep(runningPhysicalCamId)
                                    .setAvailableApertures(runningPhysicalCamId).build(),
                            mCompressConfiguration.extJpegMetadata, new ExtraBundle(),
                            streamType == 0 && mCompressConfiguration.addThumbnail);
                    resultBuffer = nativeCall(NATIVE_COMMAND_JPEG_NODE_START_ENCODING,
                            mCompressConfiguration, encodeInput, metadata);
                    break;
                case DECODE:
                    // Decoding is skipped for input already in either YUV layout; the native call
                    // receives the buffer capacity as its third argument.
                    if (picture.getImageInfo().getFormat() == ImgFormat.YUV_420_888 ||
                            picture.getImageInfo().getFormat() == ImgFormat.NV21) {
                        CLog.w(EXTERNAL_JPEG_TAG, "processPicture: skip - already yuv");
                        return picture;
                    }

                    resultBuffer = nativeCall(NATIVE_COMMAND_JPEG_NODE_START_DECODING,
                            picture, imageSize, picture.capacity());
                    break;
                default:
                    CLog.e(EXTERNAL_JPEG_TAG, "processPicture X: failed due to unknown compress type " +
                            mCompressConfiguration.compressType);
                    mNodeCallback.onError(ERROR_UNKNOWN);
                    return null;
            }
        } catch (InvalidOperationException | NumberFormatException e) {
            CLog.e(EXTERNAL_JPEG_TAG, "processPicture X: fail " + e);
            mNodeCallback.onError(PROCESSING_FAIL);
            return null;
        }

        if (resultBuffer == null) {
            CLog.e(EXTERNAL_JPEG_TAG, "processPicture X: failed encoding or decoding");
            mNodeCallback.onError(PROCESSING_FAIL);
            return null;
        }

        // The result is wrapped with the input picture's ImageInfo, whose format is then set to
        // JPEG after encoding or YUV_420_888 after decoding.
        final ImageBuffer result = ImageBuffer.wrap(resultBuffer, picture.getImageInfo());
        result.getImageInfo().setFormat(mCompressConfiguration.compressType == ENCODE ?
                ImageFormat.JPEG : ImageFormat.YUV_420_888);

        CLog.i(EXTERNAL_JPEG_TAG, "processPicture X");
        return result;
    }

    @Override
    public synchronized void setCompressConfiguration(CompressConfiguration compressConfiguration) {
        ConditionChecker.checkNotNull(compressConfiguration, "compressConfiguration");
        mCompressConfiguration = compressConfiguration;
    }

    /**
     * Maps an ImageFormat id to the native input code. NV21 and YUV_420_888 both become the NV21
     * code (18), so YUV input is presented to native code as NV21.
     */
    private int convertImageFormatToNativeFormat(int imageFormat) {
        switch (imageFormat) {
            case ImageFormat.FLEX_RGBA_8888:
                return OUTPUT_TYPE_RGBA8888;
            case ImageFormat.NV21:
            case ImageFormat.YUV_420_888:
                return OUTPUT_TYPE_NV21;
            default:
                return DEFAULT_VALUE;
        }
    }

    /**
     * Maps a native thumbnail format back to an ImageFormat: the NV21 and YUV420 codes (18 and 2)
     * both become YUV_420_888, RGBA (7) becomes FLEX_RGBA_8888, and anything else becomes
     * DEFAULT_VALUE.
     */
    private int convertNativeFormatToImageFormat(int nativeFormat) {
        switch (nativeFormat) {
            case OUTPUT_TYPE_NV21:
            case OUTPUT_TYPE_YUV420:
                return ImageFormat.YUV_420_888;
            case OUTPUT_TYPE_RGBA8888:
                return ImageFormat.FLEX_RGBA_8888;
            default:
                return DEFAULT_VALUE;
        }
    }

    /**
     * Copies a rectangle out of a strided NV21 frame into dst as packed rows: height luma rows of
     * width bytes, then height/2 chroma rows of width bytes. The chroma plane is read from
     * srcRowStride*srcHeightSlice onward with the same stride. src is positioned absolutely for
     * each row, so its prior position does not matter; dst is written from its current position.
     */
    private static void copyNv21Region(ByteBuffer src, int srcRowStride, int srcHeightSlice, Rect region,
                                       ByteBuffer dst) {
        int width = region.width();
        int height = region.height();
        byte[] row = new byte[width];
        for (int y = 0; y < height; y++) {
            src.position((region.top + y) * srcRowStride + region.left);
            src.get(row, 0, width);
            dst.put(row, 0, width);
        }
        int uvBase = srcRowStride * srcHeightSlice;
        // Clearing the low bit starts each chroma row on a V/U pair boundary. Example: left 5, top
        // 4, stride 16 and height slice 12 give uvBase 192 and uvLeft 4, so chroma row y starts at
        // 192 + (2 + y) * 16 + 4.
        int uvLeft = region.left & ~1;
        for (int y = 0; y < height / 2; y++) {
            src.position(uvBase + (region.top / 2 + y) * srcRowStride + uvLeft);
            src.get(row, 0, width);
            dst.put(row, 0, width);
        }
    }

}
