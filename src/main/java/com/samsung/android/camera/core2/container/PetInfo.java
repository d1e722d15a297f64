/*
 * Pairs a version number with an array of PetDetectionInfo entries; the array is stored and
 * returned as the same reference.
 */
package com.samsung.android.camera.core2.container;

public final class PetInfo {
    private final PetDetectionInfo[] petDetectionInfo;
    private final int petVersion;

    public PetInfo(int version, PetDetectionInfo[] petDetectionInfo) {
        this.petVersion = version;
        this.petDetectionInfo = petDetectionInfo;
    }

    public PetDetectionInfo[] getPetDetectionInfo() {
        return this.petDetectionInfo;
    }

    public int getVersion() {
        return this.petVersion;
    }

    @Override
    public String toString() {
        // Prints only the version, not the detections.
        return "Version=" + this.petVersion;
    }
}
