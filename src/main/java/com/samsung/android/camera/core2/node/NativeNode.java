/*
 * Bridges Java callers to a native node library through JNI. A static loader starts loading the
 * library asynchronously, and the constructors that need native code join that load first.
 * TYPE_CONVERTERS maps Java classes to native converter handles. Command and NativeCallback turn
 * their generic type arguments into those handles once, when they are constructed. nativeCall and
 * setNativeCallback then pass those handles, together with mNativeNodeRef, to the native methods.
 */
package com.samsung.android.camera.core2.node;

import androidx.annotation.Keep;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicLibraryLoader;
import com.samsung.android.camera.core2.util.ReflectionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NativeNode {

    private static final CLog.Tag NATIVE_TAG = new CLog.Tag("NativeNode");

    /**
     * Class-to-handle table read by the Command and NativeCallback constructors; a class with no
     * entry resolves to 0 and an error is logged. Void and Object start at 0, so commands typed
     * with them get 0 without an error log. It is a plain HashMap with no synchronization of its
     * own.
     */
    private static final Map<Class<?>, Long> TYPE_CONVERTERS
            = new HashMap<Class<?>, Long>() {
        {
            put(Void.class, 0L);
            put(Object.class, 0L);
        }
    };

    private static final DynamicLibraryLoader LIBRARY_LOADER
            = new DynamicLibraryLoader("node-jni");

    static {
        // Starts loading when the class is initialized; loadNode and the nested constructors join
        // this load before any native call or converter lookup.
        LIBRARY_LOADER.loadAsync();
    }

    @Keep
    private long mNativeNodeRef;

    private native <RET> RET _nativeCall(long nodeRef, int command, long newTypeConverter,
                    int argCount, long getTypeConverter0, long getTypeConverter1,
                    long getTypeConverter2, Object arg0, Object arg1, Object arg2);

    private native boolean loadNativeNode(int type);

    private native void releaseNativeNode(long nodeRef);

    private native void setNativeCallback(
            long nodeRef, int commandKey, NativeCallback callback, long[] newTypeConverters);

    public static DynamicLibraryLoader getLibraryLoader() {
        return LIBRARY_LOADER;
    }

    public static CLog.Tag getNativeTag() {
        return NATIVE_TAG;
    }

    public static Map getTypeConverters() {
        return TYPE_CONVERTERS;
    }

    @Keep
    private static void putTypeConverter(Class<?> clz, long newTypeConverter) {
        TYPE_CONVERTERS.put(clz, newTypeConverter);
    }

    /**
     * Example for a Command declared with String[].class alone: passing a String[] makes it the
     * varargs array itself, which is sent whole as arg0 with argCount 1. Otherwise args is padded
     * with nulls to three, so two arguments give (a, b, null) with argCount 2. Only the first
     * three arguments reach native code, while argCount stays args.length.
     */
    public <RET> RET nativeCall(Command<RET> command, Object... args) {
        long[] getTypeConverters = Command.getGetTypeConverters(command);
        if (Command.isOnlySingleDimenRefArrayArg(command)) {
            return _nativeCall(mNativeNodeRef, Command.getKey(command), Command.getNewTypeConverter(command),
                    1, getTypeConverters[0], 0, 0, args, null, null);
        }
        Object[] newArgs = Arrays.copyOf(args, 3);
        return _nativeCall(mNativeNodeRef, Command.getKey(command), Command.getNewTypeConverter(command),
                args.length, getTypeConverters[0], getTypeConverters[1], getTypeConverters[2],
                newArgs[0], newArgs[1], newArgs[2]);
    }

    public void releaseNode() {
        releaseNativeNode(mNativeNodeRef);
    }

    public void setNativeCallback(int commandKey, NativeCallback callback) {
        setNativeCallback(mNativeNodeRef, commandKey, callback, NativeCallback.getNewTypeConverters(callback));
    }

    public NativeNode(int type) {
        loadNode(type);
    }

    /**
     * For subclasses that load their native node later, through loadNode.
     */
    protected NativeNode() {
    }

    /**
     * Joins the library load first, because loadNativeNode is native; a false result throws
     * InvalidOperationException naming the type.
     */
    protected void loadNode(int type) {
        LIBRARY_LOADER.join();

        if(!loadNativeNode(type)) {
            throw new InvalidOperationException(
                    String.format(Locale.UK, "load nativeNode(id: %d) fail", type));
        }
    }

    public static abstract class Command<RET> {

        static {
            getLibraryLoader().loadAsync();
        }

        private final int mKey;

        private final long mNewTypeConverter;

        private final long[] mGetTypeConverters;

        private final boolean mOnlySingleDimenRefArrayArg;

        /**
         * Reads RET from the subclass's generic superclass and stores the converter handles for
         * RET and for at most the first three argClasses. An unknown class leaves 0 and logs an
         * error, and a null RET gives 0 with no log. The join before the lookups waits for the
         * library load to finish.
         */
        public Command(int key, Class<?>... argClasses) {

            mGetTypeConverters = new long[3];

            mKey = key;

            Class<? extends Command> clz = this.getClass();
            Class retClz = ReflectionUtils.getGenericSuperParameterClass(clz, 0);
            Long converter;

            getLibraryLoader().join();
            if (null != retClz) {
                converter = TYPE_CONVERTERS.get(retClz);
                if (null != converter) {
                    mNewTypeConverter = converter;
                } else {
                    mNewTypeConverter = 0;
                    CLog.e(NATIVE_TAG, "Command key(%d) - RET Template Class(%s), can't find newTypeConverter", key, retClz);
                }
            } else {
                mNewTypeConverter = 0;
            }

            for (int i = 0; i < argClasses.length && i < 3; i++) {
                converter = TYPE_CONVERTERS.get(argClasses[i]);
                if (null != converter) {
                    mGetTypeConverters[i] = converter;
                } else {
                    CLog.e(NATIVE_TAG, "Command key(%d) - ARG[%d] Template Class(%s), can't find getTypeConverter", key, i, argClasses[i]);
                }
            }

            // check argument is only Single-Dimension Reference Array
            boolean onlySingleRefArray = false;
            // True only when there is exactly one argument class and it is an array of non-array
            // objects: String[] gives true, while int[] and String[][] give false.
            if ((1 == argClasses.length) && argClasses[0].isArray()) {
                onlySingleRefArray = !(argClasses[0].getComponentType().isArray()
                        || argClasses[0].getComponentType().isPrimitive());
            }
            mOnlySingleDimenRefArrayArg = onlySingleRefArray;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "%s - key(%d)", this.getClass().getName(), mKey);
        }

        /**
         * Static accessors that take the command; the array returned is the command's own field.
         */
        public static long[] getGetTypeConverters(Command command) {
            return command.mGetTypeConverters;
        }
        public static long getNewTypeConverter(Command command) {
            return command.mNewTypeConverter;
        }
        public static boolean isOnlySingleDimenRefArrayArg(Command command) {
            return command.mOnlySingleDimenRefArrayArg;
        }
        public static int getKey(Command command) {
            return command.mKey;
        }

    }

    public static abstract class NativeCallback<ARG, ARG1, ARG2> {

        static {
            getLibraryLoader().loadAsync();
        }

        private final long[] mNewTypeConverters;

        /**
         * The native side posts to this callback with this key, see Node.setNativeCallback.
         */
        private final int mKey;

        public NativeCallback() {
            this(0);
        }

        /**
         * Resolves each generic parameter of the subclass's superclass to a handle, index by
         * index. If the parameters cannot be resolved, it logs and returns with all three handles
         * left at 0.
         */
        public NativeCallback(int key) {
            mKey = key;
            mNewTypeConverters = new long[3];
            Class<?>[] argClasses = ReflectionUtils.getGenericSuperAllParameterClasses(this.getClass());
            if (null == argClasses) {
                CLog.e(NATIVE_TAG, "getGenericSuperAllParameterClasses is null");
                return;
            }

            getLibraryLoader().join();
            Long converter;
            for (int i = 0; i < argClasses.length; i++) {
                converter = TYPE_CONVERTERS.get(argClasses[i]);
                if (null != converter) {
                    mNewTypeConverters[i] = converter;
                } else {
                    CLog.e(NATIVE_TAG, "NativeCallback key - ARG[%d] Template Class(%s), can't find newTypeConverter", i, argClasses[i]);
                }
            }
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "%s", this.getClass().getName());
        }

        public abstract void onPostEventFromNative(ARG arg0, ARG1 arg1, ARG2 arg2);

        public static long[] getNewTypeConverters(NativeCallback callback) {
            return callback.mNewTypeConverters;
        }

        public static int getKey(NativeCallback callback) {
            return callback.mKey;
        }
    }
}
