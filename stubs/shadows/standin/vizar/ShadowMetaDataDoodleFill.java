package standin.vizar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the VizARProcessor library's side of MetaDataDoodleFill: a fill handle (type 18)
 * keeping its pen type and face anchor position.
 */
@Implements(className = "com.samsung.android.arscene.metadata.MetaDataDoodleFill", isInAndroidSdk = false)
public class ShadowMetaDataDoodleFill {
    @Implementation
    protected static long nCreateNativeHandle() {
        return NativeStore.create(18);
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
}
