package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.container.WatermarkIngredients;

/**
 * Makes the watermark for a picture from what the picture is like (its resolution); supplied by
 * the user of a maker that stamps watermarks.
 */
public interface WatermarkGenerator {
    WatermarkInfo createWatermarkInfo(WatermarkIngredients ingredients);
}
