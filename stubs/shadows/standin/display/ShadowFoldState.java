package standin.display;

import android.hardware.devicestate.DeviceStateManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * A fold phone's hinge as its platform reports it: {@link #fold(int)} gives each registered device-state callback the
 * new base state (0 closed, 2 half folded, 3 open) through onBaseStateChanged(int), the callback the phone maker's
 * platform (and Android 14) declares; Android 15 here declares only onDeviceStateChanged.
 */
@Implements(value = DeviceStateManager.class, minSdk = 31, isInAndroidSdk = false)
public class ShadowFoldState {
    /** The platform's form of the callback. */
    public interface BaseStateCallback {
        void onBaseStateChanged(int state);
    }

    private static final Map<DeviceStateManager.DeviceStateCallback, Executor> callbacks = new ConcurrentHashMap<>();
    private static volatile int base = 3;

    /** The hinge's base state: 0 closed, 2 half folded, 3 open. */
    public static int base() {
        return base;
    }

    @Implementation
    protected void registerCallback(Executor executor, DeviceStateManager.DeviceStateCallback callback) {
        callbacks.put(callback, executor);
    }

    @Implementation
    protected void unregisterCallback(DeviceStateManager.DeviceStateCallback callback) {
        callbacks.remove(callback);
    }

    /** The hinge moves to the given base state. */
    public static void fold(int state) throws NoSuchMethodException {
        base = state;
        Method changed = BaseStateCallback.class.getMethod("onBaseStateChanged", int.class);
        callbacks.forEach((callback, executor) -> executor.execute(() -> {
            try {
                Proxy.getInvocationHandler(callback).invoke(callback, changed, new Object[] {state});
            } catch (Throwable e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    @Resetter
    public static void reset() {
        callbacks.clear();
        base = 3;
    }
}
