/*
 * Tints surface-coloured backgrounds to show elevation by blending in an overlay colour. The
 * colours and the enable flag are read once from theme attributes, and the display density is read
 * once as well.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import com.bumptech.glide.c_2;
import com.samsung.android.beltetra.R;

import app.color.ColorHelper;
import app.graphics.ColorUtils;

public final class ElevationOverlayHelper {
    /**
     * Math.round(5.1) gives 5, which compositeColor uses as the alpha of the accent colour.
     */
    public static final int MAX_ELEVATION_OFFSET = (int) Math.round(5.1000000000000005d);
    public final int accentColor;
    public final float density;
    public final boolean enabled;
    public final int overlayColor;
    public final int surfaceColor;

    public ElevationOverlayHelper(Context context) {
        boolean overlayEnabled = c_2.K(context, R.attr.elevationOverlayEnabled, false);
        int i2 = ColorHelper.resolveColor(context, R.attr.elevationOverlayColor, 0);
        int i3 = ColorHelper.resolveColor(context, R.attr.elevationOverlayAccentColor, 0);
        int i4 = ColorHelper.resolveColor(context, R.attr.colorSurface, 0);
        float f = context.getResources().getDisplayMetrics().density;
        this.enabled = overlayEnabled;
        this.overlayColor = i2;
        this.accentColor = i3;
        this.surfaceColor = i4;
        this.density = f;
    }

    public final int compositeColor(int i, float f) {
        float min;
        // Colours whose opaque form differs from colorSurface come back unchanged, and so does
        // every colour when the overlay is disabled.
        if (!this.enabled || ColorUtils.setAlpha(i, 255) != this.surfaceColor) {
            return i;
        }
        float f3 = this.density;
        // The blend fraction is (4.5 ln(1 + elevation/density) + 2) / 100, capped at 1, and it is
        // zero when density or elevation is not positive. Example: elevation 2 at density 2 gives
        // (4.5 × 0.693 + 2) / 100 ≈ 0.051.
        if (f3 <= 0.0f || f <= 0.0f) {
            min = 0.0f;
        } else {
            min = Math.min((((float) Math.log1p(f / f3)) * 4.5f + 2.0f) / 100.0f, 1.0f);
        }
        // The input's alpha is saved here and restored on the result, because blending works on
        // the opaque colour.
        int alpha = Color.alpha(i);
        int i2 = ColorHelper.blend(min, ColorUtils.setAlpha(i, 255), this.overlayColor);
        if (min > 0.0f && this.accentColor != 0) {
            i2 = ColorHelper.composite(i2, ColorUtils.setAlpha(this.accentColor, MAX_ELEVATION_OFFSET));
        }
        return ColorUtils.setAlpha(i2, alpha);
    }
}
