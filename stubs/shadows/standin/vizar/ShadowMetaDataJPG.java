package standin.vizar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the VizARProcessor library's side of MetaDataJPG: an image sticker handle (type 17)
 * keeping its asset package and embedded flag.
 */
@Implements(className = "com.samsung.android.arscene.metadata.MetaDataJPG", isInAndroidSdk = false)
public class ShadowMetaDataJPG {
    @Implementation
    protected static long nCreateNativeHandle() {
        return NativeStore.create(17);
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
    protected static void nSetEmbededAsset(long h, boolean embedded) {
        NativeStore.put(h, "embededAsset", embedded);
    }

    @Implementation
    protected static boolean nGetEmbededAsset(long h) {
        return NativeStore.get(h, "embededAsset", false);
    }
}
