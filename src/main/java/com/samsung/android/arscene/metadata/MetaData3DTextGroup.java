/*
 * Wraps a native 3D text-group metadata object behind a Java API. Each accessor forwards to a
 * static native function keyed by the handle that the constructor obtains from
 * nCreateNativeHandle, so an instance keeps no text, color or mesh state on the Java side. Two
 * builders produce instances. Builder collects text, span, color, pen, anchor and correction
 * settings in plain fields and pushes them into a fresh native object in build(), deriving a node
 * ID and scaling the correction by anchor type on the way. DeserializeBuilder fills a fresh object
 * from stored data instead. Span and color data cross the native boundary as flat arrays, four
 * ints per span and four floats per RGBA color, and the getters unpack them back into pairs and
 * vectors.
 */
package com.samsung.android.arscene.metadata;

import app.beltetra.AppUtils;

import android.graphics.Color;
import android.util.Pair;

import java.util.ArrayList;

import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

public class MetaData3DTextGroup extends MetaData {
    /**
     * Text and span array are forwarded unchanged. getStringList later reads the spans back as
     * groups of four ints (color, start, end, and a fourth value it ignores), so the array should
     * follow that layout.
     */
    public void setText(String text, int[] spanPropertyIntList) { nSetText(getNativeHandle(), text, spanPropertyIntList);}

    public void setTextAlignment(int textAlignment) {
        nSetTextAlignment(getNativeHandle(), textAlignment);
    }

    /**
     * Each packed ARGB int becomes four floats via Color.valueOf(...).getComponents(), in red,
     * green, blue, alpha order; for example 0xFFFF0000 becomes 1, 0, 0, 1. Unlike
     * Builder.setTextColor, this keeps every color rather than only the first two, and a null or
     * empty array leaves the native pen color untouched.
     */
    public void setTextColor(int[] textColor) {
        if(textColor != null && textColor.length >= 1) {
            float[] colorList = new float[textColor.length * 4];
            for(int i = 0; i < textColor.length; i++) {
                float[] components = Color.valueOf(textColor[i]).getComponents();
                colorList[i * 4 + 0] = components[0];
                colorList[i * 4 + 1] = components[1];
                colorList[i * 4 + 2] = components[2];
                colorList[i * 4 + 3] = components[3];
            }
            nSetPenColor(getNativeHandle(), colorList);
        }
    }

    public void setTextMode(int textMode) {
        nSetTextMode(getNativeHandle(), textMode);
    }

    public void setTextThickness(float thickness) {
        nSetTextThickness(getNativeHandle(), thickness);
    }

    /**
     * Only pen types 1, 2, 4, 7, 10 and 13 pass through with their sub type. Any other value is
     * replaced by type 13 with sub type -1, the same pair the Builder uses as defaults, so this
     * method never sends an unlisted type to the native side.
     */
    public void setPenType(int penType, int penSubType) {
        if(penType == 1 || penType == 2 || penType == 4
                || penType == 7 || penType == 10 || penType == 13) {
            nSetPenType(getNativeHandle(), penType, penSubType);
        } else {
            nSetPenType(getNativeHandle(), 13, -1);
        }
    }

    public void setTextAnimation(int textAnimation) { nSetTextAnimation(getNativeHandle(), textAnimation); }

    public void setScreenOrientation(float degree) {
        nSetScreenOrientation(getNativeHandle(), degree);
    }

    public void setFaceAnchorFirstPosition(Vector3f firstAnchorPosition) {
        nSetFaceAnchorFirstPosition(getNativeHandle(), firstAnchorPosition.x, firstAnchorPosition.y, firstAnchorPosition.z);
    }
    public void setFontType(int fontType) {
        nSetFontType(getNativeHandle(), fontType);
    }

