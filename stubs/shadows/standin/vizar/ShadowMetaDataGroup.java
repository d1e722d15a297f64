package standin.vizar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the VizARProcessor library's side of MetaDataGroup: a new group handle (type -1) in
 * {@link NativeStore}.
 */
@Implements(className = "com.samsung.android.arscene.metadata.MetaDataGroup", isInAndroidSdk = false)
public class ShadowMetaDataGroup {
    @Implementation
    protected static long nCreateNativeHandle() {
        return NativeStore.create(-1);
    }
}
