/*
 * Stand-in for the vendor's (ArcSoft) pet sticker JNI parameter for a saved sticker template
 * (GetTemplateInfo, SaveTemplate).
 * Only ArcPetSticker's signatures name it; no Java code reads or writes its contents.
 */
package com.arcsoft.libpetsticker.parameters;

public class ASPSTemplateInfo {
}
