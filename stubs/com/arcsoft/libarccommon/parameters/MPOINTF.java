/*
 * Stand-in for the vendor's (ArcSoft) common float point, which its sticker engines' JNI reads
 * and fills: a mutable point with public x and y.
 */
package com.arcsoft.libarccommon.parameters;

public class MPOINTF {
	public float x;
	public float y;

	public MPOINTF() {
	}

	public MPOINTF(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
