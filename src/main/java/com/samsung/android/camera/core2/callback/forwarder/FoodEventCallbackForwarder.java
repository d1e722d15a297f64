/*
 * Hands food detection region indexes to a FoodEventCallback on a Handler's thread.
 * onFoodResultRegion posts a lambda calling the private dispatch, and deliverFoodResultRegion
 * calls that dispatch straight away on the current thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FoodEventCallback;

public class FoodEventCallbackForwarder extends CallbackForwarder<FoodEventCallback> implements FoodEventCallback {

    private FoodEventCallbackForwarder(FoodEventCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverFoodResultRegion(final FoodEventCallbackForwarder thiz,
                                               final int[] indexes, final CamDevice srcDevice) {
        thiz.dispatchFoodResultRegion(indexes, srcDevice);
    }

    private void dispatchFoodResultRegion(int[] indexes, CamDevice srcDevice) {
        mTarget.onFoodResultRegion(indexes, srcDevice);
    }

    public static FoodEventCallbackForwarder newInstance(final FoodEventCallback target, Handler handler) {
        return target != null ? new FoodEventCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onFoodResultRegion(final int[] indexes, final CamDevice srcDevice) {
        // The indexes array is captured by reference with no copy, so the caller must keep it
        // unchanged until the target has received it.
        mHandler.post(() -> dispatchFoodResultRegion(indexes, srcDevice));
    }
}