    /**
     * Rebuilds the styled runs by slicing the native text with each span's start (index 1) and end
     * (index 2) and pairing the slice with the color int at index 0. With text "Hello world" and
     * spans {c, 0, 5, x, d, 6, 11, y}, the result is ("Hello", c) and ("world", d). Trailing ints
     * that do not fill a group of four are dropped by the integer division, and an empty text or a
     * null span array yields an empty list.
     */
    public ArrayList<Pair<String, Integer>> getStringList() {
        ArrayList<Pair<String, Integer>> dataList = new ArrayList<>();
        int[] spanPropertyIntList = nGetSpanPropertyIntList(getNativeHandle());
        String text = nGetText(getNativeHandle());
        if (spanPropertyIntList != null && text.length() > 0) {
            int stride = 4;
            for (int i = 0; i < spanPropertyIntList.length / stride; i++) {
                int start = spanPropertyIntList[i * stride + 1];
                int end = spanPropertyIntList[i * stride + 2];
                int color = spanPropertyIntList[i * stride + 0];
                dataList.add(new Pair<>(text.substring(start, end), color));
            }
        }
        return dataList;
    }

    public String getText() {
        return nGetText(getNativeHandle());
    }

    /**
     * Reads at most two colors, from the first eight floats of the native list. Four to seven
     * floats give one color, and fewer than four or null give an empty list.
     */
    public ArrayList<Vector4f> getColorList() {
        ArrayList<Vector4f> dataList = new ArrayList<>();
        float[] colorlist = nGetColorList(getNativeHandle());
        if(colorlist != null) {
            if(colorlist.length >= 4) { dataList.add(new Vector4f(colorlist[0], colorlist[1], colorlist[2], colorlist[3]));}
            if(colorlist.length >= 8) { dataList.add(new Vector4f(colorlist[4], colorlist[5], colorlist[6], colorlist[7]));}
        }
        return dataList;
    }

    /**
     * Falls back to the zero vector when the native side returns null, so callers always get a
     * non-null position.
     */
    public Vector3f getFaceAnchorFirstPosition() {
        float[] position = nGetFaceAnchorFirstPosition(getNativeHandle());
        if(position != null) {
            return new Vector3f(position);
        }
        return new Vector3f();
    }

    public int getFontType() {
        return nGetFontType(getNativeHandle());
    }

    public int getTextAnimation() {
        return nGetTextAnimation(getNativeHandle());
    }

    public int getTextAlignment() {
        return nGetTextAlignment(getNativeHandle());
    }

    public int getTextMode() {
        return nGetTextMode(getNativeHandle());
    }

    public float getTextThickness() {
        return nGetTextThickness(getNativeHandle());
    }

    public int getPenType() {
        return nGetPenType(getNativeHandle());
    }

    public int getPenSubType() {
        return nGetPenSubType(getNativeHandle());
    }

    public void setTextMeshID(String textMeshID) { nSetTextMeshID(getNativeHandle(), textMeshID); }

    public String getTextMeshID() { return nGetTextMeshID(getNativeHandle()); }

    public void updateMeshColor(int numMesh, int idx, float[] colorlist) {
        nUpdateMeshColor(getNativeHandle(), numMesh, idx, colorlist);
    }

    public void addMesh(int numMesh, float[] meshList0, float[] meshList1, float[] meshList2, float[] meshList3, float[] meshList4, float[] meshList5, int[] meshList6) {
        nAddMesh(getNativeHandle(), numMesh, meshList0, meshList1, meshList2, meshList3, meshList4, meshList5, meshList6);
    }

    public void clearMesh() {
        nClearMesh(getNativeHandle());
    }

    public void setAnchorFaceInfo(String faceObjectID, String faceID) {
        nSetAnchorFaceInfo(getNativeHandle(), faceObjectID, faceID);
    }

    @Override
    public void setAnchorType(int anchorType) {
        nSetAnchorType(getNativeHandle(), anchorType);
    }

    @Override
    public void setCameraType(int cameraType) {
        nSetCameraType(getNativeHandle(), cameraType);
    }

    public void setTranslateCorrection(Vector3f translateCorrection) {
        float[] translateCorrectionValue = { translateCorrection.x,
                translateCorrection.y,
                translateCorrection.z};
        nSetTranslateCorrection(getNativeHandle(), translateCorrectionValue);
    }

