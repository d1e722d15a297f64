/*
 * getInstance builds one shared ArCoreApk on its first call; the async check calls back at once on
 * the caller's thread, before it returns.
 */
package standin.arcore;

import android.app.Activity;
import android.content.Context;

import com.google.ar.core.ArCoreApk;

import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for ARCore's availability and install checks (the ARCore service app is not on this
 * machine): the device reports itself supported, with ARCore installed.
 */
@Implements(value = ArCoreApk.class, isInAndroidSdk = false)
public class ShadowArCoreApk {
    private static ArCoreApk instance;

    @Implementation
    protected static synchronized ArCoreApk getInstance() {
        if (instance == null) {
            instance = ReflectionHelpers.callConstructor(ArCoreApk.class);
        }
        return instance;
    }

    @Implementation
    protected ArCoreApk.Availability checkAvailability(Context context) {
        return ArCoreApk.Availability.SUPPORTED_INSTALLED;
    }

    @Implementation
    protected void checkAvailabilityAsync(Context context, Consumer<ArCoreApk.Availability> callback) {
        callback.accept(ArCoreApk.Availability.SUPPORTED_INSTALLED);
    }

    @Implementation
    protected ArCoreApk.InstallStatus requestInstall(Activity activity, boolean userRequestedInstall) {
        return ArCoreApk.InstallStatus.INSTALLED;
    }

    @Implementation
    protected ArCoreApk.InstallStatus requestInstall(Activity activity, boolean userRequestedInstall,
            ArCoreApk.InstallBehavior installBehavior, ArCoreApk.UserMessageType messageType) {
        return ArCoreApk.InstallStatus.INSTALLED;
    }
}
