/*
 * Stand-in for the phone maker's vector ("spr") drawable (a system-image class). Only the system
 * resources of that maker inflate it, so no instance exists on other devices; the type is kept for
 * the callers' instanceof check and its bitmap accessor.
 */
package com.samsung.android.graphics.spr;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public abstract class SemPathRenderingDrawable extends Drawable {
    public abstract Bitmap getBitmap();
}
