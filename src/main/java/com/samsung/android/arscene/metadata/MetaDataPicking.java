/*
 * Wraps a native metadata record holding pen settings, orientations, corrections, a first
 * face-anchor position and mesh and image data, all behind the handle created in the constructor.
 * Instance setters forward straight to static native methods and getters read values back, so an
 * instance can still be edited after it is built. Builder holds scalar settings with defaults and
 * writes them into a new instance in build. It leaves indices, vertices, vertex colours and image
 * bytes to the instance setters. DeserializeBuilder instead fills a new instance from a stored
 * data path and name.
 */
package com.samsung.android.arscene.metadata;

import app.beltetra.AppUtils;

import android.graphics.Color;

import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

public class MetaDataPicking extends MetaData {
    /**
     * Returns the handle the constructor stores in mNativeHandle; every other native call here
     * takes it as its first argument.
     */
    private native static long nCreateNativeHandle();

    public native static void nSetPenType(long nativeHandle, int penType, int penSubType);

    public native static float[] nGetFaceAnchorFirstPosition(long nativeHandle);

    public native static float nGetPickingAnimationOrientation(long nativeHandle);

    public native static int nGetPenType(long nativeHandle);

    public native static void nSetFaceAnchorFirstPosition(long nativeHandle, float x, float y, float z);

    public native static void nSetImageInfo(long nativeHandle, int size, int fileType, int texWidth, byte[] tex);

    public native static void nSetIndices(long nativeHandle, int[] indices);

    public native static void nSetPenColor(long nativeHandle, float r, float g, float b, float a);

    public native static void nSetPickingAnimation(long nativeHandle, int pickingAnimation);

    public native static void nSetPickingAnimationOrientation(long nativeHandle, float pickingAnimationOrientation);

    public native static void nSetScreenOrientation(long nativeHandle, float screenOrientation);

    public native static void nSetVertex(long nativeHandle, int index, float[] vertices, float[] textureCoordinates, float[] normals, float[] tangent);

    public native static void nSetVextexColor(long nativeHandle, float[] vertexColor);

    public MetaDataPicking() {
        mNativeHandle = nCreateNativeHandle();
    }

    /**
     * A null array from native code yields a zero vector rather than null; otherwise the first
     * three elements become x, y and z.
     */
    public Vector3f getFaceAnchorFirstPosition() {
        float [] position = nGetFaceAnchorFirstPosition(getNativeHandle());
        if (position != null) {
            return new Vector3f(position);
        } else {
            return new Vector3f();
        }
    }

    public int getPenType() {
        return nGetPenType(getNativeHandle());
    }

    public float getPickingAnimationOrientation() { return nGetPickingAnimationOrientation(getNativeHandle()); }

    public void setAnchorFaceInfo(String faceObjectID, String faceID) {
        nSetAnchorFaceInfo(getNativeHandle(), faceObjectID, faceID);
    }

    /**
     * Sets the type first and then calls nInitUserTranslateMatrix on the same handle.
     * Builder.build sets the anchor type without that second call, so the two paths differ.
     */
    @Override
    public void setAnchorType(int anchorType) {
        nSetAnchorType(getNativeHandle(), anchorType);
        nInitUserTranslateMatrix(getNativeHandle());
    }

    @Override
    public void setCameraType(int cameraType) {
        nSetCameraType(getNativeHandle(), cameraType);
    }

    /**
     * Sends the three components separately; a null vector throws NullPointerException before any
     * native call.
     */
    public void setFaceAnchorFirstPosition(Vector3f faceAnchorFirstPosition) {
        nSetFaceAnchorFirstPosition(getNativeHandle(), faceAnchorFirstPosition.x, faceAnchorFirstPosition.y, faceAnchorFirstPosition.z);
    }

    public void setImageInfo(int size, int fileType, int texWidth, byte[] tex) {
        nSetImageInfo(getNativeHandle(), size, fileType, texWidth, tex);
    }

    public void setIndices(int[] indices) {
        nSetIndices(getNativeHandle(), indices);
    }

    public void setPickingAnimation(int pickingAnimation) { nSetPickingAnimation(getNativeHandle(), pickingAnimation); }

    public void setScaleCorrection(float scaleCorrection) {
        nSetScaleCorrection(getNativeHandle(), scaleCorrection);
    }

    public void setScreenOrientation(float orientation) {
        nSetScreenOrientation(getNativeHandle(), orientation);
    }

