/*
 * Gives a depth-food node that does no work: every override only passes its own method name to
 * printDummyMethodCallingMessage and then returns null, zero or nothing. Callers therefore get no
 * region, shape or seed point from it.
 */
package com.samsung.android.camera.core2.node.food.depthFood;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.samsung.android.camera.core2.util.CLog;

public class DepthFoodDummyNode extends DepthFoodNodeBase {
    private static final CLog.Tag DEPTHFOOD_DUMMY_TAG = new CLog.Tag(DepthFoodDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant") // Disable lint warning for node creation
    public DepthFoodDummyNode() {
        // Passes node id -1 and false for the enabled flag, where the working depth-food node
        // passes a positive id and true.
        super(-1, DEPTHFOOD_DUMMY_TAG, false);
    }

    @Override
    protected Rect createFoodRegion(int[] depthFoodResult) {
        printDummyMethodCallingMessage("createFoodRegion");
        return null;
    }

    @Override
    public int[] getDefaultFoodResultRegion() {
        printDummyMethodCallingMessage("getDefaultFoodResultRegion");
        return null;
    }

    @Override
    protected int getRegionShape(int[] foodResultData) {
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
