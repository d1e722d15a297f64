/*
 * Static geometry helpers for point lists: getContourLength adds up getDistance over each
 * consecutive pair of points, and getDistance returns the squared Euclidean distance.
 */
package com.zentetra.vig.research.doodle.contourprocessor;

import java.util.ArrayList;

import javax.vecmath.Vector3f;

public abstract class Utils {

    public static float getContourLength(final ArrayList<Vector3f> pts) {
        float len = 0;
        // Fewer than two points leave the loop unrun, so the result is 0.
        for(int i = 1; i < pts.size(); i++) {
            len += getDistance(pts.get(i - 1), pts.get(i));
        }
        return len;
    }

    // squared euclidean distance
    public static float getDistance(final Vector3f startPt, final Vector3f endPt) {
        float dist = 0;
        dist += (startPt.x - endPt.x) * (startPt.x - endPt.x);
        dist += (startPt.y - endPt.y) * (startPt.y - endPt.y);
        dist += (startPt.z - endPt.z) * (startPt.z - endPt.z);
        return dist;
    }
}
