/*
 * Applies a color filter to YUV still captures and records how it was applied, so the picture can
 * be edited again later. One SemFilterBufferedProcessor holds the work: onInitialized creates it,
 * initFilterInfo loads a filter and its intensity into it, setFaceInfo passes it the largest face,
 * and onDeinitialized releases it. processPictureYuv copies the image into a byte array, runs the
 * processor over it and wraps the result in a new ImageBuffer. It then stores JSON describing the
 * filter, intensity and origin path in the bundle's SEF parameter map. mFilterInfo is shared by
 * initFilterInfo, processPictureYuv and updateSEFInfo, so a picture is filtered only once
 * initFilterInfo has run after the latest initialization.
 */
package com.samsung.android.camera.core2.node;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.os.SemSystemProperties;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.hash.Hashing;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.container.FilterInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.SemFilterProvider;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.camera.filter.SemFilter;
import com.samsung.android.camera.filter.SemFilterBufferedProcessor;

import app.ar.drawing.CaptureStrings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONObject;

public class SecFilterProcessorNode extends Node {
    private static final CLog.Tag SEC_FILTER_PROCESSOR_TAG = new CLog.Tag("SecFilterProcessorNode");

    /**
     * Scales a filter intensity level to the value sent to the processor and to the stored
     * alphaValue; a level of 7 becomes 70.
     */
    private static final int FILTER_INTENSITY_INTERVAL = 10;
    private final NodeCallback mNodeCallback;
    private final Context mContext;
    @Nullable
    private SemFilterBufferedProcessor mSemFilterBufferedProcessor;
    @Nullable
    private FilterInfo mFilterInfo;
    @Nullable
    private SemFilterProvider mSemFilterProvider;
    /**
     * Build property read once at construction and written as sepVersion into every
     * non-destructive record.
     */
    private final String mSepVersion;
    public interface NodeCallback {
        /**
         * error callback
         */
        void onError(int errorCode);
    }

    /**
     * Instantiates a new filter processor node.
     */
    public SecFilterProcessorNode(@NonNull NodeCallback nodeCallback, @NonNull Context context) {
        super(310, SEC_FILTER_PROCESSOR_TAG, false);
        mNodeCallback = nodeCallback;
        mContext = context;
        mSepVersion = SemSystemProperties.get("ro.build.version.sep");
    }

    @NonNull
    private SemFilter getSemFilter(@NonNull FilterInfo filterInfo) {
        if (mSemFilterProvider == null) {
            mSemFilterProvider = new SemFilterProvider(mContext);
        }

        return mSemFilterProvider.getFilter(filterInfo.getFilterMode(), filterInfo.getFilterId());
    }

    @NonNull
    private ImageBuffer processImage(@NonNull ImageBuffer srcImageBuffer) {

        // Get Image Info
        ImageInfo srcImageInfo = srcImageBuffer.getImageInfo();
        Size pictureSize = Objects.requireNonNull(srcImageInfo.getSize());
        StrideInfo strideInfo = srcImageInfo.getStrideInfo();
        byte[] srcBuffer = new byte[srcImageBuffer.capacity()];
        srcImageBuffer.get(srcBuffer);
        srcImageBuffer.rewind();


        byte[] destBuffer = mSemFilterBufferedProcessor.processImage(srcBuffer,
                pictureSize.getWidth(),
                pictureSize.getHeight(),
                1,
                strideInfo.getRowStride(),
                strideInfo.getHeightSlice(), false);

        ImageBuffer resultBuffer;
        if (destBuffer != null) {
            resultBuffer = ImageBuffer.allocate(destBuffer.length,
                    ImageInfo.createAfterCopy(
                            srcImageInfo,
                            imageInfo -> imageInfo.setStrideInfo(new StrideInfo(pictureSize))));
            resultBuffer.put(destBuffer);
            resultBuffer.rewind();
        } else {
            CLog.e(SEC_FILTER_PROCESSOR_TAG, "processImage failed - resultBuffer is null");
            return srcImageBuffer;
        }

        return resultBuffer;
    }

