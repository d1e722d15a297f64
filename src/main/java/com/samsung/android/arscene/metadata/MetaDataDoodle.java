/*
 * Wraps a native doodle record: every getter and setter forwards to a static native method with
 * the handle that the constructor allocates, so instance state lives on the native side rather
 * than in Java fields. Builder gathers pen, anchor, camera and shadow settings in Java fields. Its
 * build creates an instance, pushes those settings to the instance's handle, and derives a game
 * node ID, mesh type, scale correction and pen size along the way. DeserializeBuilder instead
 * creates an instance and fills it through the inherited deserialize call.
 */
package com.samsung.android.arscene.metadata;

import app.beltetra.AppUtils;

import android.graphics.Color;

import java.util.ArrayList;

import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

public class MetaDataDoodle extends MetaData {

    /**
     * Each native takes the handle of the object it acts on as its first argument. Because they
     * are static, the builders also call them directly on a freshly created instance's handle.
     */
    public native static int nGetPoint3DListSize(long nativeHandle);
    private native static long nCreateNativeHandle();
    public native static void nSetAnimation(long nativeHandle, int animation);
    public native static void nSetDoodleFillGameNodeID(long nativeHandle, String gameNodeID);
    public native static void nSetFurInfo(long nativeHandle, int colorMode, float furLength, String furTexturePath, String furMaterial);
    public native static void nSetPenSize(long nativeHandle, float penSize);
    public native static void nSetScreenOrientation(long nativeHandle, float orientation);
    public native static int nGetPenType(long nativeHandle);
    public native static int nGetPenSubType(long nativeHandle);
    public native static void nSetPenType(long nativeHandle, int penType, int penSubType);
    public native static void nSetPenColor(long nativeHandle, float r, float g, float b, float a);
    public native static void nSetPenMeshType(long nativeHandle, int meshType);
    public native static String nGetDoodleFillGameNodeID(long nativeHandle);
    public native static float nGetPenSize(long nativeHandle);
    public native static float[] nGetPenColor(long nativeHandle);
    public native static void nGetPoint3DList(long nativeHandle, ArrayList<Vector3f> list);

    /**
     * Each instance allocates its own native object here and stores the handle in the inherited
     * mNativeHandle, which every accessor below passes on.
     */
    public MetaDataDoodle() {
        this.mNativeHandle = nCreateNativeHandle();
    }

    public String getDoodleFillGameNodeID() {
        return MetaDataDoodle.nGetDoodleFillGameNodeID(this.getNativeHandle());
    }

    /**
     * The native side returns the color as a float array in r, g, b, a order, while Color.argb
     * takes alpha first, so index 3 moves to the front. A null array, or one shorter than four,
     * yields opaque white instead.
     */
    public int getPenColor() {
        float[] nativeColor = MetaDataDoodle.nGetPenColor(this.getNativeHandle());
        int color = Color.WHITE;

        if (nativeColor != null && nativeColor.length >= 4) {
            color = Color.argb(nativeColor[3], nativeColor[0], nativeColor[1], nativeColor[2]);
        }

        return color;
    }

    public float getPenSize() {
        return MetaDataDoodle.nGetPenSize(this.getNativeHandle());
    }

    public int getPenSubType() {
        return MetaDataDoodle.nGetPenSubType(this.getNativeHandle());
    }

    public int getPenType() {
        return MetaDataDoodle.nGetPenType(this.getNativeHandle());
    }

    /**
     * The size is queried first so the list can be presized. A zero or negative count skips the
     * native fill call entirely and returns a fresh empty list; otherwise the native method fills
     * the list passed in.
     */
    public ArrayList<Vector3f> getPoint3DList() {
        int pointSize = MetaDataDoodle.nGetPoint3DListSize(this.getNativeHandle());
        if (pointSize > 0) {
            ArrayList<Vector3f> list = new ArrayList<>(pointSize);
            MetaDataDoodle.nGetPoint3DList(this.getNativeHandle(), list);
            return list;
        }
        else {
            return new ArrayList<Vector3f>();
        }
    }

    public int getPoint3DListSize() {
        return MetaDataDoodle.nGetPoint3DListSize(this.getNativeHandle());
    }

    public void setAnimation(boolean animation) {
        MetaDataDoodle.nSetAnimation(this.getNativeHandle(), animation ? 1 : 0);
    }

    public void setDoodleFillGameNodeID(String gameNodeID) {
        MetaDataDoodle.nSetDoodleFillGameNodeID(this.getNativeHandle(), gameNodeID);
    }

    /**
     * Writes the pen color before the fur settings. Color.valueOf splits the ARGB int into four
     * floats in the 0 to 1 range, so 0xFF00FF00 becomes r 0, g 1, b 0, a 1. The initial all-ones
     * vector is overwritten in full, so it never reaches the native side.
     */
    public void setFurInfo(int furType, float furLength, String furTexturePath, String furMaterial, int colorargb) {
        Vector4f color = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
        color.x = Color.valueOf(colorargb).red();
        color.y = Color.valueOf(colorargb).green();
        color.z = Color.valueOf(colorargb).blue();
        color.w = Color.valueOf(colorargb).alpha();
        MetaDataDoodle.nSetPenColor(this.getNativeHandle(), color.x, color.y, color.z, color.w);
        MetaDataDoodle.nSetFurInfo(this.getNativeHandle(), furType, furLength, furTexturePath, furMaterial);
    }

