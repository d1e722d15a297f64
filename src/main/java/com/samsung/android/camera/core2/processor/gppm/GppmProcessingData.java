/*
 * Collects, from one SavingInfoContainer, the Android Bundle of keys and values that describes a
 * GPPM processing job. The Builder caches the container's image buffer, image info and
 * ExtraBundle. Each put method reads capture metadata, capability or bundle values, and some write
 * files (source image, gain-map YUV, exif data, watermark bitmap) under a folder named from the
 * result file name and sequence id. Each then stores paths and values under fixed string keys.
 * putSefInfo also registers SEF params with GPPSEFDataInterface, adds SEF file types to the
 * container and may set BOKEH_INFO_SEF_TYPE in the ExtraBundle. build wraps the very Bundle the
 * builder filled, so the set of put calls made decides which keys GPPM receives.
 */
package com.samsung.android.camera.core2.processor.gppm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.location.Location;
import android.os.Bundle;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.processor.MotionPhotoManager;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.JpegUtils;
import com.samsung.android.camera.core2.util.SEFInterface;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.sdk.globalpostprocmgr.GPPSEFDataInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class for information that should be passed to the GPPM to use the function of GPPM.
 */
public class GppmProcessingData
{
    /**
     * The Bundle handed over by the builder; it is the same object the builder filled, not a copy,
     * so it holds exactly the keys written by whichever put methods were called.
     */
    private final Bundle taskInfo;

    /**
     * A builder for creating a {@link GppmProcessingData} instance.<br>
     * This class provides various putXXX() methods, and makes {@link GppmProcessingData} by calling {@link Builder#build()}
     */
    public static class Builder
    {
        private static final CLog.Tag TAG = new CLog.Tag("GppmProcessingDataBuilder");

        /**
         * Source of the result, draft and recovery paths, the sequence id, the context and the
         * media Uri; the builder also writes to it, adding SEF file types while putSefInfo runs.
         */
        private final SavingInfoContainer savingInfoContainer;

        /**
         * Collects every key written by the put methods; build passes this same instance to the
         * new GppmProcessingData, so puts made on the builder after build still show up in the
         * built object.
         */
        private final Bundle taskInfo = new Bundle();
        private final ImageBuffer imageBuffer;
        private final ImageInfo imageInfo;
        private final ExtraBundle extraBundle;

        /**
         * @param savingInfoContainer The container from which the image buffer, the image info and the {@link ExtraBundle} are taken.
         */
        public Builder(SavingInfoContainer savingInfoContainer)
        {
            // The buffer, its info and the extra bundle are cached once here; the private helpers
            // re-read them from the container argument, which in this class is always this same
            // container. A container without an image buffer fails on the next line with a
            // NullPointerException.
            this.savingInfoContainer = savingInfoContainer;
            this.imageBuffer = savingInfoContainer.getImageBuffer();
            this.imageInfo = imageBuffer.getImageInfo();
            this.extraBundle = savingInfoContainer.getExtraBundle();
        }

        /**
         * Adds the param and records SEF file type 3265 on the container together, so the param
         * list and the container's file types stay in step; used for the Display P3 param.
         */
        private void addSefParamWithFileType3265(List<SEFInterface.SefParam> sefParamList, SavingInfoContainer savingInfoContainer, SEFInterface.SefParam sefParam)
        {
            sefParamList.add(sefParam);
            savingInfoContainer.addSefFileType(3265);
        }


        /**
         * Same pairing as the 3265 helper, recording file type 3185; used for the white balance
         * param.
         */
        private void addSefParamWithFileType3185(List<SEFInterface.SefParam> sefParamList, SavingInfoContainer savingInfoContainer, SEFInterface.SefParam sefParam)
        {
            sefParamList.add(sefParam);
            savingInfoContainer.addSefFileType(3185);
        }

        /**
         * Same pairing, recording file type 3169; used for the shooting mode param.
         */
        private void addSefParamWithFileType3169(List<SEFInterface.SefParam> sefParamList, SavingInfoContainer savingInfoContainer, SEFInterface.SefParam sefParam)
        {
            sefParamList.add(sefParam);
            savingInfoContainer.addSefFileType(3169);
        }

        /**
         * Maps the image format to the lowercase name used in the output_format, input_format and
         * extra_yuv format keys and in the source file extension; every format without its own
         * case, NV21 included, falls to the default and is reported as "nv21".
         */
        private String getGppmImgFormat(ImgFormat format)
        {
            switch (format)
            {
                case HEIC:
                    return "heic";
                case HEIC_R:
                    return "heic_r";
                case JPEG:
                    return "jpeg";
                case JPEG_R:
                    return "jpeg_r";
                case YUV_420_888:
                    return "yuv_420_888";
                // NV21
                default:
                    return "nv21";
            }
        }

