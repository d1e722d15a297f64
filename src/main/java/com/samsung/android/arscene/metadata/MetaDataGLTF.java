/*
 * Describes a glTF model node in an AR scene as a native metadata object. Each MetaDataGLTF
 * creates its own native handle, and its getters and setters pass that handle to static native
 * methods. Builder keeps settings in Java fields until build. Build first obtains a game node id
 * that differs from the one handed out just before, then creates the handle and pushes every field
 * in a fixed sequence. DeserializeBuilder restores a handle through deserialize, then attaches the
 * AssetManager of any restored package name. The static mLastAddedGameNodeID is the only state
 * shared between builds.
 */
package com.samsung.android.arscene.metadata;

import app.beltetra.AppUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;

import javax.vecmath.Vector3f;

public class MetaDataGLTF extends MetaData {
  /**
   * Static, so every Builder in the process shares it. It holds the id most recently returned by
   * getUniqueGameNodeId and starts empty.
   */
  private static String mLastAddedGameNodeID = "";

  /**
   * Java-side reference to the AssetManager given to native code, or null when the sticker center
   * path was used or no package was resolved.
   */
  private AssetManager mAssetManager;

  public MetaDataGLTF() {
    mAssetManager = null;
    mNativeHandle = nCreateNativeHandle();
  }

  private static native long nCreateNativeHandle();

  public static native float[] nGetFaceAnchorFirstPosition(long nativeHandle);

  public static native String nGetPackageName(long nativeHandle);

  public static native boolean nGetSelectable(long nativeHandle);

  public static native void nSetAnimationFrequency(long nativeHandle, int animationFrequency);

  public static native void nSetAssetManager(long nativeHandle, Object assetManager);

  public static native void nSetAutoScale(long nativeHandle, boolean autoScale);

  public static native void nSetFaceAnchorFirstPosition(long nativeHandle, float x, float y,
      float z);

  public static native void nSetGLTFAnimation(long nativeHandle, int gltf);

  public static native void nSetGLTFSubtype(long nativeHandle, int gltfSubType);

  public static native void nSetImagePath(long nativeHandle, String imagePath);

  public static native void nSetImgPkgName(long nativeHandle, String imagePkg);

  public static native void nSetPackageAssetPath(long nativeHandle, Object assetManager,
      String packageName, String filePath, String fileName);

  public static native void nSetPortraitMode(long nativeHandle, boolean isPortrait);

  public static native void nSetScreenOrientation(long nativeHandle, float orientation);

  public static native void nSetSelectable(long nativeHandle, boolean isSelectable);

  public static native void nSetStickerCenterPath(long nativeHandle, String arAssetsRoot,
      String gltf2);


  /**
   * A null array from native code gives the zero vector rather than null.
   */
  public Vector3f getFaceAnchorFirstPosition() {
    float[] fAFP = nGetFaceAnchorFirstPosition(getNativeHandle());
    return fAFP != null ? new Vector3f(fAFP) : new Vector3f();
  }

  public String getPackageName() {
    return nGetPackageName(getNativeHandle());
  }

  public boolean getSelectable() {
    return nGetSelectable(getNativeHandle());
  }

  /**
   * Stores only the anchor type; the GIF variant also calls nInitUserTranslateMatrix at this
   * point.
   */
  @Override
  public void setAnchorType(int anchorType) {
    nSetAnchorType(getNativeHandle(), anchorType);
  }

  public void setAutoScale(boolean autoScale) {
    nSetAutoScale(getNativeHandle(), autoScale);
  }

  @Override
  public void setCameraType(int cameraType) {
    nSetCameraType(getNativeHandle(), cameraType);
  }

  public void setFaceAnchorFirstPosition(Vector3f FAFP) {
    nSetFaceAnchorFirstPosition(getNativeHandle(), FAFP.x, FAFP.y, FAFP.z);
  }

  public void setGLTFAnimation(int gltf) {
    nSetGLTFAnimation(getNativeHandle(), gltf);
  }