    /**
     * The arrays are passed as given with no length checks here, so their sizes must agree with
     * size for the native side.
     */
    public void setVertex(int size, float[] vertices, float[] textureCoordinates, float[] normals, float[] tangent) {
        nSetVertex(getNativeHandle(), size, vertices, textureCoordinates, normals, tangent);
    }

    public void setVextexColor(float[] vertexColor) {
        nSetVextexColor(getNativeHandle(), vertexColor);
    }

    /**
     * Defaults are anchor type 1, camera type 0, zero corrections, scale 1, pen type and subtype
     * -1, opaque white pen colour (1, 1, 1, 1), screen orientation -1, animation orientation 0 and
     * no shadow. Vector setters copy with set, so later changes to a caller's vector do not reach
     * the builder.
     */
    public final static class Builder {
        private String mGameNodeID = "";
        private int mAnchorType = 1;
        private int mCameraType = 0;
        private String mFaceObjectID = "";
        private String mFaceID = "";
        private Vector3f mTranslateCorrection = new Vector3f(0, 0, 0);
        private Vector3f mRotationCorrection = new Vector3f(0, 0, 0);
        private float mScaleCorrection = 1;
        private Vector3f mFaceAnchorFirstPosition = new Vector3f();
        private int mPenType = -1;
        private int mPenSubType = -1;
        private Vector4f mPenColor = new Vector4f(1f,1f,1f,1f);
        private boolean mCastShadow = false;
        private float mScreenOrientation = -1;
        private float mPickingAnimationOrientation = 0f;

        /**
         * A null array, or one shorter than four, leaves the previous colour unchanged. Elements
         * past index 3 are ignored, and values are stored without clamping.
         */
        public Builder setPenColor(float[] penColorArray) {
            if (penColorArray != null && penColorArray.length >= 4) {
                mPenColor.x = penColorArray[0];
                mPenColor.y = penColorArray[1];
                mPenColor.z = penColorArray[2];
                mPenColor.w = penColorArray[3];
            }
            return this;
        }

        /**
         * Color.valueOf unpacks an ARGB int into floats in 0..1. For 0xFF808080, red, green and
         * blue are each 128/255 ≈ 0.502 and alpha is 1.0.
         */
        public Builder setPenColor(int color) {
            mPenColor.x = Color.valueOf(color).red();
            mPenColor.y = Color.valueOf(color).green();
            mPenColor.z = Color.valueOf(color).blue();
            mPenColor.w = Color.valueOf(color).alpha();
            return this;
        }

        private boolean checkFields() {
            // Set all always.(Not implemented)
            return true;
        }

        /**
         * Each call creates a new instance with a newly generated game node ID. The constructor
         * must run first because every later call uses its handle.
         */
        public MetaDataPicking build() {
            if (!checkFields()) {
                return null;
            }

            // The prefix is the same for every anchor type, unlike the face-specific prefix
            // MetaDataJPG uses.
            mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_PICKING"));

            MetaDataPicking metaDataPicking = new MetaDataPicking();
            metaDataPicking.nSetGameNodeID(metaDataPicking.getNativeHandle(), mGameNodeID);
            metaDataPicking.nSetAnchorType(metaDataPicking.getNativeHandle(), mAnchorType);
            // Set camera type.
            metaDataPicking.nSetCameraType(metaDataPicking.getNativeHandle(), mCameraType);

            // Set correction data for position.
            float[] corrections = new float[3];
            corrections[0] = mTranslateCorrection.x;
            corrections[1] = mTranslateCorrection.y;
            corrections[2] = mTranslateCorrection.z;
            metaDataPicking.nSetTranslateCorrection(metaDataPicking.getNativeHandle(), corrections);

            // Set correction data for rotation.
            corrections = new float[3];
            corrections[0] = mRotationCorrection.x;
            corrections[1] = mRotationCorrection.y;
            corrections[2] = mRotationCorrection.z;
            metaDataPicking.nSetRotationCorrection(metaDataPicking.getNativeHandle(), corrections);

            // Set correction data for scaling.
            final float SCALE_CORRECTION = 0.24f; // Default picking scale correction.
            final float FACE_SCALE_CORRECTION = 0.24f; // Face anchor picking scale correction.
            // Both bases are 0.24, so the anchor type does not change the result. A user scale of
            // 0.5 sends 0.24 × 0.5 = 0.12 whether the anchor type is 0 or not.
            if (mAnchorType == 0) {
                metaDataPicking.nSetScaleCorrection(metaDataPicking.getNativeHandle(), FACE_SCALE_CORRECTION * mScaleCorrection);
            } else {
                metaDataPicking.nSetScaleCorrection(metaDataPicking.getNativeHandle(), SCALE_CORRECTION * mScaleCorrection);
            }


            metaDataPicking.nSetAnchorFaceInfo(metaDataPicking.getNativeHandle(), mFaceObjectID, mFaceID);

            // Sends the builder's position, which is (0, 0, 0) unless setFaceAnchorFirstPosition
            // was called.
            metaDataPicking.nSetFaceAnchorFirstPosition(metaDataPicking.getNativeHandle(), mFaceAnchorFirstPosition.x, mFaceAnchorFirstPosition.y, mFaceAnchorFirstPosition.z);

            metaDataPicking.nSetScreenOrientation(metaDataPicking.getNativeHandle(), mScreenOrientation);

            metaDataPicking.nSetPickingAnimationOrientation(metaDataPicking.getNativeHandle(), mPickingAnimationOrientation);

            // The subtype is -1 here unless setPenType last received type 2, 6, 7 or 8.
            metaDataPicking.nSetPenType(metaDataPicking.getNativeHandle(), mPenType, mPenSubType);

            metaDataPicking.nSetPenColor(metaDataPicking.getNativeHandle(), mPenColor.x, mPenColor.y, mPenColor.z, mPenColor.w);

            // Set shadow flag.
            metaDataPicking.nSetCastShadow(metaDataPicking.getNativeHandle(), mCastShadow);

            return metaDataPicking;
        }