    public void setRotationCorrection(Vector3f rotationCorrection) {
        float[] rotationCorrectionValue = { rotationCorrection.x,
                rotationCorrection.y,
                rotationCorrection.z};
        nSetRotationCorrection(getNativeHandle(), rotationCorrectionValue);
    }

    /**
     * The value is sent as given. Builder.build instead multiplies its scale by a factor that
     * depends on the anchor type, so a value set here after building replaces that scaled figure
     * without the factor.
     */
    public void setScaleCorrection(float scaleCorrection) {
        nSetScaleCorrection(getNativeHandle(), scaleCorrection);

    }


    /**
     * Each instance owns a newly created native object. The handle is stored in the inherited
     * mNativeHandle before any setter can use it.
     */
    public MetaData3DTextGroup() {
        super();
        mNativeHandle = nCreateNativeHandle();
    }

    private static native long nCreateNativeHandle();
    public static native void nSetText(long nativeHandle, String text, int[] spanPropertyIntList);
    public static native void nSetTextAlignment(long nativeHandle, int textAlignment);
    public static native void nSetPenColor(long nativeHandle, float[] color);
    public static native void nSetTextMode(long nativeHandle, int textMode);
    public static native void nSetTextThickness(long nativeHandle, float thickness);
    public static native void nSetPenType(long nativeHandle, int penType, int penSubType);
    public static native void nSetTextAnimation(long nativeHandle, int textAnimation);
    public static native void nSetScreenOrientation(long nativeHandle, float degree);
    public static native void nSetFontType(long nativeHandle, int fontType);
    public static native void nSetFaceAnchorFirstPosition(long nativeHandle, float x, float y, float z);
    public static native void nSetTextMeshID(long nativeHandle, String textMeshID);
    public static native void nUpdateMeshColor(long nativeHandle, int numMesh, int idx, float[] colorList);
    public static native void nAddMesh(long nativeHandle, int numMesh, float[] meshList0, float[] meshList1, float[] meshList2, float[] meshList3, float[] meshList4, float[] meshList5, int[] meshList6);
    public static native void nClearMesh(long nativeHandle);
    public static native int[] nGetSpanPropertyIntList(long nativeHandle);
    public static native String nGetText(long nativeHandle);
    public static native String nGetTextMeshID(long nativeHandle);
    public static native float[] nGetColorList(long nativeHandle);
    public static native int nGetTextAnimation(long nativeHandle);
    public static native int nGetTextAlignment(long nativeHandle);
    public static native int nGetFontType(long nativeHandle);
    public static native int nGetTextMode(long nativeHandle);
    public static native float nGetTextThickness(long nativeHandle);
    public static native int nGetPenType(long nativeHandle);
    public static native int nGetPenSubType(long nativeHandle);
    public static native float[] nGetFaceAnchorFirstPosition(long nativeHandle);


    /**
     * Collects settings in Java fields, so nothing native exists until build(). That method
     * creates the object and copies the settings into it in one pass.
     */
    public static final class Builder {
        private String mGameNodeID = "";
        private int mAnchorType = 1;
        private int mCameraType = 0;
        private String mFaceObjectID = "";
        private String mFaceID = "";
        private Vector3f mTranslateCorrection = new Vector3f(0,0,0);
        private Vector3f mRotationCorrection = new Vector3f(0,0,0);
        private float mScaleCorrection = 1.0f;
        private float mScreenOrientation = -1.0f;
        private int mFontType;
        private String mText;
        private int mTextAlignment;
        private int[] mSpanPropertyIntList;

        private Vector3f mFaceAnchorFirstPosition = new Vector3f();
        /**
         * Each setTextColor call adds at most two colors, but repeated calls append to the list.
         * build packs whatever is here into a flat float array.
         */
        ArrayList<Vector4f> mColorList = new ArrayList<>();
        private int mTextMode = 0;
        private float mTextThickness = 1.0f;
        private int mTextAnimation = -1;
        private int mPenType = 13;
        private int mPenSubType = -1;
        /**
         * Set only by setNodeID. While false, build replaces mGameNodeID with a generated ID.
         */
        private boolean mManualID = false;
        private boolean mCastShadow = false;

