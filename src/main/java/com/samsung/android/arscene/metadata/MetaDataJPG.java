/*
 * Wraps a native metadata record whose state lives behind the handle created in the constructor,
 * and forwards every read and write to a static native method with that handle. Builder keeps
 * settings in plain fields until build. build then creates one instance and pushes the settings
 * into native state. It sets a package asset path when an AssetManager was resolved and a
 * sticker-centre path otherwise, and scales the user scale by an anchor-dependent base.
 * DeserializeBuilder instead fills a new instance from a stored data path and name, then looks up
 * the named package's assets again using the Context it was given.
 */
package com.samsung.android.arscene.metadata;

import app.beltetra.AppUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import javax.vecmath.Vector3f;

public class MetaDataJPG extends MetaData {
    /**
     * Returns the handle the constructor stores in mNativeHandle; every other native call in this
     * class takes that handle as its first argument.
     */
    private native static long nCreateNativeHandle();

    public static native boolean nGetEmbededAsset(long nativeHandle);

    public static native String nGetPackageName(long nativeHandle);

    public static native void nSetAssetManager(long nativeHandle, Object assetManagerObject);

    public static native void nSetEmbededAsset(long nativeHandle, boolean isSet);

    public static native void nSetPackageAssetPath(long nativeHandle, Object assetManagerObject, String packageName, String faceAnchorPath, String url);

    public static native void nSetStickerCenterPath(long nativeHandle, String faceAnchorPath, String url);

    /**
     * Holds the same AssetManager passed to native code by Builder or DeserializeBuilder; it stays
     * null when neither resolved one.
     */
    private AssetManager mAssetManager = null;

    /**
     * The handle is created here, so a builder must construct the instance before any n* call that
     * uses getNativeHandle.
     */
    public MetaDataJPG() {
        mNativeHandle = nCreateNativeHandle();
    }

    public String getPackageName() {
        return nGetPackageName(getNativeHandle());
    }

    /**
     * Defaults are anchor type 1, camera type 0, zero translation and rotation, scale 1, no
     * embedded asset and no shadow. Setters only store values, so they can be called in any order
     * before build.
     */
    public static final class Builder {
        private String mGameNodeID = "";
        private int mAnchorType = 1;
        private int mCameraType = 0;
        private String mFaceObjectID = "";
        private String mFaceID = "";
        private Vector3f mTranslateCorrection = new Vector3f(0, 0, 0);
        private Vector3f mRotationCorrection = new Vector3f(0, 0, 0);
        private float mScaleCorrection = 1;

        private AssetManager mAssetManager = null;

        private String mPackageName = "";
        private String mFilePath = "";
        private String mURL = "";
        private boolean mEmbededAsset = false;
        private boolean mCastShadow = false;

        private boolean checkFields() {
            // Set all always.(Not implemented)
            return true;
        }

