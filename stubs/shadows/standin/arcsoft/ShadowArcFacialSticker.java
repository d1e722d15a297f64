/*
 * Native calls of the face sticker engine land on a Tracker kept per shadow instance. The handle
 * argument and the image passed to native_Process are ignored, and native_SetProcessInfo drops the
 * mirror and rotation values, so results depend only on the rects and IDs passed in last. Faces
 * with no entry in faceIds get IDs counted from 1. native_GetVersion gives a fixed string, and
 * native_CreateEngine stores a shared counter value as the handle and returns 0.
 */
package standin.arcsoft;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the ArcSoft face sticker engine (libarc_facialsticker_jni): it follows the faces
 * the outline engine reported for the frame, creates pens only on those faces, reports the pens
 * of tracked faces as visible and the faces' rects on the viewport. With no face, nothing is hit.
 */
@Implements(className = "com.arcsoft.libfacialsticker.jni.ArcFacialSticker", isInAndroidSdk = false)
public class ShadowArcFacialSticker {
    static final AtomicLong HANDLES = new AtomicLong(1);
    private static final String PARAMS = "com.arcsoft.libfacialsticker.parameters.";
    private static final String COMMON = "com.arcsoft.libarccommon.parameters.";

    @RealObject
    private Object real;
    private final Tracker tracker = new Tracker("FACE");

    @Implementation
    protected String native_GetVersion() {
        return "stand-in";
    }

    @Implementation
    protected int native_CreateEngine() {
        ReflectionHelpers.setField(real, "m_ArcEng", HANDLES.getAndIncrement());
        return 0;
    }

    @Implementation
    protected int native_SetProcessInfo(long handle, int width, int height,
            @ClassName(COMMON + "MRECT") Object imageOnViewport, boolean mirror, int rotation) {
        tracker.setProcessInfo(width, height, imageOnViewport);
        return 0;
    }

    /**
     * Callers pass the outline engine's result here: face count, outline points, points per face,
     * face rects, orientations and face IDs.
     */
    @Implementation
    protected int native_Process(long handle, @ClassName(COMMON + "ASVLOFFSCREEN") Object image,
            int faceCount, Point[] outline, int pointsPerFace, Rect[] rects, float[] orientations, int[] faceIds) {
        List<Rect> faces = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (int i = 0; rects != null && i < Math.min(faceCount, rects.length); i++) {
            faces.add(new Rect(rects[i]));
            ids.add(String.valueOf(faceIds != null && i < faceIds.length ? faceIds[i] : i + 1));
        }
        tracker.track(faces, ids);
        return 0;
    }

    @Implementation
    protected boolean native_IsPointInFaceRect(long handle, @ClassName(COMMON + "MPOINTF") Object point) {
        return tracker.find(point) >= 0;
    }

    @Implementation
    protected String native_CreatePenAction(long handle, @ClassName(PARAMS + "CreatePenParam") Object param) {
        Object point = ReflectionHelpers.getField(param, "pt2Viewport");
        int face = tracker.find(point);
        String pen = tracker.createPen(point);
        if (face >= 0) {
            ReflectionHelpers.setField(param, "szFaceIDOut", tracker.faceId(face));
        }
        return pen;
    }

    @Implementation
    protected int native_RegisterFace(long handle, @ClassName(PARAMS + "RegisterFaceParam") Object param) {
        int face = tracker.find(ReflectionHelpers.getField(param, "pt2Viewport"));
        if (face < 0) {
            return 1;
        }
        ReflectionHelpers.setField(param, "szFaceIDOut", tracker.faceId(face));
        return 0;
    }

    @Implementation
    protected int native_GetVisiblePen(long handle, @ClassName(PARAMS + "CurPenActionInfo") Object info) {
        return tracker.fillVisiblePens(info);
    }

    @Implementation
    protected int native_GetAllFacialDrawableRect(long handle, @ClassName(PARAMS + "FacialDrawableRectInfo") Object info) {
        return tracker.fillRects(info);
    }

    @Implementation
    protected int native_RemovePen(long handle, String pen) {
        return tracker.remove(pen);
    }

    @Implementation
    protected int native_RestorePen(long handle, String pen) {
        return tracker.restore(pen);
    }

    @Implementation
    protected int native_ClearAllPen(long handle) {
        return tracker.clear();
    }

    @Implementation
    protected int native_TouchBegin(long handle, String pen, 
            @ClassName(COMMON + "MPOINTF") Object point, float[] result) {
        return tracker.touch(pen, point, result);
    }

    @Implementation
    protected int native_TouchMove(long handle, String pen, 
            @ClassName(COMMON + "MPOINTF") Object point, float[] result) {
        return tracker.touch(pen, point, result);
    }

    @Implementation
    protected int native_TouchEnd(long handle, String pen, 
            @ClassName(COMMON + "MPOINTF") Object point, float[] result) {
        return tracker.touch(pen, point, result);
    }
}
