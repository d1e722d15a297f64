/*
 * Bridges TextAppearance.fetchFontAsync to a caller's callback. When a typeface loads, it is first
 * applied to the stored paint through the appearance, and the same result is then passed on. A
 * failure is forwarded unchanged and leaves the paint with the fallback it already had.
 */
package textfont;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import fontcallback.FormatUtils;

public final class PaintFontCallback extends FormatUtils {
    public final TextAppearance appearance;
    public final Context context;
    public final FormatUtils callback;
    public final TextPaint paint;

    @Override
    public final void onTypefaceFailed(int reason) {
        this.callback.onTypefaceFailed(reason);
    }

    @Override
    public final void onTypefaceLoaded(Typeface typeface, boolean isSynchronous) {
        // The paint is updated before the callback runs, so the callback sees the paint already
        // carrying the new font.
        this.appearance.applyTypefaceToPaint(this.context, this.paint, typeface);
        this.callback.onTypefaceLoaded(typeface, isSynchronous);
    }

    public PaintFontCallback(TextAppearance textAppearance, Context context, TextPaint textPaint, FormatUtils formatUtils) {
        this.appearance = textAppearance;
        this.context = context;
        this.paint = textPaint;
        this.callback = formatUtils;
    }
}
