/*
 * Gson-mapped description of a watermark: the bitmap's file path as text, an alignment code, and
 * side and bottom margins. ExtraBundleData.restoreWatermarkInfo turns these into a WatermarkInfo.
 */
package com.samsung.android.camera.core2.jsonData.component;

import com.google.gson.annotations.SerializedName;

import java.nio.file.Path;
import java.nio.file.Paths;

public class WatermarkData {
    @SerializedName("watermarkBitmapPath")
    private final String watermarkBitmapPath;
    @SerializedName("alignment")
    private final int alignment;
    @SerializedName("marginSide")
    private final int marginSide;
    @SerializedName("marginBottom")
    private final int marginBottom;

    public WatermarkData(Path watermarkBitmapPath, int alignment, int marginSide, int marginBottom) {
        // The path must be non-null because toString is called on it. getWatermarkBitmapPath
        // rebuilds a Path from this text on each call.
        this.watermarkBitmapPath = watermarkBitmapPath.toString();
        this.alignment = alignment;
        this.marginSide = marginSide;
        this.marginBottom = marginBottom;
    }

    /**
     * Raw code that ExtraBundleData passes to WatermarkInfo.Alignment.find; it is not checked
     * here.
     */
    public int getAlignment() {
        return alignment;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getMarginSide() {
        return marginSide;
    }

    public Path getWatermarkBitmapPath() {
        return Paths.get(watermarkBitmapPath);
    }

    @Override
    public String toString() {
        return "WatermarkData {" +
                "watermarkBitmapPath='" + watermarkBitmapPath + '\'' +
                ", alignment=" + alignment +
                ", marginSide=" + marginSide +
                ", marginBottom=" + marginBottom +
                '}';
    }
}
