/*
 * Wraps a native fill-mesh record the same way: accessors forward to static natives using the
 * handle allocated in the constructor. Callers use them to write indices, per-vertex arrays, a
 * vertex color and a face-anchor position. Builder collects anchor, camera, correction, pen and
 * shadow settings, and its build creates an instance and sends them all to its handle, including
 * translate, rotation and scale corrections supplied by the caller. DeserializeBuilder creates an
 * instance and fills it through the inherited deserialize call.
 */
package com.samsung.android.arscene.metadata;

import app.beltetra.AppUtils;

import android.graphics.Color;

import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

public class MetaDataDoodleFill extends MetaData {

    private native static long nCreateNativeHandle();
    public native static void nSetIndices(long nativeHandle, int[] indices);
    public native static void nSetVertex(long nativeHandle, int index, float[] position, float[] normal, float[] uv, float[] color);
    public native static void nSetPenColor(long nativeHandle, float r, float g, float b, float a);
    public native static void nSetVextexColor(long nativeHandle, float[] rgba);
    public native static void nSetFaceAnchorFirstPosition(long nativeHandle, float x, float y, float z);
    public native static float[] nGetFaceAnchorFirstPosition(long nativeHandle);
    public native static void nSetPenType(long nativeHandle, int penType, int penSubType);
    public native static int nGetPenType(long nativeHandle);

    /**
     * Allocates this instance's own native object; the handle is kept in the inherited
     * mNativeHandle.
     */
    public MetaDataDoodleFill() {
        this.mNativeHandle = nCreateNativeHandle();
    }

    /**
     * A null result from the native side yields a zero vector. Otherwise the vecmath constructor
     * copies the first three array elements as x, y and z, so the caller gets a new vector on each
     * call.
     */
    public Vector3f getFaceAnchorFirstPosition() {
        float[] position = MetaDataDoodleFill.nGetFaceAnchorFirstPosition(this.getNativeHandle());
        if (position != null) {
            return new Vector3f(position);
        }
        else {
            return new Vector3f();
        }
    }

    public int getPenType() {
        return MetaDataDoodleFill.nGetPenType(this.getNativeHandle());
    }

    /**
     * The position is split into three floats; a null argument throws before the native call.
     */
    public void setFaceAnchorFirstPosition(final Vector3f pos) {
        MetaDataDoodleFill.nSetFaceAnchorFirstPosition(this.getNativeHandle(), pos.x, pos.y, pos.z);
    }

    public void setIndices(final int[] indices) {
        MetaDataDoodleFill.nSetIndices(this.getNativeHandle(), indices);
    }

    /**
     * Each call passes one vertex's position, normal, uv and color arrays together with its index;
     * the arrays go to the native side as given.
     */
    public void setVertex(final int index, final float[] postion, final float[] normal, final float[] uv, final float[] color) {
        MetaDataDoodleFill.nSetVertex(this.getNativeHandle(), index, postion, normal, uv, color);
    }

    public void setVextexColor(final float[] rgba) {
        MetaDataDoodleFill.nSetVextexColor(this.getNativeHandle(), rgba);
    }

    /**
     * Unlike the doodle builder, this one takes translate, rotation and scale corrections from the
     * caller instead of deriving them. It sets no pen size, mesh type, orientation or animation.
     */
    public static final class Builder {
        private String mGameNodeID;
        private int mAnchorType;
        private int mCameraType;
        private String mFaceObjectID;
        private String mFaceID;
        private Vector3f mTranslateCorrection;
        private Vector3f mRotationCorrection;
        private float mScaleCorrection;
        private int mPenType;
        private int mPenSubType;
        private Vector4f mPenColor;
        private boolean mCastShadow;

