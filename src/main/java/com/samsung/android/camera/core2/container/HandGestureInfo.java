/*
 * Decodes hand-gesture detections from a flat int array into a list of type and rectangle pairs.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.Rect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HandGestureInfo {
    private final Rect mHandGestureRect;
    private final int mHandGestureType;

    @Retention(RetentionPolicy.SOURCE)
    public @interface HandGestureType {
    }

    public HandGestureInfo(int handGestureType, Rect handGestureRect) {
        this.mHandGestureType = handGestureType;
        this.mHandGestureRect = handGestureRect;
    }

    /**
     * Reads fixed 8-int records: index 0 is the type, indexes 1 to 4 are left, top, right and
     * bottom, and indexes 5 to 7 are skipped. A null array or a length not divisible by 8 gives an
     * empty list; 16 ints give two entries whose types sit at indexes 0 and 8.
     */
    public static List<HandGestureInfo> unMarshal(int[] marshaled) {
        boolean invalidBlobCount;
        List<HandGestureInfo> handGestureInfoList = new ArrayList<>();
        if (marshaled == null) {
            invalidBlobCount = true;
        } else {
            invalidBlobCount = marshaled.length % 8 > 0;
        }
        if (invalidBlobCount) {
            return handGestureInfoList;
        }
        int i = 0;
        while (i < marshaled.length) {
            handGestureInfoList.add(new HandGestureInfo(marshaled[i], new Rect(marshaled[i + 1], marshaled[i + 2], marshaled[i + 3], marshaled[i + 4])));
            i += 8;
        }
        return handGestureInfoList;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "HandGestureType = %d, HandGestureRect = %s", Integer.valueOf(this.mHandGestureType), this.mHandGestureRect);
    }
}
