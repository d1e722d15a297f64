package standin.core2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the camera framework's native processing nodes (libnode-jni): every node loads
 * and passes its input through unchanged. A command returning the type of its first argument gets
 * that argument back; Boolean commands succeed, Integer and Long ones return 0, others null.
 */
@Implements(className = "com.samsung.android.camera.core2.node.NativeNode", isInAndroidSdk = false)
public class ShadowNativeNode {
    private static final AtomicLong REFS = new AtomicLong(1);

    @RealObject
    private Object real;

    @Implementation
    protected boolean loadNativeNode(int type) {
        ReflectionHelpers.setField(real, "mNativeNodeRef", REFS.getAndIncrement());
        return true;
    }

    @Implementation
    protected Object nativeCall(@ClassName("com.samsung.android.camera.core2.node.NativeNode$Command") Object command,
            Object[] args) {
        Class<?> result = resultType(command.getClass());
        if (result != null && args.length > 0 && result.isInstance(args[0])) {
            return args[0];
        }
        if (result == Boolean.class) {
            return Boolean.TRUE;
        } else if (result == Integer.class) {
            return 0;
        } else if (result == Long.class) {
            return 0L;
        }
        return null;
    }

    /** The RET argument of the Command subclass, or null when it is not a plain class. */
    private static Class<?> resultType(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Type parent = c.getGenericSuperclass();
            if (parent instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) parent).getActualTypeArguments()[0];
                return argument instanceof Class ? (Class<?>) argument : null;
            }
        }
        return null;
    }
}
