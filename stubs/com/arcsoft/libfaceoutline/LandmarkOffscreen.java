/*
 * Stand-in for the vendor's (ArcSoft) image descriptor of the face outline library
 * (face_outline_jni): the same size, format, plane and pitch fields as ASVLOFFSCREEN, which
 * FacialStickerRunnable copies over one by one each frame.
 */
package com.arcsoft.libfaceoutline;

import com.arcsoft.libarccommon.parameters.ASVLOFFSCREEN;

public class LandmarkOffscreen extends ASVLOFFSCREEN {
}
