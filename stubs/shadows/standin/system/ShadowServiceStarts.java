package standin.system;

import android.content.ComponentName;
import android.content.Intent;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The system's record of the services the app starts (Robolectric lists a bind among its started services too, so the
 * start could not tell a started service from a bound one): each startService and startForegroundService call, in order.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceStarts extends ShadowContextImpl {
    public static final ConcurrentLinkedQueue<Intent> STARTED = new ConcurrentLinkedQueue<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        STARTED.add(service);
        return super.startService(service);
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent service) {
        STARTED.add(service);
        return super.startForegroundService(service);
    }
}
