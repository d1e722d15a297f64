package app.ar.text;

import android.graphics.Typeface;

import app.camera.util.SystemUtil;

import com.samsung.android.arscene.vizar.VizARProcessor;

/**
 * Gives the renderer the typeface of each text style the text editor offers, by its font id.
 */
public final class FontMapper implements VizARProcessor.TypefaceMapper {
    @Override
    public Typeface getTextTypeface(int fontId) {
        switch (fontId) {
            case 1:
                return SystemUtil.getLightTypeface();
            case 2:
            case 3:
            case 5:
                return SystemUtil.getBoldTypeface();
            case 4:
                return SystemUtil.getCutiveMonoTypeface();
            default:
                return Typeface.DEFAULT;
        }
    }
}
