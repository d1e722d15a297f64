/*
 * Mutable holder for one String value, readable and replaceable after construction.
 */
package com.arcsoft.libarccommon.parameters;

public class ArcString {
	private String szValue;
	
	public ArcString(String value){
		this.szValue = value;
	}
	public String getValue() {
		return szValue;
	}
	public void setValue(String szValue) {
		this.szValue = szValue;
	}
}
