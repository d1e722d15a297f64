/*
 * Keeps a post-processing input image alive after the caller's buffer goes away. The constructors
 * pick a saving type: the image is copied into a pooled direct buffer (MEMORY), written to or
 * reused as a temporary file (FILE), or the request is marked SKIP or NONE. getData later returns
 * the image according to that type, loading a file lazily into a pooled buffer. releaseData
 * returns rented buffers and deletes temporary files unless they must remain. getData and
 * releaseData are synchronized and share the mIsDataReleased flag, so data cannot be handed out
 * after release.
 */
package com.samsung.android.camera.core2.processor;

import app.ar.drawing.CaptureStrings;
import app.beltetra.AppUtils;

import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.jsonData.PostProcessTempImageData;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.TotalCaptureMetadata;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.repository.FileCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DirectBufferPool;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.JsonUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

public class PostProcessRequest extends ProcessRequestImpl<ImageBuffer> {
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessRequest");

    /**
     * Rents the buffer that receives the in-memory copy; it is null for file-based requests.
     */
    private final DirectBufferPool mMemoryBufferPool;
    /**
     * Rents the buffer that a temporary file is read back into on the first getData call.
     */
    private final DirectBufferPool mFileBufferPool;
    /**
     * Computed once from the dsMode; it selects the secure recovery directory and the JSON sidecar
     * that keeps the file on disk.
     */
    private final boolean mIsRecoveryMergeDsMode;
    private final SavingType mSavingType;
    private final ImageInfo mImageInfo;
    /**
     * Byte count used to rent buffers and to size file reads; it is 0 for error requests.
     */
    private final int mDataSize;
    private final NodeChain.Key<ImageBuffer, ImageBuffer> mNodeChainKey;

    private final Path mCacheDirPath;
    private final Path mTempImageFilePath;
    /**
     * When true, releaseData leaves the temporary image file on disk.
     */
    private final boolean mRemainTempImageFile;

    /**
     * Pooled buffer holding the packed copy in MEMORY mode; it is null in every other mode.
     */
    private final DirectBuffer mRentBuffer;
    /**
     * Wrapper returned by getData; in FILE mode it is built on first load and then reused.
     */
    private ImageBuffer mRentImageBuffer;
    private DirectBuffer mFileTempRentBuffer;

    private boolean mIsDataReleased;

    /**
     * Builds a request for an image held in memory. The data is copied at once, so the caller's
     * buffer can be reused afterwards. Unsupported or padded non-YUV formats throw.
     */
    public static PostProcessRequest asPostProcessRequest(
            NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey,
            ProcessRequest<ImageBuffer> request,
            DirectBufferPool memoryBufferPool,
            DirectBufferPool fileBufferPool,
            File cacheDirPath) {
        return new PostProcessRequest(request, nodeChainKey, memoryBufferPool, fileBufferPool, cacheDirPath);
    }

    /**
     * Builds a request whose image already lives in a file; that file is used in place, not
     * copied.
     */
    public static PostProcessRequest asPostProcessFileRequest(
            NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey,
            ProcessRequest<ImageFile> request,
            DirectBufferPool fileBufferPool) {
        return new PostProcessRequest(request, nodeChainKey, fileBufferPool);
    }

