/*
 * Encodes an NV21 picture into a JPEG in Java, then calls native code to write EXIF metadata and
 * an optional thumbnail into it. processPicture converts strided input to packed NV21 and builds
 * metadata from the capture result and camera capability. It compresses the frame with YuvImage,
 * scales the decoded result to the requested thumbnail size and recompresses it until it fits the
 * EXIF budget, then runs the native EXIF command. setCompressConfiguration must come first, since
 * processPicture reports error 1 without a configuration, and onDeinitialized clears it. Progress
 * reaches the node callback at 0, 50 and 100, and native progress is forwarded through the
 * encoding callback.
 */
package com.samsung.android.camera.core2.node.jpeg;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CaptureResult;
import android.util.Rational;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.util.BufferBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.JpegUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Objects;

/**
 * JpegNode that make jpeg and add exif metadata + thumbnail
 *
 */
public class BasicJpegNode extends JpegNodeBase {
    private static final CLog.Tag BASIC_JPEG_TAG = new CLog.Tag(BasicJpegNode.class.getSimpleName());

    /**
     * Native command 0 takes the encoded JPEG, the thumbnail JPEG or null, and the metadata, and
     * returns a DirectBuffer holding the final JPEG; a null return is treated as failure.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_WRITE_EXIF = new NativeNode.Command<DirectBuffer>(
            0, DirectBuffer.class, DirectBuffer.class, JpegUtils.JpegMetadata.class) {
    };
    public static final int COMPRESS_TYPE_ENCODE = 0;

    private static final int JPEG_NODE_JPEG_MAX_SEGMENT_SIZE = 65535;

    private static final int JPEG_NODE_APP1_EXIF_SIZE = 1000;
    private static final int JPEG_NODE_RESERVED_EXIF_SIZE = 200;

    /* Spec
     * when thubnail data size exceed max size, maybe EXIF parsing fail
     * max_thumbnail_data_size = max_segment_size - app1_exif_size - reserved_size, integer value for safety
     */
    private static final int JPEG_NODE_MAX_THUMBNAIL_SIZE = JPEG_NODE_JPEG_MAX_SEGMENT_SIZE - JPEG_NODE_APP1_EXIF_SIZE - JPEG_NODE_RESERVED_EXIF_SIZE;

    /**
     * Set only through setCompressConfiguration and cleared on deinit; processPicture also writes
     * rawSize into it.
     */
    private CompressConfiguration mCompressConfiguration;
    private final NodeCallback mNodeCallback;
    /**
     * Native callback id 1 passes native progress ratios unchanged to the node callback.
     */
    private final NativeCallback<Integer, Void, Void> mEncodingProcessCallback = new NativeCallback<Integer, Void, Void>(
            1) {
        @Override
        public void onPostEventFromNative(Integer ratio, Void callback, Void extra) {
            mNodeCallback.onProgress(ratio);
        }
    };

    public BasicJpegNode(NodeCallback callback) {
        // Uses node id 1000100 with the enabled flag set; the callback is required because every
        // error, progress step and thumbnail is reported through it.
        super(1000100, BASIC_JPEG_TAG, true);
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
    }

    @Override
    protected void onDeinitialized() {
        super.onDeinitialized();
        mCompressConfiguration = null;
    }

    @Override
    synchronized protected void onInitialized(Map<NativeNode.Command<?>, Object[]> resultMap) {
        setNativeCallback(mEncodingProcessCallback);
        super.onInitialized(resultMap);
    }