        public Builder() {
            //nothing to do
        }

        public Builder setAnchorFaceInfo(String facegroupID, String faceID) {
            mFaceObjectID = facegroupID;
            mFaceID = faceID;
            return this;
        }

        public Builder setScreenOrientation(float degree) {
            mScreenOrientation = degree;
            return this;
        }

        /**
         * The span array is copied, so later changes by the caller do not reach the builder. It
         * must not be null, because its length is read directly.
         */
        public Builder setText(String text, int alignment, int[] spanPropertyIntList) {
            mText = text;
            mTextAlignment = alignment;
            mSpanPropertyIntList = new int[spanPropertyIntList.length];
            System.arraycopy(spanPropertyIntList, 0, mSpanPropertyIntList, 0, spanPropertyIntList.length);
            return this;
        }

        /**
         * Converts at most the first two packed ARGB ints into RGBA vectors; given three colors,
         * the third is ignored.
         */
        public Builder setTextColor(int[] textColor) {
            if(textColor != null && textColor.length >= 1){
                int len = Math.min(textColor.length, 2);
                for (int i = 0; i < len; ++i) {
                    mColorList.add(new Vector4f(Color.valueOf(textColor[i]).getComponents()));
                }
            }
            return this;
        }

        /**
         * Takes whole groups of four floats as RGBA, capped at two groups. A 10-float array gives
         * two colors from floats 0 to 7 and drops the last two, and fewer than four floats add
         * nothing.
         */
        public Builder setTextColor(float[] textColor) {
            if(textColor != null && textColor.length >= 4){
                int len = Math.min((textColor.length / 4), 2);
                for (int i = 0; i < len; ++i) {
                    mColorList.add(new Vector4f(textColor[4 * i], textColor[4 * i + 1], textColor[4 * i + 2], textColor[4 * i + 3]));
                }
            }
            return this;
        }

        public Builder setTextMode(int mode) {
            mTextMode = mode;
            return this;
        }

        public Builder setTextThickness(float thickness) {
            mTextThickness = thickness;
            return this;
        }

        public Builder setFontType(int fontType) {
            mFontType = fontType;
            return this;
        }

