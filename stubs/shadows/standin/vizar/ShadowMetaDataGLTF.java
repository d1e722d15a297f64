package standin.vizar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the VizARProcessor library's side of MetaDataGLTF: a 3D model handle (type 8) keeping
 * its asset package, selectable flag and face anchor position.
 */
@Implements(className = "com.samsung.android.arscene.metadata.MetaDataGLTF", isInAndroidSdk = false)
public class ShadowMetaDataGLTF {
    @Implementation
    protected static long nCreateNativeHandle() {
        return NativeStore.create(8);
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
    protected static void nSetPackageAssetPath(long h, Object assetManager, String packageName, String path, String name) {
        NativeStore.put(h, "packageName", packageName);
        NativeStore.put(h, "assetPath", path + "/" + name);
    }

    @Implementation
    protected static String nGetPackageName(long h) {
        return NativeStore.get(h, "packageName", "");
    }

    @Implementation
    protected static void nSetSelectable(long h, boolean selectable) {
        NativeStore.put(h, "selectable", selectable);
    }

    @Implementation
    protected static boolean nGetSelectable(long h) {
        return NativeStore.get(h, "selectable", false);
    }
}
