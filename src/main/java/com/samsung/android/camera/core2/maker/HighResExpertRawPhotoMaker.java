/*
 * Specializes the expert raw photo maker for shooting mode 40 in high-resolution mode: the MFRP
 * node is created with the high-res flag, and the raw stream is picked from the high-res raw
 * stream configs instead of the pro raw ones. Candidates are de-duplicated, sorted and limited to
 * those whose pixel area does not exceed the compressed picture's, and the parent's
 * setRawPicCbConfig then takes the first one matching the pixel mode.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.util.CLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * This instance has a role of a PhotoMaker for Expert RAW
 */
class HighResExpertRawPhotoMaker extends ExpertRawPhotoMaker {
    @NonNull
    private static final CLog.Tag HR_EXPERT_RAW_PHOTO_TAG = new CLog.Tag("HrExpertRawPhotoMaker");

    //! @brief Default maker constructor.
    public HighResExpertRawPhotoMaker(@NonNull Class<?> makerClass, @NonNull Context context,
                                      @NonNull Handler cbHandler) {
        super(makerClass, context, cbHandler);
        mEvList = new byte[4];
        // Set after the parent constructor and before initializeMaker reads it to build the MFRP
        // node.
        mIsHighResMode = true;
    }

    @Override
    public int getMakerShootingMode() {
        return 40;
    }

    @Override
    public @NonNull CLog.Tag getMakerTag() {
        return HR_EXPERT_RAW_PHOTO_TAG;
    }

    @Override
    public void prepareRawPicCbConfig(@NonNull CamCapability cameraCapability,
                                      @NonNull DeviceConfiguration deviceConfiguration) {
        final List<CamCapabilityContainer.SecStreamConfig> sizeList = cameraCapability.getSamsungScalerAvailableExpertRawHighresRawStreamConfigs();
        final Size firstCompPictureSize = mFirstCompPicCbImgSizeConfig.getSize();
        // Unlike the parent there is no fallback for an empty list; an empty or fully filtered
        // list leaves the raw stream UNKNOWN with no size.
        setRawPicCbConfig(cameraCapability, sizeList.stream()
                .distinct()
                .sorted()
                .filter(secStreamConfig -> isSizeNotLargerThan(firstCompPictureSize, secStreamConfig))
                .collect(Collectors.toList()));
    }

    @Override
    public int getDsCondition(@Nullable CaptureResult result) {
        return 11206656;
    }

    private static boolean isSizeNotLargerThan(@NonNull Size pictureSize, @NonNull CamCapabilityContainer.SecStreamConfig secStreamConfig) {
        final long appliedRawSize = secStreamConfig.getSize().getWidth() * secStreamConfig.getSize().getHeight();
        final long pictureCbSize = pictureSize.getWidth() * pictureSize.getHeight();
        // Equal areas pass, so a 4000x3000 raw config is kept for a 4000x3000 picture, while a
        // 4080x3060 one is dropped.
        return appliedRawSize <= pictureCbSize;
    }

}
