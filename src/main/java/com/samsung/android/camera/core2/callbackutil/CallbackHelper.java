/*
 * Adapts camera capture events and image buffers to the interfaces in the callback package, with
 * one static nested helper per callback kind. Each public entry point logs the call with the
 * callback's identity hash, returns quietly when the callback or the data is null, and otherwise
 * forwards the event. Picture data is copied into a freshly allocated direct ByteBuffer by the
 * shared private builders, and YUV frames are rewritten into a packed layout, so the receiver gets
 * a buffer positioned at zero. Formats a helper does not accept are logged as errors and not
 * delivered. The package-private notify methods call the callback directly, with no null check and
 * no logging.
 */
package com.samsung.android.camera.core2.callbackutil;

import android.graphics.ImageFormat;
import android.media.Image;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.callback.AstroPictureCallback;
import com.samsung.android.camera.core2.callback.MultiExposurePictureCallback;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.PostProcessorStatusCallback;
import com.samsung.android.camera.core2.callback.RawPictureCallback;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.callback.SwNdFilterPictureCallback;
import com.samsung.android.camera.core2.callback.ThumbnailCallback;
import com.samsung.android.camera.core2.callback.forwarder.BurstPictureBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewBufferCallbackForwarder;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;

/**
 * No instance state is kept. Every member is static, and the nested helpers share the private
 * buffer and info builders declared at this level.
 */
public class CallbackHelper {
    /**
     * Returns a new direct buffer holding the source's bytes from index zero. It is sized by
     * capacity() rather than remaining(), so bytes before the source's current position are
     * included as well.
     */
    private static ByteBuffer createByteBuffer(ImageBuffer pictureData) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(pictureData.capacity());
        // Rewinding first makes the copy start at byte 0, whatever position an earlier reader of
        // the ImageBuffer left behind.
        pictureData.rewind();
        pictureData.get(byteBuffer);
        // The source is rewound again after the read has advanced it, so later users of the same
        // ImageBuffer read from the start. Rewinding the new buffer lets the callback read it
        // without calling flip.
        pictureData.rewind();
        byteBuffer.rewind();

