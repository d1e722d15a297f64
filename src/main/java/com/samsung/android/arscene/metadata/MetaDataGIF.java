/*
 * Describes a GIF sticker in an AR scene as a native metadata object. Each MetaDataGIF gets its
 * own native handle, and every getter and setter passes that handle to a static native method.
 * Builder keeps settings in Java fields until build, which creates the handle and pushes all of
 * them in one pass. On the way it picks a game node id prefix and scales the scale correction by
 * anchor type. DeserializeBuilder fills the handle through deserialize instead; if the restored
 * package name is non-empty, it resolves that package's AssetManager and passes it to native code.
 */
package com.samsung.android.arscene.metadata;

import app.beltetra.AppUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;

import javax.vecmath.Vector3f;

public class MetaDataGIF extends MetaData {
  /**
   * Java-side reference to the AssetManager given to native code for this handle. It stays null
   * when the asset path went through nSetStickerCenterPath or the package lookup failed.
   */
  private AssetManager mAssetManager;

  /**
   * Every new instance gets a fresh native handle, and both builders depend on this before they
   * push any values into it.
   */
  public MetaDataGIF() {
    mAssetManager = null;
    mNativeHandle = nCreateNativeHandle();
  }

  private static native long nCreateNativeHandle();

  public static native boolean nGetEmbededAsset(long nativeHandle);

  public static native float[] nGetFaceAnchorFirstPosition(long nativeHandle);

  public static native String nGetPackageName(long nativeHandle);

  public static native void nSetAssetManager(long nativeHandle, Object assetManager);

  public static native void nSetEmbededAsset(long nativeHandle, boolean isEmbededAsset);

  public static native void nSetFaceAnchorFirstPosition(long nativeHandle, float x, float y,
      float z);

  public static native void nSetPackageAssetPath(long nativeHandle, Object assetManager,
      String packageName, String filePath, String fileName);

  public static native void nSetScreenOrientation(long nativeHandle, float orientation);

  public static native void nSetStickerCenterPath(long nativeHandle, String arAssetsRoot,
      String gif);


  public Vector3f getFaceAnchorFirstPosition() {
    // The native side returns x, y and z as an array; a null result gives the zero vector (0, 0,
    // 0) rather than null.
    float[] fAFP = nGetFaceAnchorFirstPosition(getNativeHandle());
    return fAFP != null ? new Vector3f(fAFP) : new Vector3f();
  }

  public String getPackageName() {
    return nGetPackageName(getNativeHandle());
  }

  public void setAnchorFaceInfo(String faceObjectID, String faceID) {
    nSetAnchorFaceInfo(getNativeHandle(), faceObjectID, faceID);
  }

  @Override
  public void setAnchorType(int anchorType) {
    // Unlike the GLTF variant, storing a new anchor type here is followed by a call to
    // nInitUserTranslateMatrix on the same handle.
    nSetAnchorType(getNativeHandle(), anchorType);
    nInitUserTranslateMatrix(getNativeHandle());
  }

  @Override
  public void setCameraType(int cameraType) {
    nSetCameraType(getNativeHandle(), cameraType);
  }

  public void setFaceAnchorFirstPosition(Vector3f FAFP) {
    nSetFaceAnchorFirstPosition(getNativeHandle(), FAFP.x, FAFP.y, FAFP.z);
  }

  /**
   * The value goes through unchanged, while Builder.build multiplies it by 0.175 or 0.025. A
   * runtime value of 1.0 therefore does not match a builder value of 1.0.
   */
  public void setScaleCorrection(float scaleCorrection) {
    nSetScaleCorrection(getNativeHandle(), scaleCorrection);
  }

  public void setScreenOrientation(float screenOrientation) {
    nSetScreenOrientation(getNativeHandle(), screenOrientation);
  }

