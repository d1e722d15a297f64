package standin.arcsoft;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.util.ReflectionHelpers;

/**
 * The bookkeeping shared by the face and pet sticker stand-ins: the faces (or pets) of the last
 * processed frame, the mapping of frame pixels onto the viewport, and the pens drawn on them.
 * A pen is created only on a tracked face and is visible while that face is tracked.
 */
final class Tracker {
    private final String prefix;
    private final List<Rect> rects = new ArrayList<>();
    private final List<String> ids = new ArrayList<>();
    private final Map<String, String> pens = new LinkedHashMap<>();
    private final Set<String> removed = new HashSet<>();
    private int frameWidth;
    private int frameHeight;
    private RectF viewport;
    private int penCount;

    Tracker(String prefix) {
        this.prefix = prefix;
    }

    /** Frame size and where the frame lies on the viewport (an MRECT: left, top, right, bottom). */
    synchronized void setProcessInfo(int width, int height, Object mrect) {
        frameWidth = width;
        frameHeight = height;
        viewport = mrect == null ? null : new RectF(number(mrect, "left"), number(mrect, "top"),
                number(mrect, "right"), number(mrect, "bottom"));
    }

    synchronized void track(List<Rect> frameRects, List<String> frameIds) {
        rects.clear();
        ids.clear();
        rects.addAll(frameRects);
        ids.addAll(frameIds);
    }

    private RectF onViewport(Rect r) {
        if (viewport == null || frameWidth <= 0 || frameHeight <= 0) {
            return new RectF(r);
        }
        float sx = viewport.width() / frameWidth;
        float sy = viewport.height() / frameHeight;
        return new RectF(viewport.left + r.left * sx, viewport.top + r.top * sy,
                viewport.left + r.right * sx, viewport.top + r.bottom * sy);
    }

    /** The index of the tracked face under a viewport point, or -1. */
    synchronized int find(Object mpointf) {
        float x = number(mpointf, "x");
        float y = number(mpointf, "y");
        for (int i = 0; i < rects.size(); i++) {
            if (onViewport(rects.get(i)).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    synchronized String faceId(int index) {
        return ids.get(index);
    }

    /** A new pen on the face under the point, or null when there is none. */
    synchronized String createPen(Object mpointf) {
        int index = find(mpointf);
        if (index < 0) {
            return null;
        }
        String pen = prefix + "_PEN_" + (++penCount);
        pens.put(pen, ids.get(index));
        return pen;
    }

    /** Writes the point's position on the pen's face, in face widths from its centre, into out. */
    synchronized int touch(String pen, Object mpointf, float[] out) {
        int index = pen == null ? -1 : ids.indexOf(pens.get(pen));
        if (index < 0 || out == null || out.length < 3) {
            return 1;
        }
        RectF face = onViewport(rects.get(index));
        out[0] = (number(mpointf, "x") - face.centerX()) / Math.max(1f, face.width());
        out[1] = (face.centerY() - number(mpointf, "y")) / Math.max(1f, face.width());
        out[2] = 0f;
        return 0;
    }

    synchronized int remove(String pen) {
        return pens.containsKey(pen) && removed.add(pen) ? 0 : 1;
    }

    synchronized int restore(String pen) {
        return removed.remove(pen) ? 0 : 1;
    }

    synchronized int clear() {
        pens.clear();
        removed.clear();
        return 0;
    }

    /**
     * Fills a CurPenActionInfo with the pens on tracked faces: ID, a model matrix at the face
     * centre (viewport NDC), identity view and projection.
     */
    synchronized int fillVisiblePens(Object info) {
        Object[] slots = ReflectionHelpers.getField(info, "mPenInfoArr");
        int count = 0;
        for (Map.Entry<String, String> pen : pens.entrySet()) {
            int index = ids.indexOf(pen.getValue());
            if (index < 0 || removed.contains(pen.getKey()) || count >= slots.length) {
                continue;
            }
            RectF face = onViewport(rects.get(index));
            float[] model = identity();
            model[12] = viewport == null ? face.centerX() : (face.centerX() - viewport.left) / viewport.width() * 2f - 1f;
            model[13] = viewport == null ? face.centerY() : 1f - (face.centerY() - viewport.top) / viewport.height() * 2f;
            ReflectionHelpers.setField(slots[count], "m_szActionID", pen.getKey());
            ReflectionHelpers.setField(slots[count], "m_fMatrixModel", model);
            ReflectionHelpers.setField(slots[count], "m_fMatrixView", identity());
            ReflectionHelpers.setField(slots[count], "m_fMatrixProject", identity());
            count++;
        }
        ReflectionHelpers.setField(info, "mPenInfoArrLen", count);
        return 0;
    }

    /** Fills a drawable-rect info: count, IDs (a pet's info has none) and the four viewport corners of each face. */
    synchronized int fillRects(Object info) {
        Object[] corners = ReflectionHelpers.getField(info, "m_ppt2ViewportArr");
        String[] faceIds = ReflectionHelpers.hasField(info.getClass(), "m_FaceID") ? ReflectionHelpers.getField(info, "m_FaceID") : null;
        int count = Math.min(rects.size(), Math.min(faceIds == null ? rects.size() : faceIds.length, corners.length / 4));
        for (int i = 0; i < count; i++) {
            RectF face = onViewport(rects.get(i));
            if (faceIds != null) {
                faceIds[i] = ids.get(i);
            }
            float[][] points = {{face.left, face.top}, {face.right, face.top}, {face.right, face.bottom}, {face.left, face.bottom}};
            for (int k = 0; k < 4; k++) {
                ReflectionHelpers.setField(corners[i * 4 + k], "x", points[k][0]);
                ReflectionHelpers.setField(corners[i * 4 + k], "y", points[k][1]);
            }
        }
        ReflectionHelpers.setField(info, "m_pnFaceCountInOut", count);
        return 0;
    }

    private static float[] identity() {
        return new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    private static float number(Object object, String name) {
        return ((Number) ReflectionHelpers.getField(object, name)).floatValue();
    }
}