    @Override
    public ImageBuffer processPicture(ImageBuffer input, final ExtraBundle supplement) {
        // Holding the node lock for the whole method shares it with setCompressConfiguration, so
        // the configuration cannot be swapped during an encode.
        synchronized (this) {
            CLog.i(BASIC_JPEG_TAG, "processPicture E");

            ImageBuffer result = null;

            if (mCompressConfiguration == null) {
                CLog.e(BASIC_JPEG_TAG, "processPicture X: failed because compressConfiguration is null");
                mNodeCallback.onError(1);
                return null;
            }

            try {
                ImageBuffer stripedInput = input;  // If input is not Packed format,
                // NativeNode cannot handle it correctly.
                // To prevent this case, input buffer always changed to Packed format.
                DirectBuffer dst = null;
                switch (mCompressConfiguration.compressType) {
                    case COMPRESS_TYPE_ENCODE:
                        ImageInfo rawInfo = input.getImageInfo();
                        Size rawSize = rawInfo.getSize();
                        if (rawSize == null) {
                            CLog.e(BASIC_JPEG_TAG, "processPicture X: failed because pictureSize is null");
                            mNodeCallback.onError(0);
                            return null;
                        }

                        // Input with row padding is copied into a packed NV21 buffer and the
                        // original is released, so from here on stripedInput and its image info
                        // are the only live copy.
                        if (!input.getImageInfo().getStrideInfo().isPackedFormat()) {
                            stripedInput = ImageBuffer.allocate(ImageUtils.getNV21BufferSize(rawSize), rawInfo);
                            ImageUtils.convertNV21ToPackedNV21(input, stripedInput);
                            input.release();
                            rawInfo = stripedInput.getImageInfo();
                            stripedInput.rewind();
                        }

                        // rawSize records the packed byte count that is actually encoded, not the
                        // padded size of the input.
                        mCompressConfiguration.rawSize = stripedInput.capacity();

                        // The physical camera id from the capture result selects which camera's AE
                        // compensation step and apertures go into the metadata.
                        String physicalCameraId = SemCaptureResult.get(rawInfo.getCaptureResult(), SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
                        CLog.i(BASIC_JPEG_TAG, "physicalCameraId : " + physicalCameraId);

                        CamCapability camCapability = mCompressConfiguration.camCapability;
                        JpegUtils.JpegCamCapability jpegCamCapability = null;
                        if (camCapability != null) {
                            Rational aeCompensationStep = camCapability.getControlAeCompensationStep(physicalCameraId);
                            // When a capability is present, a missing AE compensation step for
                            // this camera stops encoding with a NullPointerException.
                            Objects.requireNonNull(aeCompensationStep);
                            jpegCamCapability = new JpegUtils.JpegCamCapability.Builder(camCapability)
                                    .setAeCompensationStep(physicalCameraId).setAvailableApertures(physicalCameraId).build();
                        }

                        // Built from rawInfo, which after conversion refers to the packed buffer
                        // rather than the released input.
                        JpegUtils.JpegMetadata jpegMetadata = JpegUtils.loadJpegMetadata(rawInfo,
                                jpegCamCapability,
                                mCompressConfiguration.extJpegMetadata, new ExtraBundle(), mCompressConfiguration.addThumbnail);
                        mNodeCallback.onProgress(0);

                        // Pixels are copied to a heap array because YuvImage takes a byte array. A
                        // converted copy is then released here, while an unconverted input is not.
                        byte[] rawBytes = new byte[stripedInput.capacity()];
                        stripedInput.get(rawBytes);
                        stripedInput.rewind();
                        if (stripedInput != input) {
                            stripedInput.release();
                        }

                        int width = rawSize.getWidth();
                        int height = rawSize.getHeight();
                        // Null strides make YuvImage treat the rows as packed, which the
                        // conversion above guarantees.
                        YuvImage yuvImage = new YuvImage(rawBytes, ImageFormat.NV21, width, height, null);
                        ByteArrayOutputStream dstStream = new ByteArrayOutputStream();
                        //calculated thumbnail size should not be exceed max size (65535) for parsing exif.
                        // Exif data size = 1000 (roughly = 13 x LOC table + data area) + jpeg size + thumbnail size
                        byte[] thumbnailBuffer = null;

                        yuvImage.compressToJpeg(new Rect(0, 0, width, height), mCompressConfiguration.quality, dstStream);
                        Size thumbnailSize = SemCaptureResult.get(rawInfo.getCaptureResult(), CaptureResult.JPEG_THUMBNAIL_SIZE);
                        // A thumbnail is made only if the capture result asks for a positive width
                        // and height; otherwise the loop is skipped and thumbnailBuffer ends up
                        // empty.
                        boolean hasThumbnail = thumbnailSize != null && thumbnailSize.getWidth() > 0 && thumbnailSize.getHeight() > 0;
                        ByteArrayOutputStream thumbnailStream = new ByteArrayOutputStream();

                        // The thumbnail is scaled from the decoded main JPEG, not from the raw
                        // NV21 data.
                        Bitmap mainBitmap = ImageUtils.makeBitmap(dstStream.toByteArray());
                        Bitmap scaledBitmap = hasThumbnail ? Bitmap.createScaledBitmap(mainBitmap, thumbnailSize.getWidth(), thumbnailSize.getHeight(), true) : null;

                        // Tries qualities 50, 40, 30, 20 and 10, stopping at the first output of
                        // at most 64335 bytes; if none fits, the stream keeps whatever the last
                        // attempt wrote.
                        for (int quality = 50; hasThumbnail && quality >= 10; quality -= 10) {
                            // each attempt must start from an empty stream
                            thumbnailStream.reset();
                            if (scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, thumbnailStream)) {
                                if (thumbnailStream.size() <= JPEG_NODE_MAX_THUMBNAIL_SIZE) {
                                    CLog.i(BASIC_JPEG_TAG, "making thumbnail for exif is success.(" + quality + ")");
                                    break;
                                }
                            }
                        }
                        thumbnailBuffer = thumbnailStream.toByteArray();

                        mNodeCallback.onProgress(50);
                        DirectBuffer thumbnailDirectBuffer = null;
                        // The thumbnail goes to the node callback whenever one was made, even when
                        // addThumbnail is false and it is left out of the EXIF.
                        if (hasThumbnail) {
                            thumbnailDirectBuffer = DirectBuffer.allocate(thumbnailBuffer.length);
                            thumbnailDirectBuffer.put(thumbnailBuffer);
                            thumbnailDirectBuffer.rewind();

                            mNodeCallback.onThumbnail(thumbnailDirectBuffer, ImageFormat.JPEG, thumbnailSize);
                        }

                        // encoding MainImage
                        byte[] jpegBuffer = dstStream.toByteArray();
                        // The native command takes a DirectBuffer, so the main JPEG bytes are
                        // copied into one and rewound to position 0.
                        BufferBase jpegEncodeInput = DirectBuffer.allocate(jpegBuffer.length);
                        jpegEncodeInput.put(jpegBuffer);
                        jpegEncodeInput.rewind();

                        dst = nativeCall(NATIVE_COMMAND_WRITE_EXIF,
                                jpegEncodeInput,
                                mCompressConfiguration.addThumbnail ? thumbnailDirectBuffer : null,
                                jpegMetadata);
                        mNodeCallback.onProgress(100);
                        break;

                    // Type 1 returns null without calling onError; any other unknown type leaves
                    // dst null, which reports error 2 below.
                    case 1:
                        CLog.e(BASIC_JPEG_TAG, "processPicture X: failed because Decode is not supported.");
                        return null;
                }

                if (dst != null) {
                    // Wraps the native output with the packed input's image info, relabeled as
                    // JPEG.
                    result = ImageBuffer.wrap(dst, stripedInput.getImageInfo());
                    result.getImageInfo().setFormat(ImageFormat.JPEG);
                } else {
                    CLog.e(BASIC_JPEG_TAG, "processPicture X: failed encoding or decoding");
                    mNodeCallback.onError(2);
                    return null;
                }
            } catch (InvalidOperationException | NumberFormatException e) {
                CLog.e(BASIC_JPEG_TAG, "processPicture X: fail - " + e);
                mNodeCallback.onError(2);
                return null;
            }

            CLog.i(BASIC_JPEG_TAG, "processPicture X");
            return result;
        }
    }

    @Override
    synchronized public void setCompressConfiguration(CompressConfiguration configuration) {
        // A null configuration is rejected here, so the null check in processPicture only catches
        // the not-yet-set or deinitialized state.
        ConditionChecker.checkNotNull(configuration, "compressConfiguration");
        mCompressConfiguration = configuration;
    }
}
