/*
 * Wraps a native metadata object identified by a long handle. Each Java getter and setter forwards
 * to a static native method with that handle, so the state lives on the native side. Subclasses
 * must fill mNativeHandle before use. serialize and deserialize write or read the object at a file
 * path, optionally syncing the anchor matrix with a pose first, and destory frees the native
 * object.
 */
package com.samsung.android.arscene.metadata;

public abstract class MetaData {
    /**
     * 0 means no native object. serialize, deserialize and destory skip their native call while it
     * is 0, but the plain getters and setters pass it through unchecked.
     */
    protected long mNativeHandle = 0;

    /**
     * Every accessor reads the handle through getNativeHandle, so after destory they all receive
     * 0.
     */
    public float[] getAnchorMatrix() {
        return nGetAnchorMatrix(getNativeHandle());
    }
    public int getAnchorType() {
        return nGetAnchorType(getNativeHandle());
    }
    public int getCameraType() {
        return nGetCameraType(getNativeHandle());
    }
    public String getGameNodeID() {
        return nGetGameNodeID(getNativeHandle());
    }
    public int getGameNodeType() {
        return nGetGameNodeType(getNativeHandle());
    }
    public String getParentGameNodeID() {
        return nGetParentGameNodeID(getNativeHandle());
    }
    public float[] getUserTranslateMatrix() {
        return nGetUserTranslateMatrix(getNativeHandle());
    }
    public void initUserTranslateMatrix() {
        nInitUserTranslateMatrix(getNativeHandle());
    }
    public float[] getUserRotationMatrix() {
        return nGetUserRotationMatrix(getNativeHandle());
    }
    public float[] getUserScaleMatrix() {
        return nGetUserScaleMatrix(getNativeHandle());
    }
    public void setAnchorType(int anchorType) {
        nSetAnchorType(getNativeHandle(), anchorType);
    }
    public void setGameNodeState(int gameNodeEditState) {
        nSetGameNodeState(getNativeHandle(), gameNodeEditState);
    }
    public String getFaceID() {
        return nGetFaceID(getNativeHandle());
    }
    public String getFaceObjectID() {
        return nGetFaceObjectID(getNativeHandle());
    }
    public int getGameNodeState() {
        return nGetGameNodeState(getNativeHandle());
    }
    public void updateAnchorMatrixFromPose(float[] pose) {
        nUpdateAnchorMatrixFromPose(getNativeHandle(), pose);
    }
    public void setCameraType(int cameraType) {
        nSetCameraType(getNativeHandle(), cameraType);
    }

    /**
     * Reads stored metadata from metaDataPath along with the images argument, and does nothing
     * while the handle is 0.
     */
    public void deserialize(String metaDataPath , String images){
        if(mNativeHandle != 0 )
            nDeserialize(mNativeHandle, metaDataPath, images);
    }

    /**
     * These natives are static and take the handle explicitly, so the handle passed in decides
     * which native object they act on.
     */
    public static native void nDeserialize(long nativeHandle, String metaDataPath , String images);

    public static native void nDestoryNativeHandle(long nativeHandle);

    public static native float[] nGetAnchorMatrix(long nativeHandle);

    public static native int nGetAnchorType(long nativeHandle);

    public static native int nGetCameraType(long nativeHandle);

    public static native String nGetFaceID(long nativeHandle);

    public static native String nGetFaceObjectID(long nativeHandle);

    public static native String nGetGameNodeID(long nativeHandle);

    public static native int nGetGameNodeState(long nativeHandle);

    public static native int nGetGameNodeType(long nativeHandle);

    public static native String nGetParentGameNodeID(long nativeHandle);

    public static native float[] nGetUserRotationMatrix(long nativeHandle);

    public static native float[] nGetUserScaleMatrix(long nativeHandle);

    public static native float[] nGetUserTranslateMatrix(long nativeHandle);

    public static native void nInitUserTranslateMatrix(long nativeHandle);

    public static native void nSerialize(long nativeHandle, String metaDataPath);

    public static native void nSetAnchorFaceInfo(long nativeHandle, String faceId, String faceObjectId);

    public static native void nSetAnchorMatrix(long nativeHandle, float[] anchorMatrix);

    public static native void nSetAnchorType(long nativeHandle, int anchorType);

    public static native void nSetCameraType(long nativeHandle, int cameraType);

    public static native void nSetCastShadow(long nativeHandle, boolean castShadow);

    public static native void nSetGameNodeID(long nativeHandle, String gameNodeID);

    public static native void nSetGameNodeState(long nativeHandle, int gameNodeState);

    public static native void nSetParentGameNodeID(long nativeHandle, String parentGameNodeID);

    public static native void nSetRotationCorrection(long nativeHandle, float[] userRotationMatrix);

    public static native void nSetScaleCorrection(long nativeHandle, float userScaleMatrix);

    public static native void nSetTranslateCorrection(long nativeHandle, float[] userTranslateMatrix);

    public static native void nUpdateAnchorMatrixFromPose(long nativeHandle, float[] pose);

    public static native void nUpdateAnchorMatrixToPose(long nativeHandle, float[] pose);

    /**
     * Frees the native object and zeroes the handle, so a second call does nothing and the guarded
     * methods stop reaching native code.
     */
    public void destory() {
        if(mNativeHandle != 0 ) {
            nDestoryNativeHandle(mNativeHandle);
            mNativeHandle = 0;
        }
    }

    public long getNativeHandle() {
        return  mNativeHandle;
    }

    public void deserialize(String metaDataPath , String images, float[] pose){
        if(mNativeHandle != 0 ) {
            // Order matters: the anchor matrix is updated from the pose first, then the file is
            // read.
            nUpdateAnchorMatrixFromPose(mNativeHandle, pose);
            nDeserialize(mNativeHandle, metaDataPath, images);
        }
    }

    public void serialize(String metaDataPath){
        if(mNativeHandle != 0 )
            nSerialize(mNativeHandle, metaDataPath);
    }

    public void serialize(String metaDataPath , float[] pose){
        if(mNativeHandle != 0 ) {
            // The pose goes to nUpdateAnchorMatrixToPose before nSerialize, so the file is written
            // only after that update has run.
            nUpdateAnchorMatrixToPose(mNativeHandle, pose);
            nSerialize(mNativeHandle, metaDataPath);
        }
    }
}
