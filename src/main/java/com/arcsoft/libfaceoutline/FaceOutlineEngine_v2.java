/*
 * Wraps the second native face landmark engine and defines its int mode word with helpers that set
 * one field of it. The word has five disjoint fields: strategy flags in bits 0-11, landmark
 * product in 12-15, performance in 16-19, landmark level in 20-23 and image/video in 24-27.
 * Because the fields never overlap, the helpers can be chained in any order. As in v1, every call
 * except init and getVersionStatus is skipped and returns 0 while m_FaceOutlineEng is 0, and every
 * public method synchronizes on the instance.
 */
package com.arcsoft.libfaceoutline;

public class FaceOutlineEngine_v2 {
	private long m_FaceOutlineEng = 0;

	/**
	 * Filter modes for init or setFilterMode; FaceOutlineEngine's v2 path forwards the caller's
	 * value unchanged.
	 */
	public static final int ARC_FL_MODE_FT_NORMAL                              = 0;
	public static final int ARC_FL_MODE_FT_HUMAN                               = 1;

	public static final int ARC_FL_MODE_PF_RESERVE0                            =  0x00000;
	public static final int ARC_FL_MODE_PF_HIGH                                =  0x10000;
	public static final int ARC_FL_MODE_PF_LOW                                 =  0x20000;
	public static final int ARC_FL_MODE_PF_RESERVE3                            =  0x30000;

	/**
	 * The v2 masks are four bits wide, unlike v1's 0x30000 and 0x300000, but each field has the
	 * same defined values.
	 */
	public static final int ARC_FL_MODE_PF_MASK                                =  0x000F0000;

	public static final int ARC_FL_MODE_LM_FST                                 =  0x100000;
	public static final int ARC_FL_MODE_LM_NOR                                 =  0x200000;
	public static final int ARC_FL_MODE_LM_HIGH                                =  0x300000;
	public static final int ARC_FL_MODE_LM_MASK                                =  0x00F00000;

	//base strategy decide mask
	public static final int ARC_FL_SMODE_MASK                                  =  0xFFF;
	/**
	 * Strategy flags are single bits inside ARC_FL_SMODE_MASK and can be OR-ed, e.g. FACE | MOUTH
	 * = 0x41.
	 */
	public static final int ARC_FL_SMODE_FACE                                  =  0x01;
	public static final int ARC_FL_SMODE_MOUTH                                 =  0x40;
	public static final int ARC_FL_SMODE_FACE2D                                =  0x80;
	public static final int ARC_FL_SMODE_FACE_DECTECD                          =  0x20;

	//引擎的工作模式定义 可通过使用如下MACRO_ARC_FL_SET_MODE_*宏来设置
	public static final int ARC_FL_MODE_IV_MASK                                =  0xF000000;
	/**
	 * Both values share the IV field, so setting one replaces the other.
	 */
	public static final int ARC_FL_MODE_FOR_IMAGE				               =  0x1000000;
	public static final int ARC_FL_MODE_FOR_VIDEO                              =  0x2000000;

	public static final int ARC_FL_MODE_LM_PRODUCT_MASK                        =  0xF000;
	/**
	 * Product codes are whole values of the 0xF000 field, not flags, so setting one replaces any
	 * other.
	 */
	public static final int ARC_FL_MODE_LM_PRODUCT_BT                          =  0x2000;
	public static final int ARC_FL_MODE_LM_PRODUCT_DD                          =  0x3000;
	public static final int ARC_FL_MODE_LM_PRODUCT_60FPS                       =  0x5000;
	public static final int ARC_FL_MODE_LM_PRODUCT_HT                          =  0x1000;
	public static final int ARC_FL_MODE_LM_PRODUCT_RLR                         =  0x6000;
	public static final int ARC_FL_MODE_LM_PRODUCT_CS                          =  0x4000;