        /**
         * Chooses which SEF node a control-map entry is written as and, for the three bokeh meta
         * keys, records the matching BOKEH_INFO_SEF_TYPE in the bundle as a side effect; any other
         * key passes through unchanged. Example: SINGLE_BOKEH_REAR_META on a model that supports
         * relighting stores 3232, then overwrites it with 3216 and writes the data under
         * SINGLE_BOKEH_RELIGHT_BOKEH_REAR_INFO.
         */
        private SEFInterface.SefParam createSefParam(ExtraBundle bundle, Map.Entry<SefNode.SefNodeParam, byte[]> entry)
        {
            SefNode.SefNodeParam sefNodeParam = entry.getKey();

            // Either of the two relighting solution strings, or the single-bokeh relight flag
            // below, switches front and rear single bokeh to their relight variants.
            boolean isArSoftModel = FloatingFeatureUtils.getFeatureString("SEC_FLOATING_FEATURE_VISION_CONFIG_RELIGHTING_SOLUTION").equals("arsoft_vieweronly.v1");
            boolean isArCsoftModel = FloatingFeatureUtils.getFeatureString("SEC_FLOATING_FEATURE_VISION_CONFIG_RELIGHTING_SOLUTION").equals("arcsoft_effectonly.v1");
            // Objects.equals against true treats a missing key and a stored false alike, so only a
            // stored Boolean true enables this.
            boolean isSupportSingleRelighting = Objects.equals(bundle.get(ExtraBundle.SINGLE_BOKEH_INFO_RELIGHT_SUPPORTED), true);

            boolean isArRelightingModel = (isSupportSingleRelighting || isArSoftModel || isArCsoftModel);

            if (sefNodeParam == SefNode.SefNodeParam.SINGLE_BOKEH_FRONT_META)
            {
                // The plain type is written first and replaced only when relighting applies, so
                // after this call the bundle holds exactly one type for the entry.
                bundle.put(ExtraBundle.BOKEH_INFO_SEF_TYPE, 2880);
                if (isArRelightingModel)
                {
                    bundle.put(ExtraBundle.BOKEH_INFO_SEF_TYPE, 3008);
                    sefNodeParam = SefNode.SefNodeParam.SINGLE_BOKEH_RELIGHT_BOKEH_FRONT_INFO;
                }
            }
            else if (sefNodeParam == SefNode.SefNodeParam.SINGLE_BOKEH_REAR_META)
            {
                bundle.put(ExtraBundle.BOKEH_INFO_SEF_TYPE, 3232);
                if (isArRelightingModel)
                {
                    bundle.put(ExtraBundle.BOKEH_INFO_SEF_TYPE, 3216);
                    sefNodeParam = SefNode.SefNodeParam.SINGLE_BOKEH_RELIGHT_BOKEH_REAR_INFO;
                }
            }
            else if (sefNodeParam == SefNode.SefNodeParam.DUAL_BOKEH_META)
            {
                bundle.put(ExtraBundle.BOKEH_INFO_SEF_TYPE, 2736);
                // Dual bokeh checks its own DUAL_BOKEH_INFO_RELIGHT_SUPPORTED flag instead of the
                // single-bokeh flag, combined with the same two feature-string checks.
                if (Objects.equals(bundle.get(ExtraBundle.DUAL_BOKEH_INFO_RELIGHT_SUPPORTED), true) || isArSoftModel || isArCsoftModel)
                {
                    bundle.put(ExtraBundle.BOKEH_INFO_SEF_TYPE, 3024);
                    sefNodeParam = SefNode.SefNodeParam.DUAL_BOKEH_RELIGHT_BOKEH_INFO;
                }
            }

            // The entry's bytes are attached to the possibly replaced node, so a relight node
            // carries the original meta payload unchanged.
            return sefNodeParam.setSefParamData(entry.getValue()).createSefParam();
        }

        /**
         * Builds the SEF params that come from metadata, capability and context rather than from
         * the control node map. Each make call may return null, and Optional.ofNullable drops
         * those, so only produced params are listed. Params with a file type go through the
         * helpers above, so calling this also adds to the container's SEF file types.
         */
        private List<SEFInterface.SefParam> makeSefParamList(SavingInfoContainer savingInfoContainer)
        {
            Context context = savingInfoContainer.getContext();
            ExtraBundle extraBundle = savingInfoContainer.getExtraBundle();
            ImageInfo imageInfo = savingInfoContainer.getImageBuffer().getImageInfo();

            CamCapability camCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);
            long bootingTime = extraBundle.get(ExtraBundle.INFO_BOOTING_TIME);
            CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();

            List<SEFInterface.SefParam> sefParamList = new ArrayList<>();

            // The UTC param is always added first and combines the boot time with the image
            // timestamp; no other param in this method is added without a check on its result or a
            // condition.
            sefParamList.add(SEFInterface.makeUTCSefParam(bootingTime, imageInfo.getTimestamp()));
            Optional.ofNullable(SEFInterface.makeMCCDataSefParam(context))
                    .ifPresent(sefParamList::add);
            Optional.ofNullable(SEFInterface.makeUwdSefParam(captureMetadata, camCapability, extraBundle))
                    .ifPresent(sefParamList::add);
            Optional.ofNullable(SEFInterface.makeWideDistortionSefParam(captureMetadata, camCapability, extraBundle))
                    .ifPresent(sefParamList::add);


            Optional.ofNullable(SEFInterface.makeFrontCamSelfieInfoSefParam(captureMetadata))
                    .ifPresent(sefParamList::add);
            Optional.ofNullable(SEFInterface.makeProModeInfoSefParam(captureMetadata))
                    .ifPresent(sefParamList::add);
            Optional.ofNullable(SEFInterface.makeSceneInfoSefParam(captureMetadata))
                    .ifPresent(sefParamList::add);

