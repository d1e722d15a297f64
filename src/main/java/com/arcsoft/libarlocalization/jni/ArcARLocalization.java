/*
 * Wraps a native AR localization engine behind a long handle, m_ArcEng, and returns each native
 * call's int status, logging any non-zero one. Every engine call is skipped while the handle is 0.
 * In that case Initialize, Uninitialize, ResetStatus and Process return 0 and DestroyEngine does
 * nothing. GetVersion needs no handle.
 */
package com.arcsoft.libarlocalization.jni;

import com.arcsoft.libarccommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarccommon.utils.ArcLog;
import com.arcsoft.libarlocalization.parameters.ArcsoftCoreInfo;

public class ArcARLocalization {
    public static int ARLOCALIZATIONSTAB_ARCORESTATUS_READY = 1;
    public static int ARLOCALIZATIONSTAB_ARCORESTATUS_NOTREADY = 0;
    private static final String TAG = "ArcSoft_ArcARLocalization";
    /**
     * Java code here only reads this handle and resets it to 0; it never sets a non-zero value.
     */
    private long m_ArcEng = 0;

    private native int native_CreateEngine();
    private native int native_DestroyEngine(long engine);
    private native int native_Initialize(long engine);
    private native int native_Uninitialize(long engine);
    private native String native_GetVersion();
    private native int native_Process(long engine, ASVLOFFSCREEN inImg, ArcsoftCoreInfo arcsoftCoreInfo, int bCaptureOrLR, float[] mat70);
    private native int native_ResetStatus(long engine);

    public int CreateEngine()
    {
        // No handle is passed or stored here; only the native status comes back, logged but not
        // thrown when non-zero.
        int res = native_CreateEngine();
        if(res != 0){
            ArcLog.e(TAG, "CreateEngine error, res = "+res);
        }

        return res;
    }

    public int DestroyEngine()
    {
        int res = 0;
        if(0 != m_ArcEng)
        {
            res = native_DestroyEngine(m_ArcEng);
            // The handle is cleared before the result is checked, so a failed destroy still drops
            // it and a second call returns 0.
            m_ArcEng = 0;
            if(res != 0){
                ArcLog.e(TAG, "DestroyEngine error, res = "+res);
            }
        }
        return res;
    }

    public String GetVersion()
    {
        return native_GetVersion();
    }

    public int Initialize()
    {
        int res = 0;
        if(0 != m_ArcEng)
        {
            res = native_Initialize(m_ArcEng);
            if(res != 0){
                ArcLog.e(TAG, "Initialize error, res = "+res);
            }
        }
        return res;
    }

    public int Uninitialize()
    {
        int res = 0;
        if(0 != m_ArcEng)
        {
            res = native_Uninitialize(m_ArcEng);
            if(res != 0){
                ArcLog.e(TAG, "Uninitialize error, res = "+res);
            }
        }
        return res;
    }

    public int ResetStatus()
    {
        int res = 0;
        if(0 != m_ArcEng)
        {
            res = native_ResetStatus(m_ArcEng);
            if(res != 0){
                ArcLog.e(TAG, "ResetStatus error, res = "+res);
            }
        }
        return res;
    }

    public int Process(ASVLOFFSCREEN inImg, ArcsoftCoreInfo arcsoftCoreInfo, int bCaptureOrLR, float[] mat70)
    {
        // Without a handle the result is NOTREADY, which is 0, the same value the other wrappers
        // give when skipped; Process errors are not logged.
        int res = ARLOCALIZATIONSTAB_ARCORESTATUS_NOTREADY;
        if(0 != m_ArcEng) {
            res = native_Process(m_ArcEng, inImg, arcsoftCoreInfo, bCaptureOrLR, mat70);
        }
        return res;
    }

    static
    {
        // Runs once at class initialization, before any native method can be called.
        System.loadLibrary("arc_arlocalization_jni");
    }
}