	/* 有效人脸状态值 DrumStaus */
	public static final int ARC_FL_DRUM_NORMAL_STATUS                            =   0;
	/**
	 * Values repeat across groups: 1 means left drum, nod, head shake, tongue up, eyebrow raise,
	 * mouth open and left-eye blink, so a value is read only against the group it belongs to.
	 */
	public static final int ARC_FL_DRUM_LEFT_STATUS                              =   1;
	public static final int ARC_FL_DRUM_RIGHT_STATUS                             =   2;
	/* 有效人脸状态值 ArcsoftFaceEmotion值 */
	public static final int ARC_FL_NOD_HEAD_STATUS                               =    1; /* 点头 */
	public static final int ARC_FL_HEAD_SHAKE_STATUS                             =    1; /* 摇头 */
	public static final int ARC_FL_HEAD_POSE_NORMAL                              =    0; /* 脸部姿态正常状态值 */
	public static final int ARC_FL_TONGUE_LEFT_STATUS                            =    4; /* 吐舌头 */
	public static final int ARC_FL_TONGUE_RIGHT_STATUS                           =    3;
	public static final int ARC_FL_TONGUE_UP_STATUS                              =    1;
	public static final int ARC_FL_TONGUE_DOWN_STATUS                            =    2;
	public static final int ARC_FL_TONGUE_NORMAL_STATUS                          =    0;
	/* 有效人脸状态值 ArcsoftFaceEyebrowStatus 值 */
	public static final int ARC_FL_EYEBROW_RAISE_STATUS                          =    1;  /* 1, 抬眉 */
	public static final int ARC_FL_EYEBROW_NORMAL_STATUS                         =    0;  /* 0, 正常 */
	/* 有效人脸状态值  ArcsoftFaceMouthStatus值 */
	public static final int ARC_FL_MOUTH_OPEN_STATUS                             =    1;  /* 1, 嘴巴张开  */
	public static final int ARC_FL_MOUTH_NORMAL_STATUS                           =    0;  /* 闭嘴 */
	/* 有效人脸状态 DrumStaus */
	public static final int ARC_Fl_DRUM_BOTH_STATUS                              =    3;
	/* 有效人脸状态值  ArcsoftFaceEyeStatus值 */
	public static final int ARC_FL_EYE_NORMAL_STATUS                           =  0;  /* 眼睛正常*/
	public static final int ARC_FL_LEFT_EYE_BLINK                              =  1;  /* 左眼眨眼*/
	public static final int ARC_FL_RIGHT_EYE_BLINK                             =  2;  /* 右眼眨眼*/
	/**
	 * 3 equals LEFT 1 | RIGHT 2, as ARC_Fl_DRUM_BOTH_STATUS 3 equals the drum LEFT 1 | RIGHT 2.
	 */
	public static final int ARC_FL_BOTH_EYES_BLINK_STATUS                      =  3;  /* 左右眼均眨眼*/

	public static final int ARC_FL_HEAD_NORM_ANGLE					           =  0;
	//人脸角度定义
	public static final int ARC_FL_FACE_ORIENT_0                               = 0x00;
	/**
	 * Each value is the angle in degrees, e.g. 0x5A = 90 and 0x10E = 270.
	 */
	public static final int ARC_FL_FACE_ORIENT_90                              = 0x5A;
	public static final int ARC_FL_FACE_ORIENT_180                             = 0xB4;
	public static final int ARC_FL_FACE_ORIENT_270                             = 0x10E;

	public static final int ARC_FL_PROFILE_DISABLE		= 0;
	public static final int ARC_FL_PROFILE_ENABLE  	= 1;

	/**
	 * Clears the Mask bits of mode and copies in only the Mask bits of values, keeping mode's
	 * other bits and dropping those of values. For example, BASE(0x2003000, 0xF000, 0x6000) =
	 * 0x2006000, and BASE(0, ARC_FL_MODE_PF_MASK, ARC_FL_MODE_LM_FST) = 0 because 0x100000 lies
	 * outside that mask.
	 */
	public static int MACRO_ARC_FL_SET_MODE_BASE(int mode, int Mask, int values) { return (((mode &(~Mask)) | (Mask &values))); }

	public static int MACRO_ARC_FL_SET_MODE_LM(int mode, int lm) { return MACRO_ARC_FL_SET_MODE_BASE(mode,ARC_FL_MODE_LM_MASK,lm); }

	public static int MACRO_ARC_FL_SET_MODE_PF(int mode, int pf) { return MACRO_ARC_FL_SET_MODE_BASE(mode,ARC_FL_MODE_PF_MASK,pf); }

	/**
	 * The strategy field is the whole low 12 bits, so smode replaces every strategy flag at once
	 * rather than adding to them.
	 */
	public static int MACRO_ARC_FL_SET_MODE_SMode(int mode, int smode) { return MACRO_ARC_FL_SET_MODE_BASE(mode,ARC_FL_SMODE_MASK,smode); }

	public static int MACRO_ARC_FL_SET_MODE_IV(int mode, int iv) { return MACRO_ARC_FL_SET_MODE_BASE(mode,ARC_FL_MODE_IV_MASK,iv); }

	public static int MACRO_ARC_FL_SET_MODE_LM_PRODUCT(int mode, int product){ return MACRO_ARC_FL_SET_MODE_BASE(mode,ARC_FL_MODE_LM_PRODUCT_MASK,product); }

	/**
	 * Sets product BT and IV image: BT4Image(0) = 0x1002000, while BT4Video(0) = 0x2002000.
	 */
	public static int MACRO_ARC_FL_SET_MODE_BT4Image(int mode) { return MACRO_ARC_FL_SET_MODE_IV(MACRO_ARC_FL_SET_MODE_LM_PRODUCT(mode, ARC_FL_MODE_LM_PRODUCT_BT), ARC_FL_MODE_FOR_IMAGE); }

	public static int MACRO_ARC_FL_SET_MODE_BT4Video(int mode) { return MACRO_ARC_FL_SET_MODE_IV(MACRO_ARC_FL_SET_MODE_LM_PRODUCT(mode, ARC_FL_MODE_LM_PRODUCT_BT), ARC_FL_MODE_FOR_VIDEO); }

