/*
 * Wraps a native metadata record for mesh data behind the handle created in the constructor.
 * Instance setters pass indices, vertex arrays, vertex colours and a first face-anchor position
 * straight to static native methods. Builder holds node ID, anchor, camera, correction, pen and
 * shadow settings, and writes them into a new instance in build, leaving geometry to the instance
 * setters. DeserializeBuilder instead fills a new instance from a stored data path and name.
 */
package com.samsung.android.arscene.metadata;

import app.beltetra.AppUtils;

import android.graphics.Color;

import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

public class MetaDataRawMesh extends MetaData {
    /**
     * Returns the handle the constructor stores in mNativeHandle; every other native call here
     * takes it as its first argument.
     */
    private native static long nCreateNativeHandle();

    public native static void nSetPenType(long nativeHandle, int penType, int penSubType);

    public native static float[] nGetFaceAnchorFirstPosition(long nativeHandle);

    public native static int nGetPenType(long nativeHandle);

    public native static void nSetFaceAnchorFirstPosition(long nativeHandle, float x, float y, float z);

    public native static void nSetIndices(long nativeHandle, int[] indices);

    public native static void nSetPenColor(long nativeHandle, float r, float g, float b, float a);

    public native static void nSetVertex(long nativeHandle, int index, float[] vertices, float[] textureCoordinates, float[] normals, float[] tangent);

    public native static void nSetVextexColor(long nativeHandle, float[] vertexColor);

    public MetaDataRawMesh() {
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

    public void setFaceAnchorFirstPosition(Vector3f faceAnchorFirstPosition) {
        nSetFaceAnchorFirstPosition(getNativeHandle(), faceAnchorFirstPosition.x, faceAnchorFirstPosition.y, faceAnchorFirstPosition.z);
    }

    public void setIndices(int[] indices) {
        nSetIndices(getNativeHandle(), indices);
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
     * Defaults are an empty node ID, anchor type 1, camera type 0, zero corrections, scale 1, pen
     * type and subtype -1, opaque white pen colour and no shadow. No node ID is generated unless
     * setNodeID is called.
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
        private int mPenType = -1;
        private int mPenSubType = -1;
        private Vector4f mPenColor = new Vector4f(1f,1f,1f,1f);
        private boolean mCastShadow = false;

        /**
         * A null array, or one shorter than four, leaves the previous colour unchanged; elements
         * past index 3 are ignored.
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
         * Color.valueOf unpacks an ARGB int into floats in 0..1; for 0xFF808080, red, green and
         * blue are each about 0.502 and alpha is 1.0.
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
         * The scale is sent as given with no base multiplier, so a scale of 1 sends 1, and the
         * anchor type does not affect it.
         */
        public MetaDataRawMesh build() {
            if (!checkFields()) {
                return null;
            }

            MetaDataRawMesh metaDataRawMesh = new MetaDataRawMesh();
            // build does not regenerate the ID: every instance from the same builder gets whatever
            // setNodeID last produced, or the empty default.
            metaDataRawMesh.nSetGameNodeID(metaDataRawMesh.getNativeHandle(), mGameNodeID);
            metaDataRawMesh.nSetAnchorType(metaDataRawMesh.getNativeHandle(), mAnchorType);
            // Set camera type.
            metaDataRawMesh.nSetCameraType(metaDataRawMesh.getNativeHandle(), mCameraType);

            // Set correction data for position.
            float[] corrections = new float[3];
            corrections[0] = mTranslateCorrection.x;
            corrections[1] = mTranslateCorrection.y;
            corrections[2] = mTranslateCorrection.z;
            metaDataRawMesh.nSetTranslateCorrection(metaDataRawMesh.getNativeHandle(), corrections);

            // Set correction data for rotation.
            corrections = new float[3];
            corrections[0] = mRotationCorrection.x;
            corrections[1] = mRotationCorrection.y;
            corrections[2] = mRotationCorrection.z;
            metaDataRawMesh.nSetRotationCorrection(metaDataRawMesh.getNativeHandle(), corrections);

            // Set correction data for scaling.
            metaDataRawMesh.nSetScaleCorrection(metaDataRawMesh.getNativeHandle(), mScaleCorrection);

            metaDataRawMesh.nSetAnchorFaceInfo(metaDataRawMesh.getNativeHandle(), mFaceObjectID, mFaceID);

            // The subtype is -1 here unless setPenType last received type 2, 6, 7 or 8.
            metaDataRawMesh.nSetPenType(metaDataRawMesh.getNativeHandle(), mPenType, mPenSubType);

            metaDataRawMesh.nSetPenColor(metaDataRawMesh.getNativeHandle(), mPenColor.x, mPenColor.y, mPenColor.z, mPenColor.w);

            // Set shadow flag.
            metaDataRawMesh.nSetCastShadow(metaDataRawMesh.getNativeHandle(), mCastShadow);

            return metaDataRawMesh;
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

        /**
         * The ID is computed once, here, from nodeID through AppUtils.newBuilder and
         * appendTimestamp; calling setNodeID again replaces it.
         */
        public Builder setNodeID(String nodeID) {
            mGameNodeID = AppUtils.appendTimestamp(AppUtils.newBuilder(nodeID));
            return this;
        }

        /**
         * The pen type is stored unchanged, but only the listed types keep the subtype;
         * setPenType(2, 4) stores 4, while setPenType(5, 4) stores -1.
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

        /**
         * Copies the components with set, so later changes to the caller's vector do not reach the
         * builder.
         */
        public Builder setRotationCorrection(Vector3f rotationCorrection) {
            mRotationCorrection.set(rotationCorrection);
            return this;
        }

        public Builder setScaleCorrection(float scaleCorrection) {
            mScaleCorrection = scaleCorrection;
            return this;
        }

        public Builder setTranslateCorrection(Vector3f translateCorrection) {
            mTranslateCorrection.set(translateCorrection);
            return this;
        }
    }

    /**
     * Takes no Context and does no asset lookup; build only deserializes into a new instance.
     */
    public final static class DeserializeBuilder {
        private String mDataPath = "";
        private String mDataName = "";

        private boolean checkFields() {
            // Set all always.(Not implemented)
            return true;
        }

        public MetaDataRawMesh build() {
            if (!checkFields()) {
                return null;
            }

            MetaDataRawMesh metaDataRawMesh = new MetaDataRawMesh();
            // deserialize is inherited and is the only step that sets state here; setDataPath must
            // be called first, or the empty default strings are passed.
            metaDataRawMesh.deserialize(mDataPath, mDataName);

            return metaDataRawMesh;
        }

        public DeserializeBuilder setDataPath(String dataPath, String dataName) {
            mDataPath = dataPath;
            mDataName = dataName;
            return this;
        }
    }
}
