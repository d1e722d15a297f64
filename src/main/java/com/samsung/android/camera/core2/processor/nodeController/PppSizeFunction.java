/*
 * Turns an android.util.Size check into a Function: apply casts its argument to Size and returns
 * the result of one of two static PppNodeController helpers, chosen by type (0 or anything else).
 */
package com.samsung.android.camera.core2.processor.nodeController;

import android.util.Size;

import java.util.function.Function;

public final class PppSizeFunction implements Function {
    public final int type;

    public PppSizeFunction(int type) {
        this.type = type;
    }

    @Override
    public Object apply(Object size) {
        switch (type) {
            case 0:
                return PppNodeController.isOver48MegapixelsProRgb((Size) size);
            default:
                return PppNodeController.sizeFunctionLambda1((Size) size);
        }
    }
}