    public void setPenType(int penType, int penSubType) {
        MetaDataDoodle.nSetPenType(this.getNativeHandle(), penType, penSubType);
    }

    public void setScreenOrientation(float screenOrientation) {
        MetaDataDoodle.nSetScreenOrientation(this.getNativeHandle(), screenOrientation);
    }

    /**
     * Holds all settings in plain fields until build, so nothing touches native memory before
     * then; each build call creates a new native object from the current field values.
     */
    public static final class Builder {
        private String mGameNodeID;
        private int mAnchorType;
        private int mCameraType;
        private String mFaceObjectID;
        private String mFaceID;
        private int mPenType;
        private int mPenSubType;
        private Vector4f mPenColor;
        private int mPenSize;
        private boolean mCastShadow;
        private float mScreenOrientation;
        private boolean mAnimation;

        /**
         * Defaults are anchor type 1, camera 0, pen type and sub type -1, opaque white, the
         * smallest pen size, no shadow and no animation. Orientation starts at -1, which build
         * forwards unchanged if setScreenOrientation is never called.
         */
        public Builder() {
            this.mGameNodeID = "";
            this.mAnchorType = 1;
            this.mCameraType = 0;
            this.mFaceObjectID = "";
            this.mFaceID = "";
            this.mPenType = -1;
            this.mPenSubType = -1;
            this.mPenColor = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
            this.mPenSize = 1;
            this.mCastShadow = false;
            this.mScreenOrientation = -1f;
            this.mAnimation = false;
        }

        public Builder setAnchorFaceInfo(final String faceObjectID, final String faceID) {
            this.mFaceObjectID = faceObjectID;
            this.mFaceID = faceID;
            return this;
        }

        public Builder setAnchorType(final int anchorType) {
            this.mAnchorType = anchorType;
            return this;
        }

        public Builder setAnimation(final boolean animation) {
            this.mAnimation = animation;
            return this;
        }

        public Builder setCameraType(final int cameraType) {
            this.mCameraType = cameraType;
            return this;
        }

        public Builder setCastShadow(final boolean isCastShadow) {
            this.mCastShadow = isCastShadow;
            return this;
        }

        /**
         * Stores the color as four 0 to 1 floats via Color.valueOf, in the same r, g, b, a layout
         * that build sends to nSetPenColor.
         */
        public Builder setPenColor(final int color) {
            this.mPenColor.x = Color.valueOf(color).red();
            this.mPenColor.y = Color.valueOf(color).green();
            this.mPenColor.z = Color.valueOf(color).blue();
            this.mPenColor.w = Color.valueOf(color).alpha();
            return this;
        }

        /**
         * Clamps to 1..100, so 0 or a negative value becomes 1 and 250 becomes 100, which keeps
         * the (mPenSize - 1) term in build between 0 and 99.
         */
        public Builder setPenSize(final int thickness) {
            this.mPenSize = Math.min(Math.max(thickness, 1), 100);
            return this;
        }

        /**
         * A sub type passed with any pen type outside the listed cases is dropped, so pen type 5
         * with sub type 3 stores -1. Unlike the fill builder, type 24 also keeps its sub type.
         */
        public Builder setPenType(final int penType, final int penSubType) {
            this.mPenType = penType;

            // only these pen types carry a sub type
            switch (this.mPenType) {
                case 2:
                case 24:
                case 6:
                case 7:
                case 8:
                    this.mPenSubType = penSubType;
                    break;
                default:
                    this.mPenSubType = -1;
                    break;
            }

            return this;
        }

        public Builder setScreenOrientation(final float screenOrientation) {
            this.mScreenOrientation = screenOrientation;
            return this;
        }

        private boolean checkFields() {
            return true;
        }

        /**
         * Pen types 0 and 10 start from mesh type 4 in build; every other type starts from 2.
         */
        private boolean isAdaptiveMeshSupported() {
            return this.mPenType == 0 || this.mPenType == 10;
        }

