/*
 * Keeps a map from Key constants to values, and every instance method holds the bundle's own lock.
 * putBufferAsSingleUseFile parks a buffer in a temporary file as a SingleUseFile entry. get turns
 * that entry back into a new buffer once and deletes the file, while remove and release delete the
 * file unread. release also frees each BufferBase value still held, leaving the bundle empty.
 */
package com.samsung.android.camera.core2;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.util.BufferBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.filter.SemFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Typed side data that travels with a picture through makers, nodes and processors. Each value
 * is stored under a Key constant whose type parameter fixes the value's type. A bundle from
 * obtain(other) starts as a copy of the other's entries; later changes to either stay apart.
 */
public final class ExtraBundle {
    private static final CLog.Tag TAG = new CLog.Tag("ExtraBundle");

    // PROCESSOR_INFO_PROCESS_TYPE values (ProcessRequest.ProcessType ids)
    public static final int PROCESS_TYPE_IMMEDIATE_PROCESS = 1;
    public static final int PROCESS_TYPE_POST_PROCESS = 2;

    /**
     * Callers must pass these shared instances: a new Key with the same name finds nothing,
     * because lookups go by the object.
     */
    public static final Key<Integer> BEAUTY_CONTROL_PREVIEW_BRIGHTEN = new Key<>("BEAUTY_CONTROL_PREVIEW_BRIGHTEN");
    public static final Key<Integer> BOKEH_INFO_SEF_TYPE = new Key<>("BOKEH_INFO_SEF_TYPE");
    /**
     * The maker's private settings of the capture (MakerPrivateKey to value).
     */
    @SuppressWarnings("rawtypes")
    public static final Key<ConcurrentHashMap> CONTROL_MAKER_PRIVATE_KEYS = new Key<>("CONTROL_MAKER_PRIVATE_KEYS");
    public static final Key<Integer> CONTROL_PREVIEW_SENSOR_CAPTURE_EV = new Key<>("CONTROL_PREVIEW_SENSOR_CAPTURE_EV");
    public static final Key<ImageBuffer> DATA_DRAFT_JPEG = new Key<>("DATA_DRAFT_JPEG");
    public static final Key<ImageBuffer> DATA_EXTRA_IMAGE_BUFFER = new Key<>("DATA_EXTRA_IMAGE_BUFFER");
    public static final Key<ImageBuffer> DATA_EXTRA_YUV_IMAGE_FOR_GAIN_MAP = new Key<>("DATA_EXTRA_YUV_IMAGE_FOR_GAIN_MAP");
    public static final Key<Rect[]> DATA_FACES = new Key<>("DATA_FACES");
    public static final Key<int[]> DATA_FACE_IDS = new Key<>("DATA_FACE_IDS");
    public static final Key<float[]> DATA_FACE_OUTLINE_POINT = new Key<>("DATA_FACE_OUTLINE_POINT");
    public static final Key<byte[]> DNG_DATA_DNG_EXTRA_METADATA = new Key<>("DNG_DATA_DNG_EXTRA_METADATA");
    public static final Key<ImageBuffer> DNG_DATA_PROCESSED_RAW_FRAME = new Key<>("DNG_DATA_PROCESSED_RAW_FRAME");
    public static final Key<PrivateMetadata.DngLinearCompressionMode> DNG_INFO_LINEAR_COMPRESSION_MODE = new Key<>("DNG_INFO_LINEAR_COMPRESSION_MODE");
    public static final Key<Integer> DNG_INFO_RAW_DATA_FORMAT = new Key<>("DNG_INFO_RAW_DATA_FORMAT");
    public static final Key<ImageBuffer> DNG_RESULT_DNG = new Key<>("DNG_RESULT_DNG");
    public static final Key<Boolean> DUAL_BOKEH_INFO_RELIGHT_SUPPORTED = new Key<>("DUAL_BOKEH_INFO_RELIGHT_SUPPORTED");
    public static final Key<Integer> GPPM_TASK_MODE = new Key<>("GPPM_TASK_MODE");
    public static final Key<Rect> HDR_CROP_REGION = new Key<>("HDR_CROP_REGION");
    public static final Key<Integer> HDR_MOTION_STATE = new Key<>("HDR_MOTION_STATE");
    public static final Key<Rect[]> HUMAN_TRACKING_NORMALIZED_BODY_DATA = new Key<>("HUMAN_TRACKING_NORMALIZED_BODY_DATA");
    public static final Key<Rect[]> HUMAN_TRACKING_NORMALIZED_FACE_DATA = new Key<>("HUMAN_TRACKING_NORMALIZED_FACE_DATA");
    public static final Key<byte[]> HUMAN_TRACKING_PROCESS_RESULT = new Key<>("HUMAN_TRACKING_PROCESS_RESULT");
    public static final Key<Long> INFO_BOOTING_TIME = new Key<>("INFO_BOOTING_TIME");
    public static final Key<CamCapability> INFO_CAMCAPABILITY = new Key<>("INFO_CAMCAPABILITY");
    public static final Key<ImageUtils.CaptureDateTime> INFO_CAPTURE_DATE_TIME = new Key<>("INFO_CAPTURE_DATE_TIME");
    public static final Key<Integer> INFO_CAPTURE_TYPE = new Key<>("INFO_CAPTURE_TYPE");
    public static final Key<Float> INFO_EV_COMP = new Key<>("INFO_EV_COMP");
    public static final Key<Integer> INFO_EXTRA_YUV_IMAGE_FOR_GAIN_MAP_EV = new Key<>("INFO_EXTRA_YUV_IMAGE_FOR_GAIN_MAP_EV");
    public static final Key<BitSet> INFO_PREPROCESSING_OPTION = new Key<>("INFO_PREPROCESSING_OPTION");
    public static final Key<Integer> INFO_PROCESSED_OPTION = new Key<>("INFO_PROCESSED_OPTION");
    public static final Key<Size> INFO_RESULT_CAPTURE_SIZE = new Key<>("INFO_RESULT_CAPTURE_SIZE");
    public static final Key<Integer> INFO_RESULT_IMAGE_FORMAT = new Key<>("INFO_RESULT_IMAGE_FORMAT");
    public static final Key<Size> INFO_RESULT_RAW_SIZE = new Key<>("INFO_RESULT_RAW_SIZE");
    public static final Key<Integer> INFO_SCENE_OPTIMIZER_MODE = new Key<>("INFO_SCENE_OPTIMIZER_MODE");
    public static final Key<Integer> JPEG_INFO_MODIFIED_ORIENTATION = new Key<>("JPEG_INFO_MODIFIED_ORIENTATION");
    public static final Key<Boolean> JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE = new Key<>("JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE");
    public static final Key<Integer> MFRP_INFO_HDR_MODE = new Key<>("MFRP_INFO_HDR_MODE");
    public static final Key<ImageBuffer> MULTI_PICTURE_DATA_CONFIDENCE = new Key<>("MULTI_PICTURE_DATA_CONFIDENCE");
    public static final Key<ImageBuffer> MULTI_PICTURE_DATA_DUAL_PIXEL = new Key<>("MULTI_PICTURE_DATA_DUAL_PIXEL");
    public static final Key<ImageBuffer> MULTI_PICTURE_DATA_EXTRA_IMAGE = new Key<>("MULTI_PICTURE_DATA_EXTRA_IMAGE");
    public static final Key<File> MULTI_PICTURE_DATA_RESULT_FILE = new Key<>("MULTI_PICTURE_DATA_RESULT_FILE");
    public static final Key<ImageBuffer> MULTI_PICTURE_DATA_TOF_DEPTH = new Key<>("MULTI_PICTURE_DATA_TOF_DEPTH");
    public static final Key<Integer> MULTI_PICTURE_INFO_MAX_INPUT_COUNT = new Key<>("MULTI_PICTURE_INFO_MAX_INPUT_COUNT");
    public static final Key<Integer> MULTI_PICTURE_INFO_PP_SEQUENCE_ID = new Key<>("MULTI_PICTURE_INFO_PP_SEQUENCE_ID");
    public static final Key<Integer> MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT = new Key<>("MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT");
    public static final Key<byte[]> NIGHT_INFO_PROCESS_RESULT = new Key<>("NIGHT_INFO_PROCESS_RESULT");
    public static final Key<String> NON_DESTRUCTION_ORIGIN_PATH = new Key<>("NON_DESTRUCTION_ORIGIN_PATH");
    public static final Key<Integer> PROCESSOR_INFO_PROCESS_TYPE = new Key<>("PROCESSOR_INFO_PROCESS_TYPE");
    public static final Key<Integer> PROCESS_FAIL_INFO = new Key<>("PROCESS_FAIL_INFO");
    public static final Key<Integer> PRO_EXPERT_SAVE_OPTION = new Key<>("PRO_EXPERT_SAVE_OPTION");
    public static final Key<Integer> REALTIME_OVER_HEAT_HINT = new Key<>("REALTIME_OVER_HEAT_HINT");
    public static final Key<Map<SefNode.SefNodeParam, byte[]>> SEF_CONTROL_NODE_PARAM_MAP = new Key<>("SEF_CONTROL_NODE_PARAM_MAP");
    public static final Key<Pair<Integer, Map<Integer, byte[]>>> SEF_CONTROL_PROCESS = new Key<>("SEF_CONTROL_PROCESS");
    public static final Key<Integer> SEF_INFO_SAVE_DATA_TYPE = new Key<>("SEF_INFO_SAVE_DATA_TYPE");
    public static final Key<SemFilter> SEM_FILTER_INFO = new Key<>("SEM_FILTER_INFO");
    public static final Key<byte[]> SINGLE_BOKEH_DATA_PREVIEW_COLOR = new Key<>("SINGLE_BOKEH_DATA_PREVIEW_COLOR");
    public static final Key<Integer> SINGLE_BOKEH_DATA_PREVIEW_COLOR_FORMAT = new Key<>("SINGLE_BOKEH_DATA_PREVIEW_COLOR_FORMAT");
    public static final Key<int[]> SINGLE_BOKEH_DATA_PREVIEW_INSTANCE_INFO = new Key<>("SINGLE_BOKEH_DATA_PREVIEW_INSTANCE_INFO");
    public static final Key<Rect[]> SINGLE_BOKEH_DATA_PREVIEW_INSTANCE_ROI = new Key<>("SINGLE_BOKEH_DATA_PREVIEW_INSTANCE_ROI");
    public static final Key<int[][]> SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_X = new Key<>("SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_X");
    public static final Key<int[][]> SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_Y = new Key<>("SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_Y");
    public static final Key<Boolean> SINGLE_BOKEH_INFO_NEED_CROP_PICTURE = new Key<>("SINGLE_BOKEH_INFO_NEED_CROP_PICTURE");
    public static final Key<Face[]> SINGLE_BOKEH_INFO_PREVIEW_FACES = new Key<>("SINGLE_BOKEH_INFO_PREVIEW_FACES");
    public static final Key<Size> SINGLE_BOKEH_INFO_PREVIEW_SIZE = new Key<>("SINGLE_BOKEH_INFO_PREVIEW_SIZE");
    public static final Key<Integer> SINGLE_BOKEH_INFO_PREVIEW_STATUS = new Key<>("SINGLE_BOKEH_INFO_PREVIEW_STATUS");
    public static final Key<Boolean> SINGLE_BOKEH_INFO_RELIGHT_SUPPORTED = new Key<>("SINGLE_BOKEH_INFO_RELIGHT_SUPPORTED");
    public static final Key<WatermarkInfo> WATERMARK_INFO = new Key<>("WATERMARK_INFO");

