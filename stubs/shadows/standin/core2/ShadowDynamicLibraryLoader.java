package standin.core2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the camera framework's native library loading (node-jni, imageutils-jni,
 * directbuffer-jni): the libraries are not on this machine and their native methods run on the
 * stand-ins in this package, so every load succeeds at once.
 */
@Implements(className = "com.samsung.android.camera.core2.util.DynamicLibraryLoader", isInAndroidSdk = false)
public class ShadowDynamicLibraryLoader {
    @Implementation
    protected boolean doLoad() {
        return true;
    }
}
