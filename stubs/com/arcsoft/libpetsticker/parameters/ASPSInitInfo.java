/*
 * Stand-in for the vendor's (ArcSoft) pet sticker start-up parameters, read by its JNI in
 * Initialize: the sticker template folder, preview or capture use, and how many pets to track.
 */
package com.arcsoft.libpetsticker.parameters;

public class ASPSInitInfo {
    public String m_StickerTemplatePath;
    public boolean m_IsPreview;
    public int m_ProcessPetCount;
}
