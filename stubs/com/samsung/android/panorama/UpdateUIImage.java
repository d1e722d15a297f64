/*
 * Stand-in for the phone maker's panorama stitching library (com.samsung.android.panorama, a
 * vendor SDK with a native engine). The buffer the engine draws the stitched preview into, and the size it drew.
 */
package com.samsung.android.panorama;

import java.nio.ByteBuffer;

public class UpdateUIImage {
    public final ByteBuffer image;
    public int UIWidth;
    public int UIHeight;

    public UpdateUIImage(ByteBuffer image) {
        this.image = image;
    }
}
