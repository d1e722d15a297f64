/*
 * Wraps a native facial-sticker engine behind one Java object that holds the engine handle and
 * forwards calls through JNI. Most public methods take m_Lock, check that m_ArcEng is nonzero,
 * call the matching native method with that handle, log a nonzero result and return it. When the
 * handle is zero the native side is not touched, and 0, null or false comes back instead.
 * DestroyEngine resets the handle to zero, so every guarded call after it is skipped. Two
 * pure-Java helpers compute where a quarter-turned preview image sits inside a viewport, either
 * fully visible (fit-in) or fully covering it (fit-out).
 */
package com.arcsoft.libfacialsticker.jni;

import android.graphics.Point;
import android.graphics.Rect;

import com.arcsoft.libarccommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarccommon.parameters.MPOINTF;
import com.arcsoft.libarccommon.parameters.MRECT;
import com.arcsoft.libarccommon.utils.ArcLog;
import com.arcsoft.libfacialsticker.parameters.CreatePenParam;
import com.arcsoft.libfacialsticker.parameters.CurPenActionInfo;
import com.arcsoft.libfacialsticker.parameters.FacialDrawableRectInfo;
import com.arcsoft.libfacialsticker.parameters.RegisterFaceParam;

public class ArcFacialSticker{

    private static final String TAG = "ArcSoft_" + ArcFacialSticker.class.getSimpleName();

    public static final int ASF_MAX_VISIBLE_FACE_NUM = 3;

    /**
     * Native engine handle, passed as the first argument to every native call except the version
     * and CreateEngine calls. A value of 0 means no engine and makes the guarded wrappers skip the
     * native call; DestroyEngine resets it to 0.
     */
    private long m_ArcEng = 0;
    /**
     * Read only by getAlgorithmEng.
     */
    private long m_AlgorithmEng = 0;

    /**
     * Monitor that serializes the wrappers that take it, so their native calls on one handle never
     * overlap and none of them sees the handle while DestroyEngine is clearing it.
     */
    private Object m_Lock = new Object();

    static {
        // Runs once when the class is initialized; if the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown then, before any instance exists.
        System.loadLibrary("arc_facialsticker_jni");
    }

    //----------------------- native 方法 begin -----------------------
    private native String native_GetVersion();

    private native boolean native_IsSuppotedPauseResume(long handle);

    /**
     * Unlike the other engine calls, this one takes no handle and returns only a status code.
     */
    private native int native_CreateEngine();

    private native String native_CreatePenAction(long handle, CreatePenParam pParam);

    private native int native_RegisterFace(long handle, RegisterFaceParam pParam);

    private native int native_Initialize(long handle, String appId);

    private native int native_Process(long handle, ASVLOFFSCREEN pImgInOff, int frameNum, Point[] inFaceOrients, int faceNum, Rect[] inFaceRects, float[] inFaceScores, int[] action);

    private native boolean native_IsPointInFaceRect(long handle, MPOINTF pPoint);

    private native int native_RemovePen(long handle, String penId);

    private native int native_RestorePen(long handle, String penId);

    private native int native_GetVisiblePen(long handle, CurPenActionInfo pCurActionPenInfo);

    private native int native_GetAllFacialDrawableRect(long handle, FacialDrawableRectInfo pFacialRectInfo);

    private native int native_ClearAllPen(long handle);

    private native int native_ClearFaceInfo(long handle);

    private native int native_RestoreFaceInfo(long handle);

    private native int native_SaveFaceInfo(long handle);

    private native int native_DestroyEngine(long handle);

    private native int native_TouchBegin(long handle, String penId, MPOINTF pPoint,float [] result);

    private native int native_TouchMove(long handle, String penId, MPOINTF pPoint,float [] result);

    private native int native_TouchEnd(long handle, String penId, MPOINTF pPoint,float [] result);

    private native int native_SetProcessInfo(long handle, int w, int h, MRECT rcImageV2origin, boolean previewMaskHorizontal, int rotationV2ZeroDegree);

    private native int native_Uninitialize(long handle);

    private native int native_SetFaceDrawableExpandScale(long handle, float padding_left, float padding_top, float padding_right, float padding_bottom);
    //----------------------- native 方法 end -----------------------

    public ArcFacialSticker() {}

    /**
     * 获取SDK版本信息
     * @return SDK的版本信息描述
     */
    public String GetVersion() {
        // Needs no engine handle and does not take m_Lock.
        return native_GetVersion();
    }