        /**
         * Defaults are anchor type 1, camera 0, zero translate and rotation corrections, scale 1,
         * pen type and sub type -1, and opaque white. The two correction vectors belong to the
         * builder and are only overwritten in place.
         */
        public Builder() {
            this.mGameNodeID = "";
            this.mAnchorType = 1;
            this.mCameraType = 0;
            this.mFaceObjectID = "";
            this.mFaceID = "";
            this.mTranslateCorrection = new Vector3f(0f, 0f, 0f);
            this.mRotationCorrection = new Vector3f(0f, 0f, 0f);
            this.mScaleCorrection = 1f;
            this.mPenType = -1;
            this.mPenSubType = -1;
            this.mPenColor = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
            this.mCastShadow = false;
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

        public Builder setCameraType(final int cameraType) {
            this.mCameraType = cameraType;
            return this;
        }

        public Builder setCastShadow(final boolean isCastShadow) {
            this.mCastShadow = isCastShadow;
            return this;
        }

        /**
         * Any pen type outside the listed cases stores -1 as its sub type. Type 24 therefore loses
         * its sub type here, although the doodle builder keeps it.
         */
        public Builder setPenType(final int penType, final int penSubType) {
            this.mPenType = penType;

            // only these pen types carry a sub type
            switch (this.mPenType) {
                case 2:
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

        public Builder setPenColor(final int color) {
            this.mPenColor.x = Color.valueOf(color).red();
            this.mPenColor.y = Color.valueOf(color).green();
            this.mPenColor.z = Color.valueOf(color).blue();
            this.mPenColor.w = Color.valueOf(color).alpha();
            return this;
        }

        /**
         * Takes components already in r, g, b, a order. A null array, or one with fewer than four
         * entries, leaves the previous color unchanged, and entries past the fourth are ignored.
         */
        public Builder setPenColor(final float[] rgba) {
            if (rgba != null && rgba.length >= 4) {
                this.mPenColor.x = rgba[0];
                this.mPenColor.y = rgba[1];
                this.mPenColor.z = rgba[2];
                this.mPenColor.w = rgba[3];
            }
            return this;
        }

        /**
         * Copies the components into the builder's own vector, so later changes to the caller's
         * vector do not affect the build; a null argument throws.
         */
        public Builder setRotationCorrection(final Vector3f rotationCorrection) {
            this.mRotationCorrection.set(rotationCorrection);
            return this;
        }

        public Builder setScaleCorrection(final float scaleCorrection) {
            this.mScaleCorrection = scaleCorrection;
            return this;
        }

        public Builder setTranslateCorrection(final Vector3f translateCorrection) {
            this.mTranslateCorrection.set(translateCorrection);
            return this;
        }

        private boolean checkFields() {
            return true;
        }

        /**
         * Unlike the doodle builder, the prefix does not depend on pen type. Face anchors choose
         * between the pet and face prefixes by whether the face ID contains "PET", and all other
         * anchors use the plain fill prefix.
         */
        public MetaDataDoodleFill build() {
            if (!this.checkFields()) {
                return null;
            }
            // anchor type 0 is a face anchor
            if (this.mAnchorType == 0) {
                if (this.mFaceID.contains("PET")) {
                    this.mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_PET_DOODLE_FILL"));
                }
                else {
                    this.mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_FACE_DOODLE_FILL"));
                }
            }
            else {
                this.mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_DOODLE_FILL"));
            }

            MetaDataDoodleFill drawGameData = new MetaDataDoodleFill();
            MetaData.nSetGameNodeID(drawGameData.getNativeHandle(), this.mGameNodeID);
            MetaData.nSetAnchorType(drawGameData.getNativeHandle(), this.mAnchorType);
            MetaData.nSetCameraType(drawGameData.getNativeHandle(), this.mCameraType);
            // The correction vectors are flattened into fresh three-element arrays in x, y, z
            // order, so the native side never receives the builder's vectors themselves.
            MetaData.nSetTranslateCorrection(drawGameData.getNativeHandle(), new float[] {this.mTranslateCorrection.x,
                    this.mTranslateCorrection.y, this.mTranslateCorrection.z});
            MetaData.nSetRotationCorrection(drawGameData.getNativeHandle(), new float[] {this.mRotationCorrection.x,
                    this.mRotationCorrection.y, this.mRotationCorrection.z});
            MetaData.nSetScaleCorrection(drawGameData.getNativeHandle(), this.mScaleCorrection);
            MetaData.nSetAnchorFaceInfo(drawGameData.getNativeHandle(), this.mFaceObjectID, this.mFaceID);
            MetaDataDoodleFill.nSetPenType(drawGameData.getNativeHandle(), this.mPenType, this.mPenSubType);
            MetaDataDoodleFill.nSetPenColor(drawGameData.getNativeHandle(), this.mPenColor.x, this.mPenColor.y, this.mPenColor.z, this.mPenColor.w);
            MetaData.nSetCastShadow(drawGameData.getNativeHandle(), this.mCastShadow);

            return drawGameData;
        }
    }

    /**
     * Restores a fill record from stored data: build allocates a new native object and passes the
     * path and name, empty by default, to the inherited deserialize.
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

        public MetaDataDoodleFill build() {
            if (!this.checkFields()) {
                return null;
            }

            MetaDataDoodleFill drawGameData = new MetaDataDoodleFill();
            drawGameData.deserialize(this.mDataPath, this.mDataName);
            return drawGameData;
        }
    }
}
