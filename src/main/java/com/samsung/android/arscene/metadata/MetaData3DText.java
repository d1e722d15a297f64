/*
 * Wraps a 3D text metadata record that lives on the native side behind a long handle, which the
 * constructor creates and every accessor passes to a static native method. Getters read values
 * back and turn flat native arrays into vecmath vectors or Pair lists, while setters forward their
 * arguments unchanged. Builder gathers fields in Java, then build() makes a fresh object, derives
 * a node ID and a scale factor, and writes its fields into the native record in one pass.
 * DeserializeBuilder instead fills a new object through the inherited deserialize, using a stored
 * path and name.
 */
package com.samsung.android.arscene.metadata;

import app.beltetra.AppUtils;

import android.graphics.Color;
import android.util.Pair;

import java.util.ArrayList;

import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

public class MetaData3DText extends MetaData {

    public MetaData3DText() {
        // The handle is stored in the inherited mNativeHandle before any accessor runs, because
        // every getter and setter reaches the record only through getNativeHandle().
        mNativeHandle = nCreateNativeHandle();
    }

    private native static long nCreateNativeHandle();

    /**
     * The native accessors are static and take the handle explicitly, so Builder can call them on
     * a new instance before returning it.
     */
    public native static float[] nGetColorList(long nativeHandle);
    public native static float[] nGetFaceAnchorFirstPosition(long nativeHandle);
    public native static int nGetFontType(long nativeHandle);
    public native static int nGetPenType(long nativeHandle);
    public native static String nGetText(long nativeHandle);
    public native static int nGetTextAlignment(long nativeHandle);
    public native static int nGetTextMode(long nativeHandle);
    public native static int[] nGetSpanPropertyIntList(long nativeHandle);

    public native static void nSetFaceAnchorFirstPosition(long nativeHandle, float x, float y, float z);
    public native static void nSetFontType(long nativeHandle, int fontType);
    public native static void nSetIndices(long nativeHandle, int[] faceIndices);
    public native static void nSetPenColor(long nativeHandle, float[] plainRGBAColors);
    public native static void nSetPenType(long nativeHandle, int penType, int penID);
    public native static void nSetScreenOrientation(long nativeHandle, float orientation);
    public native static void nSetText(long nativeHandle, String text, int[] spanPropertyIntList);
    public native static void nSetTextAlignment(long nativeHandle, int textAlignment);
    public native static void nSetTextMode(long nativeHandle, int characterMode);
    public native static void nSetVertex(long nativeHandle, int index, float[] position, float[] normal, float[] tangent, float[] uv);
    public native static void nSetVextexColor(long nativeHandle, float[] plainRGBAColors);

    /**
     * At most two RGBA colors are read back, four floats each: a length of 6 yields one color, 8
     * or more yields two, and extra floats are ignored. A null array gives an empty list.
     */
    public ArrayList<Vector4f> getColorList() {
        ArrayList<Vector4f> colorList = new ArrayList<>();
        float[] plainColorList = nGetColorList(getNativeHandle());
        if (plainColorList == null) {
            return colorList;
        }
        if (plainColorList.length >= 4) {
            colorList.add(new Vector4f(plainColorList[0], plainColorList[1], plainColorList[2], plainColorList[3]));
        }
        if (plainColorList.length >= 8) {
            colorList.add(new Vector4f(plainColorList[4], plainColorList[5], plainColorList[6], plainColorList[7]));
        }
        return colorList;
    }

    /**
     * A null position gives a zero vector; otherwise Vector3f reads the first three floats of the
     * array.
     */
    public Vector3f getFaceAnchorFirstPosition() {
        float[] position = nGetFaceAnchorFirstPosition(getNativeHandle());
        if (position == null) {
            return new Vector3f();
        }

        return new Vector3f(position);
    }

    public int getFontType() {
        return nGetFontType(getNativeHandle());
    }

    public int getPenType() {
        return nGetPenType(getNativeHandle());
    }