        return byteBuffer;
    }

    /**
     * Sizes the result with ImageUtils.getNV21BufferSize for the image's width and height, not by
     * the source capacity, so stride padding in a non-packed source is not carried into the
     * result.
     */
    private static ByteBuffer createPackedByteBuffer(ImageBuffer pictureData) {
        ImageInfo imageInfo = pictureData.getImageInfo();
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(ImageUtils.getNV21BufferSize(imageInfo.getSize()));
        pictureData.rewind();
        // A packed source already has the target layout and is copied straight across. Otherwise
        // the converter writes rows into the destination through an ImageBuffer.wrap view of it.
        if (imageInfo.getStrideInfo().isPackedFormat()) {
            pictureData.get(byteBuffer);
        } else {
            ImageUtils.convertNV21ToPackedNV21(pictureData, ImageBuffer.wrap(byteBuffer, false, null));
        }
        // The destination is rewound so the callback reads the packed data from index zero.
        byteBuffer.rewind();
        byteBuffer.rewind();

        return byteBuffer;
    }

    /**
     * Routes full and draft thumbnails. The ImageBuffer forms copy the data into a new buffer,
     * while the ByteBuffer form passes the caller's buffer through unchanged.
     */
    public static final class ThumbnailCallbackHelper {
        /**
         * Hands the callback a copy of the thumbnail together with its format, size and capture
         * result. A missing size in the ImageInfo makes requireNonNull throw NullPointerException
         * instead of returning quietly.
         */
        public static void onThumbnailTaken(CLog.Tag tag, ThumbnailCallback thumbnailCallback, ImageBuffer thumbnailData,
                CamDevice camDevice) {
            // The callback is logged by identity hash rather than toString. For example, an
            // identity hash of 305419896 prints as 12345678, and a null callback prints as 0
            // because System.identityHashCode(null) is 0.
            CLog.i(tag, "ThumbnailCallbackHelper onThumbnailTaken - ThumbnailCallback(%s), thumbnailData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(thumbnailCallback)), thumbnailData, camDevice);
            // A null callback or null data ends the call after the log line, and no error is
            // reported to anyone.
            if (thumbnailCallback == null || thumbnailData == null) {
                return;
            }

            ImageInfo imageInfo = thumbnailData.getImageInfo();
            switch (imageInfo.getFormat()) {
                case JPEG:
                case HEIC:
                // JPEG, HEIC and FLEX_RGBA_8888 share one branch through fall-through and are
                // copied byte for byte as stored.
                case FLEX_RGBA_8888: {
                    thumbnailCallback.onThumbnailTaken(createByteBuffer(thumbnailData),
                            new ThumbnailCallback.DataInfo(imageInfo.getFormat(), Objects.requireNonNull(imageInfo.getSize()),
                                    imageInfo.getCaptureResult(), null),
                            camDevice);
                    break;
                }
                // YUV goes through createPackedByteBuffer, so the receiver gets a buffer sized for
                // the packed NV21 layout with no stride padding.
                case YUV_420_888:
                    thumbnailCallback.onThumbnailTaken(createPackedByteBuffer(thumbnailData),
                            new ThumbnailCallback.DataInfo(imageInfo.getFormat(), Objects.requireNonNull(imageInfo.getSize()),
                                    imageInfo.getCaptureResult(), null),
                            camDevice);
                    break;
                // Any other format is only logged. The callback is not invoked at all, so the
                // receiver gets neither a thumbnail nor an error call for this data.
                default: {
                    CLog.e(tag, "ThumbnailCallbackHelper onThumbnailTaken - unsupported thumbnailFormat %s", imageInfo.getFormat());
                    break;
                }
            }
        }

        /**
         * Delegates with a null capture result, so the DataInfo the callback receives carries no
         * result.
         */
        public static void onThumbnailTaken(CLog.Tag tag, ThumbnailCallback thumbnailCallback, ByteBuffer thumbnailData,
                ImgFormat imgFormat, Size size, CamDevice camDevice) {
            onThumbnailTaken(tag, thumbnailCallback, thumbnailData, imgFormat, size, null, camDevice);
        }

        /**
         * Same as the overload without a result, but the capture result (which may be null) is
         * handed to the callback in the DataInfo.
         */
        public static void onThumbnailTaken(CLog.Tag tag, ThumbnailCallback thumbnailCallback, ByteBuffer thumbnailData,
                ImgFormat imgFormat, Size size, CaptureResult captureResult, CamDevice camDevice) {
            CLog.i(tag, "ThumbnailCallbackHelper onThumbnailTaken - thumbnailCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(thumbnailCallback)), camDevice);
            // Here a null size drops the call silently, whereas the ImageBuffer overload throws
            // when the size is missing. imgFormat is not part of this check and must be non-null,
            // because a switch on a null enum throws NullPointerException.
            if (thumbnailCallback == null || thumbnailData == null || size == null) {
                return;
            }

            switch (imgFormat) {
                // The caller's ByteBuffer is passed through without copying or rewinding, so its
                // position and lifetime stay the caller's concern. YUV is accepted here as given,
                // without the repacking the ImageBuffer overload applies.
                case JPEG, HEIC, YUV_420_888, FLEX_RGBA_8888 -> {
                    thumbnailCallback.onThumbnailTaken(thumbnailData, new ThumbnailCallback.DataInfo(imgFormat, size, captureResult, null), camDevice);
                }
                default -> CLog.e(tag, "ThumbnailCallbackHelper onThumbnailTaken - unsupported thumbnailFormat %s", imgFormat);
            }
        }

        /**
         * Draft thumbnails are accepted only as YUV_420_888 and are always delivered packed. Any
         * other format is logged as an error and dropped.
         */
        public static void onDraftThumbnailTaken(CLog.Tag tag, ThumbnailCallback thumbnailCallback, ImageBuffer draftThumbnailData,
                CamDevice camDevice) {
            CLog.i(tag, "ThumbnailCallbackHelper onDraftThumbnailTaken - ThumbnailCallback(%s), draftThumbnailData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(thumbnailCallback)), draftThumbnailData, camDevice);
            if (thumbnailCallback == null || draftThumbnailData == null) {
                return;
            }

            ImageInfo imageInfo = draftThumbnailData.getImageInfo();
            if (ImgFormat.YUV_420_888 == imageInfo.getFormat()) {
                thumbnailCallback.onDraftThumbnailTaken(createPackedByteBuffer(draftThumbnailData),
                        new ThumbnailCallback.DataInfo(imageInfo.getFormat(), Objects.requireNonNull(imageInfo.getSize()),
                                    imageInfo.getCaptureResult(), null),
                        camDevice);
            } else {
                CLog.e(tag, "ThumbnailCallbackHelper onDraftThumbnailTaken - unsupported thumbnailFormat %s",
                        imageInfo.getFormat());
            }
        }
    }

    /**
     * Delivers only RAW_SENSOR pictures. The data is copied into a new direct buffer, and the
     * processed option from the ExtraBundle is attached.
     */
    public static final class RawPictureCallbackHelper {
        public static void onPictureTaken(CLog.Tag tag, RawPictureCallback rawPictureCallback, ImageBuffer pictureData,
                ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "RawPictureCallbackHelper onPictureTaken - rawPictureCallback %s, pictureData %s, camDevice %s",
                    rawPictureCallback, pictureData, camDevice);
            // extraBundle itself is never null-checked. It is dereferenced only in the RAW_SENSOR
            // branch, so a non-RAW picture never touches it.
            if (rawPictureCallback == null || pictureData == null) {
                return;
            }

            ImageInfo imageInfo = pictureData.getImageInfo();
            ImgFormat imgFormat = imageInfo.getFormat();
            if (ImgFormat.RAW_SENSOR == imgFormat) {
                // These are the same copy steps as createByteBuffer: the full capacity is copied,
                // the source is rewound before and after, and the destination is rewound for the
                // reader.
                ByteBuffer byteBuffer = ByteBuffer.allocateDirect(pictureData.capacity());
                pictureData.rewind();
                pictureData.get(byteBuffer);
                pictureData.rewind();
                byteBuffer.rewind();

                // A missing INFO_PROCESSED_OPTION becomes 0 through orElse, while a stored 2 is
                // passed on as 2. The value is cast to Integer, so any other type stored under
                // that key throws ClassCastException.
                rawPictureCallback.onPictureTaken(byteBuffer,
                        new PictureDataInfo.Builder(imgFormat, imageInfo.getSize(), imageInfo.getCaptureResult())
                                .setProcessedOption(Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION
                                )).orElse(0)).build(), camDevice);
            } else {
                CLog.e(tag, "RawPictureCallbackHelper onPictureTaken - unsupported pictureFormat: %s", imageInfo.getFormat());
            }
        }
    }

    /**
     * Covers the ST capture events: shutter, processed and unprocessed pictures, take completion,
     * sequence completion and errors. Each public method is a no-op for a null callback.
     */
    public static class STPictureCallbackHelper {
        /**
         * This method is package-private and unchecked: stPictureCallback must be non-null, and no
         * log line is written.
         */
        static void notifySTPictureCapture(int sequenceId, Long timestamp, CamDevice camDevice, STPictureCallback stPictureCallback) {
            stPictureCallback.onShutter(sequenceId, timestamp, camDevice);
        }

        public static void onError(CLog.Tag tag, STPictureCallback stPictureCallback, int error, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallback onError - sTPictureCallback(%s), error %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(stPictureCallback)), error, camDevice);
            // Optional.ofNullable(...).ifPresent turns a null callback into a no-op after the log
            // line, so the error is simply not delivered.
            Optional.ofNullable(stPictureCallback).ifPresent(cb -> {
                cb.onError(error, camDevice);
            });
        }

        public static void onPictureTakeCompleted(CLog.Tag tag, STPictureCallback stPictureCallback, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onPictureTakeCompleted - sTPictureCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(stPictureCallback)), camDevice);
            Optional.ofNullable(stPictureCallback).ifPresent(cb -> {
                cb.onPictureTakeCompleted(camDevice);
            });
        }

        public static void onPictureTaken(CLog.Tag tag, STPictureCallback stPictureCallback, ImageBuffer pictureData,
                ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onPictureTaken - sTPictureCallback(%s), pictureData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(stPictureCallback)), pictureData, camDevice);
            if (stPictureCallback == null || pictureData == null) {
                return;
            }

            ImageInfo imageInfo = pictureData.getImageInfo();
            // The PictureDataInfo is built before the format switch, so extraBundle is read, and
            // must be non-null, even when the format is then rejected. A missing processed option
            // defaults to 0.
            PictureDataInfo pictureDataInfo = new PictureDataInfo.Builder(imageInfo.getFormat(), imageInfo.getSize(),
                    imageInfo.getCaptureResult()).setProcessedOption(
                    Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0)).build();
            // JPEG and HEIC are copied as stored and YUV is packed. RAW and every other format
            // reach only the error log.
            switch (imageInfo.getFormat()) {
                case JPEG, HEIC -> stPictureCallback.onPictureTaken(createByteBuffer(pictureData), pictureDataInfo, camDevice);
                case YUV_420_888 -> stPictureCallback.onPictureTaken(createPackedByteBuffer(pictureData), pictureDataInfo, camDevice);
                default -> CLog.e(tag, "STPictureCallbackHelper onPictureTaken - unsupported pictureFormat %s", imageInfo.getFormat());
            }
        }

        public static void onShutter(CLog.Tag tag, STPictureCallback stPictureCallback, int sequenceId, Long timestamp,
                CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onShutter - sTPictureCallback(%s), sequenceId %d, timestamp %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(stPictureCallback)), sequenceId, timestamp, camDevice);
            // The work is handed to a CallbackConsumer built from the sequence id, the timestamp,
            // the device and the constant 6. Optional applies it only when the callback is
            // non-null, and a null timestamp is logged as null through %s.
            Optional.ofNullable(stPictureCallback).ifPresent(new CallbackConsumer(sequenceId, timestamp, camDevice, 6));
        }

        /**
         * frameNumber is only logged; -1 stands for a sequence that ended without a frame.
         */
        public static void onPictureSequenceCompleted(CLog.Tag tag, STPictureCallback stPictureCallback, int sequenceId,
                long frameNumber, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onPictureSequenceCompleted - sTPictureCallback(%s), sequenceId %d, frameNumber %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(stPictureCallback)), sequenceId, frameNumber, camDevice);
            // frameNumber is not forwarded. The callback receives only the sequence id and the
            // device.
            Optional.ofNullable(stPictureCallback).ifPresent(cb -> cb.onPictureSequenceCompleted(sequenceId, camDevice));
        }

        public static void onPictureTakenWithError(CLog.Tag tag, STPictureCallback stPictureCallback, int error, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onPictureTakenWithError - sTPictureCallback(%s), error %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(stPictureCallback)), error, camDevice);
            Optional.ofNullable(stPictureCallback).ifPresent(cb -> {
                cb.onPictureTakenWithError(error, camDevice);
            });
        }

        /**
         * Same null handling and format routing as onPictureTaken, but the delivery goes to
         * onUnProcessedPictureTaken.
         */
        public static void onUnProcessedPictureTaken(CLog.Tag tag, STPictureCallback stPictureCallback, ImageBuffer pictureData,
                ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onUnProcessedPictureTaken - sTPictureCallback(%s), pictureData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(stPictureCallback)), pictureData, camDevice);
            if (stPictureCallback == null || pictureData == null) {
                return;
            }

            ImageInfo imageInfo = pictureData.getImageInfo();
            // This builder chain adds setPicType from the ImageInfo, which the chain in
            // onPictureTaken above does not. The processed option again defaults to 0.
            PictureDataInfo pictureDataInfo = new PictureDataInfo.Builder(imageInfo.getFormat(), imageInfo.getSize(),
                    imageInfo.getCaptureResult()).setProcessedOption(
                    Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0)).setPicType(
                    imageInfo.getPicType()).build();
            switch (imageInfo.getFormat()) {
                case JPEG, HEIC -> stPictureCallback.onUnProcessedPictureTaken(createByteBuffer(pictureData), pictureDataInfo, camDevice);
                case YUV_420_888 -> stPictureCallback.onUnProcessedPictureTaken(createPackedByteBuffer(pictureData), pictureDataInfo,
                        camDevice);
                default -> CLog.e(tag, "STPictureCallbackHelper onUnProcessedPictureTaken - unsupported pictureFormat %s",
                        imageInfo.getFormat());
            }
        }
    }

    /**
     * Unlike the other picture helpers, burst pictures are neither copied nor format-checked here.
     * The ImageBuffer goes to the forwarder exactly as received.
     */
    public static final class BurstPictureCallbackHelper {
        public static void onBurstPictureTaken(CLog.Tag tag,
                BurstPictureBufferCallbackForwarder burstPictureCallbackForwarder, ImageBuffer pictureData,
                CamDevice camDevice) {
            CLog.i(tag,
                    "BurstPictureCallbackHelper onBurstPictureTaken - burstPictureCallbackForwarder %s, pictureData %s, camDevice %s",
                    burstPictureCallbackForwarder, pictureData, camDevice);
            // Only a null forwarder is skipped. A null pictureData is still passed on to the
            // forwarder.
            Optional.ofNullable(burstPictureCallbackForwarder).ifPresent(fw -> fw.onBurstPictureTaken(pictureData, camDevice));
        }

        /**
         * The start goes straight to the target on the calling thread; pictures and the completion
         * travel through the forwarder's BufferForwarder.
         */
        public static void onBurstPictureStarted(CLog.Tag tag, BurstPictureBufferCallbackForwarder burstPictureCallbackForwarder,
                int sequenceId, CamDevice camDevice) {
            CLog.i(tag, "BurstPictureCallbackHelper onBurstPictureStarted - burstPictureCallbackForwarder %s, sequenceId %d, camDevice %s",
                    burstPictureCallbackForwarder, sequenceId, camDevice);
            // If getTarget returns null, map leaves the Optional empty and nothing is called, so a
            // forwarder without a target silently drops the start.
            Optional.ofNullable(burstPictureCallbackForwarder).map(BurstPictureBufferCallbackForwarder::getTarget)
                    .ifPresent(cb -> cb.onBurstPictureStarted(sequenceId, camDevice));
        }

        public static void onBurstPictureCompleted(CLog.Tag tag, BurstPictureBufferCallbackForwarder burstPictureCallbackForwarder,
                int sequenceId, CamDevice camDevice) {
            CLog.i(tag, "BurstPictureCallbackHelper onBurstPictureCompleted - burstPictureCallbackForwarder %s, sequenceId %d, camDevice %s",
                    burstPictureCallbackForwarder, sequenceId, camDevice);
            // The completion passes only the sequence id. camDevice is logged but not handed to
            // the forwarder.
            Optional.ofNullable(burstPictureCallbackForwarder).ifPresent(fw -> fw.onBurstPictureCompleted(sequenceId));
        }
    }

    public static class PictureCallbackHelper {
        /**
         * This is a package-private direct call: pictureCallback must be non-null, nothing is
         * logged, and the request id and timestamp reach onShutter unchanged.
         */
        static void notifyPictureCaptureStarted(int requestId, Long timestamp, CamDevice camDevice, PictureCallback pictureCallback) {
            pictureCallback.onShutter(requestId, timestamp, camDevice);
        }

        /**
         * completedFrameCount is a boxed Long handed on without unboxing, so a null value reaches
         * the callback as null.
         */
        static void notifyPictureCaptureCompleted(int requestId, Long completedFrameCount, CamDevice camDevice,
                PictureCallback pictureCallback) {
            pictureCallback.onCaptureAvailable(requestId, completedFrameCount, camDevice);
        }

        /**
         * Maps progress straight to onProcessingFrameCollected without logging. The callback must
         * be non-null.
         */
        static void notifyPictureProcessProgress(int requestId, int progress, CamDevice camDevice, PictureCallback pictureCallback) {
            pictureCallback.onProcessingFrameCollected(requestId, progress, camDevice);
        }

        public static void onError(CLog.Tag tag, PictureCallback pictureCallback, int error, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onError - pictureCallback(%s), reason %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), error, camDevice);
            Optional.ofNullable(pictureCallback).ifPresent(cb -> {
                cb.onError(error, camDevice);
            });
        }

        public static void onProcessingFrameCollected(CLog.Tag tag, PictureCallback pictureCallback, int requestId, int progress,
                CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onProcessingFrameCollected - pictureCallback(%s), requestId %d, progress %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), requestId, progress, camDevice);
            // A PictureStatusDispatcher receives the request id, the progress, the device and the
            // constant 0. Optional applies it only to a non-null callback, and what it calls
            // depends on that class.
            Optional.ofNullable(pictureCallback).ifPresent(new PictureStatusDispatcher(requestId, progress, camDevice, 0));
        }

        public static void onProgress(CLog.Tag tag, PictureCallback pictureCallback, int progress, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onProgress - pictureCallback(%s), progress %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), progress, camDevice);
            Optional.ofNullable(pictureCallback).ifPresent(cb -> {
                cb.onProgress(progress, camDevice);
            });
        }

        public static void onProcessingPictureTaken(CLog.Tag tag, PictureCallback pictureCallback, ImageBuffer pictureData,
                ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onProcessingPictureTaken - pictureCallback(%s), pictureData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), pictureData, camDevice);
            if (pictureCallback == null || pictureData == null) {
                return;
            }

            ImageInfo imageInfo = pictureData.getImageInfo();
            // YUV_420_888 is copied here with createByteBuffer rather than repacked, unlike the ST
            // and thumbnail paths. The receiver therefore gets the source layout, including any
            // stride padding.
            switch (imageInfo.getFormat()) {
                case YUV_420_888, JPEG, HEIC -> {
                    // extraBundle is read only inside this branch, so unsupported formats never
                    // touch it. A missing processed option becomes 0.
                    pictureCallback.onProcessingPictureTaken(createByteBuffer(pictureData),
                            new PictureDataInfo.Builder(imageInfo.getFormat(), imageInfo.getSize(), imageInfo.getCaptureResult()
                            ).setProcessedOption(Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)
                            ).orElse(0)).build(), camDevice);
                }
                default ->
                        CLog.e(tag, "PictureCallbackHelper onProcessingPictureTaken - unsupported pictureFormat %s", imageInfo.getFormat());
            }
        }

        public static void onPictureTaken(CLog.Tag tag, PictureCallback pictureCallback, ImageBuffer processedPictureData,
                ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onPictureTaken - pictureCallback(%s), pictureData %s, camDevice: %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), processedPictureData, camDevice);
            if (pictureCallback == null || processedPictureData == null) {
                return;
            }

            ImageInfo imageInfo = processedPictureData.getImageInfo();
            // Same routing and copying as onProcessingPictureTaken, with YUV again copied
            // unpacked, but the result is delivered through onPictureTaken.
            switch (imageInfo.getFormat()) {
                case YUV_420_888, JPEG, HEIC -> {
                    pictureCallback.onPictureTaken(createByteBuffer(processedPictureData),
                            new PictureDataInfo.Builder(imageInfo.getFormat(), imageInfo.getSize(), imageInfo.getCaptureResult()
                            ).setProcessedOption(Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)
                            ).orElse(0)).build(), camDevice);
                }
                default ->
                        CLog.e(tag, "PictureCallbackHelper onPictureTaken - unsupported pictureFormat %s", imageInfo.getFormat());
            }
        }

        /**
         * timestamp is a boxed Long and is passed on without a null check.
         */
        public static void onShutter(CLog.Tag tag, PictureCallback pictureCallback, int requestId, Long timestamp,
                CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onShutter - pictureCallback(%s), requestId %d, timestamp %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), requestId, timestamp, camDevice);
            // Shutter delivery goes through a CallbackConsumer built with the constant 4. It runs
            // only when the callback is non-null.
            Optional.ofNullable(pictureCallback).ifPresent(new CallbackConsumer(requestId, timestamp, camDevice, 4));
        }
    }

    /**
     * Forwards preview Image objects only when they are YUV_420_888. The check uses the platform
     * ImageFormat integer rather than ImgFormat.
     */
    public static class PreviewCallbackHelper {
        public static void onPreviewFrame(CLog.Tag tag, PreviewBufferCallbackForwarder previewCallbackForwarder,
                Image previewData, CamDevice camDevice) {
            // Unlike the other helpers, nothing is logged on entry. Successful calls produce no
            // log line, and null inputs return silently.
            if (previewCallbackForwarder == null || previewData == null) {
                return;
            }

            if (ImageFormat.YUV_420_888 == previewData.getFormat()) {
                // The Image is forwarded as the same object, with no copy made in this method.
                previewCallbackForwarder.onPreviewFrame(previewData, camDevice);
            } else {
                // %d prints the raw integer format code returned by Image.getFormat.
                CLog.e(tag, "PreviewCallbackHelper onPreviewFrame - unsupported previewFormat %d", previewData.getFormat());
            }
        }
    }

    public static class PostProcessorStatusCallbackHelper {
        public static void onPostProcessorSequenceCountChanged(CLog.Tag tag, PostProcessorStatusCallback postProcessorStatusCallback,
                int activatedSequenceCount, int pendingSequenceCount, CamDevice camDevice) {
            CLog.i(tag, "PostProcessorCallbackHelper onPostProcessorSequenceCountChanged - PostProcessorStatusCallback(%s), "
                            + "activated(%d), pending(%d), camDevice %s",
                    Integer.toHexString(System.identityHashCode(postProcessorStatusCallback)), activatedSequenceCount,
                    pendingSequenceCount, camDevice);
            // The two counts go to a PictureStatusDispatcher along with the constant 1, applied
            // only to a non-null callback. The counts are logged but not checked for range or
            // order.
            Optional.ofNullable(postProcessorStatusCallback).ifPresent(
                    new PictureStatusDispatcher(activatedSequenceCount, pendingSequenceCount, camDevice, 1));
        }

        /**
         * This is a direct, unlogged call: postProcessorStatusCallback must be non-null, and both
         * counts pass through unchanged.
         */
        static void notifyPostProcessorStatus(int activatedSequenceCount, int pendingSequenceCount, CamDevice camDevice,
                PostProcessorStatusCallback postProcessorStatusCallback) {
            postProcessorStatusCallback.onPostProcessorSequenceCountChanged(activatedSequenceCount, pendingSequenceCount, camDevice);
        }
    }

    /**
     * Picture data as the picture callbacks take it: JPEG and HEIC copied as they are, YUV
     * repacked to NV21, anything else (RAW, DNG) copied byte for byte.
     */
    private static ByteBuffer createPictureBuffer(ImageBuffer pictureData) {
        return pictureData.getImageInfo().getFormat() == ImgFormat.YUV_420_888
                ? createPackedByteBuffer(pictureData) : createByteBuffer(pictureData);
    }

    /**
     * Shared by the Astro and SwNd helpers. It builds the format, size and capture result plus the
     * processed option, which defaults to 0 when the bundle holds none. extraBundle must be
     * non-null because it is read unconditionally.
     */
    private static PictureDataInfo createPictureDataInfo(ImageBuffer pictureData, ExtraBundle extraBundle) {
        ImageInfo imageInfo = pictureData.getImageInfo();
        return new PictureDataInfo.Builder(imageInfo.getFormat(), imageInfo.getSize(), imageInfo.getCaptureResult())
                .setProcessedOption(Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0)).build();
    }

    /**
     * Astro pictures are not format-checked. createPictureBuffer decides between packing and plain
     * copying, so every format reaches the callback.
     */
    public static final class AstroPictureCallbackHelper {
        /**
         * This is a package-private direct call: frameIndex and frameNumber reach onShutter
         * unchanged, and astroPictureCallback must be non-null.
         */
        static void notifyAstroCaptureStarted(int frameIndex, Long frameNumber, CamDevice camDevice,
                AstroPictureCallback astroPictureCallback) {
            astroPictureCallback.onShutter(frameIndex, frameNumber, camDevice);
        }

        static void notifyAstroCaptureCompleted(int frameIndex, Long frameNumber, CamDevice camDevice,
                AstroPictureCallback astroPictureCallback) {
            astroPictureCallback.onCaptureAvailable(frameIndex, frameNumber, camDevice);
        }

        public static void onProgress(CLog.Tag tag, AstroPictureCallback astroPictureCallback, int progress, CamDevice camDevice) {
            CLog.i(tag, "AstroPictureCallbackHelper onProgress - astroPictureCallback(%s), progress %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(astroPictureCallback)), progress, camDevice);
            Optional.ofNullable(astroPictureCallback).ifPresent(cb -> cb.onProgress(progress, camDevice));
        }

        public static void onError(CLog.Tag tag, AstroPictureCallback astroPictureCallback, int error, CamDevice camDevice) {
            CLog.i(tag, "AstroPictureCallbackHelper onError - astroPictureCallback(%s), error %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(astroPictureCallback)), error, camDevice);
            Optional.ofNullable(astroPictureCallback).ifPresent(cb -> cb.onError(error, camDevice));
        }

        public static void onShutter(CLog.Tag tag, AstroPictureCallback astroPictureCallback, int frameIndex, Long frameNumber,
                CamDevice camDevice) {
            CLog.i(tag, "AstroPictureCallbackHelper onShutter - astroPictureCallback(%s), frameIndex %d, frameNumber %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(astroPictureCallback)), frameIndex, frameNumber, camDevice);
            // A CallbackConsumer takes the constant 0 here and 1 in onCaptureAvailable below. Each
            // is applied only when the callback is non-null.
            Optional.ofNullable(astroPictureCallback).ifPresent(new CallbackConsumer(frameIndex, frameNumber, camDevice, 0));
        }

        public static void onCaptureAvailable(CLog.Tag tag, AstroPictureCallback astroPictureCallback, int frameIndex,
                Long frameNumber, CamDevice camDevice) {
            CLog.i(tag, "AstroPictureCallbackHelper onCaptureAvailable - astroPictureCallback(%s), frameIndex %d, frameNumber %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(astroPictureCallback)), frameIndex, frameNumber, camDevice);
            Optional.ofNullable(astroPictureCallback).ifPresent(new CallbackConsumer(frameIndex, frameNumber, camDevice, 1));
        }

        public static void onPictureTaken(CLog.Tag tag, AstroPictureCallback astroPictureCallback, ImageBuffer pictureData,
                ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "AstroPictureCallbackHelper onPictureTaken - astroPictureCallback(%s), pictureData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(astroPictureCallback)), pictureData, camDevice);
            // Null inputs are dropped with no error log, and any other format passes straight to
            // the callback.
            if (astroPictureCallback != null && pictureData != null) {
                astroPictureCallback.onPictureTaken(createPictureBuffer(pictureData), createPictureDataInfo(pictureData, extraBundle),
                        camDevice);
            }
        }

        /**
         * Raw and calibration pictures take the same createPictureBuffer and createPictureDataInfo
         * path as normal pictures. Only the callback method differs.
         */
        public static void onRawPictureTaken(CLog.Tag tag, AstroPictureCallback astroPictureCallback, ImageBuffer pictureData,
                ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "AstroPictureCallbackHelper onRawPictureTaken - astroPictureCallback(%s), pictureData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(astroPictureCallback)), pictureData, camDevice);
            if (astroPictureCallback != null && pictureData != null) {
                astroPictureCallback.onRawPictureTaken(createPictureBuffer(pictureData), createPictureDataInfo(pictureData, extraBundle),
                        camDevice);
            }
        }

        public static void onCalibrationPictureTaken(CLog.Tag tag, AstroPictureCallback astroPictureCallback, ImageBuffer pictureData,
                ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "AstroPictureCallbackHelper onCalibrationPictureTaken - astroPictureCallback(%s), pictureData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(astroPictureCallback)), pictureData, camDevice);
            if (astroPictureCallback != null && pictureData != null) {
                astroPictureCallback.onCalibrationPictureTaken(createPictureBuffer(pictureData),
                        createPictureDataInfo(pictureData, extraBundle), camDevice);
            }
        }
    }

    /**
     * Provides shutter and availability signals plus the start and completion of a burst sequence.
     * No image data passes through this helper.
     */
    public static final class MultiExposurePictureCallbackHelper {
        static void notifyMultiExposureCaptureStarted(int requestId, Long timestamp, CamDevice camDevice,
                MultiExposurePictureCallback multiExposurePictureCallback) {
            multiExposurePictureCallback.onShutter(requestId, timestamp, camDevice);
        }

        /**
         * completedFrameCount is forwarded as a boxed Long, null included. The callback must be
         * non-null.
         */
        static void notifyMultiExposureCaptureCompleted(int requestId, Long completedFrameCount, CamDevice camDevice,
                MultiExposurePictureCallback multiExposurePictureCallback) {
            multiExposurePictureCallback.onCaptureAvailable(requestId, completedFrameCount, camDevice);
        }

        public static void onMultiExposureBurstPictureStarted(CLog.Tag tag, MultiExposurePictureCallback multiExposurePictureCallback,
                int sequenceId, CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onMultiExposureBurstPictureStarted - callback(%s), sequenceId %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), sequenceId, camDevice);
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(cb -> cb.onMultiExposureBurstPictureStarted(sequenceId, camDevice));
        }

        public static void onMultiExposureBurstPictureCompleted(CLog.Tag tag, MultiExposurePictureCallback multiExposurePictureCallback,
                int sequenceId, CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onMultiExposureBurstPictureCompleted - callback(%s), sequenceId %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), sequenceId, camDevice);
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(cb -> cb.onMultiExposureBurstPictureCompleted(sequenceId, camDevice));
        }

        public static void onShutter(CLog.Tag tag, MultiExposurePictureCallback multiExposurePictureCallback, int requestId,
                Long timestamp, CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onShutter - callback(%s), requestId %d, timestamp %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), requestId, timestamp, camDevice);
            // The CallbackConsumer is built with the constant 2 here and 3 in onCaptureAvailable.
            // Both skip a null callback.
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(new CallbackConsumer(requestId, timestamp, camDevice, 2));
        }

        public static void onCaptureAvailable(CLog.Tag tag, MultiExposurePictureCallback multiExposurePictureCallback, int requestId,
                Long completedFrameCount, CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onCaptureAvailable - callback(%s), requestId %d, frame %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), requestId, completedFrameCount, camDevice);
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(new CallbackConsumer(requestId, completedFrameCount, camDevice, 3));
        }

        public static void onError(CLog.Tag tag, MultiExposurePictureCallback multiExposurePictureCallback, int error,
                CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onError - callback(%s), error %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), error, camDevice);
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(cb -> cb.onError(error, camDevice));
        }
    }

    /**
     * Follows the Astro pattern: direct shutter and availability calls, CallbackConsumer constants
     * 7 and 8, and picture delivery through createPictureBuffer with no format check.
     */
    public static final class SwNdFilterPictureCallbackHelper {
        static void notifySwNdFilterCaptureStarted(int requestId, Long frameNumber, CamDevice camDevice,
                SwNdFilterPictureCallback swNdFilterPictureCallback) {
            swNdFilterPictureCallback.onShutter(requestId, frameNumber, camDevice);
        }

        static void notifySwNdFilterCaptureCompleted(int requestId, Long frameNumber, CamDevice camDevice,
                SwNdFilterPictureCallback swNdFilterPictureCallback) {
            swNdFilterPictureCallback.onCaptureAvailable(requestId, frameNumber, camDevice);
        }

        public static void onProgress(CLog.Tag tag, SwNdFilterPictureCallback swNdFilterPictureCallback, int progress,
                CamDevice camDevice) {
            CLog.i(tag, "SwNdFilterPictureCallbackHelper onProgress - callback(%s), progress %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(swNdFilterPictureCallback)), progress, camDevice);
            Optional.ofNullable(swNdFilterPictureCallback).ifPresent(cb -> cb.onProgress(progress, camDevice));
        }

        public static void onError(CLog.Tag tag, SwNdFilterPictureCallback swNdFilterPictureCallback, int error, CamDevice camDevice) {
            CLog.i(tag, "SwNdFilterPictureCallbackHelper onError - callback(%s), error %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(swNdFilterPictureCallback)), error, camDevice);
            Optional.ofNullable(swNdFilterPictureCallback).ifPresent(cb -> cb.onError(error, camDevice));
        }

        public static void onShutter(CLog.Tag tag, SwNdFilterPictureCallback swNdFilterPictureCallback, int requestId,
                Long frameNumber, CamDevice camDevice) {
            CLog.i(tag, "SwNdFilterPictureCallbackHelper onShutter - callback(%s), requestId %d, frameNumber %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(swNdFilterPictureCallback)), requestId, frameNumber, camDevice);
            Optional.ofNullable(swNdFilterPictureCallback).ifPresent(new CallbackConsumer(requestId, frameNumber, camDevice, 7));
        }

        public static void onCaptureAvailable(CLog.Tag tag, SwNdFilterPictureCallback swNdFilterPictureCallback, int requestId,
                Long frameNumber, CamDevice camDevice) {
            CLog.i(tag, "SwNdFilterPictureCallbackHelper onCaptureAvailable - callback(%s), requestId %d, frameNumber %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(swNdFilterPictureCallback)), requestId, frameNumber, camDevice);
            Optional.ofNullable(swNdFilterPictureCallback).ifPresent(new CallbackConsumer(requestId, frameNumber, camDevice, 8));
        }

        public static void onPictureTaken(CLog.Tag tag, SwNdFilterPictureCallback swNdFilterPictureCallback, ImageBuffer pictureData,
                ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "SwNdFilterPictureCallbackHelper onPictureTaken - callback(%s), pictureData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(swNdFilterPictureCallback)), pictureData, camDevice);
            // Delivery needs both inputs to be non-null. Otherwise the call ends after the log
            // line and no error is reported.
            if (swNdFilterPictureCallback != null && pictureData != null) {
                swNdFilterPictureCallback.onPictureTaken(createPictureBuffer(pictureData),
                        createPictureDataInfo(pictureData, extraBundle), camDevice);
            }
        }

        /**
         * Raw pictures use the same conversion as onPictureTaken, so the only difference is which
         * callback method receives the buffer.
         */
        public static void onRawPictureTaken(CLog.Tag tag, SwNdFilterPictureCallback swNdFilterPictureCallback, ImageBuffer pictureData,
                ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "SwNdFilterPictureCallbackHelper onRawPictureTaken - callback(%s), pictureData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(swNdFilterPictureCallback)), pictureData, camDevice);
            if (swNdFilterPictureCallback != null && pictureData != null) {
                swNdFilterPictureCallback.onRawPictureTaken(createPictureBuffer(pictureData),
                        createPictureDataInfo(pictureData, extraBundle), camDevice);
            }
        }
    }
}
