/*
 * Applies camera filter effects to captured pictures through a buffered filter processor, and for
 * JPEG or HEIC captures also keeps the untouched original so the edit can be undone later. The
 * lifecycle hooks create and release the filter manager and processor; setEffectMode must run
 * after initialization to load the candidate filter list; setEffectFilter then picks a filter from
 * that list. processPicture reads the mode and filter state these calls leave behind. For encoded
 * captures it saves the original to a hidden folder, records its hash, path and size through a
 * content provider, attaches effect metadata to the capture bundle, and then filters a YUV
 * companion buffer.
 */
package com.samsung.android.camera.core2.node;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.net.Uri;
import android.os.SemSystemProperties;
import android.util.Pair;
import android.util.Size;

import com.google.common.hash.Hashing;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.processor.util.SDCardStorageVolManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.camera.filter.SemFilter;
import com.samsung.android.camera.filter.SemFilterBufferedProcessor;
import com.samsung.android.camera.filter.SemFilterManager;
import com.samsung.android.sdk.SemCompat;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONObject;

public class SecEffectProcessorNode extends Node {
    private static final CLog.Tag SEC_EFFECT_PROCESSOR_TAG = new CLog.Tag(SecEffectProcessorNode.class.getSimpleName());

    /**
     * Public so callers can compare it with getEffectMode(), which returns this id when face shape
     * correction is active.
     */
    public static final int EFFECT_MODE_FACE_SHAPE_CORRECTION = 447;

    /**
     * Multiplier from the stored intensity step to the value sent to the filter and to the effect
     * metadata; for example, step 7 becomes "intensity=70".
     */
    private static final int FILTER_INTENSITY_INTERVAL = 10;
    /**
     * Written as filterType in the effect metadata when a built-in filter is used;
     * NON_DESTRUCTIVE_MY_FILTER_TYPE replaces it for user-generated filters.
     */
    private static final int NON_DESTRUCTIVE_GPU_FILTER_TYPE = 1;
    private static final int NON_DESTRUCTIVE_MY_FILTER_TYPE = 2;
    /**
     * Root for saved originals; a per-user id or "secondary/<SD card filesystem UUID>" is appended
     * to it in processPicture.
     */
    private static final String HIDDEN_FILE_DIRECTORY = "/data/sec/photoeditor/";
    private static final String SEL_EXT = ".sel";
    private static final String MY_FILTER_DIR = "/data/DownFilters/MyFilter";

    /**
     * Provider that receives one row per saved original in insertToDB.
     */
    private static final Uri NON_DESTRUCTION_URI = Uri.parse("content://secmedia/nondestruction");
    private static final int ERROR_UNKNOWN = 0;
    private final Context mContext;
    private final String mSepVersion;
    private SemFilterManager mSemFilterManager;
    private SemFilterBufferedProcessor mSemFilterBufferedProcessor;
    private CamCapability mCamCapability;

    private final NodeCallback mNodeCallback;
    private EffectMode mEffectMode = EffectMode.NONE;
    private List<SemFilter> mSemFilterList;
    private List<SemFilter> mSemMyFilterList;
    /**
     * Name of the last filter that matched in setBasicFilter or setUserGeneratedFilter; a failed
     * lookup leaves it and mIsUserGenerated unchanged, and an invalid mode in setEffectFilter
     * resets it to null.
     */
    private String mFilterName = null;
    private boolean mIsUserGenerated = false;
    /**
     * Raw intensity step as passed to setEffectFilter; it is stored even when the filter lookup
     * fails.
     */
    private int mFilterIntensity;

    /**
     * The system property read here becomes the sepVersion field of every effect metadata string
     * built by getSefValue.
     */
    public SecEffectProcessorNode(CamCapability camCapability, NodeCallback nodeCallback, Context context) {
        super(310, SEC_EFFECT_PROCESSOR_TAG, false);
        mCamCapability = camCapability;
        mNodeCallback = nodeCallback;
        mContext = context;
        mSepVersion = SemSystemProperties.get("ro.build.version.sep");
    }

    public interface NodeCallback {
        void onError(int errorCode);
    }

