/*
 * Appends SEF data to the image held by a saving container, and then puts the new buffer back on
 * that container. runModule uses the module's extra container when one is set. addSefInImage
 * checks the image format, and writeSefToImageBuffer passes the buffer to SEFInterface.addData
 * along with the list that makeSefParamList builds. Some list entries also record a SEF file type
 * on the container, so the container changes while the list is built, before its buffer is
 * replaced.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.Context;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.SEFInterface;
import com.samsung.android.camera.core2.util.SEFInterface.SefParam;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class PostSavingModuleSefInsert extends PostSavingModule {
    private static final CLog.Tag TAG = new CLog.Tag(PostSavingModuleSefInsert.class.getSimpleName());
    /**
     * The UTC param is always added first. Each other param is added only when its factory returns
     * non-null, so the list holds at least one entry. The result is wrapped so it cannot be
     * modified.
     */
    private List<SefParam> makeSefParamList(SavingInfoContainer savingInfo) {
        Context context = savingInfo.getContext();
        ExtraBundle extraBundle = savingInfo.getExtraBundle();
        ImageInfo imageInfo = savingInfo.getImageBuffer().getImageInfo();
        CamCapability camCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);
        long bootingTime = extraBundle.get(ExtraBundle.INFO_BOOTING_TIME);
        CaptureMetadata metadata = imageInfo.getCaptureMetadata();
        List<SefParam> sefParams = new ArrayList<>();
        sefParams.add(SEFInterface.makeUTCSefParam(bootingTime, imageInfo.getTimestamp()));
        Optional.ofNullable(SEFInterface.makeMCCDataSefParam(context))
                .ifPresent(sefParams::add);
        Optional.ofNullable(SEFInterface.makeUwdSefParam(metadata, camCapability, extraBundle))
                .ifPresent(sefParams::add);
        Optional.ofNullable(SEFInterface.makeWideDistortionSefParam(metadata, camCapability, extraBundle))
                .ifPresent(sefParams::add);
        Optional.ofNullable(SEFInterface.makeFrontCamSelfieInfoSefParam(metadata))
                .ifPresent(sefParams::add);
        Optional.ofNullable(SEFInterface.makeProModeInfoSefParam(metadata))
                .ifPresent(sefParams::add);
        Optional.ofNullable(SEFInterface.makeSceneInfoSefParam(metadata))
                .ifPresent(sefParams::add);
        // The Display P3 param is considered only when the capability's color space modes contain
        // 1. When the factory also returns non-null, the param's file type is recorded as well.
        boolean isSupportDisplayP3 = ArrayUtils.contains(camCapability.getSamsungControlColorSpaceAvailableModes(), 1);
        if (isSupportDisplayP3) {
            Optional.ofNullable(SEFInterface.makeDisplayP3InfoSefParam(metadata))
                    .ifPresent(sefParam -> {
                        sefParams.add(sefParam);
                        savingInfo.addSefFileType(3265);
                    });
        }
        // For JPEG_R and HEIC_R the super HDR param is added and its file type is recorded without
        // any null check. Plain JPEG and HEIC skip this.
        if (imageInfo.getFormat() == ImgFormat.JPEG_R || imageInfo.getFormat() == ImgFormat.HEIC_R) {
            sefParams.add(SEFInterface.makeSuperHdrInfoSefParam());
            savingInfo.addSefFileType(3282);
        }
        Optional.ofNullable(SEFInterface.makeWhiteBalanceInfoSefParam(metadata))
                .ifPresent(sefParam -> {
                    sefParams.add(sefParam);
                    savingInfo.addSefFileType(3185);
                });
        Optional.ofNullable(SEFInterface.makeShootingModeInfoSefParam(metadata))
                .ifPresent(sefParam -> {
                    sefParams.add(sefParam);
                    savingInfo.addSefFileType(3169);
                });
        // only the file type is recorded here, the param itself is not added to the list
        Optional.ofNullable(SEFInterface.makeCopyAvailableEditInfoSefParam(extraBundle))
                .ifPresent(sefParam -> savingInfo.addSefFileType(2978));
        return Collections.unmodifiableList(sefParams);
    }

    /**
     * If building the list or addData throws, the error is logged and a copy made by
     * ImageBuffer.createFrom is returned instead. The caller therefore still gets a buffer, just
     * without the SEF data.
     */
    private ImageBuffer writeSefToImageBuffer(SavingInfoContainer savingInfo, ImageBuffer imageBuffer) {
        ImageBuffer sefAddedImageBuffer = null;
        try {
            sefAddedImageBuffer = SEFInterface.addData(imageBuffer, makeSefParamList(savingInfo));
        } catch (Exception e) {
            PLog.e(TAG, "writeSefToImageBuffer failed(%s), so return copied imageBuffer", e.toString());
            sefAddedImageBuffer = ImageBuffer.createFrom(imageBuffer);
        }
        return sefAddedImageBuffer;
    }

    /**
     * Only the five listed formats are processed. Any other format throws AssertionError, so the
     * container's buffer is left unchanged.
     */
    public ImageBuffer addSefInImage(SavingInfoContainer savingInfo) {
        ImageBuffer imageBuffer = savingInfo.getImageBuffer();
        ImgFormat format = imageBuffer.getImageInfo().getFormat();
        switch (format) {
            case JPEG:
            case JPEG_R:
            case HEIC:
            case HEIC_R:
            case FLEX_RGB_888:
                imageBuffer = writeSefToImageBuffer(savingInfo, imageBuffer);
                break;
            default: throw new AssertionError("not supported image format - " + format);
        }
        return imageBuffer;
    }

    @Override
    public void runModule(SavingInfoContainer savingInfo) {
        // The skip flag is read from the container passed in, before the switch to the extra
        // container. For the DNG pass, that means the main container's flag is the one checked.
        if (savingInfo.isSkipSefInsert()) {
            PLog.i(TAG, "isSkipSefInsert true. so skip sef insert.");
            return;
        }
        // processProExpertSaveOption sets an extra container for the DNG pass. Because of this,
        // that pass updates the DNG buffer rather than the main one.
        savingInfo = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : savingInfo;
        ImageBuffer sefAddedBuffer = addSefInImage(savingInfo);
        // The replaced buffer is stored so that later modules in the same run, such as the image
        // write, see the SEF-added data.
        savingInfo.setImageBuffer(sefAddedBuffer);
    }

    @Override
    public String getName() {
        return PostSavingModuleSefInsert.class.getSimpleName();
    }
}