    /**
     * Request id of the capture, read from a picture's capture result; absent unless the
     * device reports it.
     */
    public static final CaptureResult.Key<Integer> REQ_ID =
            new CaptureResult.Key<>("com.samsung.android.camera.core2.ExtraBundle.REQ_ID", Integer.class);

    /**
     * A value is either the stored object itself or a SingleUseFile wrapper, which get, remove,
     * release and obtain each handle apart. Guarded by this.
     */
    private final Map<Key<?>, Object> mValues = new HashMap<>();

    public ExtraBundle() {
    }

    /**
     * Same as calling the constructor: an empty bundle.
     */
    public static ExtraBundle obtain() {
        return new ExtraBundle();
    }

    public static ExtraBundle obtain(ExtraBundle other) {
        ExtraBundle bundle = new ExtraBundle();
        // Locks the source while reading so its entries cannot change mid-copy. The new bundle
        // needs no lock, since nothing else can reach it yet.
        synchronized (other) {
            for (Map.Entry<Key<?>, Object> entry : other.mValues.entrySet()) {
                Object value = entry.getValue();
                // A file entry gets a copy of its file, so each bundle reads or deletes its own
                // once. Other values, buffers included, are shared by reference, so releasing
                // either bundle releases those buffers for both.
                if (value instanceof SingleUseFile) {
                    try {
                        value = ((SingleUseFile) value).copy();
                    } catch (IOException e) {
                        CLog.e(TAG, "obtain - can't copy " + entry.getKey() + ": " + e);
                        // An entry whose file cannot be copied is logged and left out, and the
                        // remaining entries are still copied.
                        continue;
                    }
                }
                bundle.mValues.put(entry.getKey(), value);
            }
        }
        return bundle;
    }