  /**
   * Setters only store values and return this for chaining; nothing reaches native code until
   * build. Defaults are anchor type 1, camera type 0, zero translate and rotation corrections,
   * scale 1.0, screen orientation -1.0, no asset manager and empty paths.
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
    private float mScreenOrientation;
    private Vector3f mFaceAnchorFirstPosition;
    private AssetManager mAssetManager;
    private String mPackageName;
    private String mFilePath;
    private String mURL;
    private boolean mEmbededAsset;
    private boolean mCastShadow;

    public Builder() {
      mGameNodeID = "";
      mAnchorType = 1;
      mCameraType = 0;
      mFaceObjectID = "";
      mFaceID = "";
      mTranslateCorrection = new Vector3f(0.0f, 0.0f, 0.0f);
      mRotationCorrection = new Vector3f(0.0f, 0.0f, 0.0f);
      mScaleCorrection = 1.0f;
      mScreenOrientation = -1.0f;
      mFaceAnchorFirstPosition = new Vector3f();
      mAssetManager = null;
      mPackageName = "";
      mFilePath = "";
      mURL = "";
      mEmbededAsset = false;
      mCastShadow = false;
    }

    private boolean checkFields() {
      return true;
    }

    public MetaDataGIF build() {
      if (!checkFields()) {
        return null;
      }

      // Anchor type 0 with a face id containing "PET" gives GAME_NODE_PET_GIF, anchor type 0
      // otherwise gives GAME_NODE_FACE_GIF, and any other type gives GAME_NODE_GIF. The default
      // empty face id never contains "PET", and a null face id with anchor type 0 throws
      // NullPointerException here.
      if (mAnchorType == 0) {
        if (mFaceID.contains("PET")) {
          mGameNodeID = AppUtils.appendTimestamp(new StringBuilder().append("GAME_NODE_PET_GIF"));
        } else {
          mGameNodeID = AppUtils.appendTimestamp(new StringBuilder().append("GAME_NODE_FACE_GIF"));
        }
      } else {
        mGameNodeID = AppUtils.appendTimestamp(new StringBuilder().append("GAME_NODE_GIF"));
      }

      MetaDataGIF metaData = new MetaDataGIF();
      nSetGameNodeID(metaData.getNativeHandle(), mGameNodeID);

      // An asset manager from setPackageAssetPath selects the package-asset route, which passes
      // the package name. Without one, the same path and file fields go to nSetStickerCenterPath
      // and the package name is dropped. A failed package lookup therefore falls back to the
      // sticker center path.
      metaData.mAssetManager = mAssetManager;
      if (mAssetManager != null) {
        nSetPackageAssetPath(metaData.getNativeHandle(), mAssetManager, mPackageName, mFilePath,
            mURL);
      } else {
        nSetStickerCenterPath(metaData.getNativeHandle(), mFilePath, mURL);
      }
      MetaDataGIF.nSetEmbededAsset(metaData.getNativeHandle(), mEmbededAsset);


      nSetAnchorType(metaData.getNativeHandle(), mAnchorType);
      nSetCameraType(metaData.getNativeHandle(), mCameraType);
      nSetTranslateCorrection(metaData.getNativeHandle(),
          new float[] {mTranslateCorrection.x, mTranslateCorrection.y, mTranslateCorrection.z});
      nSetRotationCorrection(metaData.getNativeHandle(),
          new float[] {mRotationCorrection.x, mRotationCorrection.y, mRotationCorrection.z});
      // With the default multiplier 1.0, anchor type 0 stores 0.175 and any other type stores
      // 0.025. A multiplier of 2.0 gives 0.35 or 0.05.
      if (mAnchorType == 0) {
        nSetScaleCorrection(metaData.getNativeHandle(), mScaleCorrection * 0.175f);
      } else {
        nSetScaleCorrection(metaData.getNativeHandle(), mScaleCorrection * 0.025f);
      }
      nSetAnchorFaceInfo(metaData.getNativeHandle(), mFaceObjectID, mFaceID);
      nSetScreenOrientation(metaData.getNativeHandle(), mScreenOrientation);
      nSetFaceAnchorFirstPosition(metaData.getNativeHandle(), mFaceAnchorFirstPosition.x,
          mFaceAnchorFirstPosition.y, mFaceAnchorFirstPosition.z);

      metaData.nSetCastShadow(metaData.getNativeHandle(), mCastShadow);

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

    public Builder setCastShadow(boolean castShadow) {
      mCastShadow = castShadow;
      return this;
    }

    public Builder setEmbededAsset(boolean isEmbededAsset) {
      mEmbededAsset = isEmbededAsset;
      return this;
    }

    /**
     * Vector3f.set copies the components into the builder's own vector, so later changes to the
     * caller's vector have no effect. A null argument throws NullPointerException; the rotation
     * and translate setters behave the same way.
     */
    public Builder setFaceAnchorFirstPosition(Vector3f FAFP) {
      mFaceAnchorFirstPosition.set(FAFP);
      return this;
    }

