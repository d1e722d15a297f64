/*
 * Preallocates a fixed result for up to five faces, so no array slot is null; faceCount starts at
 * 0.
 */
package com.arcsoft.libfaceoutline;

import android.graphics.Point;
import android.graphics.Rect;

public class OutlineInfo {
	public static final int MAX_FACE_NUM = 5;
	public static final int POINT_NUM_PER_FACE = 122;
	public int faceCount;
	public Rect[] rcFace;
	public Point[] faceOutlinePoint;
	public float[] faceOrient;
	public int[] faceID;
	public float[] pointScore;
    public FaceStatus[] faceStatus;
	
	public OutlineInfo() {
	    rcFace = new Rect[MAX_FACE_NUM];
    	for (int i = 0; i < MAX_FACE_NUM; i++) {
	    	rcFace[i] = new Rect();
	    }

        // 5 × 122 = 610 Point slots, each constructed here; pointScore has the same 610 length.
        faceOutlinePoint = new Point[MAX_FACE_NUM * POINT_NUM_PER_FACE];
        for (int i = 0; i < MAX_FACE_NUM * POINT_NUM_PER_FACE; i++) {
        	faceOutlinePoint[i] = new Point();
        }
        // Three floats per face, 15 in all.
        faceOrient = new float[MAX_FACE_NUM*3];
        faceID = new int[MAX_FACE_NUM];
        pointScore = new float[MAX_FACE_NUM * POINT_NUM_PER_FACE];

        faceStatus = new FaceStatus[MAX_FACE_NUM];
		for(int i = 0; i < MAX_FACE_NUM; i++) {
        	faceStatus[i] = new FaceStatus();
		}
	}
}
