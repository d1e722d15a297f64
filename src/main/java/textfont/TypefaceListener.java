/*
 * Receives the typeface a font load settles on, whether the loaded font or the fallback.
 */
package textfont;

import android.graphics.Typeface;

public interface TypefaceListener {
    public void onFontLoaded(Typeface typeface);
}
