/*
 * Copies selected ExtraBundle entries into Gson-mapped fields and later writes them back. The
 * constructor reads the maker private keys, the keep-original-JPEG flag, the required YUV input
 * count and the scene optimizer mode from a live bundle. Watermark data is attached separately
 * through setWatermarkData. restore asks ExtraBundle.obtain for a bundle based on the given one
 * and puts the stored values into it. It also turns the watermark data back into a WatermarkInfo,
 * loading the bitmap from its file path.
 */
package com.samsung.android.camera.core2.jsonData.component;

import android.graphics.Bitmap;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class ExtraBundleData {
    private static final CLog.Tag TAG = new CLog.Tag("ExtraBundleData");
    @SerializedName("makerPrivateKeyData")
    private final MakerPrivateKeyData makerPrivateKeyData;
    @SerializedName("keepOriginJpegImage")
    private final boolean keepOriginJpegImage;
    @SerializedName("requiredYuvProcessCount")
    private final int requiredYuvProcessCount;
    @SerializedName("sceneOptimizerMode")
    private final int sceneOptimizerMode;
    /**
     * Not final and not set by the constructor. It stays null unless setWatermarkData is called,
     * and in that case restoreWatermarkInfo adds nothing.
     */
    @SerializedName("watermarkData")
    private WatermarkData watermarkData;

    private void restoreMakerPrivateKeys(@NonNull ExtraBundle extraBundle) {
        // Falls back to an empty map when makerPrivateKeyData is null or holds a null map, so
        // CONTROL_MAKER_PRIVATE_KEYS is put into the restored bundle in every case.
        ConcurrentHashMap<MakerPrivateKey<?>, Object> makerPrivateKeyMap = Optional.ofNullable(makerPrivateKeyData)
                .map(MakerPrivateKeyData::getMakerPrivateKeyMap)
                .orElse(new ConcurrentHashMap<>());
        extraBundle.put(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS, makerPrivateKeyMap);
    }

    private void restoreWatermarkInfo(@NonNull ExtraBundle extraBundle) {
        // Reads the field once, so the null check and all four getters act on one object even if
        // setWatermarkData replaces it meanwhile.
        WatermarkData localWatermarkData = watermarkData;
        if (localWatermarkData == null) {
            return;
        }
        Bitmap watermarkBitmap = FileUtils.convertFilePathToBitmap(localWatermarkData.getWatermarkBitmapPath());
        WatermarkInfo.Alignment align = WatermarkInfo.Alignment.find(localWatermarkData.getAlignment());
        WatermarkInfo.Margin margin = new WatermarkInfo.Margin(localWatermarkData.getMarginSide(),
                localWatermarkData.getMarginBottom());
        PLog.i(TAG, "restoreWatermarkInfo - convert watermarkData to watermarkInfo");
        extraBundle.put(ExtraBundle.WATERMARK_INFO,
                new WatermarkInfo(watermarkBitmap, align, margin));
    }

    public WatermarkData getWatermarkData() {
        return this.watermarkData;
    }

    @NonNull
    public ExtraBundle restore(@NonNull ExtraBundle extraBundle) {
        PLog.i(TAG, "restore - " + this);

        // Every value below goes into the bundle returned by obtain, and that bundle is what the
        // method returns; restore makes no put on the passed-in bundle itself.
        ExtraBundle newCapsuledExtraBundle = ExtraBundle.obtain(extraBundle);

        restoreMakerPrivateKeys(newCapsuledExtraBundle);
        restoreWatermarkInfo(newCapsuledExtraBundle);
        newCapsuledExtraBundle.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, keepOriginJpegImage);
        newCapsuledExtraBundle.put(ExtraBundle.MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT, requiredYuvProcessCount);
        newCapsuledExtraBundle.put(ExtraBundle.INFO_SCENE_OPTIMIZER_MODE, sceneOptimizerMode);

        return newCapsuledExtraBundle;
    }

    public void setWatermarkData(WatermarkData data) {
        this.watermarkData = data;
    }

    @Override
    public String toString() {
        return "ExtraBundleData{" +
                "makerPrivateKeyData=" + makerPrivateKeyData +
                ", keepOriginJpegImage=" + keepOriginJpegImage +
                ", requiredYuvProcessCount=" + requiredYuvProcessCount +
                ", sceneOptimizerMode=" + sceneOptimizerMode +
                ", watermarkData=" + watermarkData +
                '}';
    }

    public ExtraBundleData(ExtraBundle extraBundle) {
        // Maker private keys are required: a bundle without them makes the constructor throw
        // IllegalArgumentException. The other three entries fall back to false, 0 and -2 when
        // absent.
        this.makerPrivateKeyData = Optional.ofNullable(
                extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS))
                .map(MakerPrivateKeyData::new)
                .orElseThrow(() -> new IllegalArgumentException("makerPrivateKeys not exist"));
        keepOriginJpegImage = Optional.ofNullable(
                extraBundle.get(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE))
                .orElse(false);
        requiredYuvProcessCount = Optional.ofNullable(
                extraBundle.get(ExtraBundle.MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT))
                .orElse(0);
        sceneOptimizerMode = Optional.ofNullable(
                extraBundle.get(ExtraBundle.INFO_SCENE_OPTIMIZER_MODE))
                .orElse(-2);
    }
}