    public boolean IsSuppotedPauseResume() {
        // Reads the handle without taking m_Lock; with no engine it reports false rather than
        // calling native code.
        if (0 != m_ArcEng) {
            return native_IsSuppotedPauseResume(m_ArcEng);
        }
        return false;
    }

    /**
     * 初始化引擎
     * @return 错误码
     */
    public int CreateEngine() {
        // The native result is returned as-is and also logged when nonzero; this method neither
        // checks nor stores m_ArcEng.
        synchronized (m_Lock) {
            int res = native_CreateEngine();
            if (0 != res) {
                ArcLog.e(TAG, "CreateEngine error, res = " + res);
            }
            return res;
        }
    }

    public String CreatePenAction(CreatePenParam pParam) {
        synchronized (m_Lock) {
            if (0 != m_ArcEng) {
                return native_CreatePenAction(m_ArcEng, pParam);
            }
            // With no engine, null is returned instead of a pen id, so callers must check for null
            // before passing it on to RemovePen, TouchBegin and the like.
            return null;
        }
    }

    public int RegisterFace(RegisterFaceParam pParam) {
        synchronized (m_Lock) {
            // Starts at 0, so a missing engine yields the same value as a successful native call;
            // this pattern repeats in the wrappers below, and callers cannot tell a skipped call
            // from a success by the result alone.
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_RegisterFace(m_ArcEng, pParam);
                if (0 != res) {
                    ArcLog.e(TAG, "RegisterFace error, res = " + res);
                }
            }
            return res;
        }
    }

    public int Initialize(String appId) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_Initialize(m_ArcEng, appId);
                if (0 != res) {
                    ArcLog.e(TAG, "Initialize error, res = " + res);
                }
            }
            return res;
        }
    }

    /**
     * 处理一帧图像及其人脸信息
     * @param pImgInOff 需要检测的图像数据
     * @param frameNum 图片的frame number
     * @param inFaceOrients 需要检测的每个人脸的方向
     * @param faceNum 需要检测的人脸个数
     * @param inFaceRects 需要检测的每个人脸的rect
     * @param inFaceScores 需要检测的每个人脸的置信度
     * @param action 传给引擎的动作数据
     * @return 错误码
     */
    public int  Process(ASVLOFFSCREEN pImgInOff, int frameNum, Point[] inFaceOrients, int faceNum, Rect[] inFaceRects, float[] inFaceScores, int[] action) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                // The arrays and faceNum go straight to native code with no length checks here, so
                // the caller must keep faceNum consistent with the lengths of inFaceOrients,
                // inFaceRects and inFaceScores.
                res = native_Process(m_ArcEng, pImgInOff, frameNum, inFaceOrients, faceNum, inFaceRects, inFaceScores, action);
                if (0 != res) {
                    ArcLog.e(TAG, "Process error, res = " + res);
                }
            }
            return res;
        }
    }

    public boolean IsPointInFaceRect(MPOINTF pPoint) {
        synchronized (m_Lock) {
            if (0 != m_ArcEng) {
                return native_IsPointInFaceRect(m_ArcEng, pPoint);
            }
            // A false result here can mean either that there is no engine or that the point was
            // not inside a face region.
            return false;
        }
    }

    public int RemovePen(String penId) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_RemovePen(m_ArcEng, penId);
                if (0 != res) {
                    ArcLog.e(TAG, "RemovePen error, res = " + res);
                }
            }
            return res;
        }
    }

    public int RestorePen(String penId) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_RestorePen(m_ArcEng, penId);
                if (0 != res) {
                    ArcLog.e(TAG, "RestorePen error, res = " + res);
                }
            }
            return res;
        }
    }

    public int GetVisiblePen(CurPenActionInfo pCurActionPenInfo) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_GetVisiblePen(m_ArcEng, pCurActionPenInfo);
                if (0 != res) {
                    ArcLog.e(TAG, "GetVisiblePen error, res = " + res);
                }
            }
            return res;
        }
    }

    public int GetAllFacialDrawableRect(FacialDrawableRectInfo pFacialRectInfo) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_GetAllFacialDrawableRect(m_ArcEng, pFacialRectInfo);
                if (0 != res) {
                    ArcLog.e(TAG, "GetAllFacialDrawableRect error, res = " + res);
                }
            }
            return res;
        }
    }

    public int ClearAllPen() {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_ClearAllPen(m_ArcEng);
                if (0 != res) {
                    ArcLog.e(TAG, "ClearAllPen error, res = " + res);
                }
            }
            return res;
        }
    }

    public int ClearFaceInfo()
    {
        // Unlike the other wrappers, this one, RestoreFaceInfo and SaveFaceInfo return the native
        // result without logging a nonzero value.
        synchronized (m_Lock) {
            int res=0;
            if (0 != m_ArcEng)
            {
                res = native_ClearFaceInfo(m_ArcEng);
            }
            return res;
        }
    }

    public  int RestoreFaceInfo(){
        synchronized (m_Lock) {
            int res=0;
            if (0 != m_ArcEng)
            {
                res = native_RestoreFaceInfo(m_ArcEng);
            }
            return res;
        }
    }

    public   int SaveFaceInfo(){
        synchronized (m_Lock) {
            int res=0;
            if (0 != m_ArcEng)
            {
                res = native_SaveFaceInfo(m_ArcEng);
            }
            return res;
        }
    }

    public int DestroyEngine() {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_DestroyEngine(m_ArcEng);
                // Cleared right after the native call whatever its result, so every guarded
                // wrapper afterward skips native code and a second DestroyEngine returns 0 without
                // calling native code again.
                m_ArcEng = 0;
                if (0 != res) {
                    ArcLog.e(TAG, "DestroyEngine error, res = " + res);
                }
            }
            return res;
        }
    }

    /**
     * TouchBegin, TouchMove and TouchEnd share one shape: the pen id, the point and the caller's
     * result array go to native code under the lock. Each call is serialized with the other
     * guarded calls, though another call may still run between two steps of one stroke.
     */
    public int TouchBegin(String penId, MPOINTF pPoint,float [] result) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_TouchBegin(m_ArcEng, penId, pPoint,result);
                if (0 != res) {
                    ArcLog.e(TAG, "TouchBegin error, res = " + res);
                }
            }
            return res;
        }
    }

    public int TouchMove(String penId, MPOINTF pPoint,float [] result) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_TouchMove(m_ArcEng, penId, pPoint,result);
                if (0 != res) {
                    ArcLog.e(TAG, "TouchMove error, res = " + res);
                }
            }
            return res;
        }
    }

    public int TouchEnd(String penId, MPOINTF pPoint ,float [] result) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_TouchEnd(m_ArcEng, penId, pPoint,result);
                if (0 != res) {
                    ArcLog.e(TAG, "TouchEnd error, res = " + res);
                }
            }
            return res;
        }
    }


    public int SetProcessInfo(int w, int h, MRECT rcImageV2origin, boolean previewMaskHorizontal, int rotationV2ZeroDegree) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_SetProcessInfo(m_ArcEng, w, h, rcImageV2origin, previewMaskHorizontal, rotationV2ZeroDegree);
                if (0 != res) {
                    ArcLog.e(TAG, "SetProcessInfo error, res = " + res);
                }
            }
            return res;
        }
    }

    public int Uninitialize() {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_Uninitialize(m_ArcEng);
                if (0 != res) {
                    ArcLog.e(TAG, "Uninitialize error, res = " + res);
                }
            }
            return res;
        }
    }

    /**
     * 设置人脸框区域相对应元素的放大倍数
     * @param padding_left 左边界倍数
     * @param padding_top 上边界倍数
     * @param padding_right 右边界倍数
     * @param padding_bottom 底边界倍数
     * @return 错误码
     */
    public int SetFaceDrawableExpandScale(float padding_left, float padding_top, float padding_right, float padding_bottom) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                // The four factors are passed to native code without any range check here.
                res = native_SetFaceDrawableExpandScale(m_ArcEng, padding_left, padding_top, padding_right, padding_bottom);
                if (0 != res) {
                    ArcLog.e(TAG, "SetFaceDrawableExpandScale error, res = " + res);
                }
            }
            return res;
        }
    }

    public long getAlgorithmEng() {
        // Does not take m_Lock.
        return m_AlgorithmEng;
    }

    /*
    展示区域比图片区域大时：先按短边和展示区域进行校准，然后再按长边进行校准，可以保证图片显示完全，但会有黑边
    展示区域比图片区域小时：同样按照以上规则进行比较，最终校准后可能居中显示，也会有黑边
    * */
    public MRECT getFitInImageRect(int viewport_w, int viewport_h, int previewWidth, int previewHeight)
    {
        ArcLog.d(TAG, "getFitOutImageRect in");
        ArcLog.d(TAG, "getFitOutImageRect viewport_w = " + viewport_w + ", viewport_h = " + viewport_h);
        ArcLog.d(TAG, "getFitOutImageRect previewWidth = " + previewWidth + ", previewHeight = " + previewHeight);
        MRECT rcImageProcess = new MRECT();
        // Checked only after the MRECT is allocated; any nonpositive size makes the method return
        // null, so callers must handle null.
        if(viewport_w <= 0 || viewport_h <= 0 || previewWidth <= 0 || previewHeight <= 0)
            return null;
        // Viewport width is divided by preview height and viewport height by preview width, which
        // treats the preview as turned a quarter turn. The resulting rect's width therefore scales
        // previewHeight, and its height scales previewWidth.
        double ratio = viewport_w*1.0/previewHeight;
        double ratio2 = viewport_h*1.0/previewWidth;
        // Keeping the smaller scale makes the whole image fit. For example, a 1080x2340 viewport
        // and a 1280x720 preview give ratio 1.5 and ratio2 1.828125, so 1.5 is kept, giving w =
        // 1080 and h = 1920.
        if (ratio >= ratio2)
            ratio = ratio2;
        // The casts truncate toward zero, so w and h can fall up to one pixel short of the exact
        // scaled size.
        int w = (int)(ratio*previewHeight);
        int h = (int)(ratio*previewWidth);
        // Shifting right by one halves the leftover space to center the image. In the example,
        // left = 0 and top = (2340 - 1920) >> 1 = 210, so the rect is [0, 210, 1080, 2130] with
        // bars above and below.
        rcImageProcess.left = (viewport_w - w)>>1;
        rcImageProcess.top = (viewport_h - h)>>1;

        rcImageProcess.right = rcImageProcess.left + w;
        rcImageProcess.bottom = rcImageProcess.top + h;

        ArcLog.d(TAG, "getFitOutImageRect out, rcImageProcess = [L: " + rcImageProcess.left + ", T: " + rcImageProcess.top
                + ", R: " + rcImageProcess.right + ", B: " + rcImageProcess.bottom + "]");
        return rcImageProcess;
    }

    public MRECT getFitOutImageRect(int viewport_w, int viewport_h, int previewWidth, int previewHeight)
    {
        ArcLog.d(TAG, "getFitOutImageRect in");
        ArcLog.d(TAG, "getFitOutImageRect viewport_w = " + viewport_w + ", viewport_h = " + viewport_h);
        ArcLog.d(TAG, "getFitOutImageRect previewWidth = " + previewWidth + ", previewHeight = " + previewHeight);
        MRECT rcImageProcess = new MRECT();
        // Returns null for any nonpositive size, the same as getFitInImageRect.
        if(viewport_w <= 0 || viewport_h <= 0 || previewWidth <= 0 || previewHeight <= 0)
            return null;
        double ratio = viewport_w*1.0/previewHeight;
        double ratio2 = viewport_h*1.0/previewWidth;
        // Keeping the larger scale makes the image cover the whole viewport. With the same
        // 1080x2340 viewport and 1280x720 preview, 1.828125 is kept, giving w = (int)1316.25 =
        // 1316 and h = 2340.
        if (ratio < ratio2)
            ratio = ratio2;
        int w = (int)(ratio*previewHeight);
        int h = (int)(ratio*previewWidth);
        // The offset is negative when the image overflows: (1080 - 1316) >> 1 = -118, so the rect
        // is [-118, 0, 1198, 2340]. For an odd negative difference the arithmetic shift rounds
        // down, so -237 >> 1 = -119.
        rcImageProcess.left = (viewport_w - w)>>1;
        rcImageProcess.top = (viewport_h - h)>>1;

        rcImageProcess.right = rcImageProcess.left + w;
        rcImageProcess.bottom = rcImageProcess.top + h;

        ArcLog.d(TAG, "getFitOutImageRect out, rcImageProcess = [L: " + rcImageProcess.left + ", T: " + rcImageProcess.top
                + ", R: " + rcImageProcess.right + ", B: " + rcImageProcess.bottom + "]");
        return rcImageProcess;
    }

}
