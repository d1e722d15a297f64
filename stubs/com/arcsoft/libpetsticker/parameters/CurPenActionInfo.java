/*
 * Stand-in for the vendor's (ArcSoft) pet sticker list of visible pens, filled by its JNI in
 * GetVisiblePen. It holds the same pen slots as the facial sticker's list (256 of them, as
 * ArcPetSticker.ASP_VISIBLE_LINE_MAX_COUNT), so it takes that class's fields.
 */
package com.arcsoft.libpetsticker.parameters;

public class CurPenActionInfo extends com.arcsoft.libfacialsticker.parameters.CurPenActionInfo {
}