    /**
     * A value stored with putBufferAsSingleUseFile is read back from its file on the first get,
     * and the file and the entry are removed then.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Key<T> key) {
        Object value = mValues.get(key);
        // After the first get of a file entry, a second get of the same key returns null.
        if (value instanceof SingleUseFile) {
            // The entry is removed before loading, so it is gone even if load throws; load itself
            // deletes the file in its finally block.
            mValues.remove(key);
            return (T) ((SingleUseFile) value).load();
        }
        return (T) value;
    }

    /**
     * Returns the previous value, or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T put(Key<T> key, T value) {
        // HashMap accepts null, so storing null makes get return null, as for an absent key.
        return (T) mValues.put(key, value);
    }

    /**
     * Returns the value now stored under the key: the existing one, or the given one if there
     * was none.
     */
    public synchronized <T> T putIfAbsent(Key<T> key, T value) {
        // get and put take the same lock again, which Java monitors allow. A stored null counts as
        // absent and is replaced.
        T current = get(key);
        if (current == null) {
            put(key, value);
            return value;
        }
        return current;
    }

    /**
     * A file entry's file is deleted without being read; removing an absent key does nothing.
     */
    public synchronized void remove(Key<?> key) {
        Object value = mValues.remove(key);
        if (value instanceof SingleUseFile) {
            ((SingleUseFile) value).delete();
        }
    }

