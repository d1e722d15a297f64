package standin.vizar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the VizARProcessor library's side of MetaDataGIF: a GIF sticker handle (type 14)
 * keeping its asset package or sticker file path, embedded flag and face anchor position.
 */
@Implements(className = "com.samsung.android.arscene.metadata.MetaDataGIF", isInAndroidSdk = false)
public class ShadowMetaDataGIF {
    @Implementation
    protected static long nCreateNativeHandle() {
        return NativeStore.create(14);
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
    protected static void nSetStickerCenterPath(long h, String path, String name) {
        NativeStore.put(h, "stickerPath", path);
    }

    @Implementation
    protected static String nGetPackageName(long h) {
        return NativeStore.get(h, "packageName", "");
    }

    @Implementation
    protected static void nSetEmbededAsset(long h, boolean embedded) {
        NativeStore.put(h, "embededAsset", embedded);
    }

    @Implementation
    protected static boolean nGetEmbededAsset(long h) {
        return NativeStore.get(h, "embededAsset", false);
    }
}
