/*
 * Holds one face's recognition feature data: the face id, a length, the tag of the request it
 * answers and the raw bytes. toString prints every field, including the whole byte array in
 * decimal.
 */
package com.samsung.android.camera.core2.container;

import java.util.Arrays;
import java.util.Locale;

public class FaceRecognitionFeatureData {
    public int nFaceId;

    public int nFeatureDataLength;

    public long nFeatureDataRequestTag;

    public byte[] pFeatureData;

    @Override
    public String toString() {
        return String.format(Locale.UK,
                "%s - nFaceId %d, nFeatureDataLength %d, nFeatureDataRequestTag %d, featureData %s",
                getClass().getSimpleName(), nFaceId, nFeatureDataLength,
                nFeatureDataRequestTag, Arrays.toString(pFeatureData));
    }
}
