package com.samsung.android.beltetra.common;

/**
 * Provides the third-party API keys from the native "apikeys" library.
 */
public abstract class KeyUtil {
    static {
        // The native methods below fail unless this library loads first.
        System.loadLibrary("apikeys");
    }

    static public native String getGiphyApiKey();
    static public native String getTenorApiKey();
}