        public Builder setAnchorFaceInfo(String faceObjectID, String faceID) {
            mFaceObjectID = faceObjectID;
            mFaceID = faceID;
            return this;
        }

        public Builder setAnchorType(int anchorType) {
            mAnchorType = anchorType;
            return this;
        }

        public Builder setCameraType(int cameraType) {
            mCameraType = cameraType;
            return this;
        }

        public Builder setCastShadow(boolean castShadow) {
            mCastShadow = castShadow;
            return this;
        }

        public Builder setFaceAnchorFirstPosition(Vector3f faceAnchorFirstPosition) {
            mFaceAnchorFirstPosition.set(faceAnchorFirstPosition);
            return this;
        }

        /**
         * The pen type is stored unchanged in every case, and only the listed types keep the
         * subtype. For example, setPenType(6, 3) stores subtype 3, while setPenType(3, 5) stores
         * -1 and drops the 5.
         */
        public Builder setPenType(int penType, int penSubType) {
            mPenType = penType;
            // Only these pen types carry a sub type.
            if (penType == 2 ||
                    penType == 6 ||
                    penType == 7 ||
                    penType == 8) {
                mPenSubType = penSubType;
            } else {
                mPenSubType = -1;
            }
            return this;
        }

        public Builder setPickingAnimationOrientation(float pickingAnimationOrientation) {
            mPickingAnimationOrientation = pickingAnimationOrientation;
            return this;
        }

        public Builder setRotationCorrection(Vector3f rotationCorrection) {
            mRotationCorrection.set(rotationCorrection);
            return this;
        }

        public Builder setScaleCorrection(float scaleCorrection) {
            mScaleCorrection = scaleCorrection;
            return this;
        }

        public Builder setScreenOrientation(float orientation) {
            mScreenOrientation = orientation;
            return this;
        }

        public Builder setTranslateCorrection(Vector3f translateCorrection) {
            mTranslateCorrection.set(translateCorrection);
            return this;
        }
    }

    /**
     * Unlike the JPG variant, this takes no Context and looks up no package assets after
     * deserializing.
     */
    public final static class DeserializeBuilder {
        private String mDataPath = "";
        private String mDataName = "";

        private boolean checkFields() {
            // Set all always.(Not implemented)
            return true;
        }

        public MetaDataPicking build() {
            if (!checkFields()) {
                return null;
            }

            MetaDataPicking metaDataPicking = new MetaDataPicking();
            // deserialize is inherited, and it is the only step that sets state here before the
            // instance is returned.
            metaDataPicking.deserialize(mDataPath, mDataName);

            return metaDataPicking;
        }

        public DeserializeBuilder setDataPath(String dataPath, String dataName) {
            mDataPath = dataPath;
            mDataName = dataName;
            return this;
        }
    }
}
