package com.samsung.android.camera.core2.util;

/**
 * A utility class to provide JUnit related constants and operations.
 */
public class JUnitTestUtils {
    private static final String SYSTEM_KEY_JUNIT_TEST = "local.junit_test";

    /**
     * True only when the system property local.junit_test is set to "true", ignoring case; a
     * missing property gives false.
     */
    public static boolean isJUnitTest() {
        return Boolean.getBoolean(SYSTEM_KEY_JUNIT_TEST);
    }
}
