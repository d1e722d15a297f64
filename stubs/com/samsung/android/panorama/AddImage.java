/*
 * Stand-in for the phone maker's panorama stitching library (com.samsung.android.panorama, a
 * vendor SDK with a native engine). The engine's answer to adding the selected frame: the stitching progress in percent.
 */
package com.samsung.android.panorama;

public class AddImage {
    public int stitchProgress;
}