            // 1: Display P3 color space mode
            if (ArrayUtils.contains(camCapability.getSamsungControlColorSpaceAvailableModes(), 1))
            {
                // Display P3 info is only looked for when the camera lists color space mode 1 as
                // available, and when made it also records file type 3265.
                Optional.ofNullable(SEFInterface.makeDisplayP3InfoSefParam(captureMetadata))
                        .ifPresent(sefParam -> addSefParamWithFileType3265(sefParamList, savingInfoContainer, sefParam));
            }

            // A missing result format falls back to ImageFormat.JPEG before conversion, the same
            // default putDstImgInfo uses, so both agree on whether the output is JPEG_R or HEIC_R.
            ImgFormat semImageFormat = ImgFormat.valueOf(Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT))
                    .orElse(ImageFormat.JPEG));
            if (semImageFormat == ImgFormat.JPEG_R || semImageFormat == ImgFormat.HEIC_R)
            {
                // For JPEG_R or HEIC_R output the super HDR param is added without a null check,
                // together with file type 3282; putDstImgInfo writes ds_mode for the same two
                // formats.
                sefParamList.add(SEFInterface.makeSuperHdrInfoSefParam());
                savingInfoContainer.addSefFileType(3282);
            }

            // White balance and shooting mode params each record their own file type only when the
            // param was produced.
            Optional.ofNullable(SEFInterface.makeWhiteBalanceInfoSefParam(captureMetadata))
                    .ifPresent(sefParam -> addSefParamWithFileType3185(sefParamList, savingInfoContainer, sefParam));
            Optional.ofNullable(SEFInterface.makeShootingModeInfoSefParam(captureMetadata))
                    .ifPresent(sefParam -> addSefParamWithFileType3169(sefParamList, savingInfoContainer, sefParam));

            // Returned read-only; putSefInfo copies the entries into its own list with addAll
            // after the control-map entries.
            return Collections.unmodifiableList(sefParamList);
        }

        /**
         * Writes the watermark bitmap beside the draft image, at the draft path with its extension
         * swapped for .bmp, and returns that path. The file is first created with rw-rw----
         * permissions, then opened with append false so any earlier content is replaced, and the
         * bitmap is PNG-compressed at quality 100 into it.
         */
        private Path saveWatermarkBitmapToFile(SavingInfoContainer savingInfoContainer) throws InvalidOperationException
        {
            WatermarkInfo watermarkInfo = savingInfoContainer.getExtraBundle().get(ExtraBundle.WATERMARK_INFO);
            Path outputFilePath = FileUtils.convertFileExtension(savingInfoContainer.getRealDraftImageFilePath(), ".bmp");

            PLog.i(TAG, "saveWatermarkBitmapToFile E");
            try
            {
                FileUtils.createFile(outputFilePath, "rw-rw----");
                Bitmap watermarkBitmap = watermarkInfo.getBitmapImage();

                // try-with-resources closes the stream even when compress throws, before the outer
                // catch turns the failure into InvalidOperationException.
                try (OutputStream outputStream = new FileOutputStream(outputFilePath.toString(), false))
                {
                    watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
            }
            catch (Exception e)
            {
                // Any failure inside the try, including a null WatermarkInfo or bitmap reaching
                // getBitmapImage or compress, is logged and rethrown as InvalidOperationException
                // with the original exception in its message; the exit log below is then skipped.
                PLog.e(TAG, "saveWatermarkBitmapToFile is failed : " + e);
                throw new InvalidOperationException("saveWatermarkBitmapToFile is failed : " + e);
            }
            PLog.i(TAG, "saveWatermarkBitmapToFile X");
            return outputFilePath;
        }

        /**
         * Build a {@link GppmProcessingData} with all the values added by the previous putXXX() methods.
         *
         * @return The {@link GppmProcessingData} instance created with all the values added by previous putXXX() methods.
         */
        public GppmProcessingData build()
        {
            // The builder stays usable after this call and still shares its Bundle with the
            // returned object.
            return new GppmProcessingData(this);
        }

        /**
         * Add a path for draft image which is required for applying Gppm feature.
         *
         * @return {@link GppmProcessingData.Builder}
         */
        public Builder putDraftImgInfo()
        {
            PLog.i(TAG, "putDraftImgInfo E");
            // The try/finally only guarantees the exit log; an exception from the container still
            // propagates to the caller, which holds for every put method in this builder.
            try
            {
                // The same draft path is the base for the watermark .bmp file written by
                // saveWatermarkBitmapToFile.
                final String DRAFT_FILE_PATH = savingInfoContainer.getRealDraftImageFilePath().toString();
                PLog.i(TAG, "putDraftImgInfo - put DRAFT_IMG_PATH : " + DRAFT_FILE_PATH);
                taskInfo.putString("draft_img_path", DRAFT_FILE_PATH);
            }
            finally
            {
                PLog.i(TAG, "putDraftImgInfo X");
            }
            return this;
        }

        /**
         * Add the final output path which GPPM has to save the output image which is result of GPPM Job.<br>
         * Also, add a image format and a dynamic shot mode(if the output format is JPEG_R or HEIC_R).
         *
         * @return {@link GppmProcessingData.Builder}
         */
        public Builder putDstImgInfo()
        {
            PLog.i(TAG, "putDstImgInfo E");
            try
            {
                final String DST_FILE_PATH;
                // dest_path is the result file path, which putSefInfo also uses as the key when
                // registering SEF data with GPPSEFDataInterface.
                DST_FILE_PATH = savingInfoContainer.getResultFile().toPath().toString();
                PLog.i(TAG, "putDstImgInfo - put DST_PATH : " + DST_FILE_PATH);
                taskInfo.putString("dest_path", DST_FILE_PATH);

                // create and add output image format
                int resultImageFormat = Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT))
                        .orElse(ImageFormat.JPEG);

                // ImgFormat.valueOf converts the integer format; with no INFO_RESULT_IMAGE_FORMAT
                // in the bundle the JPEG constant is used, so output_format becomes "jpeg".
                ImgFormat semImageFormat = ImgFormat.valueOf(resultImageFormat);
                String ouputImageFormat = getGppmImgFormat(semImageFormat);

                PLog.i(TAG, "putDstImgInfo - put DST_FMT : " + ouputImageFormat);
                taskInfo.putString("output_format", ouputImageFormat);

                // ds_mode is only written for JPEG_R or HEIC_R output; a missing dynamic shot hint
                // in the capture metadata is passed to getDsMode as 0, and the resulting mode is
                // logged both by name and in hex.
                if (semImageFormat == ImgFormat.JPEG_R || semImageFormat == ImgFormat.HEIC_R)
                {
                    // add dshotmode
                    final int DYNAMIC_SHOT_MODE = DynamicShotUtils.getDsMode(Optional.ofNullable((Integer) SemCaptureResult.get(imageInfo.getCaptureMetadata(), SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT))
                            .orElse(0));
                    PLog.i(TAG, "putDstImgInfo - put DS_MODE : %s(0x%X)", DynamicShotMode.getDsModeName(DYNAMIC_SHOT_MODE), DYNAMIC_SHOT_MODE);
                    taskInfo.putInt("ds_mode", DYNAMIC_SHOT_MODE);
                }
            }
            finally
            {
                PLog.i(TAG, "putDstImgInfo X");
            }
            return this;
        }

        /**
         * Add exif information which is internal metadata of the input image.<br>
         * Also adds the ICC profile and the debug info(APP4, APP5, APP6, APP7, APP8) of the metadata, if present.
         *
         * @return {@link GppmProcessingData.Builder}
         */
        public Builder putExifInfo()
        {
            PLog.i(TAG, "putExifInfo E");
            try
            {
                // The per-job folder name is the result file name without extension, an underscore
                // and the sequence id, so a result IMG_1.jpg with sequence id 7 gives IMG_1_7;
                // putSrcImgInfo builds the same name, so the exif file and source image share one
                // folder.
                final String FILE_NAME = FileUtils.getFileNameWithoutExtension(savingInfoContainer.getResultFile().getName());
                // Formatting with Locale.UK keeps the digits of the sequence id the same whatever
                // the device locale is.
                final String FILE_NAME_WITH_EXTENSION = String.format(Locale.UK, "%s_%d", FILE_NAME, savingInfoContainer.getPpSequenceId());
                CamCapability camCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

                // Only the five capability fields opted in on the builder are given to the
                // metadata loader. When it returns null, this method puts no keys at all, leaving
                // exif_path, the ICC profile and all debug arrays absent.
                JpegUtils.JpegMetadata jpegMetadata = JpegUtils.loadJpegMetadata(imageInfo
                        , extraBundle
                        , new JpegUtils.JpegCamCapability.Builder(camCapability)
                                .setAvailableColorSpaceModes()
                                .setAeCompensationStep()
                                .setAvailableApertures()
                                .setIccProfile()
                                .setMinDigitalZoom()
                                .build()
                        , null
                        , false);

                if (jpegMetadata != null)
                {
                    byte[] exifDataBuffer = ImageUtils.getExifDataBuffer(jpegMetadata);
                    // Only a non-empty exif buffer is written, with append false so an earlier
                    // file for the same job is replaced; a null or empty buffer leaves exif_path
                    // unset while the ICC and debug checks still run.
                    if (exifDataBuffer != null && exifDataBuffer.length > 0)
                    {
                        String exifDataPath = FileUtils.SECURE_GPPM_DIRECTORY_PATH.resolve(FILE_NAME_WITH_EXTENSION).resolve("exif_data.data").toString();
                        FileUtils.saveToFile(exifDataBuffer, new File(exifDataPath), false);
                        taskInfo.putString("exif_path", exifDataPath);
                    }

                    // Unlike the exif data, the ICC profile bytes are put inline in the Bundle
                    // rather than through a file.
                    if (jpegMetadata.getIccProfile() != null)
                    {
                        PLog.i(TAG, "putExifInfo - put ICC_PROFILE_ARRAY(size:%d)", jpegMetadata.getIccProfile().length);
                        taskInfo.putByteArray("icc_proflie_array", jpegMetadata.getIccProfile());
                    }
                    // Each APP4 to APP8 debug block is put only when present, under its own key,
                    // so GPPM may receive any subset of them.
                    if (jpegMetadata.getDebugInfoApp4() != null)
                    {
                        PLog.i(TAG, "putExifInfo - put DEBUG_INFO_APP4_ARRAY(size:%d)", jpegMetadata.getDebugInfoApp4().length);
                        taskInfo.putByteArray("debug_info_app4_array", jpegMetadata.getDebugInfoApp4());
                    }
                    if (jpegMetadata.getDebugInfoApp5() != null)
                    {
                        PLog.i(TAG, "putExifInfo - put DEBUG_INFO_APP5_ARRAY(size:%d)", jpegMetadata.getDebugInfoApp5().length);
                        taskInfo.putByteArray("debug_info_app5_array", jpegMetadata.getDebugInfoApp5());
                    }
                    if (jpegMetadata.getDebugInfoApp6() != null)
                    {
                        PLog.i(TAG, "putExifInfo - put DEBUG_INFO_APP6_ARRAY(size:%d)", jpegMetadata.getDebugInfoApp6().length);
                        taskInfo.putByteArray("debug_info_app6_array", jpegMetadata.getDebugInfoApp6());
                    }
                    if (jpegMetadata.getDebugInfoApp7() != null)
                    {
                        PLog.i(TAG, "putExifInfo - put DEBUG_INFO_APP7_ARRAY(size:%d)", jpegMetadata.getDebugInfoApp7().length);
                        taskInfo.putByteArray("debug_info_app7_array", jpegMetadata.getDebugInfoApp7());
                    }
                    if (jpegMetadata.getDebugInfoApp8() != null)
                    {
                        PLog.i(TAG, "putExifInfo - put DEBUG_INFO_APP8_ARRAY(size:%d)", jpegMetadata.getDebugInfoApp8().length);
                        taskInfo.putByteArray("debug_info_app8_array", jpegMetadata.getDebugInfoApp8());
                    }
                }
            }
            finally
            {
                PLog.i(TAG, "putExifInfo X");
            }
            return this;
        }


        /**
         * Add the latitude and longitude information in input image to {@link GppmProcessingData}.
         *
         * @return The builder that put some tag(latitude, longitude) to {@link #taskInfo}
         */
        public Builder putLocationInfo()
        {
            PLog.i(TAG, "putLocationInfo E");
            try
            {
                // A null location, meaning no GPS data in the capture result, leaves latitude and
                // longitude absent rather than writing zeros.
                Location location = SemCaptureResult.get(imageInfo.getCaptureMetadata(), CaptureResult.JPEG_GPS_LOCATION);

                if (location != null)
                {
                    taskInfo.putDouble("latitude", location.getLatitude());
                    taskInfo.putDouble("longitude", location.getLongitude());
                }
            }
            finally
            {
                PLog.i(TAG, "putLocationInfo X");
            }
            return this;
        }

        /**
         * Add information of MotionPhoto in the input image to {@link GppmProcessingData}.
         *
         * @return The builder that put some tag(motion contents' id) to {@link #taskInfo}
         */
        public Builder putMotionPhotoInfo()
        {
            PLog.i(TAG, "putMotionPhotoInfo E");
            try
            {
                // Only sequences that MotionPhotoManager reports as motion photo enabled get a
                // content id; otherwise the method puts nothing.
                if (MotionPhotoManager.getInstance().isMotionPhotoEnabled(savingInfoContainer.getPpSequenceId()))
                {
                    // The request id is narrowed to int; a negative value is treated as no content
                    // id, so the key is not written and only a log line is left.
                    int motionPhotoContentId = (int) MotionPhotoManager.getInstance().getRequestId(savingInfoContainer.getPpSequenceId());
                    if (motionPhotoContentId >= 0)
                    {
                        PLog.i(TAG, "putMotionPhotoInfo - put MOTIONPHOTO_CONTENT_ID : " + motionPhotoContentId);
                        taskInfo.putInt("motionphoto_content_id", (int) MotionPhotoManager.getInstance().getRequestId(savingInfoContainer.getPpSequenceId()));
                    }
                    else
                    {
                        PLog.i(TAG, "putMotionPhotoInfo - motionPhotoContentId not exist");
                    }
                }
            }
            finally
            {
                PLog.i(TAG, "putMotionPhotoInfo X");
            }
            return this;

        }

        /**
         * Puts the media id parsed from the last path segment of the container's media Uri, so a
         * Uri ending in /1234 gives 1234. Long.parseLong throws NumberFormatException for a
         * non-numeric or null segment, which propagates after the exit log.
         */
        public Builder putSecMpId()
        {
            PLog.i(TAG, "putSecMpId E");
            try
            {
                final long SEC_MP_ID = Long.parseLong(savingInfoContainer.getSecMpUri().getLastPathSegment());
                PLog.i(TAG, "putSecMpId - put SEC_MP_ID : " + SEC_MP_ID);
                taskInfo.putLong("sec_media_id", SEC_MP_ID);
            }
            finally
            {
                PLog.i(TAG, "putSecMpId X");
            }
            return this;
        }

        /**
         * Add the SEF data of the result image to the {@link #taskInfo} which is necessary for the GPPM.<br>
         * The SEF params are made from the values in {@link ExtraBundle} and from the metadata of the input image.<br>
         * To add new SEF data, add the logic to {@link #makeSefParamList(SavingInfoContainer)}.<br>
         * The {@link #addSefParamWithFileType3265} method adds the input sef param and the SEF file type of it.
         *
         * @return The builder that put some information of input image and captured image
         */
        public Builder putSefInfo()
        {
            PLog.i(TAG, "putSefInfo E");
            try
            {
                // The final list holds the control-map entries first, then the metadata-derived
                // params, and is sent to GPPSEFDataInterface in that order.
                List<SEFInterface.SefParam> sefParamList = new ArrayList<>();

                // A missing control map is treated as empty, so only the metadata-derived params
                // are sent.
                Map<SefNode.SefNodeParam, byte[]> sefDataMap = Optional.ofNullable(extraBundle.get(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP))
                        .orElse(new HashMap<>());

                for (Map.Entry<SefNode.SefNodeParam, byte[]> entry : sefDataMap.entrySet())
                {
                    byte[] data = entry.getValue();

                    // Entries whose data is null are skipped before createSefParam, so no param
                    // and no BOKEH_INFO_SEF_TYPE change comes from them.
                    if (data == null)
                    {
                        continue;
                    }
                    // createSefParam may rewrite bokeh entries to their relight nodes and sets
                    // BOKEH_INFO_SEF_TYPE in extraBundle as it goes.
                    sefParamList.add(createSefParam(extraBundle, entry));
                }

                sefParamList.addAll(makeSefParamList(savingInfoContainer));

                for (SEFInterface.SefParam sefParam : sefParamList)
                {
                    PLog.i(TAG, "putSefInfo - put sefParam : " + sefParam);
                    // Each param is registered with GPPSEFDataInterface keyed by the result file
                    // path; these adds happen before the JSON step below, which reads back
                    // GPPSEFDataInterface's data list.
                    GPPSEFDataInterface.addSEFData(savingInfoContainer.getResultFile().toPath().toString(), sefParam.sefName, sefParam.data, sefParam.dataType, sefParam.option);
                }

                try
                {
                    // A null JSON object leaves sef_value_array unset; a JSONException is only
                    // logged, so the key is also absent while the adds above still stand.
                    JSONObject sefInfoJsonObj = GPPSEFDataInterface.convertSEFDataListToJson(GPPSEFDataInterface.getSEFDataArrayList());
                    if (sefInfoJsonObj != null)
                    {
                        // The JSON text is stored as UTF-8 bytes rather than as a string.
                        taskInfo.putByteArray("sef_value_array", sefInfoJsonObj.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                catch (JSONException e)
                {
                    PLog.i(TAG, "putSefInfo - Convert SEF Data to Json Error : " + e);
                }
            }
            finally
            {
                PLog.i(TAG, "putSefInfo X");
            }
            return this;
        }

        /**
         * Add the input path for source image used as input for GPPM Job. <br>
         * The source image buffer(and the extra yuv image for gain map, if present) is saved <br>
         * to the secure GPPM directory, and that path is used as the input of the GPPM Job.
         *
         * @return The builder that put some information of source image
         */
        public Builder putSrcImgInfo()
        {
            PLog.i(TAG, "putSrcImgInfo E");
            try
            {
                // get filename
                final String FILE_NAME = FileUtils.getFileNameWithoutExtension(savingInfoContainer.getResultFile().getName());
                // Same folder name as in putExifInfo: file name without extension, underscore,
                // sequence id.
                final String FILE_NAME_WITH_EXTENSION = String.format(Locale.UK, "%s_%d", FILE_NAME, savingInfoContainer.getPpSequenceId());

                // get format and and make path
                final String INPUT_IMAGE_FORMAT = getGppmImgFormat(imageInfo.getFormat());
                // The source file is named after the result file with the GPPM format name as
                // extension; e.g. IMG_1 in JPEG with sequence id 7 becomes IMG_1_7/IMG_1.jpeg in
                // the GPPM directory, and a YUV_420_888 buffer gives IMG_1.yuv_420_888.
                final String INPUT_IMAGE_PATH = FileUtils.SECURE_GPPM_DIRECTORY_PATH
                        .resolve(FILE_NAME_WITH_EXTENSION)
                        .resolve(String.format(Locale.UK, "%s.%s", FILE_NAME, INPUT_IMAGE_FORMAT))
                        .toString();

                // save image
                final Size INPUT_IMG_SIZE = imageInfo.getSize();
                // The size is checked before writing, so an image without a size fails before any
                // file is created or any key is put.
                ConditionChecker.checkNotNull(INPUT_IMG_SIZE, "srcImageSize");
                PLog.i(TAG, "putSrcImgInfo - buffer(%s)", imageBuffer);
                PLog.i(TAG, "putSrcImgInfo - saveToFile :%s : start", INPUT_IMAGE_PATH);
                // The whole image buffer is written with append false; datetaken, the size keys
                // and source_path are only put after this write returns.
                FileUtils.saveToFile(imageBuffer, new File(INPUT_IMAGE_PATH), false);
                PLog.i(TAG, "putSrcImgInfo - saveToFile :%s : end", INPUT_IMAGE_PATH);

                // add
                taskInfo.putLong("datetaken", imageInfo.getTimestamp());
                // Width and height come from the image info, not from the written file.
                taskInfo.putInt("width", INPUT_IMG_SIZE.getWidth());
                taskInfo.putInt("height", INPUT_IMG_SIZE.getHeight());

                final StrideInfo SRC_STRIDE_INFO = imageInfo.getStrideInfo();
                // Stride keys are optional; without stride info GPPM gets only width and height
                // for the source.
                if (SRC_STRIDE_INFO != null)
                {
                    taskInfo.putInt("src_row_stride", SRC_STRIDE_INFO.getRowStride());
                    taskInfo.putInt("src_height_slice", SRC_STRIDE_INFO.getHeightSlice());
                }

                // A missing JPEG orientation in the capture result is sent as 0.
                taskInfo.putInt("orientation", Optional.ofNullable((Integer) SemCaptureResult.get(imageInfo.getCaptureMetadata(), CaptureResult.JPEG_ORIENTATION)).orElse(0));
                PLog.i(TAG, "putSrcImgInfo - put SRC_PATH : " + INPUT_IMAGE_PATH);
                taskInfo.putString("source_path", INPUT_IMAGE_PATH);
                PLog.i(TAG, "putSrcImgInfo - put SRC_FMT : " + INPUT_IMAGE_FORMAT);
                taskInfo.putString("input_format", INPUT_IMAGE_FORMAT);

                // get extra yuv image for gain map
                ImageBuffer extraYuvImageForGainMap = extraBundle.get(ExtraBundle.DATA_EXTRA_YUV_IMAGE_FOR_GAIN_MAP);
                // Every extra_yuv key is written only when the gain-map YUV buffer is in the
                // bundle; its file goes into the same job folder under the fixed name
                // extra_yuv.yuv.
                if (extraYuvImageForGainMap != null)
                {
                    // set extra_yuv path
                    ImageInfo extraYuvImageInfo = extraYuvImageForGainMap.getImageInfo();
                    final Size EXTRA_YUV_IMG_SIZE = extraYuvImageInfo.getSize();
                    // Checked before the file is written, like the source image size.
                    ConditionChecker.checkNotNull(EXTRA_YUV_IMG_SIZE, "extraImageSize");
                    final String EXTRA_YUV_PATH = FileUtils.SECURE_GPPM_DIRECTORY_PATH
                            .resolve(FILE_NAME_WITH_EXTENSION)
                            .resolve("extra_yuv.yuv")
                            .toString();

                    // save extra_yuv image
                    PLog.i(TAG, "putSrcImgInfo(extra_yuv) - buffer(%s)", extraYuvImageForGainMap);
                    PLog.i(TAG, "putSrcImgInfo(extra_yuv) - saveToFile :%s : start", EXTRA_YUV_PATH);
                    FileUtils.saveToFile(extraYuvImageForGainMap, new File(EXTRA_YUV_PATH), false);
                    PLog.i(TAG, "putSrcImgInfo(extra_yuv) - saveToFile :%s : end", EXTRA_YUV_PATH);

                    taskInfo.putInt("extra_yuv_image_width_for_gainmap", EXTRA_YUV_IMG_SIZE.getWidth());
                    taskInfo.putInt("extra_yuv_image_height_for_gainmap", EXTRA_YUV_IMG_SIZE.getHeight());

                    final StrideInfo EXTRA_YUV_STRIDE_INFO = extraYuvImageInfo.getStrideInfo();
                    if (EXTRA_YUV_STRIDE_INFO != null)
                    {
                        taskInfo.putInt("extra_yuv_image_row_stride_for_gainmap", EXTRA_YUV_STRIDE_INFO.getRowStride());
                        taskInfo.putInt("extra_yuv_image_height_slice_for_gainmap", EXTRA_YUV_STRIDE_INFO.getHeightSlice());
                    }

                    // A missing EV value for the gain-map image is sent as 0.
                    taskInfo.putInt("extra_yuv_image_ev_for_gainmap", Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_EXTRA_YUV_IMAGE_FOR_GAIN_MAP_EV)).orElse(0));
                    PLog.i(TAG, "putSrcImgInfo(extra_yuv) - put EXTRA_YUV_PATH : " + EXTRA_YUV_PATH);
                    taskInfo.putString("extra_yuv_image_path_for_gainmap", EXTRA_YUV_PATH);
                    // The format key uses the same mapping as the source image, while the file
                    // name stays extra_yuv.yuv whatever the format.
                    final String EXTRA_YUV_PATH_FMT = getGppmImgFormat(extraYuvImageInfo.getFormat());
                    PLog.i(TAG, "putSrcImgInfo(extra_yuv) - put EXTRA_YUV_IMAGE_FORMAT : " + EXTRA_YUV_PATH_FMT);
                    taskInfo.putString("extra_yuv_image_fmt_for_gainmap", EXTRA_YUV_PATH_FMT);
                }
            }
            finally
            {
                PLog.i(TAG, "putSrcImgInfo X");
            }

            return this;
        }

        /**
         * Add GPPM task name(inputted value of this method) to the {@link #taskInfo}
         *
         * @param taskMode the GPPM task name. The type is {@link String}.
         * @return The builder that put some information of GPPM task
         */
        public Builder putTaskInfo(String taskMode)
        {
            PLog.i(TAG, "putTaskInfo E");
            try
            {
                PLog.i(TAG, "putTaskInfo - put TASK_MODE : " + taskMode);
                // taskMode is stored as given under the mode key, with no check on its value.
                taskInfo.putString("mode", taskMode);
            }
            finally
            {
                PLog.i(TAG, "putTaskInfo X");
            }
            return this;
        }

        /**
         * Requires JPEG_THUMBNAIL_SIZE in the capture result: a null size throws
         * NullPointerException with the message "thumbnail size is null", the exit log still runs,
         * and no thumbnail keys are put.
         */
        public Builder putThumbnailInfo()
        {
            PLog.i(TAG, "putThumbnailInfo E");
            try
            {
                Size thumbSize = SemCaptureResult.get(imageInfo.getCaptureMetadata(), CaptureResult.JPEG_THUMBNAIL_SIZE);
                Objects.requireNonNull(thumbSize, "thumbnail size is null");
                PLog.i(TAG, "putThumbnailInfo - put THUMB_IMG_WIDTH,THUMB_IMG_HEIGHT : " + thumbSize);
                taskInfo.putInt("thumb_img_width", thumbSize.getWidth());
                taskInfo.putInt("thumb_img_height", thumbSize.getHeight());
            }
            finally
            {
                PLog.i(TAG, "putThumbnailInfo X");
            }
            return this;
        }

        /**
         * Make a bitmap file for added watermark and add the path to the {@link #taskInfo}
         *
         * @return The builder that putted some information about watermark to {@link #taskInfo}
         * @throws InvalidOperationException Failed to save bitmap file
         */
        public Builder putWatermarkInfo()
        {
            PLog.i(TAG, "putWatermarkInfo E");
            try
            {
                // A missing maker key map is treated as empty, so watermarking then counts as
                // disabled.
                ConcurrentHashMap<MakerPrivateKey, Object> makerPrivateKeys = Optional.ofNullable(extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS))
                        .orElse(new ConcurrentHashMap<>());
                boolean isWatermarkEnabled = (boolean) Optional.ofNullable((Boolean) makerPrivateKeys.get(MakerPrivateKey.ENABLE_WATERMARK))
                        .orElse(false);

                boolean isWatermarkInfoAvailable = (extraBundle.get(ExtraBundle.WATERMARK_INFO) != null);
                // WATERMARK_INFO is only re-read when the first flag is true, so a missing info
                // never reaches getBitmapImage; a recycled bitmap counts as unavailable.
                boolean isWatermarkImageAvailable = isWatermarkInfoAvailable && !extraBundle.get(ExtraBundle.WATERMARK_INFO).getBitmapImage().isRecycled();
                PLog.i(TAG, "putWatermarkInfo - watermarkEnabled : %s, hasWatermarkInfo : %s, validImage : %s"
                        , isWatermarkEnabled
                        , isWatermarkInfoAvailable
                        , isWatermarkImageAvailable);
                // With watermarking disabled, or without a usable bitmap, no watermark keys are
                // put at all, is_non_destruction included.
                if (isWatermarkEnabled)
                {
                    if (isWatermarkInfoAvailable && isWatermarkImageAvailable)
                    {
                        // A recovery bitmap path from the container is reused as is; only without
                        // one is the bitmap written to a new file, and a write failure propagates
                        // as InvalidOperationException after the exit log.
                        Path watermarkBitmapFilePath = savingInfoContainer.getRecoveryWatermarkBitmapFilePath();
                        if (watermarkBitmapFilePath == null)
                        {
                            watermarkBitmapFilePath = saveWatermarkBitmapToFile(savingInfoContainer);
                        }
                        PLog.i(TAG, "putWatermarkInfo - put BLEND_IMG_PATH : " + watermarkBitmapFilePath.toString());
                        taskInfo.putString("merge_image_path", watermarkBitmapFilePath.toString());

                        WatermarkInfo watermarkInfo = extraBundle.get(ExtraBundle.WATERMARK_INFO);
                        // Margins and alignment id are copied from the same WatermarkInfo whose
                        // bitmap was checked above.
                        taskInfo.putInt("blend_img_margin_leftright", watermarkInfo.getMargin().getLeftRight());
                        taskInfo.putInt("blend_img_margin_topbottom", watermarkInfo.getMargin().getTopBottom());
                        taskInfo.putInt("blend_img_alignment", watermarkInfo.getAlignment().getId());

                        // Non-destruction is on unless DISABLE_NON_DESTRUCTION is set to true in
                        // the maker keys.
                        boolean isNonDestruction = !(boolean) Optional.ofNullable((Boolean) makerPrivateKeys.get(MakerPrivateKey.DISABLE_NON_DESTRUCTION))
                                .orElse(false);
                        // bit 4 of the processed option: watermark already handled
                        boolean isNonDestructionDone = ((int) Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION))
                                .orElse(0) & 4) != 0;

                        // Example: with non-destruction on, processed option 5 has bit 4 set and
                        // gives false, while processed option 2 gives true.
                        boolean putNonDestructionInfo = isNonDestruction && !isNonDestructionDone;

                        PLog.i(TAG, "putWatermarkInfo - put IS_NON_DESTRUCTION : " + putNonDestructionInfo);
                        taskInfo.putBoolean("is_non_destruction", putNonDestructionInfo);
                    }
                }
            }
            finally

            {
                PLog.i(TAG, "putWatermarkInfo X");
            }
            return this;
        }
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private GppmProcessingData(Builder builder)
    {
        this.taskInfo = builder.taskInfo;
    }

    /**
     * @return the data of {@link Builder#taskInfo}
     */
    public Bundle getTaskInfo()
    {
        // Returns the builder's Bundle itself, so the caller and any later puts on that builder
        // share one object.
        return taskInfo;
    }
}
