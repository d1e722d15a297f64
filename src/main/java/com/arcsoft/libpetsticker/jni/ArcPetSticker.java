/*
 * Wraps a native pet-sticker engine behind JNI: the static block loads the native library, and
 * each public engine method takes the per-instance lock, checks that the handle in m_ArcEng is
 * nonzero, forwards its arguments plus that handle to a matching private native method, and logs
 * any nonzero status before returning it. The handle is state shared by all of these calls;
 * DestroyEngine resets it to 0, after which every handle-gated call skips the native side.
 * GetVersion, getAlgorithmEng and the two getFit...ImageRect helpers run without the lock, and the
 * two helpers compute pure geometry with no native call.
 */
package com.arcsoft.libpetsticker.jni;

import com.arcsoft.libarccommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarccommon.parameters.ArcInterger;
import com.arcsoft.libarccommon.parameters.MPOINT;
import com.arcsoft.libarccommon.parameters.MPOINTF;
import com.arcsoft.libarccommon.parameters.MRECT;
import com.arcsoft.libarccommon.utils.ArcLog;
import com.arcsoft.libpetsticker.parameters.ASPSInitInfo;
import com.arcsoft.libpetsticker.parameters.ASPSPenActionID;
import com.arcsoft.libpetsticker.parameters.ASPSPetInfoArray;
import com.arcsoft.libpetsticker.parameters.ASPSTemplateInfo;
import com.arcsoft.libpetsticker.parameters.CurPenActionInfo;
import com.arcsoft.libpetsticker.parameters.PetDrawableRectInfo;

public class ArcPetSticker {
    private static final  String TAG = "ArcSoft_ArcPetSticker";

    public static final int ASP_MAX_FACE_NUM = 10;
    public static final int ASP_VISIBLE_LINE_MAX_COUNT = 256;

    /**
     * Native engine handle, passed as the first argument to every native call except version and
     * creation; zero means no engine, and each wrapper tests it under m_Lock before calling down.
     * The Java code here writes it only in the constructor and in DestroyEngine, both times to 0.
     */
    private long m_ArcEng;
    /**
     * Returned as-is by getAlgorithmEng without taking m_Lock; the Java code here sets it only to
     * 0, in the constructor.
     */
    private long m_AlgorithmEng;
    /**
     * Per-instance monitor that serializes every handle-based native call, so two threads can't
     * drive the same engine at once or race with DestroyEngine clearing the handle.
     */
    private Object m_Lock;

    static {
        // Runs once at class initialization so the native methods below can be bound; if the
        // library can't be loaded, class initialization fails with an UnsatisfiedLinkError and no
        // instance can be made.
        System.loadLibrary("arc_petsticker_jni");
    }

    /**
     * Starts with both handles at 0, so every handle-gated call is a no-op until a nonzero handle
     * is present.
     */
    public ArcPetSticker(){
        m_ArcEng = 0;
        m_AlgorithmEng = 0;
        m_Lock = new Object();
    }

    /**
     * Unlike the other engine calls, this one doesn't test m_ArcEng first and assigns nothing in
     * Java; only the native status code comes back, and a nonzero code is logged.
     */
    public int CreateEngine(){
        synchronized (m_Lock) {
            int res = native_CreateEngine();
            if (res != 0) {
                ArcLog.e(TAG, "CreateEngine error, res = " + res);
            }

            return res;
        }
    }

    /**
     * Returns 0 without a native call when no engine handle is present, so a 0 result alone
     * doesn't show that initialization ran; the same holds for Process, ProcessCapture,
     * SetProcessInfo, the pen and touch calls, SetFaceDrawableExpandScale, GetAllPetDrawableRect,
     * Uninitialize and DestroyEngine.
     */
    public int Initialize(ASPSInitInfo initInfo){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_Initialize(m_ArcEng, initInfo);
                if (res != 0) {
                    ArcLog.e(TAG, "Initialize error, res = " + res);
                }
            }

