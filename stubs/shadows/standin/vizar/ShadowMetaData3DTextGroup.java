package standin.vizar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the VizARProcessor library's side of MetaData3DTextGroup: a 3D text group handle (type
 * 16) keeping its text, spans, colours, font, alignment, mode, thickness, animation, mesh ID, pen type
 * and face anchor position.
 */
@Implements(className = "com.samsung.android.arscene.metadata.MetaData3DTextGroup", isInAndroidSdk = false)
public class ShadowMetaData3DTextGroup {
    @Implementation
    protected static long nCreateNativeHandle() {
        return NativeStore.create(16);
    }

    @Implementation
    protected static void nSetFaceAnchorFirstPosition(long h, float x, float y, float z) {
        NativeStore.put(h, "faceAnchorFirstPosition", new float[] {x, y, z});
    }

    @Implementation
    protected static float[] nGetFaceAnchorFirstPosition(long h) {
        return NativeStore.floats(h, "faceAnchorFirstPosition", new float[3]);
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
    protected static void nSetText(long h, String text, int[] spans) {
        NativeStore.put(h, "text", text);
        NativeStore.put(h, "spans", spans == null ? null : spans.clone());
    }

    @Implementation
    protected static String nGetText(long h) {
        return NativeStore.get(h, "text", "");
    }

    @Implementation
    protected static int[] nGetSpanPropertyIntList(long h) {
        int[] spans = NativeStore.get(h, "spans", new int[0]);
        return spans.clone();
    }

    @Implementation
    protected static void nSetPenColor(long h, float[] rgba) {
        NativeStore.put(h, "colorList", rgba == null ? null : rgba.clone());
    }

    @Implementation
    protected static float[] nGetColorList(long h) {
        return NativeStore.floats(h, "colorList", null);
    }

    @Implementation
    protected static void nSetFontType(long h, int type) {
        NativeStore.put(h, "fontType", type);
    }

    @Implementation
    protected static int nGetFontType(long h) {
        return NativeStore.get(h, "fontType", 0);
    }

    @Implementation
    protected static void nSetTextAlignment(long h, int alignment) {
        NativeStore.put(h, "textAlignment", alignment);
    }

    @Implementation
    protected static int nGetTextAlignment(long h) {
        return NativeStore.get(h, "textAlignment", 0);
    }

    @Implementation
    protected static void nSetTextMode(long h, int mode) {
        NativeStore.put(h, "textMode", mode);
    }

    @Implementation
    protected static int nGetTextMode(long h) {
        return NativeStore.get(h, "textMode", 0);
    }

    @Implementation
    protected static void nSetTextThickness(long h, float thickness) {
        NativeStore.put(h, "textThickness", thickness);
    }

    @Implementation
    protected static float nGetTextThickness(long h) {
        return NativeStore.get(h, "textThickness", 0f);
    }

    @Implementation
    protected static void nSetTextAnimation(long h, int animation) {
        NativeStore.put(h, "textAnimation", animation);
    }

    @Implementation
    protected static int nGetTextAnimation(long h) {
        return NativeStore.get(h, "textAnimation", 0);
    }

    @Implementation
    protected static void nSetTextMeshID(long h, String id) {
        NativeStore.put(h, "textMeshID", id);
    }

    @Implementation
    protected static String nGetTextMeshID(long h) {
        return NativeStore.get(h, "textMeshID", "");
    }
}