    private PostProcessRequest(ProcessRequest<ImageBuffer> request, NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey,
            DirectBufferPool memoryBufferPool, DirectBufferPool fileBufferPool, File cacheDirPath) {
        super(request.getProcessType(), request.getDsMode(), request.getDsExtraInfo(), request.getResultFormat(),
                request.getNodeChainConfiguration(), request.getUsage(),
                request.getError(), request.getErrorReason(), request.getData(), request.getExtraBundle(),
                request.getCamCapability(), request.getPpSequenceId(),
                request.getCurrentProcessCount(), request.getTotalProcessCount());

        mNodeChainKey = nodeChainKey;

        mMemoryBufferPool = memoryBufferPool;
        mFileBufferPool = fileBufferPool;
        mCacheDirPath = cacheDirPath.toPath();

        // Taking the info through createAfterCopy means the later setStrideInfo and
        // setCaptureMetadata calls act on this request's instance. When there is no data,
        // getErrorMsg already reports it and the error branch is taken.
        mIsRecoveryMergeDsMode = DynamicShotUtils.isRecoveryMergeDsMode(getDsMode());
        mImageInfo = Optional.ofNullable(mData)
                .map(imageBuffer -> ImageInfo.createAfterCopy(imageBuffer.getImageInfo(), info -> {}))
                .orElse(ImageInfo.create());
        final String errorMsg = getErrorMsg();

        // Any error message, missing data or unknown size yields NONE with no buffer or file, so
        // isErrorRequest is true and getData returns null.
        if (errorMsg != null || mData == null || mImageInfo.getSize() == null) {
            PLog.e(TAG, "create error request : %s, ppSequenceId %d, processCount %d/%d", errorMsg, mPpSequenceId, mCurrentProcessCount, mTotalProcessCount);
            mSavingType = SavingType.NONE;
            mDataSize = 0;
            mRentBuffer = null;
            mTempImageFilePath = null;
            mRemainTempImageFile = false;
            return;
        }

        // The valid image region only counts when the camera capability gives it priority; it then
        // changes both the buffer size and the copy path.
        boolean hasValidImgRegion = checkValidImgRegion(request);
        ExtraBundle extraBundle = request.getExtraBundle();
        mDataSize = getPostProcessBufferSize(request.getDsMode(), hasValidImgRegion);
        CLog.i(TAG, "image size = %s, format = %s, buffer size = %d", mImageInfo.getSize(), mImageInfo.getFormat(),
                mDataSize);

        // For file-only ds modes the memory pool is not asked, so the null mRentBuffer sends the
        // constructor down the FILE branch below.
        if (DynamicShotUtils.isPppFileOnlyDsMode(request.getDsMode())) {
            PLog.i(TAG, "use FILE because dsMode(%s) use file only", DynamicShotMode.getDsModeName(request.getDsMode()));
            mRentBuffer = null;
        } else {
            // getBuffer may return null; that is checked below and also falls through to the FILE
            // branch.
            mRentBuffer = mMemoryBufferPool.getBuffer(mDataSize, processFailInfo -> {
                // Marks an incomplete merge for super night captures after the first one
                if (Objects.equals(processFailInfo, 2) && DynamicShotUtils.isSuperNightDsMode(request.getDsMode())
                        && request.getCurrentProcessCount() > 1
                        && NodeFeatureUtil.isSupportIncompleteMerge(request.getDsMode())) {
                    extraBundle.put(ExtraBundle.PROCESS_FAIL_INFO, 2);
                }
            });
        }

        // Fail info 2 can come from the callback above or be in the bundle already. A rented
        // buffer goes straight back to the pool because SKIP needs no stored image.
        if (Objects.equals(extraBundle.get(ExtraBundle.PROCESS_FAIL_INFO), 2)) {
            if (mRentBuffer != null) {
                mMemoryBufferPool.returnBuffer(mRentBuffer);
            }
            mSavingType = SavingType.SKIP;
            mTempImageFilePath = null;
            mRemainTempImageFile = false;
            return;
        }

        if (mRentBuffer != null) {
            mSavingType = SavingType.MEMORY;
            mRentBuffer.rewind();
            // Packed data, or data kept with its valid-region stride, is copied byte for byte.
            // Padded YUV is repacked to contiguous NV21 and the stride is reset to the plain size.
            // Any other padded format throws.
            if (mImageInfo.getStrideInfo().isPackedFormat() || hasValidImgRegion) {
                mRentBuffer.put(mData);
            } else if (mImageInfo.getFormat() == ImgFormat.YUV_420_888) {
                ImageUtils.convertNV21ToPackedNV21(mData, ImageBuffer.wrap(mRentBuffer, null));
                mImageInfo.setStrideInfo(new StrideInfo(mImageInfo.getSize()));
            } else {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "padded image format(%s) is not supported in PostProcessRequest",
                        mImageInfo.getFormat()));
            }
            // Rewinding after the write lets consumers of mRentImageBuffer read from offset 0.
            mRentBuffer.rewind();
            mRentImageBuffer = ImageBuffer.wrap(mRentBuffer, mImageInfo);
            mTempImageFilePath = null;
            mRemainTempImageFile = false;
        } else {
            Path tempImageFilePath = getTempImageFilePath();
            Path finalTempImageFilePath;
            // Same layout rules as the memory path, but the bytes go to a temporary file named by
            // getTempImageFilePath.
            if (mImageInfo.getStrideInfo().isPackedFormat() || hasValidImgRegion) {
                finalTempImageFilePath = saveTempImageToFile(tempImageFilePath, mData);
            } else if (mImageInfo.getFormat() == ImgFormat.YUV_420_888) {
                // A scratch buffer used only for the repack; it is released once its bytes are on
                // disk.
                final ImageBuffer packedImageBuffer = ImageBuffer.allocate(mDataSize, null);
                ImageUtils.convertNV21ToPackedNV21(mData, packedImageBuffer);
                finalTempImageFilePath = saveTempImageToFile(tempImageFilePath, packedImageBuffer);
                mImageInfo.setStrideInfo(new StrideInfo(mImageInfo.getSize()));
                packedImageBuffer.release();
            } else {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "padded image format(%s) is not supported in PostProcessRequest",
                        mImageInfo.getFormat()));
            }

            // This must be assigned before saveTempImageDataToFile, which derives the JSON path
            // from it.
            mTempImageFilePath = finalTempImageFilePath;

            // saveTempImageToFile returns null when creating or writing the file fails, which
            // turns the request into a NONE error request.
            if (mTempImageFilePath != null) {
                mSavingType = SavingType.FILE;
                // Recovery-merge requests stored in the secure camera directory get a JSON
                // sidecar, and the image file is kept after release.
                if (mIsRecoveryMergeDsMode && FileUtils.isSecureCameraPath(mTempImageFilePath)) {
                    saveTempImageDataToFile();
                    mRemainTempImageFile = true;
                } else {
                    mRemainTempImageFile = false;
                }
            } else {
                PLog.e(TAG, "create error request : can't create tempFile");
                mSavingType = SavingType.NONE;
                mRemainTempImageFile = false;
            }
        }
    }

    /**
     * The file variant passes null data to the superclass, so mData stays null and only the file
     * path carries the image.
     */
    private PostProcessRequest(
            ProcessRequest<ImageFile> request,
            NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey, DirectBufferPool fileBufferPool) {
        super(request.getProcessType(), request.getDsMode(), request.getDsExtraInfo(), request.getResultFormat(),
                request.getNodeChainConfiguration(), request.getUsage(),
                request.getError(), request.getErrorReason(), null, request.getExtraBundle(),
                request.getCamCapability(), request.getPpSequenceId(),
                request.getCurrentProcessCount(), request.getTotalProcessCount());

        mNodeChainKey = nodeChainKey;

        mMemoryBufferPool = null;
        mFileBufferPool = fileBufferPool;
        mCacheDirPath = null;

        mIsRecoveryMergeDsMode = DynamicShotUtils.isRecoveryMergeDsMode(getDsMode());
        mImageInfo = Optional.ofNullable(request.getData())
                .map(imageFile -> ImageInfo.createAfterCopy(imageFile.getImageInfo(), info -> {}))
                .orElse(ImageInfo.create());
        mRentBuffer = null;

        if (mImageInfo.getSize() == null || request.getData() == null) {
            PLog.e(TAG, "create error request : ppSequenceId %d, processCount %d/%d", mPpSequenceId, mCurrentProcessCount, mTotalProcessCount);
            mSavingType = SavingType.NONE;
            mTempImageFilePath = null;
            mDataSize = 0;
            mRemainTempImageFile = false;
            return;
        }

        // Encoded formats take their size from the file length. Raw and YUV formats have it
        // computed from their geometry, without a valid region.
        if (mImageInfo.getFormat() == ImgFormat.JPEG || mImageInfo.getFormat() == ImgFormat.JPEG_R
                || mImageInfo.getFormat() == ImgFormat.HEIC || mImageInfo.getFormat() == ImgFormat.HEIC_R) {
            mDataSize = (int) request.getData().length();
        } else {
            mDataSize = getPostProcessBufferSize(request.getDsMode(), false);
        }

        mSavingType = SavingType.FILE;
        mTempImageFilePath = request.getData().toPath();
        // The caller's file is kept for draft resource images or secure paths; otherwise
        // releaseData deletes it.
        mRemainTempImageFile = Objects.equals(request.getUsage(), ProcessRequest.Usage.DRAFT_RESOURCE_IMAGE) || FileUtils
                .isSecureCameraPath(mTempImageFilePath);
    }

    /**
     * Returns false unless the capability enables the valid-region priority and the metadata
     * region differs from the full image.
     */
    private boolean checkValidImgRegion(ProcessRequest<ImageBuffer> request) {
        if (!request.getCamCapability().getSamsungFeatureValidImageRegionPriority()) {
            return false;
        }
        return hasValidImgRegion();
    }

    /**
     * Captures the image geometry, timestamp, physical id, metadata and node chain configuration
     * for the sidecar. The stride is read after any repack has reset it, so it describes the bytes
     * actually written.
     */
    private PostProcessTempImageData createTempImageData() {
        return new PostProcessTempImageData.Builder(1.1)
                .create(builder -> {
                    ImageInfo imageInfo = getImageInfo();
                    StrideInfo strideInfo = imageInfo.getStrideInfo();
                    builder.imageFormat = imageInfo.getFormat().getId();
                    builder.imageSize = imageInfo.getSize();
                    builder.rowStride = strideInfo.getRowStride();
                    builder.heightSlice = strideInfo.getHeightSlice();
                    builder.timeStamp = imageInfo.getTimestamp();
                    builder.physicalId = imageInfo.getPhysicalId();
                    builder.captureMetadata = imageInfo.getCaptureMetadata();
                    builder.nodeChainConfiguration = getNodeChainConfiguration();
                });
    }

    /**
     * Because releaseData returns early once it has run, this call is a no-op after an explicit
     * release.
     */
    @Override
    public void finalize() {
        releaseData();
    }

    /**
     * Checks run in order: ERROR usage first, then null data, then a missing result file.
     * getTempImageFilePath relies on that result file being present.
     */
    private String getErrorMsg() {
        if (ProcessRequest.Usage.ERROR == mUsage) {
            return "error usage";
        } else if (mData == null) {
            return "data is null";
        } else if (mBundle.get(ExtraBundle.MULTI_PICTURE_DATA_RESULT_FILE) == null) {
            return "result file is null";
        }
        return null;
    }

    /**
     * YUV without a valid region is sized as packed (null stride). With a region, the stride is
     * kept, matching the byte-for-byte copy. Raw formats use RAW_SENSOR sizing for ds modes 180,
     * 181 and 186, and their own stride otherwise. Any other format throws.
     */
    private int getPostProcessBufferSize(final int dsMode, boolean hasValidImgRegion) {
        switch(mImageInfo.getFormat()) {
            case YUV_420_888:
                if (hasValidImgRegion) {
                    return ImgFormat.YUV_420_888.getBufferSize(mImageInfo.getSize(), mImageInfo.getStrideInfo());
                }
                return ImgFormat.YUV_420_888.getBufferSize(mImageInfo.getSize(), null);
            case RAW10:
            case RAW12:
            case RAW_SENSOR:
                if (dsMode == 180 || dsMode == 181 || dsMode == 186) {
                    return ImgFormat.RAW_SENSOR.getBufferSize(mImageInfo.getSize(), null);
                }
                return mImageInfo.getFormat()
                        .getBufferSize(mImageInfo.getSize(), mImageInfo.getStrideInfo());
            default:
                throw new IllegalArgumentException("not supported post process buffer format: " + mImageInfo.getFormat());
        }
    }

    /**
     * Example: result file "photo.jpg" with current process count 3 gives "photo_input_2.tmp". In
     * recovery mode with ppSequenceId 7, the file goes in "photo_7" under the secure GPPM
     * directory when GPPM_TASK_MODE is set, or under the PPP directory otherwise. In all other
     * cases it goes to cacheDir/post_process_temp.
     */
    private Path getTempImageFilePath() {
        final int srcImageIndex = getCurrentProcessCount() - 1;
        final String resultFileName = FileUtils.getFileNameWithoutExtension(
                getExtraBundle().get(ExtraBundle.MULTI_PICTURE_DATA_RESULT_FILE).getName());
        final String tempFileName = String.format(Locale.UK, "%s_input_%d.tmp",
                resultFileName, srcImageIndex);
        PLog.i(TAG, "getTempImageFilePath - tempFileName = " + tempFileName);

        if (mIsRecoveryMergeDsMode) {
            String recoveryDirName = String.format(Locale.UK, "%s_%d",
                    resultFileName, getPpSequenceId());

            Path parentDirPath;
            if (getExtraBundle().get(ExtraBundle.GPPM_TASK_MODE) != null) {
                parentDirPath = FileUtils.SECURE_GPPM_DIRECTORY_PATH;
            } else {
                parentDirPath = FileUtils.SECURE_PPP_DIRECTORY_PATH;
            }

            return parentDirPath.resolve(recoveryDirName).resolve(tempFileName);
        } else {
            return mCacheDirPath.resolve("post_process_temp").resolve(tempFileName);
        }
    }

    /**
     * Example: a 4000x3000 image with a 4000x2252 valid region returns true. A region equal to the
     * full size, or an invalid rect, returns false.
     */
    private boolean hasValidImgRegion() {
        if (mImageInfo == null || mImageInfo.getSize() == null) {
            return false;
        }

        Rect validImgRegion = SemCaptureResult.get(mImageInfo.getCaptureMetadata(), SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        if (ImageUtils.isInvalidRect(validImgRegion)) {
            return false;
        }

        if (validImgRegion.width() == mImageInfo.getSize().getWidth() && validImgRegion.height() == mImageInfo.getSize().getHeight()) {
            return false;
        }

        PLog.i(TAG, "hasValidImgRegion : size=" + mImageInfo.getSize()
                +", validImgRegion=" + validImgRegion);
        return true;
    }


    public ImageInfo getImageInfo() {
        return mImageInfo;
    }

    public NodeChain.Key<ImageBuffer, ImageBuffer> getNodeChainKey() {
        return mNodeChainKey;
    }

    /**
     * Comes from the same bundle entry that getErrorMsg requires, so it is non-null unless the
     * request was built in error.
     */
    public File getResultFile() {
        return mBundle.get(ExtraBundle.MULTI_PICTURE_DATA_RESULT_FILE);
    }

    public SavingType getSavingType() {
        return mSavingType;
    }
    /**
     * Only the NONE type marks an error; SKIP is a deliberate outcome, not an error.
     */
    public boolean isErrorRequest() {
        return SavingType.NONE == mSavingType;
    }


    /**
     * Returns null after release and for NONE. In FILE mode the result may also be null when
     * reading the file fails.
     */
    @Override
    public synchronized ImageBuffer getData() {
        if (mIsDataReleased) {
            return null;
        }

        switch (mSavingType) {
            case MEMORY:
                return mRentImageBuffer;
            case FILE:
                return loadTempImageFromFile();
            case SKIP:
                // SKIP allocates a fresh 1x1 buffer in the original format on every call. It keeps
                // no reference to it, so releaseData does not track it.
                Size size = new Size(1, 1);
                ImageInfo imageInfo = ImageInfo.create(info -> {
                    info.setSize(size);
                    info.setFormat(mImageInfo.getFormat());
                    info.setStrideInfo(new StrideInfo(size));
                });
                PLog.i(TAG, "getData - skip : " + imageInfo);
                return ImageBuffer.allocate(mImageInfo.getFormat().getBufferSize(size, imageInfo.getStrideInfo()), imageInfo);
            default:
                return null;

        }
    }

    /**
     * Reads the file only once and caches the wrapper. When the pool has no buffer, a fresh one is
     * allocated. On a read failure the buffer is given back and null is returned, so a later call
     * tries again.
     */
    private ImageBuffer loadTempImageFromFile() {
        if (mRentImageBuffer == null) {
            mFileTempRentBuffer = mFileBufferPool.getBuffer(mDataSize, null);

            if (mFileTempRentBuffer == null) {
                mFileTempRentBuffer = DirectBuffer.allocate(mDataSize);
            }

            try {
                mFileTempRentBuffer.rewind();
                mFileTempRentBuffer.put(mTempImageFilePath.toFile());
                mFileTempRentBuffer.rewind();
            } catch (Exception e) {
                CaptureStrings.logError("loadTempImageFromFile is failed : ", e, TAG);
                mFileBufferPool.returnBuffer(mFileTempRentBuffer);
                mFileTempRentBuffer = null;
                return null;
            }
            CLog.i(TAG, "loadTempImageFromFile : " + mTempImageFilePath);
            mRentImageBuffer = ImageBuffer.wrap(mFileTempRentBuffer, mImageInfo);
        }

        return mRentImageBuffer;
    }

    private void saveTempImageDataToFile() {
        PLog.i(TAG, "saveTempImageDataToFile");

        // The sidecar has the temp file's base name with a .json extension, next to the image.
        Path tempImageDataFilePath = FileUtils.convertFileExtension(mTempImageFilePath, ".json");

        PostProcessTempImageData tempImageData = createTempImageData();
        String producedJson = JsonUtils.createJsonString(tempImageData);
        try {
            FileUtils.createFile(tempImageDataFilePath, "rw-rw----");
            Files.write(tempImageDataFilePath, producedJson.getBytes(StandardCharsets.UTF_8), StandardOpenOption.WRITE);
        } catch (Exception e) {
            PLog.e(TAG, "saveTempImageDataToFile is failed : " + e);
            throw new InvalidOperationException("can't create file using tempImageDataFilePath");
        }

        // The in-memory metadata is replaced by one backed by the sidecar file and pushed back
        // onto mData. A write failure throws instead, ending construction.
        mImageInfo.setCaptureMetadata(new TotalCaptureMetadata(new FileCaptureResult(tempImageDataFilePath)));
        mData.setImageInfo(mImageInfo);
    }

    /**
     * A failure to create the directories is only logged; a missing parent then makes createFile
     * fail. Returns the created path after the bytes are written, or null if creation or writing
     * fails.
     */
    public Path saveTempImageToFile(Path tempImageFilePath, DirectBuffer buffer) {

        Path parentPath = tempImageFilePath.getParent();
        if (!Files.exists(parentPath)) {
            try {
                FileUtils.createDirectories(parentPath);
            } catch (Exception e) {
                AppUtils.logErrorWithException("saveTempImageToFile - createDirectories is failed : ", e, TAG);
            }
        }

        Path finalTempImageFilePath = null;
        try {
            finalTempImageFilePath = FileUtils.createFile(tempImageFilePath, "rw-rw----");
        } catch (Exception e) {
            AppUtils.logErrorWithException("saveTempImageToFile - createFile is failed : ", e, TAG);
        }

        if (finalTempImageFilePath != null) {
            try {
                buffer.rewind();
                buffer.get(finalTempImageFilePath.toFile());
                buffer.rewind();

                PLog.i(TAG, "saveTempImageToFile finalTempImageFilePath : " + finalTempImageFilePath);
            } catch (Exception e) {
                AppUtils.logErrorWithException("saveTempImageToFile is failed : ", e, TAG);
                return null;
            }
        } else {
            PLog.e(TAG, "saveTempImageToFile is failed : can't create tempFile");
        }

        return finalTempImageFilePath;
    }

    /**
     * Runs at most once. MEMORY returns its rented buffer. FILE returns any loaded buffer and
     * deletes the file unless it must remain. NONE and SKIP hold nothing to free.
     */
    public synchronized void releaseData() {
        if (mIsDataReleased) {
            return;
        }

        switch (mSavingType) {
            case MEMORY:
                mMemoryBufferPool.returnBuffer(mRentBuffer);
                break;
            case FILE:
                if (mFileTempRentBuffer != null) {
                    mFileBufferPool.returnBuffer(mFileTempRentBuffer);
                    mFileTempRentBuffer = null;
                }

                if (!mRemainTempImageFile) {
                    FileUtils.deleteFiles(mTempImageFilePath);
                }
                break;
        }

        mRentImageBuffer = null;
        mIsDataReleased = true;
    }

    /**
     * NONE marks an error request, and SKIP serves a 1x1 placeholder. MEMORY and FILE say where
     * the image bytes are stored.
     */
    public enum SavingType {
        NONE, MEMORY, FILE, SKIP
    }
}