            return res;
        }
    }

    /**
     * imgData and processMode are handed to native unchanged; no Java-side checking of the frame
     * or the mode happens here.
     */
    public int Process(ASVLOFFSCREEN imgData, int processMode) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_Process(m_ArcEng, imgData, processMode);
                if (res != 0) {
                    ArcLog.e(TAG, "Process error, res = " + res);
                }
            }

            return res;
        }
    }

    /**
     * petInfoArray is passed to native as given, and this wrapper reads nothing back from it. A
     * nonzero result is logged with the same message text as Process.
     */
    public int ProcessCapture( ASVLOFFSCREEN imgData, ASPSPetInfoArray petInfoArray) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_ProcessCapture(m_ArcEng, imgData, petInfoArray);
                if (res != 0) {
                    ArcLog.e(TAG, "Process error, res = " + res);
                }
            }

            return res;
        }
    }

    /**
     * Forwards the preview size, detected rectangle, single/multi switch flag and detect
     * orientation in one native call; none of them are validated here.
     */
    public int SetProcessInfo(int previewWidth,
                               int previewHeight,
                               MRECT rcDetected,
                               boolean bSingleMultiSwitch,
                               int detectOrient){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_SetProcessInfo(m_ArcEng,
                        previewWidth,
                        previewHeight,
                        rcDetected,
                        bSingleMultiSwitch,
                        detectOrient);
                if (res != 0) {
                    ArcLog.e(TAG, "SetProcessInfo error, res = " + res);
                }
            }

            return res;
        }
    }

    /**
     * Returns the native string directly, with no status logging; null comes back when there is no
     * engine handle, so a null result means no id was produced for the touch or pen calls.
     */
    public  String CreatePenAction(MPOINTF pt){
        synchronized (m_Lock) {
            if (0 != m_ArcEng) {
                return native_CreatePenAction(m_ArcEng, pt);
            } else {
                return null;
            }
        }
    }

    /**
     * sCurActionInfo goes to native as given; the wrapper itself reads none of its fields.
     */
    public int GetVisiblePen(CurPenActionInfo sCurActionInfo){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_GetVisiblePen(m_ArcEng, sCurActionInfo);
                if (res != 0) {
                    ArcLog.e(TAG, "GetVisiblePen error, res = " + res);
                }
            }

            return res;
        }
    }

    /**
     * The three touch calls share one shape: an id string, the current point and a float array go
     * to native under the lock, and a nonzero status is logged. Nothing in Java tracks which id is
     * mid-stroke, so any begin/move/end ordering is left to the caller and the native side.
     */
    public int TouchBegin(String strId, MPOINTF ptCurrent, float []index){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_TouchBegin(m_ArcEng, strId, ptCurrent, index);
                if (res != 0) {
                    ArcLog.e(TAG, "TouchBegin error, res = " + res);
                }
            }

            return res;
        }
    }

    public int TouchMove(String strId, MPOINTF ptCurrent, float []index){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_TouchMove(m_ArcEng, strId, ptCurrent, index);
                if (res != 0) {
                    ArcLog.e(TAG, "TouchMove error, res = " + res);
                }
            }

            return res;
        }
    }

    public int TouchEnd(String strId, MPOINTF ptCurrent, float []index){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_TouchEnd(m_ArcEng, strId, ptCurrent, index);
                if (res != 0) {
                    ArcLog.e(TAG, "TouchEnd error, res = " + res);
                }
            }

            return res;
        }
    }

    /**
     * RemovePen and RestorePen both forward only the id string; unlike the template calls, they
     * return 0, not 2, when no engine handle exists.
     */
    public int RemovePen(String strId){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_RemovePen(m_ArcEng, strId);
                if (res != 0) {
                    ArcLog.e(TAG, "RemovePen error, res = " + res);
                }
            }

            return res;
        }
    }

    public int RestorePen(String strId){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_RestorePen(m_ArcEng, strId);
                if (res != 0) {
                    ArcLog.e(TAG, "RestorePen error, res = " + res);
                }
            }

            return res;
        }
    }

    public int ClearAllPen(){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_ClearAllPen(m_ArcEng);
                if (res != 0) {
                    ArcLog.e(TAG, "ClearAllPen error, res = " + res);
                }
            }

            return res;
        }
    }

    /**
     * The four float factors pass straight to native with no range check here.
     */
    public int SetFaceDrawableExpandScale(float left,float top,float right,float bottom){
        synchronized ( m_Lock ){
            int res = 0 ;
            if ( 0 != m_ArcEng ){
                res = native_SetFaceDrawableExpandScale( m_ArcEng , left , top , right , bottom );
                if ( 0 != res ){
                    ArcLog.e( TAG , "SetFaceDrawableExpandScale error, res = " + res);
                }
            }
            return res;
        }
    }

    /**
     * This method and GetTemplateCount, GetTemplateInfo, SaveTemplate, RemoveTemplate,
     * RemoveAllTemplate, RestoreTemplate, RestorePetInfo and ClearPetInfo return 2 instead of 0
     * when m_ArcEng is 0, and log that case, so a missing engine shows up as a nonzero status.
     * Example: after DestroyEngine, SavePetInfo returns 2 without reaching native code.
     */
    public int SavePetInfo(){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_SavePetInfo(m_ArcEng);
                if (res != 0) {
                    ArcLog.e(TAG, "SavePetInfo error, res = " + res);
                }
            } else {
                // engine not created
                res = 2;
                ArcLog.e(TAG, "SavePetInfo error, m_ArcEng = null");
            }
            return res;
        }
    }

    /**
     * templateCount is an ArcInterger holder passed to native; this.m_Lock is the same monitor the
     * other methods lock on.
     */
    public int GetTemplateCount( ArcInterger templateCount  ){
        synchronized (this.m_Lock) {
            int res = 0;
            if (0 != this.m_ArcEng) {
                res = this.native_GetTemplateCount(this.m_ArcEng, templateCount );
                if (res != 0) {
                    ArcLog.e(TAG, "GetTemplateCount error, res = " + res);
                }
            } else {
                // engine not created
                res = 2;
                ArcLog.e(TAG, "GetTemplateCount error, m_ArcEng = null");
            }
            return res;
        }
    }

    /**
     * temp and size are forwarded together as given, and nothing is read back in Java.
     */
    public int GetTemplateInfo(ASPSTemplateInfo []temp , int size) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_GetTemplateInfo(m_ArcEng, temp, size);
                if (res != 0) {
                    ArcLog.e(TAG, "GetTemplateInfo error, res = " + res);
                }
            } else {
                // engine not created
                res = 2;
                ArcLog.e(TAG, "GetTemplateInfo error, m_ArcEng = null");
            }
            return res;
        }
    }

    /**
     * Bundles the template, the current pen action, the image and detection geometry, the mode
     * flags and two touch-point arrays into one native call; nPointCount travels separately from
     * the arrays and is passed through as given.
     */
    public int SaveTemplate( ASPSTemplateInfo sPSTemplateInfo, CurPenActionInfo sCurPenActionInfo,
                             int nImgWidth, int nImgHeight, MRECT detectedRect, int nDetectOrientation,
                             int nPCAMode, boolean bSingleMultiSwitch, int nUIDirection,
                             MPOINT[] allTouchPoint, int nPointCount, MPOINTF[] ptfTouchPoint) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_SaveTemplate(m_ArcEng, sPSTemplateInfo, sCurPenActionInfo,
                                          nImgWidth, nImgHeight, detectedRect, nDetectOrientation,
                                          nPCAMode, bSingleMultiSwitch, nUIDirection,
                                          allTouchPoint, nPointCount, ptfTouchPoint);
                if (res != 0) {
                    ArcLog.e(TAG, "SaveTemplate error, res = " + res);
                }
            } else {
                // engine not created
                res = 2;
                ArcLog.e(TAG, "SaveTemplate error, m_ArcEng = null");
            }
            return res;
        }
    }

    /**
     * Removes one template by its id string; RemoveAllTemplate below takes no id.
     */
    public int RemoveTemplate(String strId) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_RemoveTemplate(m_ArcEng, strId);
                if (res != 0) {
                    ArcLog.e(TAG, "RemoveTemplate error, res = " + res);
                }
            } else {
                // engine not created
                res = 2;
                ArcLog.e(TAG, "RemoveTemplate error, m_ArcEng = null");
            }
            return res;
        }
    }

    public int RemoveAllTemplate() {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_RemoveAllTemplate(m_ArcEng);
                if (res != 0) {
                    ArcLog.e(TAG, "RemoveAllTemplate error, res = " + res);
                }
            } else {
                // engine not created
                res = 2;
                ArcLog.e(TAG, "RemoveAllTemplate error, m_ArcEng = null");
            }
            return res;
        }
    }

    /**
     * Takes two ArcInterger holders alongside the success and fail id arrays; all four are passed
     * to native as given, and nothing is read back in Java.
     */
    public int RestoreTemplate(String strId, ASPSPenActionID[] arrPenId_Success,
                               ArcInterger nCount_Success,
                               ASPSPenActionID[] arrPenId_Fail,
                               ArcInterger nCount_Fail) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_RestoreTemplate(m_ArcEng, strId, arrPenId_Success, nCount_Success,
                                             arrPenId_Fail, nCount_Fail);
                if (res != 0) {
                    ArcLog.e(TAG, "RestoreTemplate error, res = " + res);
                }
            } else {
                // engine not created
                res = 2;
                ArcLog.e(TAG, "RestoreTemplate error, m_ArcEng = null");
            }
            return res;
        }
    }

    /**
     * Returns 0 with no log when no engine handle exists, unlike the neighbouring pet-info calls,
     * which return 2.
     */
    public int GetAllPetDrawableRect(PetDrawableRectInfo petDrawableRectInfo) {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_GetAllPetDrawableRect(m_ArcEng, petDrawableRectInfo);
                if (res != 0) {
                    ArcLog.e(TAG, "GetAllPetDrawableRect error, res = " + res);
                }
            }

            return res;
        }
    }

    /**
     * Its log messages reuse the SavePetInfo text, so entries from this method appear in the log
     * under that name; ClearPetInfo below does the same.
     */
    public int RestorePetInfo() {
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_RestorePetInfo(m_ArcEng);
                if (res != 0) {
                    ArcLog.e(TAG, "SavePetInfo error, res = " + res);
                }
            } else {
                // engine not created
                res = 2;
                ArcLog.e(TAG, "SavePetInfo error, m_ArcEng = null");
            }
            return res;
        }
    }

    public int ClearPetInfo(){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_ClearPetInfo(m_ArcEng);
                if (res != 0) {
                    ArcLog.e(TAG, "SavePetInfo error, res = " + res);
                }
            } else {
                // engine not created
                res = 2;
                ArcLog.e(TAG, "SavePetInfo error, m_ArcEng = null");
            }
            return res;
        }
    }

    /**
     * Returns false both when the native check reports the point outside and when there is no
     * engine handle, so false alone doesn't show that the check ran.
     */
    public boolean IsPointInFaceRect(MPOINTF pt) {
        synchronized (m_Lock) {
            if (0 != m_ArcEng) {
                return native_IsPointInFaceRect(m_ArcEng, pt);
            }
            return false;
        }
    }

    /**
     * Takes neither the lock nor a handle argument, so the Java side requires no engine for this
     * call.
     */
    public String GetVersion(){
        return native_GetVersion();
    }

    /**
     * Leaves m_ArcEng as it is, so the handle is still available for DestroyEngine afterwards;
     * only DestroyEngine clears it.
     */
    public int Uninitialize(){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_Uninitialize(m_ArcEng);
                if (res != 0) {
                    ArcLog.e(TAG, "Uninitialize error, res = " + res);
                }
            }

            return res;
        }
    }

    /**
     * Clears m_ArcEng right after the native call and before checking its status, so even a failed
     * destroy leaves this object without a handle; a second call then returns 0 without reaching
     * native code.
     */
    public int DestroyEngine(){
        synchronized (m_Lock) {
            int res = 0;
            if (0 != m_ArcEng) {
                res = native_DestroyEngine(m_ArcEng);
                m_ArcEng = 0;
                if (res != 0) {
                    ArcLog.e(TAG, "DestroyEngine error, res = " + res);
                }
            }

            return res;
        }
    }

    public long getAlgorithmEng(){
        return m_AlgorithmEng;
    }

    /**
     * Letterboxes a preview into the viewport, treating the preview as rotated a quarter turn:
     * previewHeight is fitted against viewport_w and previewWidth against viewport_h, and the
     * smaller ratio keeps the whole image visible. Returns null when any size is 0 or negative.
     */
    public MRECT getFitInImageRect( int viewport_w , int viewport_h , int previewWidth , int previewHeight){
        ArcLog.d( TAG, "getFitOutImageRect in");
        ArcLog.d( TAG, "getFitOutImageRect viewport_w = " + viewport_w + ", viewport_h = " + viewport_h);
        ArcLog.d( TAG, "getFitOutImageRect previewWidth = "+previewWidth+", previewHeight = "+previewHeight);
        MRECT rcImageProcess = new MRECT();
        if ( ( viewport_w > 0 ) &&
             ( viewport_h > 0 ) &&
             ( previewWidth > 0 ) &&
             ( previewHeight > 0 )){
            // Example: viewport 1080x2340 and preview 1440x1080 give t_f 1.0 and t_f_w 1.625; the
            // smaller, 1.0, yields a 1080x1440 image at left 0 and top (2340-1440)>>1 = 450, so
            // the rect is [0, 450, 1080, 1890].
            double t_f = viewport_w * 1.0 / previewHeight;
            double t_f_w = viewport_h*1.0/previewWidth;

            double fZoomFactor = ( t_f < t_f_w ) ? t_f : t_f_w;

            // The cast truncates toward zero, so the shown size can be one pixel short of the
            // exact scaled size.
            int nShowWidth = (int)(previewHeight * fZoomFactor);
            int nShowHeight = (int)(previewWidth * fZoomFactor);

            // Shifting right halves the leftover space to centre the image; when the leftover is
            // odd, the extra pixel goes to the right or bottom side, e.g. a leftover of 5 gives a
            // margin of 2 before and 3 after.
            int nLeft = ( viewport_w - nShowWidth ) >> 1;
            int nTop = ( viewport_h - nShowHeight ) >> 1;
            rcImageProcess.left = nLeft;
            rcImageProcess.top = nTop;
            rcImageProcess.right = rcImageProcess.left + nShowWidth;
            rcImageProcess.bottom = rcImageProcess.top + nShowHeight;

            ArcLog.d( TAG, "getFitOutImageRect out, rcImageProcess = [L: "+rcImageProcess.left+", T: "+rcImageProcess.top+", R: "+rcImageProcess.right+", B: "+rcImageProcess.bottom+"]");
            return rcImageProcess;
        }else {
            return null;
        }
    }

    /**
     * Uses the same rotated mapping as getFitInImageRect, but picks the larger ratio, so the image
     * covers the whole viewport and overflows on one axis; it again returns null for any
     * non-positive size.
     */
    public MRECT getFitOutImageRect( int viewport_w , int viewport_h , int previewWidth , int previewHeight){
        ArcLog.d( TAG, "getFitOutImageRect in");
        ArcLog.d( TAG, "getFitOutImageRect viewport_w = " + viewport_w + ", viewport_h = " + viewport_h);
        ArcLog.d( TAG, "getFitOutImageRect previewWidth = "+previewWidth+", previewHeight = "+previewHeight);
        MRECT rcImageProcess = new MRECT();
        if ( ( viewport_w > 0 ) &&
             ( viewport_h > 0 ) &&
             ( previewWidth > 0 ) &&
             ( previewHeight > 0 )){
            double t_f = viewport_w * 1.0 / previewHeight;
            double t_f_w = viewport_h*1.0/previewWidth;

            // Example with the same inputs, viewport 1080x2340 and preview 1440x1080: the larger
            // ratio, 1.625, gives a 1755x2340 image; left is (1080-1755)>>1 = -338 and top is 0,
            // so the rect is [-338, 0, 1417, 2340], extending past both side edges.
            double fZoomFactor = ( t_f > t_f_w ) ? t_f : t_f_w;

            int nShowWidth = (int)(previewHeight * fZoomFactor);
            int nShowHeight = (int)(previewWidth * fZoomFactor);

            // When the image overflows, the difference is negative and the arithmetic shift rounds
            // it down, so -675 >> 1 is -338 rather than -337.
            int nLeft = ( viewport_w - nShowWidth ) >> 1;
            int nTop = ( viewport_h - nShowHeight ) >> 1;
            rcImageProcess.left = nLeft;
            rcImageProcess.top = nTop;
            rcImageProcess.right = rcImageProcess.left + nShowWidth;
            rcImageProcess.bottom = rcImageProcess.top + nShowHeight;

            ArcLog.d( TAG, "getFitOutImageRect out, rcImageProcess = [L: "+rcImageProcess.left+", T: "+rcImageProcess.top+", R: "+rcImageProcess.right+", B: "+rcImageProcess.bottom+"]");
            return rcImageProcess;
        }else {
            return null;
        }
    }

    /**
     * Private bindings reached only through the wrappers above; apart from version and creation,
     * each takes the engine handle as its first argument.
     */
    private native  String native_GetVersion();
    private native  int native_CreateEngine();
    private native  int native_Uninitialize( long pEngine );
    private native  int native_DestroyEngine( long pEngine );
    private native  int native_Initialize( long pEngine ,  ASPSInitInfo initInfo );
    private native  int native_Process( long pEngine ,  ASVLOFFSCREEN imgData , int processMode );
    private native  int native_ProcessCapture( long pEngine , ASVLOFFSCREEN imgData ,
                                               ASPSPetInfoArray petInfoArray);
    private native  int native_GetVisiblePen(long pEngine ,  CurPenActionInfo sCurActionInfo);
    private native  String native_CreatePenAction(long pEngine , MPOINTF pt);
    private native  int native_TouchBegin(long pEngine ,  String strId, MPOINTF ptCurrent,float []index);
    private native  int native_TouchMove(long pEngine ,  String strId, MPOINTF ptCurrent,float []index);
    private native  int native_TouchEnd(long pEngine ,  String strId, MPOINTF ptCurrent,float []index);
    private native  int native_RemovePen(long pEngine ,  String strId);
    private native  int native_ClearAllPen(long pEngine);
    private native  int native_SetFaceDrawableExpandScale(long pEngine ,float left,float top,float right,float bottom );
    private native  int native_SavePetInfo(long pEngine);
    private native  int native_RestorePetInfo(long pEngine);
    private native  int native_ClearPetInfo( long pEngine );
    private native  int native_GetTemplateCount( long pEngine, ArcInterger templateCount );
    private native  int native_GetTemplateInfo(long pEngine , ASPSTemplateInfo []temp , int size);
    private native  int native_SaveTemplate( long pEngine, ASPSTemplateInfo sPSTemplateInfo,
                                             CurPenActionInfo sCurPenActionInfo, int nImgWidth,
                                             int nImgHeight, MRECT detectedRect,
                                             int nDetectOrientation, int nPCAMode,
                                             boolean bSingleMultiSwitch, int nUIDirection,
                                             MPOINT[] allTouchPoint, int nPointCount,
                                             MPOINTF[] ptfTouchPoint);
    private native  int native_RemoveTemplate(long pEngine, String strId);
    private native  int native_RemoveAllTemplate(long pEngine);
    private native  int native_RestoreTemplate(long pEngine, String strId,
                                               ASPSPenActionID[] arrPenId_Success,
                                               ArcInterger nCount_Success,
                                               ASPSPenActionID[] arrPenId_Fail,
                                               ArcInterger nCount_Fail);
    private native  int native_GetAllPetDrawableRect(long pEngine, PetDrawableRectInfo petDrawableRectInfo);
    private native  int native_RestorePen(long pEngine, String strId);
    private native  boolean native_IsPointInFaceRect(long pEngine, MPOINTF pt);
    private native  int native_SetProcessInfo(long pEngine,int previewWidth, int previewHeight,
                                              MRECT rcDetected, boolean bSingleMultiSwitch,
                                              int detectOrient);

}
