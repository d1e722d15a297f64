/*
 * Stand-in for the phone maker's filter engine (com.samsung.android.camera.filter, a system-image
 * SDK with a native engine). Without that engine no filter is applied: an image comes back as it
 * went in.
 */
package com.samsung.android.camera.filter;

public class SemFilterBufferedProcessor {
    public void initialize() {
    }

    public void release() {
    }

    public void setFilter(SemFilter filter) {
    }

    public void setFilterParameter(String parameter) {
    }

    public byte[] processImage(byte[] image, int width, int height, int format, int rowStride, int heightSlice,
            boolean mirror) {
        return image;
    }
}
