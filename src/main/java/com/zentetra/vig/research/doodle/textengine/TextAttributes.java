/*
 * Holds one text mesh ready for drawing: vertex, normal, tangent, UV, index and optional
 * per-vertex color buffers, plus a 4x4 rotation matrix, a 3-element translation and a draw
 * distance. Each array setter stores its own copy of the argument and ignores null, so passing
 * null leaves the earlier buffer in place.
 */
package com.zentetra.vig.research.doodle.textengine;

import android.opengl.Matrix;
import android.util.Log;

import java.util.Arrays;

public class TextAttributes {
	public enum Alignment{
		RIGHT(21) , LEFT(19), CENTER(17);
	 
	    private final int val;
		 /**
		  * Maps the integer codes 21, 19 and 17 back to RIGHT, LEFT and CENTER. Any other value
		  * logs an error and falls back to CENTER, so callers never receive null.
		  */
		 public static Alignment valueOf(int value) {
		        if (value == RIGHT.val) {
		            return RIGHT;
		        } else if (value == LEFT.val) {
		            return LEFT;
		        }
		        else if (value == CENTER.val) {
		            return CENTER;
				}
				Log.e(TAG, "Returning Center. Wrong Alignment value received. Value = "+value );
		        return CENTER;
		    }
	    Alignment(int value)
	    {
	        this.val=value;
	    }
	        
	}
	private static String TAG = "TextEngineManager";

	   public float[] mUVCoords;

	   public float[] mNormals;

	   public float[] mVertices;

	   public int[] mIndexOrder;

	   public float[] mTangents;

	   public float[] mColorBuffer ;
	   private float[] mTextRotation;
	   private float[] mTextTranslation;
	   private float mScale = 1.0f;
	   private float mMinScale;
	   private float mMaxScale;
	   private float mExtrusion = 1.0f;
	   private float mMaxExtrusion;
	   private float mMinExtrusion;
	   private float mRotateZ = 0;
	   private float mRotateY = 0;
	   private float mRotateX = 0;
	   private float mDepth = 0.45f;

	   /**
	    * Starts with an identity rotation and a zero translation, so an instance that never gets
	    * setRotation or setTranslation carries no rotation and no offset.
	    */
	   public TextAttributes() {
		   mTextRotation = new float[16];
		   mTextTranslation = new float[3];
		   mColorBuffer = null;
		   Matrix.setIdentityM(mTextRotation, 0);
		   mMinScale = 0.4f;
		   mMaxScale = 4.0f;
		   mMinExtrusion = 0.4f;
		   mMaxExtrusion = 4.0f;
		   
	   }

	   /**
	    * Copies the buffer only when it is non-null and clear is true. Otherwise mColorBuffer
	    * keeps its previous value, which is null on a new instance.
	    */
	   public void setColorBuffer(float[] _colorBuffer, boolean clear) {
		   if(_colorBuffer != null && clear) {
			   mColorBuffer = Arrays.copyOf(_colorBuffer, _colorBuffer.length);
		   }
		   
	   }
	   /**
	    * Replaces the 0.45 default held in mDepth.
	    */
	   public void setDrawDistance(float drawDistance) {
		   mDepth = drawDistance;
	   }

	   public void setIndexOrder(int[] indexOrder) {
	       if (indexOrder != null) {
	           mIndexOrder = Arrays.copyOf(indexOrder, indexOrder.length);
	       }
	   }

	   public void setNormals(float[] normals) {
	       if (normals != null) {
	           mNormals = Arrays.copyOf(normals, normals.length);
	       }
	   }

	   public void setRotation(float[] rotation) {
	       if (rotation != null) {
	           mTextRotation = Arrays.copyOf(rotation, rotation.length);
	       }
	   }

	   public void setTangents(float[] tangents) {
	       if (tangents != null) {
	           mTangents = Arrays.copyOf(tangents, tangents.length);
	       }
	   }

	   public void setTranslation(float[] translation) {
	       if (translation != null) {
	           mTextTranslation = Arrays.copyOf(translation, translation.length);
	       }
	   }

	   public void setUVCoords(float[] UVCoords) {
	       if (UVCoords != null) {
	           mUVCoords = Arrays.copyOf(UVCoords, UVCoords.length);
	       }
	   }

	   public void setVertices(float[] vertices) {
	       if (vertices != null) {
	           mVertices = Arrays.copyOf(vertices, vertices.length);
	       }
	   }

	}