        public Builder setPenType(int penType, int penSubType) {
            if(penType == 1 || penType == 2 || penType == 4
                    || penType == 7 || penType == 10 || penType == 13) {
                mPenType = penType;
                mPenSubType = penSubType;
            } else {
                mPenType = 13;
                mPenSubType = -1;
            }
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

        /**
         * set copies the components, so the caller can reuse its vector without changing the
         * builder.
         */
        public Builder setTranslateCorrection(Vector3f translateCorrection) {
            mTranslateCorrection.set(translateCorrection);
            return this;
        }

        public Builder setRotationCorrection(Vector3f rotationCorrection) {
            mRotationCorrection.set(rotationCorrection);
            return this;
        }

        public Builder setFaceAnchorFirstPosition(Vector3f position) {
            mFaceAnchorFirstPosition.set(position);
            return this;
        }

        public Builder setScaleCorrection(float scaleCorrection) {
            mScaleCorrection = scaleCorrection;
            return this;
        }

        public Builder setNodeID(String nodeID) {
            mGameNodeID = nodeID;
            mManualID = true;
            return this;
        }

        public Builder setCastShadow(boolean castShadow) {
            mCastShadow = castShadow;
            return this;
        }

        private boolean checkFields() {
            boolean complete = true;
            return  complete ;
        }

        public MetaData3DTextGroup build() {
            if (!checkFields()) {
                return null;
            }

            // Without a manual ID, the prefix depends on anchor type and face ID. Anchor type 0
            // with a face ID containing "PET" uses the pet prefix, anchor type 0 otherwise uses
            // the face prefix, and any other anchor type uses the plain text prefix. Each prefix
            // is passed through AppUtils.appendTimestamp.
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

            MetaData3DTextGroup metaData = new MetaData3DTextGroup();
            nSetGameNodeID(metaData.getNativeHandle(), mGameNodeID);
            nSetAnchorType(metaData.getNativeHandle(), mAnchorType);
            nSetCameraType(metaData.getNativeHandle(), mCameraType);
            float[] translateCorrectionValue = { mTranslateCorrection.x,
                                                 mTranslateCorrection.y,
                                                 mTranslateCorrection.z};
            nSetTranslateCorrection(metaData.getNativeHandle(), translateCorrectionValue);

            float[] rotationCorrectionValue = { mRotationCorrection.x,
                                                mRotationCorrection.y,
                                                mRotationCorrection.z};
            nSetRotationCorrection(metaData.getNativeHandle(), rotationCorrectionValue);

            // The stored scale is adjusted by anchor type. With a scale of 2.0, anchor type 0
            // sends 2.0 * 0.57 = 1.14, and any other type sends 2.0 * 0.19 * 0.4 = 0.152.
            if (mAnchorType == 0) {
                nSetScaleCorrection(metaData.getNativeHandle(), mScaleCorrection * 0.57f);
            } else {
                nSetScaleCorrection(metaData.getNativeHandle(), mScaleCorrection * 0.19f * 0.4f);
            }
            nSetAnchorFaceInfo(metaData.getNativeHandle(), mFaceObjectID, mFaceID);

            nSetScreenOrientation(metaData.getNativeHandle(), mScreenOrientation);
            nSetFaceAnchorFirstPosition(metaData.getNativeHandle(), mFaceAnchorFirstPosition.x, mFaceAnchorFirstPosition.y, mFaceAnchorFirstPosition.z);
            nSetPenType(metaData.getNativeHandle(), mPenType, mPenSubType);
            // Colors are flattened as four floats each, in list order. An empty list skips the
            // call, so no pen color is set from here.
            if(mColorList != null && mColorList.size() >= 1) {
                float[] colorList = new float[mColorList.size() *4 ];
                for(int i = 0; i < mColorList.size(); i++) {
                    colorList[i * 4 + 0] = mColorList.get(i).x;
                    colorList[i * 4 + 1] = mColorList.get(i).y;
                    colorList[i * 4 + 2] = mColorList.get(i).z;
                    colorList[i * 4 + 3] = mColorList.get(i).w;
                }
                nSetPenColor(metaData.getNativeHandle(), colorList);
            }
            // mText and mSpanPropertyIntList stay null unless setText was called, and are passed
            // on as they are.
            nSetText(metaData.getNativeHandle(), mText, mSpanPropertyIntList);
            nSetFontType(metaData.getNativeHandle(), mFontType);
            nSetTextAlignment(metaData.getNativeHandle(), mTextAlignment);
            nSetTextMode(metaData.getNativeHandle(), mTextMode);
            nSetTextThickness(metaData.getNativeHandle(), mTextThickness);
            nSetCastShadow(metaData.getNativeHandle(), mCastShadow);
            return metaData;
        }
    }

    /**
     * build creates an empty native object and then fills it by calling the inherited deserialize
     * with the stored path and name. Both default to empty strings if setDataPath is not called.
     */
    public static final class DeserializeBuilder {
        private String mDataPath = "";
        private String mDataName = "";

        public DeserializeBuilder() {
            //nothing to do
        }

        public DeserializeBuilder setDataPath(String dataPath, String dataName) {
            mDataPath = dataPath;
            mDataName = dataName;
            return this;
        }

        private boolean checkFields() {
            boolean complete = true;
            return  complete ;
        }

        public MetaData3DTextGroup build() {
            if (!checkFields()) {
                return null;
            }
            MetaData3DTextGroup metaData = new MetaData3DTextGroup();
            metaData.deserialize(mDataPath, mDataName);
            return metaData;
        }
    }

}
