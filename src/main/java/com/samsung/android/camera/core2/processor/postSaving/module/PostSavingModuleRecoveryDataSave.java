/*
 * Builds a JSON recovery record for a saved capture, writes it to disk, and checks that the
 * written copy matches. runModule uses the extra container when one is set. It gathers the camera
 * id, the dynamic-shot mode, the sequence id, the media-provider URI and descriptions of the draft
 * and result images. For recovery-merge modes it also copies extra-bundle values, and when a
 * watermark is enabled and its bitmap is still usable it first writes that bitmap to a file and
 * records its path and layout. On success the JSON path is stored in the container, where
 * PostSavingModuleRemoveTemp later reads it to delete the file.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import app.beltetra.AppUtils;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.jsonData.PostProcessRecoveryData;
import com.samsung.android.camera.core2.jsonData.component.ExtraBundleData;
import com.samsung.android.camera.core2.jsonData.component.ImageFileData;
import com.samsung.android.camera.core2.jsonData.component.WatermarkData;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.JsonUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class PostSavingModuleRecoveryDataSave extends PostSavingModule {
    private static final CLog.Tag TAG = new CLog.Tag(PostSavingModuleRecoveryDataSave.class.getSimpleName());
    /**
     * Passed to Bitmap.compress, but the format used is PNG, which Android compresses losslessly
     * and for which it ignores this quality value.
     */
    private static final int BITMAP_COMPRESS_QUALITY = 100;

    @Override
    public String getName() {
        return PostSavingModuleRecoveryDataSave.class.getSimpleName();
    }

    @Override
    public void runModule(SavingInfoContainer savingInfoContainer) {
        // A non-null extra container takes precedence over the one handed in, so every later step
        // reads and writes that container.
        final SavingInfoContainer container = (mExtraSavingInfoContainer == null) ? savingInfoContainer : mExtraSavingInfoContainer;
        // The record must be built before it is saved, and building it may already write the
        // watermark bitmap and set its path in the container.
        final PostProcessRecoveryData postProcessRecoveryData = createRecoveryData(container);
        saveRecoveryDataToFile(container, postProcessRecoveryData);
    }


    // PostProcessRecoveryData
    private PostProcessRecoveryData createRecoveryData(SavingInfoContainer container) {
        PLog.i(TAG, "createRecoveryData");
        final ImageInfo imageInfo = container.getImageBuffer().getImageInfo();
        final CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        final ExtraBundle extraBundle = container.getExtraBundle();
        final String cameraId = imageInfo.getCameraId();

        // The raw hint from the capture metadata is reduced to a mode value, which decides below
        // whether the recovery-merge fields are filled.
        final int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
        // A missing extra-info entry becomes 0 instead of leaving a null to unbox.
        final int dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);

        /** Essential Data */
        return new PostProcessRecoveryData.Builder(1.2).create(recoveryDataBuilder -> {
            recoveryDataBuilder.cameraId = cameraId;
            recoveryDataBuilder.dsMode = dsMode;
            recoveryDataBuilder.dsExtraInfo = dsExtraInfo;
            // The same sequence id is appended to the JSON file name in saveRecoveryDataToFile, so
            // the record and its file name stay paired.
            recoveryDataBuilder.recoveryDataId = container.getPpSequenceId();
            // Requires the media-provider URI to be set already, as PostSavingModuleSecMpInsert
            // does; calling toString on a null URI would throw here.
            recoveryDataBuilder.secMpUri = container.getSecMpUri().toString();
            recoveryDataBuilder.draftImageFileData = createDraftImageFileData(container);
            recoveryDataBuilder.resultImageFileData = createResultImageFileData(container);

            /** Extra Bundle */
            if (DynamicShotUtils.isRecoveryMergeDsMode(dsMode)) {
                // The flags, counts, booting time and extra bundle are only recorded for
                // recovery-merge modes; other modes keep the builder's defaults.
                recoveryDataBuilder.isRecoveryMergeDsMode = true;
                recoveryDataBuilder.isPendingRequestDsMode = DynamicShotUtils.isPendingRequestDsMode(dsMode);
                recoveryDataBuilder.recoveryMergeInputCount = extraBundle.get(ExtraBundle.MULTI_PICTURE_INFO_MAX_INPUT_COUNT);
                recoveryDataBuilder.bootingTime = extraBundle.get(ExtraBundle.INFO_BOOTING_TIME);
                // The watermark data below is attached to this object, so it must exist before the
                // watermark branch runs.
                recoveryDataBuilder.extraBundleData = new ExtraBundleData(extraBundle);

                if (isNeedWatermark(container)) {
                    // Save bitmap to file from WatermarkInfo of extraBundle
                    saveWatermarkBitmapToFile(container);
                    // createWatermarkData reads the bitmap path that saveWatermarkBitmapToFile
                    // just stored in the container, so the save must come first.
                    recoveryDataBuilder.extraBundleData.setWatermarkData(createWatermarkData(container));
                }
            }
        });
    }

    /**
     * Describes the draft with the image buffer's own size and format, and with the real draft
     * file path rather than the result file.
     */
    private ImageFileData createDraftImageFileData(SavingInfoContainer container) {
        final ImageInfo imageInfo = container.getImageBuffer().getImageInfo();
        final Size draftSize = imageInfo.getSize();
        final int imageFormatForDraft = imageInfo.getFormat().getId();
        final Path draftImageFilePath = container.getRealDraftImageFilePath();

        return new ImageFileData(imageFormatForDraft, draftSize, draftImageFilePath.toString());
    }

    /**
     * Describes the final image from extra-bundle values. When no result format is stored, it
     * defaults to ImageFormat.JPEG.
     */
    private ImageFileData createResultImageFileData(SavingInfoContainer container) {
        final ExtraBundle extraBundle = container.getExtraBundle();
        final Size savedImageSize = extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE);
        final int imageFormatForDraft = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT))
                .orElse(ImageFormat.JPEG);
        final Path resultImageFilePath = container.getResultFile().toPath();

        return new ImageFileData(imageFormatForDraft, savedImageSize, resultImageFilePath.toString());

    }

    /**
     * True only when the maker-private flag is set, watermark info exists, and its bitmap has not
     * been recycled.
     */
    private boolean isNeedWatermark(SavingInfoContainer container) {
        final ExtraBundle extraBundle = container.getExtraBundle();
        // CONTROL_MAKER_PRIVATE_KEYS
        final ConcurrentHashMap<MakerPrivateKey, Object> makerPrivateKeyObjectConcurrentHashMap = Optional.ofNullable(extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS))
                .orElse(new ConcurrentHashMap<>());
        // A missing key map falls back to an empty map, and a missing ENABLE_WATERMARK entry falls
        // back to false, so either case disables the watermark.
        final boolean enableWatermark = Optional.ofNullable((Boolean) makerPrivateKeyObjectConcurrentHashMap.get(MakerPrivateKey.ENABLE_WATERMARK))
                .orElse(false);
        final boolean hasWatermarkData = extraBundle.get(ExtraBundle.WATERMARK_INFO) != null;
        // The recycled check runs only after the null check, so getBitmapImage is never called on
        // absent info. A recycled bitmap can no longer be compressed.
        final boolean canWatemarkData = hasWatermarkData && !extraBundle.get(ExtraBundle.WATERMARK_INFO).getBitmapImage().isRecycled();

        return enableWatermark && hasWatermarkData && canWatemarkData;
    }

    /**
     * The file name is the result name without its extension, plus the sequence id: for example,
     * IMG_001.jpg with id 42 becomes IMG_001_42.json in the recovery base directory.
     */
    private void saveRecoveryDataToFile(SavingInfoContainer container, PostProcessRecoveryData postProcessRecoveryData) {
        final String baseFileName = FileUtils.getFileNameWithoutExtension(container.getResultFile().getName());
        // A fixed locale keeps the digits of the id the same whatever locale the device uses.
        final String newFileName = String.format(Locale.UK, "%s_%d", baseFileName, container.getPpSequenceId());
        final Path recoveryPath = getBaseDirectoryPathForRecovery(container);
        final Path recoveryDataFilePath = recoveryPath.resolve(newFileName + ".json");
        // Serialization happens before the try block, so a failure here throws before any file is
        // created and is not caught below.
        final String recoveryJsonString = JsonUtils.createJsonString(postProcessRecoveryData);

        PLog.i(TAG, "saveRecoveryDataToFile E");
        try {
            // The file is created with read-write access for owner and group only, before its
            // bytes are written.
            FileUtils.createFile(recoveryDataFilePath, "rw-rw----");
            Files.write(recoveryDataFilePath, recoveryJsonString.getBytes(StandardCharsets.UTF_8), StandardOpenOption.WRITE);
            // Reads the file back and throws if it does not parse to an equal record, which sends
            // control to the cleanup below.
            checkRecoveryDataValidation(recoveryDataFilePath, postProcessRecoveryData);
        } catch (Exception e) {
            AppUtils.logErrorWithException("saveRecoveryDataToFile is failed : ", e, TAG);
            // Removes a partly written or mismatching file so that no invalid record is left
            // behind, then rethrows to stop the module.
            FileUtils.deleteFiles(recoveryDataFilePath);
            throw new InvalidOperationException("can't create or write using recoveryDataFilePath");
        }
        PLog.i(TAG, "saveRecoveryDataToFile X");
        // The path is published only after writing and verification succeed.
        container.setRecoveryDataFilePath(recoveryDataFilePath);
    }

    /**
     * Round-trip check that relies on PostProcessRecoveryData.equals. An empty read, a parse error
     * or a mismatch all surface as InvalidOperationException, which the caller's catch turns into
     * deletion of the file.
     */
    private void checkRecoveryDataValidation(Path recoveryDataFilePath, PostProcessRecoveryData postProcessRecoveryData) {
        // Declared outside the try so the error log can show whatever content was read before the
        // failure.
        String content = null;
        try {
            content = FileUtils.extractJsonFileContent(recoveryDataFilePath);
            ConditionChecker.checkNotNull(content);

            if (!Objects.equals(postProcessRecoveryData, JsonUtils.createDataClass(PostProcessRecoveryData.class, content))) {
                throw new IllegalArgumentException("The content does not match with baseRecoveryData - " + content);
            }
        } catch (Exception e) {
            PLog.e(TAG, "checkRecoveryDataValidation is failed - " + content);
            throw new InvalidOperationException("checkRecoveryDataValidation is failed - " + e.getMessage());
        }
    }

    // Bitmap
    private void saveWatermarkBitmapToFile(SavingInfoContainer container) {
        // The bitmap goes next to the draft image, with the draft's name and a .bmp extension, but
        // the bytes are written in PNG format.
        final ExtraBundle extraBundle = container.getExtraBundle();
        final WatermarkInfo watermarkInfo = extraBundle.get(ExtraBundle.WATERMARK_INFO);
        // Bitmap name = DraftImageFile name with ".bmp" extension
        final Path watermarkFilePath = FileUtils.convertFileExtension(container.getRealDraftImageFilePath(), ".bmp");

        PLog.i(TAG, "saveWatermarkBitmapToFile E");
        try {
            FileUtils.createFile(watermarkFilePath, "rw-rw----");
            Bitmap bitmap = watermarkInfo.getBitmapImage();
            // Opened with append false, so any existing content at this path is replaced.
            try (OutputStream outputStream = new FileOutputStream(watermarkFilePath.toString(), false)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, BITMAP_COMPRESS_QUALITY, outputStream);
            }
            // Set only after the stream closes without error, so the container never points to a
            // bitmap file that failed to write.
            container.setRecoveryWatermarkBitmapFilePath(watermarkFilePath);
        } catch (Exception e) {
            PLog.e(TAG, "saveWatermarkBitmapToFile is failed : " + e);
            throw new InvalidOperationException("saveWatermarkBitmapToFile is failed : " + e);
        }
        PLog.i(TAG, "saveWatermarkBitmapToFile X");
    }

    // Watermark
    private WatermarkData createWatermarkData(SavingInfoContainer container) {
        // Combines the saved bitmap path with the alignment id and the two margin values of the
        // watermark info.
        PLog.i(TAG, "createWatermarkData");
        final Path watermarkBitmapPath = container.getRecoveryWatermarkBitmapFilePath();
        final WatermarkInfo watermarkInfo = container.getExtraBundle().get(ExtraBundle.WATERMARK_INFO);
        final WatermarkInfo.Alignment alignment = watermarkInfo.getAlignment();
        final WatermarkInfo.Margin margin = watermarkInfo.getMargin();
        return new WatermarkData(watermarkBitmapPath, alignment.getId(), margin.getLeftRight(), margin.getTopBottom());
    }
}