    /**
     * Each span contributes its substring of the text paired with the span's first int. For
     * example, text "Hello World" and ints {7,0,5,x,9,6,11,y} give ("Hello",7) and ("World",9).
     * The start and end ints must lie within the text, or substring throws.
     */
    public ArrayList<Pair<String, Integer>> getStringList() {
        ArrayList<Pair<String, Integer>> stringList = new ArrayList<>();
        int[] spanPropertyIntList = nGetSpanPropertyIntList(getNativeHandle());
        String text = nGetText(getNativeHandle());
        if (spanPropertyIntList == null || text.length() <= 0) {
            return stringList;
        }

        // Each span is stored as 4 ints: property, start, end, and one more value
        int intCountPerProperty = 4;
        // Integer division drops a trailing group of fewer than four ints.
        int spanCount = spanPropertyIntList.length / intCountPerProperty;
        for (int i = 0; i < spanCount; i++) {
            String spanStr = text.substring(spanPropertyIntList[i * intCountPerProperty + 1], spanPropertyIntList[i * intCountPerProperty + 2]);
            stringList.add(new Pair<>(spanStr, spanPropertyIntList[i * intCountPerProperty + 0]));
        }

        return stringList;
    }

    public String getText() {
        return nGetText(getNativeHandle());
    }

    public int getTextAlignment() {
        return nGetTextAlignment(getNativeHandle());
    }

    public int getTextMode() {
        return nGetTextMode(getNativeHandle());
    }

    public void setAnchorFaceInfo(String faceObjectId, String faceId) {
        MetaData.nSetAnchorFaceInfo(getNativeHandle(), faceObjectId, faceId);
    }

    /**
     * The user translate matrix is re-initialized right after the anchor type changes, so it
     * matches the new type.
     */
    @Override
    public void setAnchorType(int anchorType) {
        MetaData.nSetAnchorType(getNativeHandle(), anchorType);
        MetaData.nInitUserTranslateMatrix(getNativeHandle());
    }

    @Override
    public void setCameraType(int cameraType) {
        MetaData.nSetCameraType(getNativeHandle(), cameraType);
    }

    public void setFaceAnchorFirstPosition(Vector3f position) { nSetFaceAnchorFirstPosition(getNativeHandle(), position.x, position.y, position.z); }

    public void setIndices(int[] faceIndices) {
        nSetIndices(getNativeHandle(), faceIndices);
    }

    public void setScaleCorrection(float scaleCorrection) {
        MetaData.nSetScaleCorrection(getNativeHandle(), scaleCorrection);
    }

    public void setScreenOrientation(float screenOrientation) { nSetScreenOrientation(getNativeHandle(), screenOrientation); }

    public void setVertex(int index, float[] position, float[] normal, float[] tangent, float[] uv) {
        nSetVertex(getNativeHandle(), index, position, normal, tangent, uv);
    }

    public void setVextexColor(float[] plainRGBAColors) {
        nSetVextexColor(getNativeHandle(), plainRGBAColors);
    }

    /**
     * Fields keep the defaults below until build(), and each setter returns this so calls can be
     * chained.
     */
    public static final class Builder {

        private String mGameNodeID = "";
        /**
         * With the default anchor type of 1, build() takes the non-face branches, which give the
         * GAME_NODE_TEXT prefix and the 0.19 scale factor.
         */
        private int mAnchorType = 1;
        private int mCameraType = 0;
        private String mFaceObjectID = "";
        private String mFaceID = "";
        private Vector3f mTranslateCorrection = new Vector3f(0,0,0);
        private Vector3f mRotationCorrection =  new Vector3f(0,0,0);
        private float mScaleCorrection = 1;
        private float mScreenOrientation = -1;

        /**
         * The list only grows: each setTextColor call appends to it, so repeated calls can hold
         * more than two colors, and build() sends all of them.
         */
        ArrayList<Vector4f> mColorList = new ArrayList<>();
        private Vector3f mFaceAnchorFirstPosition = new Vector3f();
        private int mFontType;
        private String mText;
        private int mTextAlignment;
        private int[] mSpanPropertyIntList;
        private int mTextMode = 0;

