/*
 * Mutable integer x/y point; the no-argument constructor leaves both coordinates at zero.
 */
package com.arcsoft.libarccommon.parameters;

public class MPOINT {
	public int x;
	public int y;
	
	public MPOINT(int x, int y) {
		super();
		this.x = x;
		this.y = y;
	}
	public MPOINT() {
		super();
	}
}
