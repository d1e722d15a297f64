/*
 * Preallocates storage for up to three faces: one ID slot per face and four MPOINTF entries per
 * face in one flat array.
 */
package com.arcsoft.libfacialsticker.parameters;

import com.arcsoft.libarccommon.parameters.MPOINTF;

public class FacialDrawableRectInfo {
    private static final  int MAX_SUPPORT_FACE_NUM = 3;

    public String[] m_FaceID;
    public MPOINTF[] m_ppt2ViewportArr;
    public int m_pnFaceCountInOut;

    public FacialDrawableRectInfo() {
        this.m_FaceID = new String[MAX_SUPPORT_FACE_NUM];
        // Four points per face gives 3 × 4 = 12 slots; the IDs stay null while every point is
        // allocated.
        this.m_ppt2ViewportArr = new MPOINTF[4 * MAX_SUPPORT_FACE_NUM];
        for (int i = 0; i < m_ppt2ViewportArr.length; i++) {
            m_ppt2ViewportArr[i] = new MPOINTF();
        }

        m_pnFaceCountInOut = 0;
    }
}