    /**
     * If the package is not installed, the exception is only printed and the earlier asset manager
     * (null by default) is kept. The path fields are still stored, so build then uses
     * nSetStickerCenterPath.
     */
    public Builder setPackageAssetPath(Context context, String packageName, String filePath,
        String fileName) {
      try {
        mAssetManager = context.getPackageManager().getResourcesForApplication(packageName).getAssets();
      } catch (NameNotFoundException e) {
        e.printStackTrace();
      }
      mPackageName = packageName;
      mFilePath = filePath;
      mURL = fileName;
      return this;
    }

    public Builder setRotationCorrection(Vector3f rotationCorrection) {
      mRotationCorrection.set(rotationCorrection);
      return this;
    }

    public Builder setScaleCorrection(float multiplier) {
      mScaleCorrection = multiplier;
      return this;
    }

    public Builder setScreenOrientation(float screenOrientation) {
      mScreenOrientation = screenOrientation;
      return this;
    }

    /**
     * Sets only the path fields, which are shared with setPackageAssetPath. If an asset manager
     * was already resolved, build still takes the package-asset route with these paths.
     */
    public Builder setStickerCenterPath(String arAssetsRoot, String gif) {
      mFilePath = arAssetsRoot;
      mURL = gif;
      return this;
    }

    public Builder setTranslateCorrection(Vector3f translateCorrection) {
      mTranslateCorrection.set(translateCorrection);
      return this;
    }
  }

  /**
   * Rebuilds a MetaDataGIF from the serialized data named by setDataPath. The Context is used only
   * to look up the restored package's resources.
   */
  public static final class DeserializeBuilder {
    private String mDataName;
    private String mDataPath;
    private Context mContext;

    public DeserializeBuilder(Context context) {
      mDataPath = "";
      mDataName = "";
      mContext = context;
    }

    private boolean checkFields() {
      return true;
    }

    public MetaDataGIF build() {
      if (!checkFields()) {
        return null;
      }

      MetaDataGIF metaData = new MetaDataGIF();
      metaData.deserialize(mDataPath, mDataName);

      // getPackageName reads the name that deserialize restored. An empty name skips the lookup,
      // and a missing package only prints the exception; in both cases the metadata is returned
      // without an asset manager.
      if (!metaData.getPackageName().isEmpty()) {
        try {
          PackageManager pm = mContext.getPackageManager();
          Resources resources = pm.getResourcesForApplication(metaData.getPackageName());

          AssetManager assetManager = resources.getAssets();
          if (assetManager != null) {
            metaData.mAssetManager = assetManager;
            nSetAssetManager(metaData.getNativeHandle(), assetManager);
          }
        } catch (NameNotFoundException e) {
          e.printStackTrace();
        }
      }

      return metaData;
    }

    public DeserializeBuilder setDataPath(String dataPath, String dataName) {
      mDataPath = dataPath;
      mDataName = dataName;
      return this;
    }
  }
}
