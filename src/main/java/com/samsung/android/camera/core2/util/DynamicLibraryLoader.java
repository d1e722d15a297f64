package com.samsung.android.camera.core2.util;

/**
 * doLoad returns true when the library loads or under JUnit, and false when loadLibrary throws an
 * Exception.
 */
public class DynamicLibraryLoader extends DynamicLoader {
    private static final CLog.Tag TAG = new CLog.Tag("DynamicLibraryLoader");
    private static final boolean IS_JUNIT_TEST = JUnitTestUtils.isJUnitTest();

    public DynamicLibraryLoader(String libName) {
        super(libName);
    }

    @Override
    public boolean doLoad() {
        // If this is JUnit test case, skip library loading.
        if (IS_JUNIT_TEST) {
            return true;
        }

        try {
            // The name gets the platform prefix and suffix, e.g. "directbuffer-jni" loads
            // libdirectbuffer-jni.so.
            System.loadLibrary(mName);
            return true;
        } catch (Exception e) {
            CLog.e(TAG, "loadLibrary(%s) fail - %s", mName, e);
            return false;
        }
    }
}
