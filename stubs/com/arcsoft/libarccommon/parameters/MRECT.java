/*
 * Stand-in for the vendor's (ArcSoft) common integer rectangle handed to its sticker engines'
 * JNI: public left, top, right and bottom, all 0 at first.
 */
package com.arcsoft.libarccommon.parameters;

public class MRECT {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