    /**
     * Ends the bundle's use: the buffers it holds are released, files of single-use entries are
     * deleted and the entries are removed.
     */
    public synchronized void release() {
        // Buffers are released in place; values of any other type are only dropped from the map.
        for (Object value : mValues.values()) {
            if (value instanceof BufferBase) {
                ((BufferBase) value).release();
            } else if (value instanceof SingleUseFile) {
                ((SingleUseFile) value).delete();
            }
        }
        // The bundle stays usable afterwards, just empty.
        mValues.clear();
    }

    /**
     * Keeps the buffer's whole content in a temporary file instead of in memory, so the caller may
     * release the buffer; the first get brings it back in a new buffer. Returns false, storing
     * nothing, when the file can't be written.
     */
    public synchronized <T extends BufferBase> boolean putBufferAsSingleUseFile(Key<T> key, T buffer) {
        File file;
        try {
            // Created in the default temporary directory under an extrabundle_ prefix, before any
            // write is tried.
            file = File.createTempFile("extrabundle_", ".buf");
        } catch (IOException e) {
            CLog.e(TAG, "putBufferAsSingleUseFile - can't create file for " + key + ": " + e);
            return false;
        }
        // Rewinding before and after leaves the caller's buffer at position 0 whether the write
        // succeeds or throws.
        buffer.rewind();
        try {
            buffer.get(file);
        } catch (RuntimeException e) {
            CLog.e(TAG, "putBufferAsSingleUseFile - can't write " + key + ": " + e);
            // On a failed write the partial file is deleted, so nothing stays on disk and nothing
            // is stored.
            file.delete();
            return false;
        } finally {
            buffer.rewind();
        }
        // Clears the old value under the key first, deleting its file if it was a file entry, so
        // the older file is not kept.
        remove(key);
        // Only the image info is taken from the buffer, not the buffer itself, so the caller keeps
        // the buffer and may release it.
        mValues.put(key, new SingleUseFile(file, buffer));
        return true;
    }

    @Override
    public synchronized String toString() {
        // Shows only key names through Key.toString, never values, in hash-map order, for example
        // ExtraBundle[INFO_EV_COMP, WATERMARK_INFO].
        return "ExtraBundle" + mValues.keySet();
    }

    /**
     * Name of one entry of an ExtraBundle; T is the type of its value. Keys compare by identity.
     */
    public static final class Key<T> {
        /**
         * Used only for logging and toString; lookups never read it.
         */
        private final String mName;

        public Key(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * A buffer kept in a file: load() gives back a new buffer of the same kind (an ImageBuffer
     * with the image info the source had), rewound.
     */
    private static final class SingleUseFile {
        private final File mFile;
        private final ImageInfo mImageInfo;

        SingleUseFile(File file, BufferBase source) {
            mFile = file;
            // Image info is recorded only for ImageBuffer sources. For any other buffer it stays
            // null, and load then allocates a DirectBuffer.
            mImageInfo = source instanceof ImageBuffer ? ((ImageBuffer) source).getImageInfo() : null;
        }

        /**
         * Lets copy reuse the image info without a source buffer.
         */
        private SingleUseFile(File file, ImageInfo imageInfo) {
            mFile = file;
            mImageInfo = imageInfo;
        }

        private SingleUseFile copy() throws IOException {
            // Each copy gets its own fresh file, so deleting one copy never touches the other.
            File file = File.createTempFile("extrabundle_", ".buf");
            try {
                Files.copy(mFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // On a failed copy the new file is deleted and the error goes up to obtain, which
                // skips the entry.
                file.delete();
                throw e;
            }
            return new SingleUseFile(file, mImageInfo);
        }

        BufferBase load() {
            // Sized to the file length cast to int, so the buffer exactly fits the bytes
            // putBufferAsSingleUseFile wrote.
            BufferBase buffer = mImageInfo != null
                    ? ImageBuffer.allocate((int) mFile.length(), mImageInfo)
                    : DirectBuffer.allocate((int) mFile.length());
            try {
                buffer.put(mFile);
            } finally {
                // Deleted whether or not reading succeeds, so each file is read at most once.
                delete();
            }
            // Rewound after filling, so the reader starts at position 0.
            buffer.rewind();
            return buffer;
        }

        void delete() {
            // A failed delete is only logged, and the file may stay in the temporary directory.
            if (!mFile.delete()) {
                CLog.w(TAG, "can't delete " + mFile);
            }
        }
    }
}