    public enum EffectMode {
        NONE(0),
        BASIC(100),
        USER_GENERATED(102),
        FACE_SHAPE_CORRECTION(EFFECT_MODE_FACE_SHAPE_CORRECTION),
        ;

        private final int id;

        EffectMode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Ids are distinct, so at most one constant matches; an unknown id maps to NONE instead of
         * throwing.
         */
        public static EffectMode from(int id) {
            return Arrays.stream(EffectMode.values())
                    .filter(effectMode -> effectMode.getId() == id)
                    .findAny()
                    .orElse(EffectMode.NONE);
        }
    }
    
    /**
     * Failures are logged and swallowed, so capture processing goes on even when the row is not
     * inserted; a null result uri is logged as a warning and nothing else happens.
     */
    private void insertToDB(String hashKey, String filePath, int fileSize) {
        ContentValues values = new ContentValues();
        values.put("hash", hashKey);
        values.put("path", filePath);
        values.put("_size", fileSize);

        try {
            CLog.i(SEC_EFFECT_PROCESSOR_TAG, "insertToDB : start");
            Uri uri = mContext.getContentResolver().insert(NON_DESTRUCTION_URI, values);
            if (uri == null) {
                CLog.w(SEC_EFFECT_PROCESSOR_TAG, "insertToDB is failed : result uri is null");
            }
            CLog.i(SEC_EFFECT_PROCESSOR_TAG, "insertToDB : end (" + uri + ")");
        } catch (Exception e) {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "insertToDB is failed : " + e);
        }
    }

    /**
     * Copies the whole buffer into an array, runs the current filter over it and wraps the output
     * in a new buffer; the source is rewound so callers can still read it from the start.
     */
    private ImageBuffer processImage(ImageBuffer srcBuffer) {
        ImageInfo srcImageInfo = srcBuffer.getImageInfo();
        Size srcSize = Objects.requireNonNull(srcImageInfo.getSize());
        StrideInfo srcStrideInfo = srcImageInfo.getStrideInfo();
        byte[] tempArr = new byte[srcBuffer.capacity()];
        srcBuffer.get(tempArr);
        srcBuffer.rewind();

        FileUtils.dumpImageIfEnabled(tempArr, "EffectBeforeAppliedImage", srcImageInfo);
        // Process only YUV Image
        byte[] dstArr = mSemFilterBufferedProcessor.processImage(tempArr, srcSize.getWidth(), srcSize.getHeight(),
                1, srcStrideInfo.getRowStride(), srcStrideInfo.getHeightSlice(), false);
        FileUtils.dumpImageIfEnabled(dstArr, "EffectAfterAppliedImage", srcImageInfo);
        // result buffer's stride info is same as size
        ImageInfo dstImageInfo = ImageInfo.createFrom(srcBuffer.getImageInfo());
        dstImageInfo.setStrideInfo(new StrideInfo(srcSize));
        ImageBuffer buffer = ImageBuffer.allocate(dstArr.length, dstImageInfo);
        buffer.put(dstArr);
        buffer.rewind();
        return buffer;
    }

    private void setBasicFilter(String filterName, String filterPackage, int intensity) {
        // Lists are logged at verbose level so a failed lookup can be compared against what is
        // installed.
        mSemFilterList.forEach(f -> CLog.v(SEC_EFFECT_PROCESSOR_TAG, "FilterList : FilterName %s, FilterPackage %s", f.getFilterName(), f.getPackageName()));
        final Optional<SemFilter> filter = mSemFilterList.stream()
                .filter(f -> filterName.equals(f.getFilterName()) && filterPackage.equals(f.getPackageName()))
                .findAny();
        if (filter.isPresent()) {
            mFilterName = filter.get().getFilterName();
            mIsUserGenerated = false;
            mSemFilterBufferedProcessor.setFilter(filter.get());
            CLog.i(SEC_EFFECT_PROCESSOR_TAG, "setEffect - FilterName : %s, FilterPackage : %s", filterName, filterPackage);
            mSemFilterBufferedProcessor.setFilterParameter(String.format("intensity=%s", intensity * FILTER_INTENSITY_INTERVAL));
        } else {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "Could not find a matching filterID(%s, %s) in FilterList.", filterName, filterPackage);
        }
    }

    /**
     * Same flow as setBasicFilter, but user-generated filters are matched by name alone and mark
     * the result as user generated, which later makes getSefValue hash the filter's lookup image.
     */
    private void setUserGeneratedFilter(String filterID, int intensity) {
        mSemMyFilterList.forEach(f -> CLog.v(SEC_EFFECT_PROCESSOR_TAG, "SemMyFilterList : FilterName %s", f.getFilterName()));
        final Optional<SemFilter> myFilter = mSemMyFilterList.stream()
                .filter(f -> filterID.equals(f.getFilterName()))
                .findAny();
        if (myFilter.isPresent()) {
            mFilterName = myFilter.get().getFilterName();
            mIsUserGenerated = true;
            mSemFilterBufferedProcessor.setFilter(myFilter.get());
            CLog.i(SEC_EFFECT_PROCESSOR_TAG, "setEffect - FilterName %s", filterID);
            mSemFilterBufferedProcessor.setFilterParameter(String.format("intensity=%s", intensity * FILTER_INTENSITY_INTERVAL));
        } else {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "Could not find a matching filterID(%s) in MyFilterList.", filterID);
        }
    }
    
    /**
     * Builds a two-level JSON string where effectValue holds the inner object serialized as text,
     * not as a nested object. Any exception, including a NullPointerException when the .sel file
     * cannot be decoded and BitmapFactory returns null, is logged and turns into a null result,
     * which processPicture then skips.
     */
    public String getSefValue(String filePath, boolean isMyFilterUsed, String filterName, int alpha) {
        try {
            JSONObject privateJson = new JSONObject();
            int filterType = NON_DESTRUCTIVE_GPU_FILTER_TYPE;

            if (isMyFilterUsed) {
                filterType = NON_DESTRUCTIVE_MY_FILTER_TYPE;
                // The user filter's lookup image is read from MY_FILTER_DIR as "<filterName>.sel"
                // and its raw pixel bytes, not the file bytes, are hashed with SHA-256 into a hex
                // string.
                Bitmap bitmap = BitmapFactory.decodeFile(MY_FILTER_DIR + "/" + filterName + SEL_EXT);
                byte[] buffer = new byte[bitmap.getByteCount()];
                CLog.i(SEC_EFFECT_PROCESSOR_TAG, "processPicture - bitmap.getByteCount() : " + bitmap.getByteCount());
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                byteBuffer.rewind();
                bitmap.copyPixelsToBuffer(byteBuffer);
                String hash = Hashing.sha256().hashBytes(buffer).toString();
                privateJson.put("myFilterLUT", hash);
                CLog.i(SEC_EFFECT_PROCESSOR_TAG, "processPicture - myFilterLUT : " + hash + ", : " + MY_FILTER_DIR + "/" + filterName + SEL_EXT);
            }

            privateJson.put("filterIndication", filterName);
            privateJson.put("filterType", filterType);
            privateJson.put("alphaValue", alpha);

            String value = privateJson.toString();
            JSONObject json = new JSONObject();
            json.put("originalPath", filePath);
            json.put("effectValue", value);
            json.put("sepVersion", mSepVersion);

            return json.toString();
        } catch (Exception e) {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "getEffectValue is failed : " + e.toString());
            return null;
        }
    }

    @Override
    protected void onDeinitialized() {
        super.onDeinitialized();
        mSemFilterManager = null;
        CLog.v(SEC_EFFECT_PROCESSOR_TAG, "onDeinitialized : mSemFilterBufferedProcessor = " + mSemFilterBufferedProcessor);
        if (mSemFilterBufferedProcessor != null) {
            mSemFilterBufferedProcessor.release();
            mSemFilterBufferedProcessor = null;
        }
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> deviceCommands) {
        super.onInitialized(deviceCommands);
        mSemFilterManager = new SemFilterManager(mContext);
        mSemFilterBufferedProcessor = new SemFilterBufferedProcessor();
        CLog.v(SEC_EFFECT_PROCESSOR_TAG, "onInitialized : mSemFilterBufferedProcessor = " + mSemFilterBufferedProcessor);
        mSemFilterBufferedProcessor.initialize();
    }

    @Override
    public synchronized ImageBuffer processPicture(ImageBuffer srcBuffer, ExtraBundle captureBundle) {
        CLog.i(SEC_EFFECT_PROCESSOR_TAG, "processPicture E");
        ImageInfo imageInfo = srcBuffer.getImageInfo();
        ImgFormat imageFormat = imageInfo.getFormat();
        Size pictureSize = imageInfo.getSize();
        StrideInfo strideInfo = imageInfo.getStrideInfo();

        if (pictureSize == null) {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "processPicture X: failed because pictureSize is null");
            mNodeCallback.onError(ERROR_UNKNOWN);
            return null;
        }

        CaptureResult totalCaptureResult = imageInfo.getCaptureResult();

        switch (imageFormat) {
            case JPEG:
            case HEIC:
                // Without a companion buffer there is nothing to filter, so the encoded picture is
                // returned as it is.
                if (captureBundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER) == null) {
                    CLog.e(SEC_EFFECT_PROCESSOR_TAG, "processPicture fail - unsupported format = " + imageFormat);
                    break;
                }

                String saveFolderPath = HIDDEN_FILE_DIRECTORY + SemCompat.myUserId();
                // An original whose result file lives on the SD card goes to a per-volume folder,
                // but only when the volume info has loaded; otherwise the per-user folder is kept.
                if (captureBundle.get(ExtraBundle.MULTI_PICTURE_DATA_RESULT_FILE) != null) {
                    SDCardStorageVolManager.getInstance().refreshSDCardStorageVolumeInfo(mContext);
                    if (new SDCardStorageVolManager.SDCardStorageAwareFile(captureBundle.get(ExtraBundle.MULTI_PICTURE_DATA_RESULT_FILE)).isSDCardStorageFile
                            && SDCardStorageVolManager.getInstance().isSdCardStorageVolumeInfoLoaded()) {
                        saveFolderPath = HIDDEN_FILE_DIRECTORY + "secondary" + "/" + SDCardStorageVolManager.getInstance().getSdCardStorageVolumeFsUuid();
                    }
                }
                // A random UUID with its dashes removed plus ".jpg" or ".heic" gives a
                // 32-character unique file name.
                String fileName = UUID.randomUUID().toString().replace("-", "") + ((imageFormat == ImgFormat.JPEG) ? ".jpg" : ".heic");
                File imageFile = FileUtils.createFile(new File(saveFolderPath, fileName));

                FileUtils.saveToFile(srcBuffer, imageFile, false);

                captureBundle.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, false);
                String filepath = saveFolderPath + "/" + fileName;
                // The key is the SHA-256 hex of the saved path followed by "/" and the byte count,
                // for example "<64 hex chars>/2048000" for a 2,048,000-byte buffer; the same key
                // is stored in the database row and in the bundle metadata.
                String hash = Hashing.sha256().hashString(filepath, StandardCharsets.UTF_8).toString() + "/" + srcBuffer.capacity();

                CLog.i(SEC_EFFECT_PROCESSOR_TAG, "processPicture - save origin image : "
                        + mFilterName + ":" + (mFilterIntensity * FILTER_INTENSITY_INTERVAL) + ":" +  mIsUserGenerated + ", hashKey : " + hash);

                // The intensity step is scaled by 10 before being written as alphaValue; when
                // getSefValue fails, no SEF entry is put in the bundle but the database row is
                // still inserted.
                Optional.ofNullable(getSefValue(filepath, mIsUserGenerated, mFilterName, mFilterIntensity * FILTER_INTENSITY_INTERVAL))
                        .ifPresent(value -> captureBundle.put(ExtraBundle.SEF_CONTROL_PROCESS, new Pair<>(
                                        4,
                                        new HashMap<Integer, byte[]>() {{
                                            // Key 0 carries the effect JSON and key 1 the hash
                                            // key, both as platform-default-encoded bytes.
                                            put(0, value.getBytes());
                                            put(1, hash.getBytes());
                                        }}
                                )
                        ));

                insertToDB(hash, filepath, srcBuffer.capacity());

                // From here on the companion buffer replaces the encoded one, so the filtered
                // result returned is that buffer, not a JPEG or HEIC. It is removed from the
                // bundle so it is not handed on twice, and the stride is re-read from it.
                srcBuffer = captureBundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER);
                srcBuffer.getImageInfo().setFormat(35);

                captureBundle.remove(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER);
                srcBuffer.rewind();
                strideInfo = srcBuffer.getImageInfo().getStrideInfo();
            // The JPEG and HEIC path falls through into this case on purpose; pictureSize still
            // holds the encoded image's size and is used only for logging.
            case YUV_420_888:
            case NV21:
                switch (mEffectMode) {
                    case BASIC:
                    case USER_GENERATED:
                        CLog.i(SEC_EFFECT_PROCESSOR_TAG, "processPicture: effect mode=%s, filterName=%s, intensity=%d, picture size=%s, %s",
                                mEffectMode, mFilterName, mFilterIntensity, pictureSize, strideInfo);
                        // Uses whatever filter the processor currently holds; a failed lookup in
                        // setEffectFilter leaves the previously set filter in place.
                        srcBuffer = processImage(srcBuffer);
                        break;
                    case FACE_SHAPE_CORRECTION:
                        if (mSemFilterBufferedProcessor != null) {
                            // A capability carried in the bundle takes priority over the one
                            // stored at construction or by reconfigure.
                            CamCapability camCapability = Optional.ofNullable((CamCapability) captureBundle.get(ExtraBundle.INFO_CAMCAPABILITY))
                                    .orElse(mCamCapability);
                            Integer lensFacing = Objects.requireNonNull(camCapability.getLensFacing());

                            // Only front-camera pictures are corrected; other lenses, or a failed
                            // setFaceInfo, return the buffer without filtering.
                            if (lensFacing == CameraMetadata.LENS_FACING_FRONT) {
                                // The stream type is read only when sensor crop is supported;
                                // otherwise null is passed to pick the active array size.
                                Integer sensorStreamType = camCapability.getSamsungFeatureSensorCropAvailable() ?
                                        SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SENSOR_STREAM_TYPE) : null;

                                // A flip mode of 1 means the face rectangle must be mirrored
                                // horizontally before it is normalized; a missing key counts as no
                                // flip.
                                boolean needToFlipFaceRect = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_FLIP_MODE))
                                        .map(mode -> mode.equals(1))
                                        .orElse(false);
                                
                                boolean ret = setFaceInfo(SemCaptureResult.get(totalCaptureResult, CaptureResult.STATISTICS_FACES),
                                        camCapability.getSensorInfoActiveArraySize(sensorStreamType), needToFlipFaceRect);
                                
                                if (ret == true) {
                                    srcBuffer = processImage(srcBuffer);
                                }
                            }
                        }
                        break;
                    // NONE ends up here: the buffer is returned unfiltered, and for an encoded
                    // capture that is already the swapped companion buffer.
                    default:
                        CLog.e(SEC_EFFECT_PROCESSOR_TAG, "processPicture fail - invalid effect mode");
                        break;
                }
                break;
            default:
                CLog.e(SEC_EFFECT_PROCESSOR_TAG, "processPicture fail - unsupported format = " + imageFormat);
                break;
        }

        CLog.i(SEC_EFFECT_PROCESSOR_TAG, "processPicture X");
        return srcBuffer;
    }

    /**
     * setEffectMode must have loaded the list for the current mode first; with NONE or
     * FACE_SHAPE_CORRECTION active, the filter name is cleared and nothing is applied.
     */
    public synchronized void setEffectFilter(String filterName, String filterPackage, int intensity) {
        if (mSemFilterBufferedProcessor == null) {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "setEffect fail : not initialized");
            return;
        }
        mFilterIntensity = intensity;
        switch (mEffectMode) {
            case BASIC:
                setBasicFilter(filterName, filterPackage, intensity);
                break;
            case USER_GENERATED:
                setUserGeneratedFilter(filterName, intensity);
                break;
            default:
                mFilterName = null;
                CLog.e(SEC_EFFECT_PROCESSOR_TAG, "setEffect fail - invalid effect mode");
                break;
        }
    }

    /**
     * Load filter lists by type 100, 102 or 101. The mode is stored even when it falls to the
     * default branch, so NONE is recorded after the error log; when not initialized, the mode
     * stays as it was.
     */
    public synchronized void setEffectMode(EffectMode effectMode) {
        if (mSemFilterBufferedProcessor == null) {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "setEffectMode fail : not initialized");
            return;
        }
        switch (effectMode) {
            case BASIC:
                CLog.i(SEC_EFFECT_PROCESSOR_TAG, "setEffectMode - EFFECT_MODE_BASIC");
                mSemFilterList = mSemFilterManager.getAvailableFilters(100);
                break;
            case USER_GENERATED:
                CLog.i(SEC_EFFECT_PROCESSOR_TAG, "setEffectMode - EFFECT_MODE_USER_GENERATED");
                mSemMyFilterList = mSemFilterManager.getAvailableFilters(102);
                break;
            case FACE_SHAPE_CORRECTION:
                CLog.i(SEC_EFFECT_PROCESSOR_TAG, "setEffectMode - EFFECT_MODE_FACE_SHAPE_CORRECTION");
                List<SemFilter> semFilterList = mSemFilterManager.getAvailableFilters(101);
                // Face shape correction sets the first available filter of type 101 at once
                // because no setEffectFilter call follows for this mode.
                mSemFilterBufferedProcessor.setFilter(semFilterList.get(0));
                break;
            default:
                CLog.e(SEC_EFFECT_PROCESSOR_TAG, "setEffectMode fail - invalid effect mode");
                break;
        }
        mEffectMode = effectMode;
    }

    /**
     * Returns true only when a face rectangle was sent to the processor, which processPicture
     * requires before filtering in face shape correction mode.
     */
    public boolean setFaceInfo(Face[] faces, Rect activeArray, boolean isSensorFlipNeeded) {
        if (!isActivated()) {
            return false;
        }
        if (faces == null) {
            CLog.w(SEC_EFFECT_PROCESSOR_TAG, "faces is null");
            return false;
        } else if (faces.length == 0) {
            CLog.w(SEC_EFFECT_PROCESSOR_TAG, "faces.length is 0");
            return false;
        }
        if (mSemFilterBufferedProcessor != null) {
            // Faces are ranked by area, and ties keep the earlier face. If every area is 0, the
            // first face is used.
            Rect faceRect = faces[0].getBounds();
            int maxFaceRect = 0;

            for (Face face : faces) {
                // Area is width times height of the bounds; a face replaces the current choice
                // only with a strictly larger area.
                int face_r = face.getBounds().width() * face.getBounds().height();
                if (face_r > maxFaceRect) {
                    maxFaceRect = face_r;
                    faceRect = face.getBounds();
                }
            }

            // Mirroring happens in active-array coordinates, before normalization, so the flip
            // uses the full active array width.
            if (isSensorFlipNeeded) {
                CalculationUtils.convertRectToHorizontalFlippedRect(faceRect, new Size(activeArray.width(), activeArray.height()));
            }
            CalculationUtils.convertRectImageBaseToNormalizeArrayBase(faceRect, activeArray.width(), activeArray.height());
            CLog.i(SEC_EFFECT_PROCESSOR_TAG, "normalize face rect : " + faceRect);
            // Locale.UK keeps the numbers in ASCII digits whatever the device locale; for example,
            // two faces give a string such as "FA=2,LE=...,PP=1".
            mSemFilterBufferedProcessor.setFilterParameter(String.format(Locale.UK,
                    "FA=%d,LE=%d,TO=%d,RI=%d,BO=%d,PP=%d",
                    faces.length,
                    faceRect.left, faceRect.top, faceRect.right, faceRect.bottom,
                    1)); // Face count, normalized rect of the largest face and PP flag
            return true;
        }
        return false;
    }

    /**
     * Returns the numeric id rather than the enum, for example 447 in face shape correction mode
     * and 0 for NONE.
     */
    public synchronized int getEffectMode() {
        return mEffectMode.getId();
    }

    /**
     * Replaces the fallback capability processPicture uses when the capture bundle carries none.
     */
    public void reconfigure(CamCapability camCapability) {
        mCamCapability = camCapability;
    }
}
