/*
 * Stand-in for the vendor's (ArcSoft) mutable int holder, the out-parameter through which its
 * pet sticker JNI returns counts. Kept beside ArcString and shaped like it.
 */
package com.arcsoft.libarccommon.parameters;

public class ArcInterger {
	private int nValue;

	public int getValue() {
		return nValue;
	}

	public void setValue(int nValue) {
		this.nValue = nValue;
	}
}
