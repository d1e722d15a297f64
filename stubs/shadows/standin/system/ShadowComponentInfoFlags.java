package standin.system;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The system's part of PackageManager.getActivityInfo with ComponentInfoFlags (API 33), which Robolectric's
 * package manager lacks: answered as the int-flags form is (the components installed here, else NameNotFoundException).
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowComponentInfoFlags extends ShadowApplicationPackageManager {
    @Implementation(minSdk = 33)
    protected ActivityInfo getActivityInfo(ComponentName component, PackageManager.ComponentInfoFlags flags)
            throws PackageManager.NameNotFoundException {
        return getActivityInfo(component, (int) flags.getValue());
    }
}
