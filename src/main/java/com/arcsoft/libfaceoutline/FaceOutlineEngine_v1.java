/*
 * Wraps the first native face landmark engine: init configures it, Process fills an OutlineInfo
 * for one image, and the setters change modes afterwards. Every call except init and
 * getVersionStatus goes through m_FaceOutlineEng and is skipped, returning 0, while that handle is
 * 0; Java code here never assigns it. Every public method synchronizes on the instance, so calls
 * on one engine do not overlap.
 */
package com.arcsoft.libfaceoutline;

public class FaceOutlineEngine_v1 {
	private long m_FaceOutlineEng = 0;
	
	public static final int ARC_FL_MODE_FT_NORMAL                              =  0;
	public static final int ARC_FL_MODE_FT_HUMAN                               =  1;

	/**
	 * These face, mouth and face2D flags sit in the low byte, clear of the PF and LM fields.
	 */
	public static final int ARC_FL_MODE_FACE                                   =  0x01;
	public static final int ARC_FL_MODE_MOUTH                                  =  0x40;
	public static final int ARC_FL_MODE_FACE2D                                 =  0x80;

	/**
	 * pMode packs a performance field (PF_MASK 0x30000) and a landmark field (LM_MASK 0x300000);
	 * one value from each is OR-ed together, e.g. PF_HIGH | LM_NOR = 0x210000.
	 */
	public static final int ARC_FL_MODE_PF_RESERVE0                            =  0x00000;
	public static final int ARC_FL_MODE_PF_HIGH                                =  0x10000;
	public static final int ARC_FL_MODE_PF_LOW                                 =  0x20000;
	public static final int ARC_FL_MODE_PF_RESERVE3                            =  0x30000;
	public static final int ARC_FL_MODE_PF_MASK                                =  0x30000;

	public static final int ARC_FL_MODE_LM_FST                                 =  0x100000;
	public static final int ARC_FL_MODE_LM_NOR                                 =  0x200000;
	public static final int ARC_FL_MODE_LM_HIGH                                =  0x300000;
	public static final int ARC_FL_MODE_LM_MASK                                =  0x300000;

	private static final String TAG = "FaceOutlineEngine_v1";

	public FaceOutlineEngine_v1()
	{

	}

	public synchronized int init(int detectFaceNumMax, int detectFaceOrient, int filterMode, int pMode) {
		int error = 0;
		// nativeInit gets no handle; its int result is returned unchanged.
		error = nativeInit(detectFaceNumMax, detectFaceOrient, filterMode, pMode);
		return error;
	}

	public synchronized int Process(LandmarkOffscreen imgData, int img_width, OutlineInfo outInfo) {
		int nReturn = 0;
		if(0 != m_FaceOutlineEng) {
			nReturn = nativeProcess(m_FaceOutlineEng, imgData, img_width, outInfo);
		}
		
		return nReturn;
	}

	public synchronized int setFilterMode(int filterMode){
		int nReturn = 0;
		if(0 != m_FaceOutlineEng) {
			nReturn = native_SetFilterMode(m_FaceOutlineEng, filterMode);
		}
		return nReturn;
	}

	/**
	 * The parameter is named filterMode but is forwarded as the pMode value, such as the 0x110000
	 * that FaceOutlineEngine sets.
	 */
	public synchronized int setPMode(int filterMode){
		int nReturn = 0;
		if(0 != m_FaceOutlineEng) {
			nReturn = native_SetPMode(m_FaceOutlineEng, filterMode);
		}
		return nReturn;
	}

	public synchronized int setSmooth(int filterMode) {
		int nReturn = 0;
		if(0 != m_FaceOutlineEng) {
			nReturn = native_SetSmooth(m_FaceOutlineEng, filterMode);
		}
		return nReturn;
	}

	public synchronized int unInit() {
		int nReturn = 0;
		if(0 != m_FaceOutlineEng) {
			nReturn = nativeUnInit(m_FaceOutlineEng);
		}
		
		return nReturn;
	}
	
	public synchronized long getVersionStatus() {
		long ret = native_GetVersionStatus();
		
		return ret;
	}

	static {
		// Runs on first initialization of this class, which FaceOutlineEngine triggers only when
		// built with LANDMARK_V1.
		System.loadLibrary("face_outline_jni_v1");
	}
	
	private native int nativeInit(int detectFaceNumMax, int detectFaceOrient, int filterMode, int pMode);
	private native int nativeProcess(long engine, LandmarkOffscreen imgData, int img_width, OutlineInfo outInfo);
	private native int nativeUnInit(long engine);
	private native int native_SetFilterMode(long engine, int filterMode);
	private native int native_SetPMode(long engine, int pMode);
	private native int native_SetSmooth(long engine, int pMode);
	private native long native_GetVersionStatus();
}
