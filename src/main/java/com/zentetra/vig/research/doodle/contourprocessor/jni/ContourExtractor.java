/*
 * Declares static native entry points into the ContourExtractor library, which is loaded once when
 * the class initializes. processImage returns a long handle, and the other methods take that kind
 * of handle as their first argument; deleteEngine also takes one.
 */
package com.zentetra.vig.research.doodle.contourprocessor.jni;

import com.zentetra.vig.research.doodle.contourprocessor.CustomImage;

import java.util.ArrayList;

import javax.vecmath.Vector3f;

public abstract class ContourExtractor {

	static {
		try {
			System.loadLibrary("ContourExtractor");
		} catch (UnsatisfiedLinkError e) {
			// A missing library is only printed here, so the class still loads and the failure
			// surfaces as UnsatisfiedLinkError on the first native call.
			e.printStackTrace();
		}
	}

    /**
     * Native functions.
     */
    public static native long processImage(byte[] image, int imageWidth,
                                     int imageHeight, int numBytes);

    public static native byte[] getTextureImage(long nativeObjPtr);

    public static native int getTextureRows(long nativeObjPtr);

    public static native int getTextureCols(long nativeObjPtr);

    public static native void deleteEngine(long nativeObjPtr);

    public static native float[] getOuterContour(long nativeObjPtr);

    public static native float[] removeHolesInContour(ArrayList<Vector3f> outerContour);

    public static native float[] getOuterContourWithSegMask(long nativeObjPtr, int[] segMask, int imageWidth, int imageHeight);

	public static native void setRectValue(long nativeObjPtr,int left, int top,
			int right, int bottom);

    public static native CustomImage getCropImage(long nativeObjPtr);
}