        /**
         * Works in three stages: pick a game node ID prefix, create the instance (which allocates
         * its native handle), then push each setting to that handle. The mesh type, scale
         * correction and pen size are computed from the pen and anchor types.
         */
        public MetaDataDoodle build() {
            if (!this.checkFields()) {
                return null;
            }

            // anchor type 0 is a face anchor, pen type 6 is a stamp
            if (this.mAnchorType == 0) {
                // The face ID is matched by substring, so any ID containing "PET" anywhere selects
                // the pet prefixes. A null face ID passed to setAnchorFaceInfo would throw here.
                if (this.mFaceID.contains("PET")) {
                    if(mPenType != 6)
                        this.mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_PET_DOODLE"));
                    else
                        this.mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_PET_STAMP"));
                } else {
                    if(mPenType != 6)
                        this.mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_FACE_DOODLE"));
                    else
                        this.mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_FACE_STAMP"));
                }
            } else {
                // Any anchor type other than 0 takes the plain prefixes. In every branch, the
                // choice between the doodle and stamp prefix depends only on whether the pen type
                // is 6.
                if(mPenType != 6)
                    this.mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_DOODLE"));
                else
                    this.mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_STAMP"));
            }

            MetaDataDoodle doodle = new MetaDataDoodle();
            MetaData.nSetGameNodeID(doodle.getNativeHandle(), this.mGameNodeID);
            MetaData.nSetAnchorType(doodle.getNativeHandle(), this.mAnchorType);
            MetaData.nSetCameraType(doodle.getNativeHandle(), this.mCameraType);
            MetaData.nSetAnchorFaceInfo(doodle.getNativeHandle(), this.mFaceObjectID, this.mFaceID);
            MetaDataDoodle.nSetPenType(doodle.getNativeHandle(), this.mPenType, this.mPenSubType);
            MetaDataDoodle.nSetPenColor(doodle.getNativeHandle(), this.mPenColor.x, this.mPenColor.y, this.mPenColor.z, this.mPenColor.w);

            // For example, pen type 10 keeps 4, pen type 8 with sub type 11 drops to 0, and pen
            // type 8 with sub type 5 stays 2. Pen type 6 becomes 1 regardless of its sub type.
            int meshType = this.isAdaptiveMeshSupported() ? 4 : 2;

            switch (this.mPenType) {
                case 3:
                    meshType = 0;
                    break;
                case 8:
                    if (this.mPenSubType == 8 || this.mPenSubType == 11) {
                        meshType = 0;
                    }
                    break;
                case 6:
                    meshType = 1;
                    break;

                default:
                    break;
            }

            MetaDataDoodle.nSetPenMeshType(doodle.getNativeHandle(), meshType);

            // Stamps get a smaller scale correction, 0.5 on a face anchor and 0.17 elsewhere; all
            // other pen types use 1.
            if(this.mPenType == 6)
            {
                if(this.mAnchorType == 0)
                    MetaData.nSetScaleCorrection(doodle.getNativeHandle(), 0.5f);
                else
                    MetaData.nSetScaleCorrection(doodle.getNativeHandle(), 0.17f);
            }
            else
                MetaData.nSetScaleCorrection(doodle.getNativeHandle(), 1f);

            MetaDataDoodle.nSetScreenOrientation(doodle.getNativeHandle(), this.mScreenOrientation);
            MetaDataDoodle.nSetAnimation(doodle.getNativeHandle(), this.mAnimation ? 1 : 0);

            // Maps the clamped 1..100 size linearly onto a native size, with a separate base and
            // step per anchor and pen type. With a world anchor and default pens, size 1 gives
            // 0.0025 and size 100 gives 99 × 0.000575 + 0.0025 ≈ 0.0594. With a face anchor and
            // default pens, size 1 gives 0.01 and size 100 gives about 0.2228.
            float penSize = 0.0f;
            if(this.mAnchorType != 0) {
                // Pen type 7 with sub type 7 uses a smaller step than the other world pens,
                // reaching 99 × 0.000375 + 0.0025 ≈ 0.0396 at size 100.
                if(this.mPenType == 7 && this.mPenSubType == 7) {
                    penSize = (this.mPenSize - 1) * 0.00037499997f + 0.0025f;
                }
                else {
                    penSize = (this.mPenSize - 1) * 0.00057499995f + 0.0025f; // world
                }
            } else {
                // On a face anchor, pen type 3 uses the largest base and step, so size 100 gives
                // 99 × 0.00635 + 0.04 ≈ 0.6686.
                if(this.mPenType == 3) {
                    penSize = (this.mPenSize - 1) * 0.006349999f + 0.04f;
                }
                else if (this.mPenType == 7 && this.mPenSubType == 7) {
                    penSize = (this.mPenSize - 1) * 0.0013499999f + 0.01f;
                }
                else {
                    penSize = (this.mPenSize - 1) * 0.0021499998f + 0.01f; // face
                }
            }

            MetaDataDoodle.nSetPenSize(doodle.getNativeHandle(), penSize);

            MetaData.nSetCastShadow(doodle.getNativeHandle(), this.mCastShadow);

            return doodle;
        }
    }

    /**
     * Restores a doodle from stored data rather than from settings: build allocates a new native
     * object and passes the path and name to the inherited deserialize. Both values stay empty
     * strings if setDataPath is never called.
     */
    public static final class DeserializeBuilder {
        private String mDataPath;
        private String mDataName;

        public DeserializeBuilder() {
            this.mDataPath = "";
            this.mDataName = "";
        }

        public DeserializeBuilder setDataPath(final String path, final String name) {
            this.mDataPath = path;
            this.mDataName = name;
            return this;
        }

        private boolean checkFields() {
            return true;
        }

        public MetaDataDoodle build() {
            if (!this.checkFields()) {
                return null;
            }

            MetaDataDoodle drawGameData = new MetaDataDoodle();
            drawGameData.deserialize(this.mDataPath, this.mDataName);
            return drawGameData;
        }
    }
}