    /**
     * Value stored under FILTER_COPY_AVAILABLE_EDIT_VALUE for every filtered capture.
     */
    private static final String COPY_AVAILABLE_EDIT_VALUE = "camera";
    private static final String SEL_EXT = ".sel";
    /**
     * Folder holding user-generated filters as <name>.sel images; getSefValue hashes their pixels.
     */
    private static final String MY_FILTER_DIR = "/data/DownFilters/MyFilter";
    /**
     * Serves both as the code passed to onError and as the starting filterType in getSefValue;
     * each successful path in getSefValue replaces that filterType.
     */
    private static final int ERROR_UNKNOWN = 0;
    /**
     * filterType values written into the effectValue JSON: 1 for basic filters, 2 for
     * user-generated ones.
     */
    private static final int NON_DESTRUCTIVE_GPU_FILTER_TYPE = 1;
    private static final int NON_DESTRUCTIVE_MY_FILTER_TYPE = 2;
    /**
     * Writes the SEF entries for a filtered capture into the map returned by putIfAbsent. The
     * copy-available marker is written on every call. The non-destructive JSON record is added
     * only when an origin path exists and getSefValue succeeds. It reads mFilterInfo, so it relies
     * on processPictureYuv's null check having passed first.
     */
    private void updateSEFInfo(@NonNull ExtraBundle _inExtraBundle) {
        Map<SefNode.SefNodeParam, byte[]> sefControlParam = _inExtraBundle.putIfAbsent(
                ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>());
        sefControlParam.put(SefNode.SefNodeParam.FILTER_COPY_AVAILABLE_EDIT_VALUE,
                COPY_AVAILABLE_EDIT_VALUE.getBytes(Charset.defaultCharset()));
        CLog.i(SEC_FILTER_PROCESSOR_TAG, "updateSEFInfo - FILTER_COPY_AVAILABLE_EDIT_VALUE");

        String originFilePath = _inExtraBundle.get(ExtraBundle.NON_DESTRUCTION_ORIGIN_PATH);
        if (originFilePath == null) {
            CLog.e(SEC_FILTER_PROCESSOR_TAG, "updateSEFInfo - NON_DESTRUCTION_DATA fail : originFilePath is null");
            return;
        }

        PrivateMetadata.FilterMode filterMode = mFilterInfo.getFilterMode();
        String semFilterName = mFilterInfo.getFilterName();
        int intensity = mFilterInfo.getFilterIntensity();
        boolean isMyFilter = (filterMode == PrivateMetadata.FilterMode.USER_GENERATED);
        String nonDestructiveMode = String.valueOf(filterMode);
        // Same scale as the processor parameter in initFilterInfo; for example, intensity 4 gives
        // alphaValue 40.
        int alphaValue = intensity * FILTER_INTENSITY_INTERVAL;
        CLog.i(SEC_FILTER_PROCESSOR_TAG, "updateSEFInfo - NON_DESTRUCTION_DATA : " + nonDestructiveMode
                + ":" + alphaValue + ":" + isMyFilter);
        // A missing ENABLE_WATERMARK entry counts as false. The record is marked not re-editable
        // only when watermarking is enabled and watermark info is also present.
        boolean hasEnableWatermark =
                Optional.ofNullable((Boolean) _inExtraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS)
                                .get(MakerPrivateKey.ENABLE_WATERMARK))
                        .orElse(false);
        boolean hasWatermarkInfo = _inExtraBundle.get(ExtraBundle.WATERMARK_INFO) != null;
        boolean isWatermarkImg = hasEnableWatermark && hasWatermarkInfo;

