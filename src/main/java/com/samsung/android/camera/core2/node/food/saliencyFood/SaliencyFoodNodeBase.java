/*
 * Abstract layer between FoodNodeBase and the saliency food nodes; its one constructor passes node
 * type, tag and enabled flag straight up.
 */
package com.samsung.android.camera.core2.node.food.saliencyFood;

import com.samsung.android.camera.core2.node.food.FoodNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class SaliencyFoodNodeBase extends FoodNodeBase {
    public SaliencyFoodNodeBase(int nodeType, CLog.Tag name, boolean isEnabled) {
        super(nodeType, name, isEnabled);
    }
}
