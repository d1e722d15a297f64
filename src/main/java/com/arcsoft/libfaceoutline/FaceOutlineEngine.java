/*
 * Picks one of two native landmark engines at construction and forwards init, processing, teardown
 * and version calls to it while holding the facade's lock. Only LANDMARK_V1 picks v1; any other
 * value, LANDMARK_V2 included, picks v2, and the other engine field stays null. On the v1 path
 * videoMode and the process flag are ignored. On the v2 path a fixed work mode replaces
 * detectFaceOrient.
 */
package com.arcsoft.libfaceoutline;

public class FaceOutlineEngine {
    public static final int LANDMARK_V1 = 1;
    public static final int LANDMARK_V2 = 2;
    private int mUseLandmarkVersion = -1;
    private FaceOutlineEngine_v1 mV1Engine = null;
    private FaceOutlineEngine_v2 mV2Engine = null;

    public static final long ARC_FL_VERSION_MASK_RC = 0x3f;
    public static final long ARC_FL_VERSION_MASK_TIMESTAMP = 0x4;
    public static final long ARC_FL_VERSION_MASK_WATERMARK = 0x8;
    public static final int ARC_FL_CAMERA_REAR  = 0;
    public static final int ARC_FL_CAMERA_FRONT = 1;
    public static final int ARC_FL_DEVICE_ORIENT_0   = 1;
    public static final int ARC_FL_DEVICE_ORIENT_90  = 2;
    public static final int ARC_FL_DEVICE_ORIENT_180 = 3;
    public static final int ARC_FL_DEVICE_ORIENT_270 = 4;
    public static final int ARC_FL_ORIENT_BASE_IMAGE = 1;
    public static final int ARC_FL_ORIENT_BASE_DEVICE_ROLL = 2;

    private static final String TAG = "FaceOutlineEngine";

    public FaceOutlineEngine(int landmarkVersion)
    {
        mUseLandmarkVersion = landmarkVersion;
        // Every later method repeats this test against the unchanged mUseLandmarkVersion, so only
        // the engine created here is ever used.
        if (FaceOutlineEngine.LANDMARK_V1 == mUseLandmarkVersion) {
            mV1Engine = new FaceOutlineEngine_v1();
        } else {
            mV2Engine = new FaceOutlineEngine_v2();
        }
    }

    public synchronized int init(int detectFaceNumMax, int detectFaceOrient, int filterMode, int pMode, int videoMode) {
        int res = 0;

        if (FaceOutlineEngine.LANDMARK_V1 == mUseLandmarkVersion) {
            res = mV1Engine.init(detectFaceNumMax, detectFaceOrient, filterMode, pMode);
            // After init, v1's pMode is overwritten with PF_HIGH | LM_FST = 0x10000 | 0x100000 =
            // 0x110000 and its filter mode with FT_NORMAL, so the caller's values only reach
            // native init; both setters do nothing if v1 holds no handle.
            mV1Engine.setPMode(FaceOutlineEngine_v1.ARC_FL_MODE_PF_HIGH | FaceOutlineEngine_v1.ARC_FL_MODE_LM_FST);
            mV1Engine.setFilterMode(FaceOutlineEngine_v1.ARC_FL_MODE_FT_NORMAL);
        } else {
            // the v2 engine takes its work mode in place of the face orientation
            int mode = FaceOutlineEngine_v2.MACRO_ARC_FL_SET_MODE_DD(0, FaceOutlineEngine_v2.ARC_FL_MODE_FOR_VIDEO);
            // mode = DD(0, FOR_VIDEO) sets the product field to 0x3000 and the IV field to
            // 0x2000000, giving 0x2003000.
            res = mV2Engine.init(detectFaceNumMax, mode, filterMode, pMode, videoMode);
        }

        return res;
    }

    public synchronized int ProcessByRect(LandmarkOffscreen imgData, int img_width, OutlineInfo outInfo, int flag) {
        int error = 0;

        if (FaceOutlineEngine.LANDMARK_V1 == mUseLandmarkVersion) {
            // v1 has no by-rect entry point, so this is the same call as Process and flag is
            // dropped.
            error = mV1Engine.Process(imgData, img_width, outInfo);
        } else {
            error = mV2Engine.ProcessByRect(imgData, img_width, outInfo, flag);
        }

        return error;
    }

    public synchronized int Process(LandmarkOffscreen imgData, int img_width, OutlineInfo outInfo, int flag) {
        int error = 0;

        if (FaceOutlineEngine.LANDMARK_V1 == mUseLandmarkVersion) {
            error = mV1Engine.Process(imgData, img_width, outInfo);
        } else {
            error = mV2Engine.Process(imgData, img_width, outInfo, flag);
        }

        return error;
    }

    public synchronized int unInit() {
        int error = 0;

        if (FaceOutlineEngine.LANDMARK_V1 == mUseLandmarkVersion) {
            error = mV1Engine.unInit();
        } else {
            error = mV2Engine.unInit();
        }

        return error;
    }

    /**
     * Works without a live handle, since neither engine passes one to its native version call.
     */
    public synchronized long getVersionStatus() {
        if (FaceOutlineEngine.LANDMARK_V1 == mUseLandmarkVersion) {
            return mV1Engine.getVersionStatus();
        }

        return mV2Engine.getVersionStatus();
    }
}
