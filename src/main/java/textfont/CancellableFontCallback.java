/*
 * Forwards a font result to a TypefaceListener until it is cancelled. On failure the listener
 * receives the fallback typeface given at construction, so to the listener a failure looks like a
 * load of that fallback.
 */
package textfont;

import android.graphics.Typeface;

import fontcallback.FormatUtils;

public final class CancellableFontCallback extends FormatUtils {
    // Once set, results are no longer forwarded to the listener
    public boolean cancelled;
    public final TypefaceListener callback;
    /**
     * The fallback passed to the listener when loading fails.
     */
    public final Typeface typeface;

    @Override
    public final void onTypefaceFailed(int reason) {
        if (this.cancelled) {
            return;
        }
        this.callback.onFontLoaded(this.typeface);
    }

    @Override
    public final void onTypefaceLoaded(Typeface typeface, boolean isSynchronous) {
        if (this.cancelled) {
            return;
        }
        this.callback.onFontLoaded(typeface);
    }

    public CancellableFontCallback(TypefaceListener typefaceListener, Typeface typeface) {
        this.typeface = typeface;
        this.callback = typefaceListener;
    }
}
