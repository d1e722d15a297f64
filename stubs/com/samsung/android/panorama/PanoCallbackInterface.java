/*
 * Stand-in for the phone maker's panorama stitching library (com.samsung.android.panorama, a
 * vendor SDK with a native engine). The callback through which the engine reports stitching progress and the result.
 */
package com.samsung.android.panorama;

public abstract class PanoCallbackInterface {
    public abstract void onResult(ResultParam result);

    public abstract void onProgress(int progress);
}
