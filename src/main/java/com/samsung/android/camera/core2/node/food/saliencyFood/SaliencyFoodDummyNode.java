/*
 * A saliency food node that does no processing: each food method only logs its own name through
 * printDummyMethodCallingMessage, then returns null or zero, or just returns.
 */
package com.samsung.android.camera.core2.node.food.saliencyFood;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.samsung.android.camera.core2.util.CLog;

public class SaliencyFoodDummyNode extends SaliencyFoodNodeBase {
    private static final CLog.Tag SALIENCY_FOOD_DUMMY_TAG = new CLog.Tag("SaliencyFoodDummyNode");

    @SuppressLint("WrongConstant")
    public SaliencyFoodDummyNode() {
        // Passes node type -1 and false for the enabled flag, so this node is created disabled.
        super(-1, SALIENCY_FOOD_DUMMY_TAG, false);
    }

    @Override
    public Rect createFoodRegion(int[] foodData) {
        printDummyMethodCallingMessage("createFoodRegion");
        // Callers get null here instead of a Rect, so code using this node must cope with a
        // missing region.
        return null;
    }

    @Override
    public int[] getDefaultFoodResultRegion() {
        printDummyMethodCallingMessage("getDefaultFoodResultRegion");
        return null;
    }

    @Override
    public int getRegionShape(int[] foodData) {
        printDummyMethodCallingMessage("getRegionShape");
        return 0;
    }

    @Override
    public PointF getSeedPoint() {
        printDummyMethodCallingMessage("getSeedPoint");
        return null;
    }

    @Override
    public void setSeedPoint(PointF seedPoint) {
        printDummyMethodCallingMessage("setSeedPoint");
    }
}
