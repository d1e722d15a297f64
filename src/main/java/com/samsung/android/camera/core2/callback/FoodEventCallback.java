/*
 * Reports food result regions as an int array with the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface FoodEventCallback extends MakerCallback {
    void onFoodResultRegion(int[] regions, CamDevice camDevice);
}
