/*
 * Converts pet-detection and face data between object arrays and flat int arrays. Each int array
 * starts with a version or mode number, followed by fixed-size records. Every reader checks that
 * number, and checks that the remaining length is a whole number of records, before reading. Pet
 * records are seven ints in both directions: id, category, score, then rect left, top, right,
 * bottom. Faces are read in one of three record layouts and built through Face constructors found
 * by reflection and cached in static fields. Bad input is logged and yields null, except where a
 * method returns an empty result instead.
 */
package com.samsung.android.camera.core2.local.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.container.BokehFocusedRectWithPet;
import com.samsung.android.camera.core2.container.PetDetectionInfo;
import com.samsung.android.camera.core2.container.PetInfo;
import com.samsung.android.camera.core2.util.CLog;

import app.ar.drawing.CaptureStrings;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class MarshalUtils {
    private static final CLog.Tag TAG = new CLog.Tag("MarshalUtils");

    /**
     * Output is the version followed by seven ints per info, so two infos give 1 + 2*7 = 15 ints.
     * Only version 0 is written. Any other version, an empty array, or a null element or rect
     * gives null; the null cases are caught by the handler below.
     */
    public static int[] marshalPetDetectionInfo(
            PetDetectionInfo[] infos, int version) {
        if (infos == null) {
            return null;
        }
        if (infos.length < 1) {
            CLog.e(TAG, "marshalPetDetectionInfo failed - array length is zero");
            return null;
        }

        try {
            List<Integer> marshaledInfo = new ArrayList<>();
            marshaledInfo.add(version);
            if (version == 0) {
                for (PetDetectionInfo info : infos) {
                    marshaledInfo.add(info.getId());
                    marshaledInfo.add(info.getCategory());
                    marshaledInfo.add(info.getScore());
                    marshaledInfo.add(info.getDetectedRect().left);
                    marshaledInfo.add(info.getDetectedRect().top);
                    marshaledInfo.add(info.getDetectedRect().right);
                    marshaledInfo.add(info.getDetectedRect().bottom);
                }

                // Unboxes the list into the primitive array the caller receives.
                return marshaledInfo.stream().mapToInt(i -> i).toArray();
            } else {
                CLog.e(TAG, "marshalPetDetectionInfo failed - version is undefined");
                return null;
            }
        } catch (Exception e) {
            CaptureStrings.logError("marshalPetDetectionInfo failed, ", e, TAG);
            return null;
        }
    }

    /**
     * Reads the seven-int pet layout into BokehFocusedRectWithPet objects. It returns null for a
     * null or empty array, an unknown version or a length that does not fit. An array holding only
     * the version gives an empty array.
     */
    public static BokehFocusedRectWithPet[] unmarshalBokehFocusRectInfo(int[] rawFocusedRectsWithFOuter) {
        if (rawFocusedRectsWithFOuter == null) {
            return null;
        }

        if (rawFocusedRectsWithFOuter.length < 1) {
            CLog.e(TAG, "unmarshalBokehFocusedRectWithPet failed - array length is zero");
            return null;
        }

        int unmarshalVersion = rawFocusedRectsWithFOuter[0];
        int unmarshalLength = 7;
        switch (unmarshalVersion) {
            case 0:
                break;
            default:
                CLog.e(TAG, "unmarshalBokehFocusedRectWithPet failed - unknown version(%d)", unmarshalVersion);
                return null;
        }
        // Example: length 15 leaves 14 ints, which is two records. Length 10 leaves 9, which is
        // not a multiple of 7, so it is rejected.
        if (((rawFocusedRectsWithFOuter.length - 1) % unmarshalLength) != 0) {
            CLog.e(TAG, "unmarshalBokehFocusedRectWithPet failed - array length(%d) is invalid for version(%d)",
                    rawFocusedRectsWithFOuter.length, unmarshalVersion);
            return null;
        }

        List<BokehFocusedRectWithPet> unmarshaledInfo = new ArrayList<>();
        final int productsCount = (rawFocusedRectsWithFOuter.length - 1) / unmarshalLength;
        for (int i = 0; i < productsCount; i++) {
            switch (unmarshalVersion) {
                case 0:
                default: {
                    // Records start after the version slot: record 0 at index 1, record 1 at index
                    // 8.
                    int base = 1 + i * unmarshalLength;
                    int id = rawFocusedRectsWithFOuter[base + 0];
                    int category = rawFocusedRectsWithFOuter[base + 1];
                    int score = rawFocusedRectsWithFOuter[base + 2];
                    Rect detectedRect = new Rect(rawFocusedRectsWithFOuter[base + 3], rawFocusedRectsWithFOuter[base + 4],
                            rawFocusedRectsWithFOuter[base + 5], rawFocusedRectsWithFOuter[base + 6]);
                    // i always equals the current list size here, so this add appends.
                    unmarshaledInfo.add(i, new BokehFocusedRectWithPet(id, category, score, detectedRect));
                    break;
                }
            }
        }

        return unmarshaledInfo.toArray(new BokehFocusedRectWithPet[unmarshaledInfo.size()]);
    }

    /**
     * Uses the same layout as above, but once the version is accepted it never returns null. A
     * lone version or a length that does not fit yields a PetInfo with no detections that keeps
     * the version.
     */
    public static PetInfo unmarshalPetDetectionInfo(int[] rawPetDetectionInfo) {
        if (rawPetDetectionInfo == null) {
            return null;
        }

        if (rawPetDetectionInfo.length < 1) {
            CLog.e(TAG, "unmarshalPetDetectionInfo failed - array length is zero");
            return null;
        }

        int unmarshalVersion = rawPetDetectionInfo[0];
        int unmarshalLength = 7;
        switch (unmarshalVersion) {
            case 0:
                break;
            default:
                CLog.e(TAG, "unmarshalPetDetectionInfo failed - unknown version(%d)", unmarshalVersion);
                return null;
        }
        if (rawPetDetectionInfo.length == 1) {
            return new PetInfo(unmarshalVersion, new PetDetectionInfo[0]);
        }
        if (((rawPetDetectionInfo.length - 1) % unmarshalLength) != 0) {
            CLog.e(TAG, "unmarshalPetDetectionInfo failed - array length(%d) is invalid for version(%d)",
                    rawPetDetectionInfo.length, unmarshalVersion);
            return new PetInfo(unmarshalVersion, new PetDetectionInfo[0]);
        }

        List<PetDetectionInfo> unmarshaledInfo = new ArrayList<>();
        final int productsCount = (rawPetDetectionInfo.length - 1) / unmarshalLength;
        for (int i = 0; i < productsCount; i++) {
            switch (unmarshalVersion) {
                case 0:
                default: {
                    int base = 1 + i * unmarshalLength;
                    int id = rawPetDetectionInfo[base + 0];
                    int category = rawPetDetectionInfo[base + 1];
                    int score = rawPetDetectionInfo[base + 2];
                    Rect detectedRect = new Rect(rawPetDetectionInfo[base + 3], rawPetDetectionInfo[base + 4],
                            rawPetDetectionInfo[base + 5], rawPetDetectionInfo[base + 6]);
                    unmarshaledInfo.add(i, new PetDetectionInfo(id, category, score, detectedRect));
                    break;
                }
            }
        }

        return new PetInfo(unmarshalVersion,unmarshaledInfo.toArray(new PetDetectionInfo[unmarshaledInfo.size()]));
    }

    /**
     * Looked up on the first call to unmarshalUnihalBeautyFaces and reused afterwards. A failed
     * lookup leaves the field null, so it is tried again on the next call.
     */
    private static Constructor<Face> mSimpleFaceConstructor;
    private static Constructor<Face> mFullFaceConstructor;

    /**
     * The layout depends on the leading mode value. Mode 1 is five ints: id, then rect. Mode 2 is
     * twelve: id, score, rect, then left eye, right eye and mouth as x,y pairs. Mode 4097 is six:
     * id, score, rect. Mode 0 or any other value gives null.
     */
    public static Face[] unmarshalUnihalBeautyFaces(int[] unihalBeautyFaces) {
        if (unihalBeautyFaces == null) {
            return null;
        }

        if (unihalBeautyFaces.length < 1) {
            CLog.e(TAG, "unmarshalUnihalBeautyFaces failed - array length is zero");
            return null;
        }

        // Both constructors must be obtained before any data is read; if either lookup fails the
        // method returns null without parsing.
        if (mSimpleFaceConstructor == null) {
            Constructor<Face> simpleFaceConstructor = null;
            try {
                simpleFaceConstructor = Face.class.getDeclaredConstructor(
                        Rect.class, int.class);
                // setAccessible lets the reflected constructor be called even when Java access
                // rules would otherwise block it from this class.
                simpleFaceConstructor.setAccessible(true);
                mSimpleFaceConstructor = simpleFaceConstructor;
            } catch (NoSuchMethodException | SecurityException e) {
                CaptureStrings.logError("unmarshalUnihalBeautyFaces failed - can't get constructor of SimpleFace, ", e, TAG);
                return null;
            }
        }

        if (mFullFaceConstructor == null) {
            Constructor<Face> fullFaceConstructor = null;
            try {
                fullFaceConstructor = Face.class.getDeclaredConstructor(
                        Rect.class, int.class, int.class,
                        android.graphics.Point.class, android.graphics.Point.class,
                        android.graphics.Point.class);
                fullFaceConstructor.setAccessible(true);
                mFullFaceConstructor = fullFaceConstructor;
            } catch (NoSuchMethodException | SecurityException e) {
                CaptureStrings.logError("unmarshalUnihalBeautyFaces failed - can't get constructor of FullFace, ", e, TAG);
                return null;
            }
        }

        try {
            List<Face> unmarshaledInfo = new ArrayList<>();
            int unmarshalVersion = unihalBeautyFaces[0];
            int unmarshalLength;
            switch (unmarshalVersion) {
                case 0:
                    // Mode 0 returns before the length check, so it yields null rather than an
                    // empty array.
                    return null;
                case 2:
                    unmarshalLength = 12;
                    break;
                case 1:
                    unmarshalLength = 5;
                    break;
                case 4097:
                    unmarshalLength = 6;
                    break;
                default:
                    CLog.e(TAG, "unmarshalUnihalBeautyFaces failed - unknown mode(%d)", unmarshalVersion);
                    return null;
            }
            // Example: mode 2 with 25 ints leaves 24, which is two 12-int faces. Mode 4097 with 13
            // ints gives two 6-int faces. A lone mode value gives an empty array.
            if (((unihalBeautyFaces.length - 1) % unmarshalLength) != 0) {
                CLog.e(TAG, "unmarshalUnihalBeautyFaces failed - array length(%d) is invalid for mode(%d)",
                        unihalBeautyFaces.length, unmarshalVersion);
                return null;
            }
            final int productsCount = (unihalBeautyFaces.length - 1) / unmarshalLength;
            for (int i = 0; i < productsCount; i++) {
                switch (unmarshalVersion) {
                    case 1: {
                        int base = 1 + i * unmarshalLength;
                        int id = unihalBeautyFaces[base + 0];
                        Rect bound = new Rect(unihalBeautyFaces[base + 1], unihalBeautyFaces[base + 2],
                                unihalBeautyFaces[base + 3], unihalBeautyFaces[base + 4]);
                        // This version carries no score, so the face takes the top score and
                        // keeps its id.
                        unmarshaledInfo.add(mFullFaceConstructor.newInstance(bound,
                                Face.SCORE_MAX, id, null, null, null));
                        break;
                    }
                    case 2: {
                        int base = 1 + i * unmarshalLength;
                        int id = unihalBeautyFaces[base + 0];
                        int score = unihalBeautyFaces[base + 1];
                        Rect bound = new Rect(unihalBeautyFaces[base + 2], unihalBeautyFaces[base + 3],
                                unihalBeautyFaces[base + 4], unihalBeautyFaces[base + 5]);
                        Point leftEye = new Point(unihalBeautyFaces[base + 6],
                                unihalBeautyFaces[base + 7]);
                        Point rightEye = new Point(unihalBeautyFaces[base + 8],
                                unihalBeautyFaces[base + 9]);
                        Point mouth = new Point(unihalBeautyFaces[base + 10],
                                unihalBeautyFaces[base + 11]);
                        unmarshaledInfo.add(mFullFaceConstructor.newInstance(bound,
                                score, id, leftEye, rightEye, mouth));
                        break;
                    }
                    case 4097: {
                        int base = 1 + i * unmarshalLength;
                        int id = unihalBeautyFaces[base + 0];
                        int score = unihalBeautyFaces[base + 1];
                        Rect bound = new Rect(unihalBeautyFaces[base + 2], unihalBeautyFaces[base + 3],
                                unihalBeautyFaces[base + 4], unihalBeautyFaces[base + 5]);
                        unmarshaledInfo.add(mFullFaceConstructor.newInstance(bound,
                                score, id, null, null, null));
                        break;
                    }
                    // Mode 0 and unknown modes already returned above, so this branch is not
                    // reached.
                    case 0:
                    default: {
                        return null;
                    }
                }
            }

            return unmarshaledInfo.toArray(new Face[unmarshaledInfo.size()]);

        } catch (InvocationTargetException startFaceEx) {
            CLog.e(TAG, "unmarshalUnihalBeautyFaces failed - can't create a Face instance, " +
                    startFaceEx.getCause());
            return null;
        } catch (Exception fe) {
            CaptureStrings.logError("unmarshalUnihalBeautyFaces failed - can't create a Face instance, ", fe, TAG);
            return null;
        }
    }
}