  /**
   * Passed unchanged, the same as Builder.build does for this class. The GIF builder multiplies
   * the value instead.
   */
  public void setScaleCorrection(float scaleCorrection) {
    nSetScaleCorrection(getNativeHandle(), scaleCorrection);
  }

  public void setScreenOrientation(float screenOrientation) {
    nSetScreenOrientation(getNativeHandle(), screenOrientation);
  }

  /**
   * Writes the same native subtype field that Builder sets through setmGLTFFrameSubType, so the
   * subtype can be changed after build.
   */
  public void updateFrameType(int newType) {
    nSetGLTFSubtype(getNativeHandle(), newType);
  }

  /**
   * Defaults are anchor type 1, camera type 0, scale 1.0, screen orientation -1.0, auto scale and
   * selectable true, animation frequency -1, subtype 23 and portrait false. setImagePath,
   * setmGLTFFrameSubType and setmImagePkg return void, so they cannot be chained and must be
   * called as separate statements.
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
    private boolean mAutoScale;
    private boolean mSelectable;
    private int mAnimationFrequency;
    private int mGLTFFrameSubType;
    private Vector3f mFaceAnchorFirstPosition;
    private String mImagePath;
    private String mImagePkg;
    private AssetManager mAssetManager;
    private String mPackageName;
    private String mFilePath;
    private String mFileName;
    private boolean mCastShadow;
    private boolean isPortriat;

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
      mAutoScale = true;
      mSelectable = true;
      mAnimationFrequency = -1;
      mGLTFFrameSubType = 23;
      mFaceAnchorFirstPosition = new Vector3f();
      mImagePath = "";
      mImagePkg = "";
      mAssetManager = null;
      mPackageName = "";
      mFilePath = "";
      mFileName = "";
      mCastShadow = false;
      isPortriat = false;
    }

    private boolean checkFields() {
      return true;
    }

    // Builds ids until one differs from the previously added node id
    private String getUniqueGameNodeId(String nodeId) {
      String gameNodeID = AppUtils.appendTimestamp(AppUtils.newBuilder(nodeId));
      // The check ignores case and looks only at the single previous id, so an id equal to an
      // older node's id still passes.
      while (gameNodeID.equalsIgnoreCase(mLastAddedGameNodeID)) {
        gameNodeID = AppUtils.appendTimestamp(AppUtils.newBuilder(nodeId));
      }
      // Recorded before returning, so the next build from any Builder is compared against this id.
      mLastAddedGameNodeID = gameNodeID;
      return gameNodeID;
    }

    public MetaDataGLTF build() {
      if (!checkFields()) {
        return null;
      }

      // Anchor type 0 uses the GAME_NODE_FACE_OBJ prefix and every other type uses GAME_NODE_OBJ;
      // there is no PET case here as there is in the GIF builder.
      if (mAnchorType == 0) {
        mGameNodeID = getUniqueGameNodeId("GAME_NODE_FACE_OBJ");
      } else {
        mGameNodeID = getUniqueGameNodeId("GAME_NODE_OBJ");
      }

      MetaDataGLTF metaData = new MetaDataGLTF();
      nSetGameNodeID(metaData.getNativeHandle(), mGameNodeID);

      // A resolved asset manager sends the package name and paths through nSetPackageAssetPath.
      // Otherwise the same path fields go to nSetStickerCenterPath, which is also the result when
      // the package lookup failed.
      metaData.mAssetManager = mAssetManager;
      if (mAssetManager != null) {
        nSetPackageAssetPath(metaData.getNativeHandle(), mAssetManager, mPackageName, mFilePath,
            mFileName);
      } else {
        nSetStickerCenterPath(metaData.getNativeHandle(), mFilePath, mFileName);
      }

      nSetAnchorType(metaData.getNativeHandle(), mAnchorType);
      nSetCameraType(metaData.getNativeHandle(), mCameraType);
      nSetTranslateCorrection(metaData.getNativeHandle(),
          new float[] {mTranslateCorrection.x, mTranslateCorrection.y, mTranslateCorrection.z});
      nSetRotationCorrection(metaData.getNativeHandle(),
          new float[] {mRotationCorrection.x, mRotationCorrection.y, mRotationCorrection.z});
      // The scale is not adjusted here. In the GIF builder, 1.0 would become 0.175 or 0.025.
      nSetScaleCorrection(metaData.getNativeHandle(), mScaleCorrection);
      nSetAnchorFaceInfo(metaData.getNativeHandle(), mFaceObjectID, mFaceID);
      nSetScreenOrientation(metaData.getNativeHandle(), mScreenOrientation);
      nSetFaceAnchorFirstPosition(metaData.getNativeHandle(), mFaceAnchorFirstPosition.x,
          mFaceAnchorFirstPosition.y, mFaceAnchorFirstPosition.z);
      nSetAutoScale(metaData.getNativeHandle(), mAutoScale);
      nSetSelectable(metaData.getNativeHandle(), mSelectable);
      nSetAnimationFrequency(metaData.getNativeHandle(), mAnimationFrequency);

      metaData.nSetCastShadow(metaData.getNativeHandle(), mCastShadow);

      // Subtype, image path, image package and portrait mode are pushed last; their defaults are
      // 23, two empty strings and false.
      nSetGLTFSubtype(metaData.getNativeHandle(), mGLTFFrameSubType);
      nSetImagePath(metaData.getNativeHandle(), mImagePath);
      nSetImgPkgName(metaData.getNativeHandle(), mImagePkg);
      nSetPortraitMode(metaData.getNativeHandle(), isPortriat);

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

    public Builder setAnimationFrequency(int animationFrequency) {
      mAnimationFrequency = animationFrequency;
      return this;
    }

    public Builder setAutoScale(boolean autoScale) {
      mAutoScale = autoScale;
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

    public Builder setFaceAnchorFirstPosition(Vector3f FAFP) {
      mFaceAnchorFirstPosition.set(FAFP);
      return this;
    }

    public void setImagePath(String path) {
      mImagePath = path;
    }

    /**
     * A missing package only prints the exception and keeps the earlier asset manager (null by
     * default). The path fields are still stored, so build falls back to nSetStickerCenterPath.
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
      mFileName = fileName;
      return this;
    }

    public Builder setPortraitMode(boolean isportrait) {
      isPortriat = isportrait;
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

    public Builder setScreenOrientation(float screenOrientation) {
      mScreenOrientation = screenOrientation;
      return this;
    }

    public Builder setSelectable(boolean selectable) {
      mSelectable = selectable;
      return this;
    }

    /**
     * Shares the path fields with setPackageAssetPath. If an asset manager was already resolved,
     * build still uses the package-asset route with these values.
     */
    public Builder setStickerCenterPath(String arAssetsRoot, String gltf2) {
      mFilePath = arAssetsRoot;
      mFileName = gltf2;
      return this;
    }

    public Builder setTranslateCorrection(Vector3f translateCorrection) {
      mTranslateCorrection.set(translateCorrection);
      return this;
    }

    public void setmGLTFFrameSubType(int mGLTFFrameSubType) {
      this.mGLTFFrameSubType = mGLTFFrameSubType;
    }

    public void setmImagePkg(String path) {
      mImagePkg = path;
    }
  }

  /**
   * Rebuilds a MetaDataGLTF from the serialized data named by setDataPath; the Context serves only
   * the package resource lookup.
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

    public MetaDataGLTF build() {
      if (!checkFields()) {
        return null;
      }

      MetaDataGLTF metaData = new MetaDataGLTF();
      metaData.deserialize(mDataPath, mDataName);

      // Retrieves the relevant asset manager
      if (!metaData.getPackageName().isEmpty()) {
        try {
          PackageManager packageManager = mContext.getPackageManager();
          Resources appResources =
              packageManager.getResourcesForApplication(metaData.getPackageName());
          AssetManager assetManager = appResources.getAssets();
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
