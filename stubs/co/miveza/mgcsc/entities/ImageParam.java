/*
 * Stand-in for the per-frame input of a vendor's composition-guide engine (co.miveza.mgcsc): the
 * detected faces and the frame's 3A state.
 */
package co.miveza.mgcsc.entities;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

import java.util.List;

public class ImageParam {
    public Face[] detFaces;
    public Rect cPixelRect;
    public int afMode;
    public int afState;
    public int aeState;
    public int bvValue;
    public int mode;
    public List<FaceItem> faces;
}
