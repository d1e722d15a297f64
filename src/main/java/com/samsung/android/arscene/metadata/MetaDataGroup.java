/*
 * Wraps a native group metadata object. Builder sets only a game node id, anchor type, camera type
 * and face anchor info. Builder and DeserializeBuilder each create a fresh native handle, while
 * WrapBuilder and the long constructor adopt an existing handle. updateMetaData copies anchor
 * values from another group into this group's handle.
 */
package com.samsung.android.arscene.metadata;

public class MetaDataGroup extends MetaData {
  public MetaDataGroup() {
    mNativeHandle = nCreateNativeHandle();
  }

  /**
   * Adopts the given handle without creating a new native object; WrapBuilder builds through this
   * constructor.
   */
  public MetaDataGroup(long nativeHandle) {
    mNativeHandle = nativeHandle;
  }

  private static native long nCreateNativeHandle();

  public void updateMetaData(MetaDataGroup newMetaData) {
    // The game node state is set to 2 first. Anchor type, camera type, anchor matrix and face info
    // are then copied from newMetaData, and this node's game node id is left unchanged.
    nSetGameNodeState(getNativeHandle(), 2);
    nSetAnchorType(getNativeHandle(), newMetaData.getAnchorType());
    nSetCameraType(getNativeHandle(), newMetaData.getCameraType());
    nSetAnchorMatrix(getNativeHandle(), newMetaData.getAnchorMatrix());
    nSetAnchorFaceInfo(getNativeHandle(), newMetaData.getFaceObjectID(),
        newMetaData.getFaceID());
  }

  public static final class Builder {
    private String mGameNodeID;
    private int mAnchorType;
    private int mCameraType;
    private String mFaceObjectID;
    private String mFaceID;

    /**
     * Unlike the GIF and GLTF builders, no node id is generated here; it stays empty unless
     * setNodeID supplies one.
     */
    public Builder() {
      mGameNodeID = "";
      mAnchorType = 1;
      mCameraType = 0;
      mFaceObjectID = "";
      mFaceID = "";
    }

    private boolean checkFields() {
      return true;
    }

    public MetaDataGroup build() {
      if (!checkFields()) {
        return null;
      }

      MetaDataGroup metaData = new MetaDataGroup();
      nSetGameNodeID(metaData.getNativeHandle(), mGameNodeID);
      nSetAnchorType(metaData.getNativeHandle(), mAnchorType);
      nSetCameraType(metaData.getNativeHandle(), mCameraType);
      nSetAnchorFaceInfo(metaData.getNativeHandle(), mFaceObjectID, mFaceID);

      return metaData;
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

    public Builder setNodeID(String nodeID) {
      mGameNodeID = nodeID;
      return this;
    }
  }

  public static final class DeserializeBuilder {
    private String mDataName;
    private String mDataPath;

    public DeserializeBuilder() {
      mDataPath = "";
      mDataName = "";
    }

    private boolean checkFields() {
      return true;
    }

    public MetaDataGroup build() {
      if (!checkFields()) {
        return null;
      }

      // No Context is taken, so unlike the GIF and GLTF deserializers, no asset manager is
      // attached after deserializing.
      MetaDataGroup metaData = new MetaDataGroup();
      metaData.deserialize(mDataPath, mDataName);

      return metaData;
    }

    public DeserializeBuilder setDataPath(String dataPath, String dataName) {
      mDataPath = dataPath;
      mDataName = dataName;
      return this;
    }
  }

  public static final class WrapBuilder {
    private long mNativeHandle;

    public WrapBuilder() {
      // If setNativeHandle is never called, build wraps handle 0.
      mNativeHandle = 0;
    }

    private boolean checkFields() {
      return true;
    }

    public MetaDataGroup build() {
      if (!checkFields()) {
        return null;
      }

      return new MetaDataGroup(mNativeHandle);
    }

    public WrapBuilder setNativeHandle(long nativeHandle) {
      mNativeHandle = nativeHandle;
      return this;
    }
  }
}
