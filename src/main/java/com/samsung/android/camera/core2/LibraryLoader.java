/*
 * Forces the static initialization of a fixed list of classes when LibraryLoader itself is first
 * initialized. Callers trigger this by calling the empty load method. Later calls do nothing more,
 * because a class is initialized only once per class loader.
 */
package com.samsung.android.camera.core2;

import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.NativeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryLoader {
    private static final CLog.Tag TAG = new CLog.Tag(LibraryLoader.class.getSimpleName());
    /**
     * Classes are initialized in list order, and adding a class here is enough for load() to
     * initialize it.
     */
    private static final List<Class<?>> LOADING_CLASSES = new ArrayList<>(Arrays.asList(
            NativeNode.class,
            NodeFeatureUtil.class,
            DirectBuffer.class,
            NativeUtils.class,
            ImageUtils.class));

    static {
        try {
            for (Class<?> clazz : LOADING_CLASSES) {
                // Class.forName with only a name initializes the class and runs its static blocks,
                // which the class literals in the list do not do on their own.
                Class.forName(clazz.getName());
            }
        } catch (ClassNotFoundException e) {
            // The catch sits outside the loop, so a missing class leaves the classes after it
            // uninitialized, and the error is only logged, never rethrown.
            CLog.e(TAG, "can't find class for loading library - " + e);
        }
    }

    /**
     * Load library.
     * Calling this initializes LibraryLoader, whose static block loads the classes that load the native libraries.
     */
    public static void load() {
    }
}