        private boolean mManualID = false;
        private boolean mCastShadow = false;

        /**
         * Takes up to the first two packed color ints and converts each with
         * Color.valueOf(...).getComponents(), which puts alpha last, so the list holds RGBA quads.
         */
        public Builder setTextColor(int[] colorInt) {
            if (colorInt == null || colorInt.length < 1) {
                return this;
            }

            // An array of three ints adds two colors, and the third int is ignored.
            int count = Math.min(colorInt.length, 2);
            for (int i = 0; i < count; i++) {
                mColorList.add(new Vector4f(Color.valueOf(colorInt[i]).getComponents()));
            }
            return this;
        }

        public Builder setTextColor(float[] colorInt) {
            if (colorInt == null || colorInt.length < 4) {
                return this;
            }

            // Whole groups of four floats are counted, capped at two. A length of 10 adds two
            // colors and drops the last two floats; a length of 5 adds one.
            int count = Math.min(colorInt.length / 4, 2);
            for (int i = 0; i < count; i++) {
                mColorList.add(new Vector4f(
                        colorInt[i * 4],
                        colorInt[i * 4 + 1],
                        colorInt[i * 4 + 2],
                        colorInt[i * 4 + 3]));
            }
            return this;
        }

        /**
         * Returns true unconditionally, so the null branch in build() is never taken.
         */
        private boolean checkFields() {
            return true;
        }

        public MetaData3DText build() {
            if (!checkFields()) {
                return null;
            }

            // The ID is generated only when setNodeID was not called. Anchor type 0 picks a face
            // prefix, and a face ID containing "PET" picks the pet one. The result is written back
            // to mGameNodeID, so a second build() on the same Builder generates a new ID.
            if (!mManualID) {
                if (mAnchorType == 0) {
                    if (mFaceID.contains("PET")) {
                        mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_PET_TEXT"));
                    } else {
                        mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_FACE_TEXT"));
                    }
                } else {
                    mGameNodeID = AppUtils.appendTimestamp(new StringBuilder("GAME_NODE_TEXT"));
                }
            }

            MetaData3DText metaData3DText = new MetaData3DText();
            nSetGameNodeID(metaData3DText.getNativeHandle(), mGameNodeID);
            nSetAnchorType(metaData3DText.getNativeHandle(), mAnchorType);
            nSetCameraType(metaData3DText.getNativeHandle(), mCameraType);
            // The corrections are copied into fresh three-float arrays in x, y, z order, the
            // layout the native setters receive.
            float[] correctionList = new float[3];
            correctionList[0] = mTranslateCorrection.x;
            correctionList[1] = mTranslateCorrection.y;
            correctionList[2] = mTranslateCorrection.z;
            nSetTranslateCorrection(metaData3DText.getNativeHandle(), correctionList);

            float[] rotationList = new float[3];
            rotationList[0] = mRotationCorrection.x;
            rotationList[1] = mRotationCorrection.y;
            rotationList[2] = mRotationCorrection.z;
            nSetRotationCorrection(metaData3DText.getNativeHandle(), rotationList);

            // The stored scale is the builder scale times a per-anchor factor. With the default
            // scale of 1, anchor type 0 sends 0.57 and any other type sends 0.19.
            if (mAnchorType == 0) {
                nSetScaleCorrection(metaData3DText.getNativeHandle(), mScaleCorrection * 0.57f);
            } else {
                nSetScaleCorrection(metaData3DText.getNativeHandle(), mScaleCorrection * 0.19f);
            }
            nSetAnchorFaceInfo(metaData3DText.getNativeHandle(), mFaceObjectID, mFaceID);
            nSetScreenOrientation(metaData3DText.getNativeHandle(), mScreenOrientation);
            nSetFaceAnchorFirstPosition(metaData3DText.getNativeHandle(), mFaceAnchorFirstPosition.x, mFaceAnchorFirstPosition.y, mFaceAnchorFirstPosition.z);

            // The pen type is always set to 1 with ID -1; no builder field affects it.
            nSetPenType(metaData3DText.getNativeHandle(), 1, -1);
            // Colors are flattened into consecutive RGBA quads, so two colors become 8 floats.
            // With no colors, nSetPenColor is skipped and the pen color is left unset.
            if (mColorList != null && mColorList.size() >= 1) {
                float[] colorArray = new float[mColorList.size() * 4];
                for (int i = 0; i < mColorList.size(); i++) {
                    colorArray[i * 4    ] = mColorList.get(i).x;
                    colorArray[i * 4 + 1] = mColorList.get(i).y;
                    colorArray[i * 4 + 2] = mColorList.get(i).z;
                    colorArray[i * 4 + 3] = mColorList.get(i).w;
                }
                nSetPenColor(metaData3DText.getNativeHandle(), colorArray);
            }
            // If setText was never called, both the text and the span array are passed as null.
            nSetText(metaData3DText.getNativeHandle(), mText, mSpanPropertyIntList);
            nSetFontType(metaData3DText.getNativeHandle(), mFontType);
            nSetTextAlignment(metaData3DText.getNativeHandle(), mTextAlignment);
            nSetTextMode(metaData3DText.getNativeHandle(), mTextMode);
            // Cast shadow is written last, and build() then hands the fully populated object to
            // the caller.
            nSetCastShadow(metaData3DText.getNativeHandle(), mCastShadow);
            return metaData3DText;
        }

