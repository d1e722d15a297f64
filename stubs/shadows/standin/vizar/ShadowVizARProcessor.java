package standin.vizar;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native AR scene renderer of libVizARProcessor (not rebuilt here). It draws
 * nothing: it keeps the scene as a list of game nodes (ID, type, metadata handle, hidden flag),
 * accepts every node the Java side adds, places stroke points 0.5 m along the touch ray, keeps an
 * undo and a redo list of placed nodes and reports their state (events 16 and 17) and the face
 * nodes they take away or bring back (info 25/32, pets 33/34), selects the stroke drawn under a
 * touch, erases the strokes an eraser drag crosses, and answers a picture (event 2, as a JPEG) or a
 * preview snapshot (event 3, as RGBA pixels) with a plain grey frame of the output size.
 */
@Implements(className = "com.samsung.android.arscene.vizar.VizARProcessor", isInAndroidSdk = false)
public class ShadowVizARProcessor {
    private static final AtomicLong CONTEXTS = new AtomicLong(1);
    /** How near a touch must come to a stroke's line on the screen to hit it, in pixels (a fingertip). */
    private static final float TOUCH_RADIUS = 30f;

    @RealObject
    private Object real;
    private Object weakSelf;
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Deque<Node> undo = new ArrayDeque<>();
    private final Deque<Node> redo = new ArrayDeque<>();
    private String active = "";
    private String selected = "";
    private float[] eraserAt;
    private boolean glReady;
    private float[] projection = NativeStore.IDENTITY.clone();
    private float[] view = NativeStore.IDENTITY.clone();
    private Object outputSurface;
    private Object recordingSurface;
    private long frames;

    /** One game node of the scene. */
    public static final class Node {
        public final String id;
        public final int type;
        public final long handle;
        public boolean hidden;

        Node(String id, int type, long handle) {
            this.id = id;
            this.type = type;
            this.handle = handle;
        }

        @Override
        public String toString() {
            return id + "(type " + type + (hidden ? ", hidden)" : ")");
        }
    }

    @Implementation
    protected void nSetup(Object weakReference) {
        weakSelf = weakReference;
        ReflectionHelpers.setField(real, "mNativeContext", CONTEXTS.getAndIncrement());
    }

    @Implementation
    protected synchronized void nRelease() {
        nodes.clear();
        undo.clear();
        redo.clear();
        ReflectionHelpers.setField(real, "mNativeContext", 0L);
    }

    @Implementation
    protected void nInitializeGL() {
        glReady = true;
    }

    @Implementation
    protected void nReleaseGL() {
        glReady = false;
    }

    /** Frame pacing off: the renderer thread draws on Choreographer callbacks. */
    @Implementation
    protected boolean nGetFrameFacingStatus() {
        return false;
    }

    @Implementation
    protected int nGetARCoreBackgroundTextureID() {
        return glReady ? 1 : 0;
    }

    @Implementation
    protected synchronized void nDraw() {
        frames++;
    }

    @Implementation
    protected void nSetOutputSurface(Object surface) {
        outputSurface = surface;
    }

    @Implementation
    protected void nSetRecordingSurface(Object surface) {
        recordingSurface = surface;
    }

    @Implementation
    protected synchronized void nSetCameraProjMatrix(float[] matrix) {
        projection = matrix.clone();
    }

    @Implementation
    protected synchronized void nSetCameraViewMatrix(float[] matrix) {
        view = matrix.clone();
    }

    /** Loads and rebuilds: the node joins the scene without an undo step. */
    @Implementation
    protected synchronized void nAddGameNode(long handle) {
        add(handle, false);
    }

    @Implementation
    protected synchronized void nAddObjectByTouch(int type, long handle, float[] placement, boolean defaultOrientation) {
        add(handle, true);
    }

    @Implementation
    protected synchronized void nAddObjectByAnchor(int type, long handle, float[] placement, boolean byAnchor) {
        add(handle, true);
    }

