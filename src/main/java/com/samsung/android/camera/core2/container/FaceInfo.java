/*
 * Unpacks a flat int array into up to three face bounds and 35 landmark points per face, and keeps
 * them in public arrays.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.Point;
import android.graphics.Rect;

import java.lang.reflect.Array;
import java.util.Arrays;

public class FaceInfo {
    public Rect[] faceBounds;
    public Point[][] ldPoints;
    public int faceNum = 0;

    /**
     * With null or empty input, faceNum stays 0 and every slot stays null. Otherwise values[0]
     * must be at most 3 and the array must hold 1 + 74 * faceNum ints, for example 149 for two
     * faces, or indexing throws.
     */
    public FaceInfo(int[] values) {
        this.faceBounds = new Rect[3];
        this.ldPoints = (Point[][]) Array.newInstance(Point.class, 3, 35);
        if (values != null && values.length != 0) {
            // Layout: face count, then per face four bound values followed by 35 landmark x/y pairs
            this.faceNum = values[0];
            int i = 1;
            for (int j = 0; j < this.faceNum; j++) {
                // The four bound values are read as left, top, right and bottom.
                Rect rect = new Rect(values[i], values[i + 1], values[i + 2], values[i + 3]);
                i += 4;
                Point[] points = new Point[35];
                for (int k = 0; k < 35; k++) {
                    points[k] = new Point(values[i], values[i + 1]);
                    i += 2;
                }
                this.faceBounds[j] = rect;
                this.ldPoints[j] = points;
            }
        }
    }

    @Override
    public String toString() {
        return "FaceInfo{faceNum=" + this.faceNum + ", faceBounds=" + Arrays.toString(this.faceBounds) + ", ldPoints=" + Arrays.toString(this.ldPoints) + '}';
    }
}
