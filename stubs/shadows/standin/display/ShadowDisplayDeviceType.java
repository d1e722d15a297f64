package standin.display;

import android.content.res.Configuration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The display device type the phone maker's framework puts in the configuration: the main display (0), or, while a
 * fold phone's hinge ({@link ShadowFoldState}) is closed, its cover display (5).
 */
@Implements(className = "com.samsung.android.sdk.SemCompat", isInAndroidSdk = false)
public class ShadowDisplayDeviceType {
    @Implementation
    protected static int getDisplayDeviceType(Configuration configuration) {
        return ShadowFoldState.base() == 0 ? 5 : 0;
    }
}
