/*
 * Stand-in for the vendor's (ArcSoft) off-screen image descriptor that its engines' JNI reads:
 * size, pixel format code, and up to four planes with their row pitches. Planes start null.
 */
package com.arcsoft.libarccommon.parameters;

public class ASVLOFFSCREEN {
	public int m_PixelFormat;
	public int m_Width;
	public int m_Height;
	public byte[] m_Plane0;
	public byte[] m_Plane1;
	public byte[] m_Plane2;
	public byte[] m_Plane3;
	public int m_Pitch0;
	public int m_Pitch1;
	public int m_Pitch2;
	public int m_Pitch3;
}