        /**
         * Each call creates a new instance and a new game node ID, so one builder can produce
         * several instances; later setter calls do not change instances already built.
         */
        public MetaDataJPG build() {
            if (!checkFields()) {
                return null;
            }

            // Anchor type 0 is the face anchor.
            if (mAnchorType == 0) {
                // Anchor type 0 gets the face prefix; every other value, including the default 1,
                // gets the plain prefix.
                mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_FACE_JPG"));
            } else {
                mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_JPG"));
            }

            MetaDataJPG metaDataJPG = new MetaDataJPG();

            metaDataJPG.nSetGameNodeID(metaDataJPG.getNativeHandle(), mGameNodeID);

            metaDataJPG.mAssetManager = mAssetManager;
            // The package branch runs only when setPackageAssetPath resolved an AssetManager.
            // Otherwise the same path and URL go to the sticker-centre setter, and mPackageName is
            // not sent.
            if (mAssetManager != null) {
                metaDataJPG.nSetPackageAssetPath(metaDataJPG.getNativeHandle(), mAssetManager, mPackageName, mFilePath, mURL);
            } else {
                metaDataJPG.nSetStickerCenterPath(metaDataJPG.getNativeHandle(), mFilePath, mURL);
            }

            //embededAsset
            metaDataJPG.nSetEmbededAsset(metaDataJPG.getNativeHandle(), mEmbededAsset);

            metaDataJPG.nSetAnchorType(metaDataJPG.getNativeHandle(), mAnchorType);
            // Set camera type.
            metaDataJPG.nSetCameraType(metaDataJPG.getNativeHandle(), mCameraType);

            // Set correction data for position.
            float[] corrections = new float[3];
            corrections[0] = mTranslateCorrection.x;
            corrections[1] = mTranslateCorrection.y;
            corrections[2] = mTranslateCorrection.z;
            metaDataJPG.nSetTranslateCorrection(metaDataJPG.getNativeHandle(), corrections);

            // Set correction data for rotation.
            corrections = new float[3];
            corrections[0] = mRotationCorrection.x;
            corrections[1] = mRotationCorrection.y;
            corrections[2] = mRotationCorrection.z;
            metaDataJPG.nSetRotationCorrection(metaDataJPG.getNativeHandle(), corrections);

            // Set correction data for scaling.
            final float SCALE_CORRECTION = 0.07f; // Default jpg scale correction.
            final float FACE_SCALE_CORRECTION = 0.7f; // Face anchor jpg scale correction.
            // The user scale is multiplied by an anchor-dependent base. With a scale of 2, a face
            // anchor (type 0) sends 0.7 × 2 = 1.4 and any other anchor sends 0.07 × 2 = 0.14.
            if (mAnchorType == 0) {
                metaDataJPG.nSetScaleCorrection(metaDataJPG.getNativeHandle(), FACE_SCALE_CORRECTION * mScaleCorrection);
            } else {
                metaDataJPG.nSetScaleCorrection(metaDataJPG.getNativeHandle(), SCALE_CORRECTION * mScaleCorrection);
            }

            metaDataJPG.nSetAnchorFaceInfo(metaDataJPG.getNativeHandle(), mFaceObjectID, mFaceID);

            // Set shadow flag.
            metaDataJPG.nSetCastShadow(metaDataJPG.getNativeHandle(), mCastShadow);

            return metaDataJPG;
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

        public Builder setEmbededAsset(boolean embededAsset) {
            mEmbededAsset = embededAsset;
            return this;
        }

        /**
         * Resolves the package's AssetManager through the Context's PackageManager. If the package
         * is not found, the stack trace is printed and mAssetManager keeps its earlier value (null
         * unless set before), so build takes the sticker-centre branch. The name, path and URL are
         * stored either way.
         */
        public Builder setPackageAssetPath(Context context, String packageName, String faceAnchorPath, String url) {
            try {
                mAssetManager = context.getPackageManager().getResourcesForApplication(packageName).getAssets();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mPackageName = packageName;
            mFilePath = faceAnchorPath;
            mURL = url;

            return this;
        }

        /**
         * Copies the components with set, so later changes to the caller's vector do not reach the
         * builder; a null argument throws NullPointerException.
         */
        public Builder setRotationCorrection(Vector3f rotationCorrection) {
            mRotationCorrection.set(rotationCorrection);
            return this;
        }

        public Builder setScaleCorrection(float scaleCorrection) {
            mScaleCorrection = scaleCorrection;
            return this;
        }

        /**
         * Stores only the path and URL. An AssetManager from an earlier setPackageAssetPath call
         * is kept, and build then still takes the package branch.
         */
        public Builder setStickerCenterPath(String faceAnchorPath, String url) {
            mFilePath = faceAnchorPath;
            mURL = url;

            return this;
        }

        public Builder setTranslateCorrection(Vector3f translateCorrection) {
            mTranslateCorrection.set(translateCorrection);
            return this;
        }
    }

    /**
     * Takes a Context because a deserialized record may name a package whose assets have to be
     * looked up again.
     */
    public final static class DeserializeBuilder {
        private Context mContext = null;

        private String mDataPath = "";
        private String mDataName = "";

        public DeserializeBuilder(Context context) {
            mContext = context;
        }

        private boolean checkFields() {
            // Set all always.(Not implemented)
            return true;
        }

        public MetaDataJPG build() {
            if (!checkFields()) {
                return null;
            }

            MetaDataJPG metaDataJPG = new MetaDataJPG();
            // Runs before getPackageName, so the package name read below comes from the
            // deserialized data.
            metaDataJPG.deserialize(mDataPath, mDataName);

            // An empty package name skips the lookup and leaves mAssetManager null. A package that
            // is not installed only prints a stack trace, and the instance is still returned.
            if (!metaDataJPG.getPackageName().isEmpty()) {
                try {
                    AssetManager assetManager = mContext.getPackageManager().getResourcesForApplication(metaDataJPG.getPackageName()).getAssets();
                    if (assetManager != null) {
                        metaDataJPG.mAssetManager = assetManager;
                        metaDataJPG.nSetAssetManager(metaDataJPG.getNativeHandle(), assetManager);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return metaDataJPG;
        }

        public DeserializeBuilder setDataPath(String dataPath, String dataName) {
            mDataPath = dataPath;
            mDataName = dataName;
            return this;
        }
    }
}
