package standin.keys;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libapikeys, which hides the GIF services' API keys: it makes no key; the lookups
 * return an empty string.
 */
@Implements(className = "com.samsung.android.beltetra.common.KeyUtil", isInAndroidSdk = false)
public class ShadowKeyUtil {
    @Implementation
    protected static String getGiphyApiKey() {
        return "";
    }

    @Implementation
    protected static String getTenorApiKey() {
        return "";
    }
}
