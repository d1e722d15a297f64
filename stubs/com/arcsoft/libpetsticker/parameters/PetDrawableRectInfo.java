/*
 * Stand-in for the vendor's (ArcSoft) pet sticker result of GetAllPetDrawableRect, filled by its
 * JNI: the number of pets found and four viewport corners per pet, preallocated for
 * ArcPetSticker.ASP_MAX_FACE_NUM pets.
 */
package com.arcsoft.libpetsticker.parameters;

import com.arcsoft.libarccommon.parameters.MPOINTF;
import com.arcsoft.libpetsticker.jni.ArcPetSticker;

public class PetDrawableRectInfo {
    public MPOINTF[] m_ppt2ViewportArr;
    public int m_pnFaceCountInOut;

    public PetDrawableRectInfo() {
        m_ppt2ViewportArr = new MPOINTF[4 * ArcPetSticker.ASP_MAX_FACE_NUM];
        for (int i = 0; i < m_ppt2ViewportArr.length; i++) {
            m_ppt2ViewportArr[i] = new MPOINTF();
        }
    }
}