        String sefValue = getSefValue(originFilePath, isMyFilter,
                semFilterName, alphaValue, isWatermarkImg);
        // A null sefValue means getSefValue failed, and NON_DESTRUCTION_DATA is then left unset.
        Optional.ofNullable(sefValue).ifPresent(value ->
                sefControlParam.put(SefNode.SefNodeParam.NON_DESTRUCTION_DATA,
                        value.getBytes(Charset.defaultCharset())));

    }

    /**
     * Builds nested JSON. An inner object with filterIndication, filterType and alphaValue is
     * turned into a string and stored as effectValue in an outer object, which also holds
     * originalPath, sepVersion and, for watermarked images, isNotReEdit=true. For user-generated
     * filters the inner object also carries myFilterLUT, the SHA-256 hex of the .sel image's
     * decoded pixels. Any exception is logged and yields null. For example, a basic filter X with
     * intensity 50 gives filterIndication X, filterType 1 and alphaValue 50.
     */
    public String getSefValue(@NonNull String originPath, boolean isMyFilter, String slName, int intensity, boolean isWaterMark) {
        String sefValue = null;
        String filterIndication = null;
        int filterType = ERROR_UNKNOWN;
        String effectValue = null;

        try {
            JSONObject sefValueJSONObject = new JSONObject();
            if (isMyFilter) {
                filterIndication = slName;
                filterType = NON_DESTRUCTIVE_MY_FILTER_TYPE;
                Bitmap filterBitmap = BitmapFactory.decodeFile(MY_FILTER_DIR + "/" + slName + SEL_EXT);
                ByteBuffer filterPixels = null;
                // The array is sized from the bitmap's byte count so copyPixelsToBuffer fills it
                // exactly; the hash covers these decoded pixels, not the file's bytes.
                byte[] myFilter = new byte[filterBitmap.getByteCount()];
                CLog.i(SEC_FILTER_PROCESSOR_TAG, "processPicture - bitmap.getByteCount() : " + filterBitmap.getByteCount());
                filterPixels = ByteBuffer.wrap(myFilter);
                ((Buffer) filterPixels).rewind();
                filterBitmap.copyPixelsToBuffer(filterPixels);
                String sha256OfMyFilterLut = Hashing.sha256().hashBytes(myFilter).toString();
                sefValueJSONObject.put("myFilterLUT", sha256OfMyFilterLut);
                CLog.i(SEC_FILTER_PROCESSOR_TAG, "processPicture - myFilterLUT : " + sha256OfMyFilterLut + ", : " + MY_FILTER_DIR + "/" + slName + SEL_EXT);
            } else {
                filterIndication = slName;
                filterType = NON_DESTRUCTIVE_GPU_FILTER_TYPE;
            }
            sefValueJSONObject.put("filterIndication", filterIndication);
            sefValueJSONObject.put("filterType", filterType);
            sefValueJSONObject.put("alphaValue", intensity);
            effectValue = sefValueJSONObject.toString();

            JSONObject nonDestructiveDataJSONObject = new JSONObject();
            nonDestructiveDataJSONObject.put("originalPath", originPath);
            nonDestructiveDataJSONObject.put("effectValue", effectValue);
            nonDestructiveDataJSONObject.put("sepVersion", mSepVersion);
            if(isWaterMark){
                nonDestructiveDataJSONObject.put("isNotReEdit", true);
            }
            sefValue = nonDestructiveDataJSONObject.toString();

        } catch (Exception e) {
            CaptureStrings.logError("getSefValue is failed : ", e, SEC_FILTER_PROCESSOR_TAG);
        }

        return sefValue;
    }

    /**
     * Loads a filter only when filterInfo differs by equals from the current one; a new semFilter
     * with an equal filterInfo does not reload. A supplied semFilter is used as given, otherwise
     * one is resolved from the provider. Intensity is sent as intensity=<level*10>, so level 6
     * sends "intensity=60". Before onInitialized, or after deinitialization, the call is only
     * logged and mFilterInfo stays null.
     */
    public synchronized void initFilterInfo(@Nullable SemFilter semFilter,
            @NonNull FilterInfo filterInfo) {
        if (mSemFilterBufferedProcessor == null) {
            CLog.e(SEC_FILTER_PROCESSOR_TAG, "initFilterInfo fail - SemFilterBufferedProcessor not initialized");
            return;
        } else {
            if (!Objects.equals(mFilterInfo, filterInfo)) {
                CLog.i(SEC_FILTER_PROCESSOR_TAG, "initFilterInfo - setFilterInfo: " + filterInfo);
                mFilterInfo = filterInfo;
                mSemFilterBufferedProcessor.setFilter(semFilter == null
                        ? getSemFilter(filterInfo)
                        : semFilter);
                mSemFilterBufferedProcessor.setFilterParameter("intensity="
                        + filterInfo.getFilterIntensity() * FILTER_INTENSITY_INTERVAL);
            }
        }
    }

    @Override
    public void onDeinitialized() {
        super.onDeinitialized();
        CLog.v(SEC_FILTER_PROCESSOR_TAG, "onDeinitialized : mSemFilterBufferedProcessor = "
                + mSemFilterBufferedProcessor);
        if (mSemFilterBufferedProcessor != null) {
            mSemFilterBufferedProcessor.release();
            mSemFilterBufferedProcessor = null;
        }
        mFilterInfo = null;
    }

    @Override
    public void onInitialized(@NonNull Map<NativeNode.Command<?>, Object[]> commandsMap) {
        super.onInitialized(commandsMap);
        mFilterInfo = null;
        mSemFilterBufferedProcessor = new SemFilterBufferedProcessor();
        CLog.v(SEC_FILTER_PROCESSOR_TAG, "onInitialized : mSemFilterBufferedProcessor = "
                + mSemFilterBufferedProcessor);
        mSemFilterBufferedProcessor.initialize();
    }

    @Nullable
    @Override
    public synchronized ImageBuffer processPictureYuv(@NonNull ImageBuffer imageBuffer,
            @NonNull ExtraBundle _inExtraBundle) {
        CLog.i(SEC_FILTER_PROCESSOR_TAG, "processPictureYuv E");
        // Get Image Info
        ImageInfo srcImageInfo = imageBuffer.getImageInfo();
        Size pictureSize = srcImageInfo.getSize();
        StrideInfo strideInfo = srcImageInfo.getStrideInfo();
        if (pictureSize == null) {
            CLog.e(SEC_FILTER_PROCESSOR_TAG, "processPictureYuv X: failed because pictureSize is null");
            mNodeCallback.onError(ERROR_UNKNOWN);
            return null;
        }

        if (mFilterInfo == null) {
            CLog.e(SEC_FILTER_PROCESSOR_TAG, "processPictureYuv X: failed because filterInfo is null");
            mNodeCallback.onError(ERROR_UNKNOWN);
            return null;
        }

        switch (mFilterInfo.getFilterMode()) {
            case USER_GENERATED:
            case BASIC:
                CLog.i(SEC_FILTER_PROCESSOR_TAG, "processPictureYuv: filterInfo(%s), picture size=%s, stride=%s"
                        , mFilterInfo, pictureSize, strideInfo);
                imageBuffer = processImage(imageBuffer);

                //update sef info
                updateSEFInfo(_inExtraBundle);
                break;
            default:
                CLog.e(SEC_FILTER_PROCESSOR_TAG, "processPictureYuv fail - invalid filter mode");
                break;
        }
        CLog.i(SEC_FILTER_PROCESSOR_TAG, "processPictureYuv X");
        return imageBuffer;
    }

    /**
     * Picks the face whose bounds have the largest area; ties keep the earlier face, and all-zero
     * areas keep the first face. The rectangle is optionally mirrored horizontally, normalized
     * through CalculationUtils and sent with the face count as one FA/LE/TO/RI/BO/PP parameter
     * string. Returns false when the node is inactive, faces is null or empty, or no processor
     * exists. For example, areas 100 and 100 keep the first face because the comparison is strict.
     */
    public boolean setFaceInfo(@Nullable Face[] faces, Rect pictureSize, boolean skipResetFaceRoi) {
        if (!isActivated()) {
            return false;
        }

        if (faces == null) {
            CLog.w(SEC_FILTER_PROCESSOR_TAG, "faces is null");
            return false;
        }

        if (faces.length == 0) {
            CLog.w(SEC_FILTER_PROCESSOR_TAG, "faces.length is 0");
            return false;
        }

        if (mSemFilterBufferedProcessor != null) {
            Rect bigFaceRect = faces[0].getBounds();
            int bigFaceRectSize = 0;
            for(Face face : faces) {
                int faceSize = face.getBounds().width() * face.getBounds().height();
                if (faceSize > bigFaceRectSize) {
                    bigFaceRect = face.getBounds();
                    bigFaceRectSize = faceSize;
                }
            }
            if (skipResetFaceRoi) {
                CalculationUtils.convertRectToHorizontalFlippedRect(bigFaceRect,
                        new Size(pictureSize.width(), pictureSize.height()));
            }
            CalculationUtils.convertRectImageBaseToNormalizeArrayBase(bigFaceRect,
                    pictureSize.width(), pictureSize.height());
            CLog.i(SEC_FILTER_PROCESSOR_TAG, "normalize face rect : " + bigFaceRect);

            // Locale.UK keeps the integers in ASCII digits whatever the device locale.
            mSemFilterBufferedProcessor.setFilterParameter(String.format(Locale.UK, "FA=%d,LE=%d,TO=%d,RI=%d,BO=%d,PP=%d"
                    , faces.length
                    , bigFaceRect.left, bigFaceRect.top
                    , bigFaceRect.right, bigFaceRect.bottom
                    , 1));
            return true;
        }
        return false;
    }
}