	/**
	 * iv is masked, so only its bits 24-27 survive; DD(0, ARC_FL_MODE_FOR_VIDEO) = 0x2003000, the
	 * word FaceOutlineEngine uses.
	 */
	public static int MACRO_ARC_FL_SET_MODE_DD(int mode, int iv) {return MACRO_ARC_FL_SET_MODE_IV(MACRO_ARC_FL_SET_MODE_LM_PRODUCT(mode, ARC_FL_MODE_LM_PRODUCT_DD), iv); }

	/**
	 * Applies product HT, then iv, then smode; e.g. HT(0, ARC_FL_MODE_FOR_IMAGE, FACE | MOUTH) =
	 * 0x1001041.
	 */
	public static int MACRO_ARC_FL_SET_MODE_HT(int mode,int iv, int smode) { return MACRO_ARC_FL_SET_MODE_SMode(MACRO_ARC_FL_SET_MODE_IV(MACRO_ARC_FL_SET_MODE_LM_PRODUCT(mode,ARC_FL_MODE_LM_PRODUCT_HT), iv), smode);}

	/**
	 * RLR4Image(0) = 0x1006000 and RLR4Video(0) = 0x2006000.
	 */
	public static int MACRO_ARC_FL_SET_MODE_RLR4Image(int mode) { return MACRO_ARC_FL_SET_MODE_IV(MACRO_ARC_FL_SET_MODE_LM_PRODUCT(mode, ARC_FL_MODE_LM_PRODUCT_RLR), ARC_FL_MODE_FOR_IMAGE); }

	public static int MACRO_ARC_FL_SET_MODE_RLR4Video(int mode) { return MACRO_ARC_FL_SET_MODE_IV(MACRO_ARC_FL_SET_MODE_LM_PRODUCT(mode, ARC_FL_MODE_LM_PRODUCT_RLR), ARC_FL_MODE_FOR_VIDEO); }

	private static final String TAG = "FaceOutlineEngine_v2";

	public FaceOutlineEngine_v2() {

	}

	public synchronized int init(int detectFaceNumMax, int detectFaceOrient, int filterMode, int pMode, int videoMode) {
		int error = 0;
		// detectFaceOrient carries whatever int the caller gives, and FaceOutlineEngine puts its
		// composed mode word here. nativeInit gets no handle.
		error = nativeInit(detectFaceNumMax, detectFaceOrient, filterMode, pMode, videoMode);
		return error;
	}

	public synchronized int ProcessByRect(LandmarkOffscreen imgData, int img_width, OutlineInfo outInfo, int flag) {
		int nReturn = 0;
		if(0 != m_FaceOutlineEng) {
			// ProcessByRect and Process both forward flag but reach separate native entry points.
			nReturn = nativeProcessByRect(m_FaceOutlineEng, imgData, img_width, outInfo, flag);
		}

		return nReturn;
	}

	public synchronized int Process(LandmarkOffscreen imgData, int img_width, OutlineInfo outInfo, int flag) {
		int nReturn = 0;
		if(0 != m_FaceOutlineEng) {
			nReturn = nativeProcess(m_FaceOutlineEng, imgData, img_width, outInfo, flag);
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

	/**
	 * The argument goes to native_SetVIMode unchanged; no IV mask is applied on the Java side.
	 */
	public synchronized int setVIMode(int filterMode) {
		int nReturn = 0;
		if(0 != m_FaceOutlineEng) {
			nReturn = native_SetVIMode(m_FaceOutlineEng, filterMode);
		}
		return nReturn;
	}

	/**
	 * enable is forwarded unchanged; nothing here limits it to ARC_FL_PROFILE_DISABLE or
	 * ARC_FL_PROFILE_ENABLE.
	 */
	public synchronized int enableProfile(int enable) {
		int nReturn = 0;
		if(0 != m_FaceOutlineEng) {
			nReturn = native_EnableProfile(m_FaceOutlineEng, enable);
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
		// Loaded on first initialization of this class, which the facade triggers only for a
		// landmark version other than LANDMARK_V1.
		System.loadLibrary("face_outline_jni_v2");
	}

	private native int nativeInit(int detectFaceNumMax, int detectFaceOrient, int filterMode, int pMode, int videoMode);
	private native int nativeProcessByRect(long engine, LandmarkOffscreen imgData, int img_width, OutlineInfo outInfo, int flag);
	private native int nativeProcess(long engine, LandmarkOffscreen imgData, int img_width, OutlineInfo outInfo, int flag);
	private native int nativeUnInit(long engine);
	private native int native_SetFilterMode(long engine, int filterMode);
	private native int native_SetPMode(long engine, int pMode);
	private native int native_SetSmooth(long engine, int pMode);
	private native int native_SetVIMode(long engine, int pMode);
	private native int native_EnableProfile(long engine, int pMode);
	private native long native_GetVersionStatus();
}
