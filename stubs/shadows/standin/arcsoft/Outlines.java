package standin.arcsoft;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/**
 * What the stand-in face outline engines report: one entry per face in {@link Faces} (at most
 * five), with its rect, ID (1, 2, ...), no rotation, and its outline points on the ellipse inside
 * the rect.
 */
final class Outlines {
    static final String LANDMARK = "com.arcsoft.libfaceoutline.LandmarkOffscreen";
    static final String INFO = "com.arcsoft.libfaceoutline.OutlineInfo";

    private Outlines() {
    }

    static int fill(Object info) {
        List<Rect> faces = Faces.faces();
        Rect[] rects = ReflectionHelpers.getField(info, "rcFace");
        int[] ids = ReflectionHelpers.getField(info, "faceID");
        float[] orientations = ReflectionHelpers.getField(info, "faceOrient");
        Point[] points = ReflectionHelpers.getField(info, "faceOutlinePoint");
        int count = Math.min(faces.size(), rects.length);
        int perFace = points.length / rects.length;
        for (int i = 0; i < count; i++) {
            Rect face = faces.get(i);
            rects[i].set(face);
            ids[i] = i + 1;
            orientations[i * 3] = orientations[i * 3 + 1] = orientations[i * 3 + 2] = 0f;
            for (int k = 0; k < perFace; k++) {
                double angle = 2 * Math.PI * k / perFace;
                points[i * perFace + k].set(face.centerX() + (int) (Math.cos(angle) * face.width() / 2),
                        face.centerY() + (int) (Math.sin(angle) * face.height() / 2));
            }
        }
        ReflectionHelpers.setField(info, "faceCount", count);
        return 0;
    }
}