    /**
     * State 0 starts a stroke, later states add points to it; a point is two view or three world
     * coordinates.
     */
    @Implementation
    protected synchronized void nOnDoodling(long handle, int state, float[] coords, boolean defaultDepth) {
        if (state == 0) {
            add(handle, true);
        }
        ShadowMetaDataDoodle.points(handle).add(coords.length >= 3 ? Arrays.copyOf(coords, 3) : place(coords[0], coords[1]));
    }

    /** The point 0.5 m along the ray through a touch, with the axes swapped as the renderer thread does. */
    private float[] place(float x, float y) {
        int width = surface("mSurfaceWidth");
        int height = surface("mSurfaceHeight");
        float[] viewProjection = new float[16];
        float[] inverse = new float[16];
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);
        if (!Matrix.invertM(inverse, 0, viewProjection, 0)) {
            return new float[] {0f, 0f, -0.5f};
        }
        float[] near = unproject(inverse, y * 2f / width - 1f, x * 2f / height - 1f, -1f);
        float[] far = unproject(inverse, y * 2f / width - 1f, x * 2f / height - 1f, 1f);
        float[] dir = {far[0] - near[0], far[1] - near[1], far[2] - near[2]};
        float length = (float) Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
        float s = length == 0f ? 0f : 0.5f / length;
        return new float[] {near[0] + dir[0] * s, near[1] + dir[1] * s, near[2] + dir[2] * s};
    }

    /** Where a world point shows on the screen, in the touch coordinates place takes; null behind the camera. */
    private float[] project(float[] point) {
        float[] viewProjection = new float[16];
        float[] clip = new float[4];
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);
        Matrix.multiplyMV(clip, 0, viewProjection, 0, new float[] {point[0], point[1], point[2], 1f}, 0);
        return clip[3] <= 0f ? null
                : new float[] {(clip[1] / clip[3] + 1f) * surface("mSurfaceHeight") / 2f, (clip[0] / clip[3] + 1f) * surface("mSurfaceWidth") / 2f};
    }

    private int surface(String field) {
        return Math.max(1, (Integer) ReflectionHelpers.getField(real, field));
    }

    private static float[] unproject(float[] inverse, float x, float y, float z) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, inverse, 0, new float[] {x, y, z, 1f}, 0);
        float w = out[3] == 0f ? 1f : out[3];
        return new float[] {out[0] / w, out[1] / w, out[2] / w};
    }

    private void add(long handle, boolean undoable) {
        String id = NativeStore.get(handle, "gameNodeID", "");
        Node node = nodes.get(id);
        if (node == null) {
            node = new Node(id, NativeStore.get(handle, "gameNodeType", 0), handle);
            nodes.put(id, node);
            if (undoable) {
                undo.push(node);
                redo.clear();
                reportUndoRedo();
            }
        }
        NativeStore.put(handle, "gameNodeState", 1);
        active = id;
    }

    private void remove(String id) {
        Node node = nodes.remove(id);
        if (node != null) {
            undo.remove(node);
            redo.remove(node);
            NativeStore.put(node.handle, "gameNodeState", 0);
            if (id.equals(active)) {
                active = "";
            }
            if (id.equals(selected)) {
                selected = "";
            }
            reportUndoRedo();
        }
    }

    @Implementation
    protected synchronized void nUndo() {
        Node node = undo.poll();
        if (node != null) {
            nodes.remove(node.id);
            NativeStore.put(node.handle, "gameNodeState", 0);
            redo.push(node);
            reportFaceNode(node, 25, 33);
        }
        reportUndoRedo();
    }

    @Implementation
    protected synchronized void nRedo() {
        Node node = redo.poll();
        if (node != null) {
            nodes.put(node.id, node);
            NativeStore.put(node.handle, "gameNodeState", 1);
            undo.push(node);
            reportFaceNode(node, 32, 34);
        }
        reportUndoRedo();
    }

    @Implementation
    protected synchronized void nUndoAll() {
        for (String id : new ArrayList<>(nodes.keySet())) {
            remove(id);
        }
        nClearUndoRedoStack();
    }

    @Implementation
    protected synchronized void nClearUndoRedoStack() {
        undo.clear();
        redo.clear();
        reportUndoRedo();
    }

    @Implementation
    protected synchronized void nCallUndoRedoList() {
        reportUndoRedo();
    }

    /** A face-anchored node taken away or brought back by undo or redo (info events 25/32, pets 33/34). */
    private void reportFaceNode(Node node, int faceInfo, int petInfo) {
        if (NativeStore.get(node.handle, "anchorType", 1) == 0) {
            boolean pet = NativeStore.get(node.handle, "faceID", "").contains("PET");
            post(1, pet ? petInfo : faceInfo, node.id);
        }
    }

    private void reportUndoRedo() {
        post(16, undo.isEmpty() ? 0 : 1, undo.isEmpty() ? "" : undo.peek().id);
        post(17, redo.isEmpty() ? 0 : 1, redo.isEmpty() ? "" : redo.peek().id);
    }

    @Implementation
    protected synchronized void nDeleteGameNode(String id) {
        remove(id);
    }

    @Implementation
    protected synchronized void nRemoveGameNode(String id) {
        remove(id);
    }

    @Implementation
    protected synchronized void nReleaseGameNode(String id) {
        remove(id);
    }

    @Implementation
    protected synchronized void nDeleteAutoFillingGameNode(String doodleId, String fillId) {
        remove(fillId);
    }

    @Implementation
    protected synchronized void nDeleteActiveGameNode() {
        remove(active);
    }

    @Implementation
    protected synchronized void nDeleteSelectGameNode() {
        remove(active);
    }

    @Implementation
    protected synchronized void nDeleteAllGameNodes() {
        for (String id : new ArrayList<>(nodes.keySet())) {
            remove(id);
        }
    }

    @Implementation
    protected synchronized boolean nHideGameNode(String id) {
        Node node = nodes.get(id);
        if (node != null) {
            node.hidden = true;
        }
        return true;
    }

    @Implementation
    protected synchronized boolean nShowGameNode(String id) {
        Node node = nodes.get(id);
        if (node != null) {
            node.hidden = false;
        }
        return true;
    }

    @Implementation
    protected synchronized int nIsGameNodeHidden(String id) {
        Node node = nodes.get(id);
        return node == null ? -1 : node.hidden ? 1 : 0;
    }

    @Implementation
    protected synchronized void nHideAllGameNodes() {
        nodes.values().forEach(node -> node.hidden = true);
    }

    @Implementation
    protected synchronized void nShowAllGameNodes() {
        nodes.values().forEach(node -> node.hidden = false);
    }

    @Implementation
    protected synchronized void nDeselect() {
        active = "";
    }

    /** The stroke drawn under the touch becomes the selected and active node; where none was drawn, none is selected. */
    @Implementation
    protected synchronized void nSelectGameNode(float x, float y) {
        selected = "";
        for (Node node : nodes.values()) {
            if (crosses(node, x, y, x, y)) {
                selected = node.id;
                active = node.id;
            }
        }
    }

    @Implementation
    protected synchronized String nGetSelectGameNodeID() {
        return selected;
    }

    @Implementation
    protected synchronized void nDeSelectGameNode() {
        selected = "";
    }

    /**
     * In the eraser mode (the processor's own flag, read from it as the renderer reads its fields) a drag
     * erases each stroke its path crosses, as a delete does; otherwise the stand-in moves nothing.
     */
    @Implementation
    protected synchronized void nDragActiveGameNode(int state, float x, float y) {
        float[] from = state == 0 || eraserAt == null ? new float[] {x, y} : eraserAt;
        eraserAt = new float[] {x, y};
        if ((Boolean) ReflectionHelpers.getField(real, "mIsEraserMode")) {
            for (Node node : new ArrayList<>(nodes.values())) {
                if (crosses(node, from[0], from[1], x, y)) {
                    remove(node.id);
                }
            }
        }
    }

    /**
     * Whether the touch path from (x0, y0) to (x1, y1) comes within TOUCH_RADIUS of the line through the
     * node's points on the screen. Face nodes follow their face and objects have no stroke points: no hit.
     */
    private boolean crosses(Node node, float x0, float y0, float x1, float y1) {
        if (NativeStore.get(node.handle, "anchorType", 1) == 0) {
            return false;
        }
        float[] last = null;
        for (float[] point : NativeStore.get(node.handle, "points", new ArrayList<float[]>())) {
            float[] p = project(point);
            float[] q = last == null ? p : last;
            if (p != null && distance(x0, y0, x1, y1, q[0], q[1], p[0], p[1]) <= TOUCH_RADIUS) {
                return true;
            }
            last = p;
        }
        return false;
    }

    /** The distance between the segments ab and cd: 0 where they cross, else that of the nearest end to the other segment. */
    private static float distance(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
        if (side(ax, ay, bx, by, cx, cy) * side(ax, ay, bx, by, dx, dy) < 0 && side(cx, cy, dx, dy, ax, ay) * side(cx, cy, dx, dy, bx, by) < 0) {
            return 0f;
        }
        return Math.min(Math.min(toSegment(ax, ay, cx, cy, dx, dy), toSegment(bx, by, cx, cy, dx, dy)),
                Math.min(toSegment(cx, cy, ax, ay, bx, by), toSegment(dx, dy, ax, ay, bx, by)));
    }

    private static float side(float ax, float ay, float bx, float by, float px, float py) {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    private static float toSegment(float px, float py, float ax, float ay, float bx, float by) {
        float dx = bx - ax;
        float dy = by - ay;
        float length = dx * dx + dy * dy;
        float t = length == 0f ? 0f : Math.max(0f, Math.min(1f, ((px - ax) * dx + (py - ay) * dy) / length));
        return (float) Math.hypot(px - ax - t * dx, py - ay - t * dy);
    }

    @Implementation
    protected synchronized String nGetActiveGameNodeID() {
        return active;
    }

    @Implementation
    protected synchronized int nGetActiveGameNodeType() {
        Node node = nodes.get(active);
        return node == null ? -1 : node.type;
    }

    /** Face and pet nodes follow their pens: each keeps the model matrix it was last given. */
    @Implementation
    protected synchronized void nTransformGameNodeList(Object gameNodeIds, Object matrices) {
        for (int i = 0; i < ((List<?>) gameNodeIds).size(); i++) {
            Node node = nodes.get(((List<?>) gameNodeIds).get(i));
            if (node != null) {
                NativeStore.put(node.handle, "modelMatrix", ((float[]) ((List<?>) matrices).get(i)).clone());
            }
        }
    }

    @Implementation
    protected float[] nGetUserTransformMatrix(String id) {
        return NativeStore.IDENTITY.clone();
    }

    /** A picture, as the renderer hands it over: the frame as a JPEG. */
    @Implementation
    protected void nSnapCapture() {
        Bitmap picture = Bitmap.createBitmap(surface("mSurfaceWidth"), surface("mSurfaceHeight"), Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF808080);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        post(2, 0, 0, jpeg.toByteArray());
    }

    @Implementation
    protected void nSnapShot() {
        post(3, 0, 0, frame());
    }

    /** An opaque grey RGBA frame of the output surface size. */
    private byte[] frame() {
        byte[] rgba = new byte[surface("mSurfaceWidth") * surface("mSurfaceHeight") * 4];
        for (int i = 0; i < rgba.length; i += 4) {
            rgba[i] = rgba[i + 1] = rgba[i + 2] = (byte) 0x80;
            rgba[i + 3] = (byte) 0xFF;
        }
        return rgba;
    }

    private void post(int what, int arg1, Object obj) {
        post(what, arg1, 0, obj);
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        ReflectionHelpers.callStaticMethod(real.getClass(), "postEventFromNative",
                ClassParameter.from(Object.class, weakSelf), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, obj));
    }

    /** The scene's game nodes in the order they were added (for tests). */
    public synchronized List<Node> getNodes() {
        return new ArrayList<>(nodes.values());
    }

    /** The surface the renderer draws the preview to, and the recorder's surface (for tests). */
    public Object getOutputSurface() {
        return outputSurface;
    }

    public Object getRecordingSurface() {
        return recordingSurface;
    }

    public synchronized long getFrameCount() {
        return frames;
    }
}
