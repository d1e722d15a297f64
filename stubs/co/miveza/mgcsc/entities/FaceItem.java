/*
 * Stand-in for a face entry of a vendor's composition-guide engine (co.miveza.mgcsc): the face
 * box and its landmark points.
 */
package co.miveza.mgcsc.entities;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public class FaceItem {
    public Rect roi;
    public List<Point> lmFaces;
}
