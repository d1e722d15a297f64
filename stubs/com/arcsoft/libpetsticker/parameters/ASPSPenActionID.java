/*
 * Stand-in for the vendor's (ArcSoft) pet sticker JNI parameter for a pen id that RestoreTemplate
 * reports as restored or failed.
 * Only ArcPetSticker's signatures name it; no Java code reads or writes its contents.
 */
package com.arcsoft.libpetsticker.parameters;

public class ASPSPenActionID {
}
