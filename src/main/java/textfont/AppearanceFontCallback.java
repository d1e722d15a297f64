/*
 * Writes a font load result back into a TextAppearance. On success it stores the typeface restyled
 * with the appearance's textStyle, marks the appearance loaded and forwards the result as
 * asynchronous. On failure it only marks the appearance loaded and forwards the reason.
 */
package textfont;

import android.graphics.Typeface;

import fontcallback.FormatUtils;

public final class AppearanceFontCallback extends FormatUtils {
    public final FormatUtils callback;
    public final TextAppearance appearance;

    @Override
    public final void onTypefaceFailed(int reason) {
        // Marked loaded even on failure, so a later loadTypeface returns the stored typeface
        // instead of retrying.
        this.appearance.loaded = true;
        this.callback.onTypefaceFailed(reason);
    }

    @Override
    public final void onTypefaceRetrieved(Typeface typeface) {
        this.appearance.typeface = Typeface.create(typeface, this.appearance.textStyle);
        this.appearance.loaded = true;
        Typeface styledTypeface = this.appearance.typeface;
        // Reported with isSynchronous false.
        this.callback.onTypefaceLoaded(styledTypeface, false);
    }

    public AppearanceFontCallback(TextAppearance textAppearance, FormatUtils formatUtils) {
        this.appearance = textAppearance;
        this.callback = formatUtils;
    }
}
