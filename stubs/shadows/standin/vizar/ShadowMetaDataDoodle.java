package standin.vizar;

import java.util.ArrayList;

import javax.vecmath.Vector3f;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the VizARProcessor library's side of MetaDataDoodle: a stroke handle (type 11, stamps
 * included) keeping its pen type, colour, size and fill ID, and the 3D points the renderer stand-in
 * adds while the stroke is drawn.
 */
@Implements(className = "com.samsung.android.arscene.metadata.MetaDataDoodle", isInAndroidSdk = false)
public class ShadowMetaDataDoodle {
    @Implementation
    protected static long nCreateNativeHandle() {
        return NativeStore.create(11);
    }

    @Implementation
    protected static void nSetPenType(long h, int type, int subType) {
        NativeStore.put(h, "penType", type);
        NativeStore.put(h, "penSubType", subType);
    }

    @Implementation
    protected static int nGetPenType(long h) {
        return NativeStore.get(h, "penType", -1);
    }

    @Implementation
    protected static int nGetPenSubType(long h) {
        return NativeStore.get(h, "penSubType", -1);
    }

    @Implementation
    protected static void nSetPenColor(long h, float r, float g, float b, float a) {
        NativeStore.put(h, "penColor", new float[] {r, g, b, a});
    }

    @Implementation
    protected static float[] nGetPenColor(long h) {
        return NativeStore.floats(h, "penColor", new float[] {1f, 1f, 1f, 1f});
    }

    @Implementation
    protected static void nSetPenSize(long h, float size) {
        NativeStore.put(h, "penSize", size);
    }

    @Implementation
    protected static float nGetPenSize(long h) {
        return NativeStore.get(h, "penSize", 0f);
    }

    @Implementation
    protected static void nSetDoodleFillGameNodeID(long h, String id) {
        NativeStore.put(h, "doodleFillGameNodeID", id);
    }

    @Implementation
    protected static String nGetDoodleFillGameNodeID(long h) {
        return NativeStore.get(h, "doodleFillGameNodeID", "");
    }

    @Implementation
    protected static int nGetPoint3DListSize(long h) {
        return points(h).size();
    }

    @Implementation
    protected static void nGetPoint3DList(long h, ArrayList<Vector3f> list) {
        for (float[] p : points(h)) {
            list.add(new Vector3f(p));
        }
    }

    /** The stroke's points; the renderer stand-in appends to this list. */
    static ArrayList<float[]> points(long h) {
        ArrayList<float[]> points = NativeStore.get(h, "points", null);
        if (points == null) {
            points = new ArrayList<>();
            NativeStore.put(h, "points", points);
        }
        return points;
    }
}
