package standin.vizar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the VizARProcessor library's side of MetaDataPicking: a picked-object handle (type 19)
 * keeping its pen type, face anchor position, motion (picking animation) and animation orientation.
 */
@Implements(className = "com.samsung.android.arscene.metadata.MetaDataPicking", isInAndroidSdk = false)
public class ShadowMetaDataPicking {
    @Implementation
    protected static long nCreateNativeHandle() {
        return NativeStore.create(19);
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
    protected static void nSetPickingAnimation(long h, int animation) {
        NativeStore.put(h, "pickingAnimation", animation);
    }

    @Implementation
    protected static void nSetPickingAnimationOrientation(long h, float orientation) {
        NativeStore.put(h, "pickingAnimationOrientation", orientation);
    }

    @Implementation
    protected static float nGetPickingAnimationOrientation(long h) {
        return NativeStore.get(h, "pickingAnimationOrientation", 0f);
    }
}