        public Builder setAnchorFaceInfo(String faceObjectId, String faceId) {
            mFaceObjectID = faceObjectId;
            mFaceID = faceId;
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
         * set copies the values into the builder's own vector, so the caller can reuse or change
         * its vector afterward. The rotation and translation setters work the same way.
         */
        public Builder setFaceAnchorFirstPosition(Vector3f position) { mFaceAnchorFirstPosition.set(position); return this; }

        public Builder setFontType(int fontType) { mFontType = fontType; return this; }

        /**
         * Marking the ID as manual makes build() keep this value instead of generating one.
         */
        public Builder setNodeID(String gameNodeID) {
            mGameNodeID = gameNodeID;
            mManualID = true;
            return this;
        }

        public Builder setRotationCorrection(Vector3f rotationCorrection) { mRotationCorrection.set(rotationCorrection); return this; }

        public Builder setScaleCorrection(float scaleCorrection) { mScaleCorrection = scaleCorrection; return this; }

        public Builder setScreenOrientation(float screenOrientation) { mScreenOrientation = screenOrientation; return this; }

        /**
         * spanPropertyIntList must be non-null. It is copied, so later changes the caller makes to
         * its array do not reach the builder.
         */
        public Builder setText(String text, int textAlignment, int[] spanPropertyIntList) {
            mText = text; mTextAlignment = textAlignment;
            mSpanPropertyIntList = new int[spanPropertyIntList.length];
            System.arraycopy(spanPropertyIntList, 0, mSpanPropertyIntList, 0, spanPropertyIntList.length);
            return this;
        }

        public Builder setTextMode(int characterMode) { mTextMode = characterMode; return this; }

        public Builder setTranslateCorrection(Vector3f translateCorrection) { mTranslateCorrection.set(translateCorrection); return this; }
    }

    /**
     * The defaults are empty path and name strings, which build() passes to deserialize unchanged
     * unless setDataPath is called.
     */
    public static final class DeserializeBuilder {

        private String mDataPath = "";
        private String mDataName = "";

        private boolean checkFields() {
            return true;
        }

        public MetaData3DText build() {
            if (!checkFields())
                return null;

            MetaData3DText metaData3DText = new MetaData3DText();
            // The record is filled from the stored data by the inherited deserialize, not from
            // builder fields. The returned object depends on what that call loads.
            metaData3DText.deserialize(mDataPath, mDataName);

            return metaData3DText;
        }

        public DeserializeBuilder setDataPath(String dataPath, String dataName) {
            mDataPath = dataPath; mDataName = dataName;
            return this;
        }
    }
}
