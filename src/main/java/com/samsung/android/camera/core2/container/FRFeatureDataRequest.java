/*
 * Copy constructor that keeps at most three face entries from another request: the count is
 * clamped to 3, and that many face IDs and tags go into new three-slot arrays.
 */
package com.samsung.android.camera.core2.container;

public class FRFeatureDataRequest {
    public int requestFaceCount;
    public int[] requestFaceIDs;
    public long[] requestTags;

    public FRFeatureDataRequest(FRFeatureDataRequest other) {
        this.requestFaceIDs = new int[3];
        this.requestTags = new long[3];
        this.requestFaceCount = Math.min(other.requestFaceCount, 3);
        for (int i = 0; i < this.requestFaceCount; i++) {
            this.requestFaceIDs[i] = other.requestFaceIDs[i];
            this.requestTags[i] = other.requestTags[i];
        }
    }
}
