/*
 * Reads text appearance attributes from a style resource and applies them to a TextPaint. The font
 * comes from a font resource that loads at once if possible, otherwise from a family name or
 * generic family fallback. When needed, an asynchronous fetch then reports through FormatUtils
 * callbacks. typeface and loaded are shared state: loadTypeface, fetchFontAsync and
 * AppearanceFontCallback set loaded so that later calls reuse typeface. applyToPaint combines the
 * typeface with the text colour and the shadow.
 */
package textfont;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import fontcallback.FormatUtils;

import res.ArDrawingModel;

public final class TextAppearance {
    /**
     * Read from the same attribute as fontId; used by Typeface.create and in log messages.
     */
    public final String familyName;
    /**
     * 1 gives sans serif, 2 serif, 3 monospace and any other value the default typeface; it is 1
     * when unset.
     */
    public final int fontFamily;
    /**
     * 0 means no font resource, and fetchFontAsync then reports the current typeface at once.
     */
    public final int fontId;
    public final float letterSpacing;
    public final boolean hasLetterSpacing;
    /**
     * Once true, loadTypeface and fetchFontAsync no longer try to load the font resource.
     */
    public boolean loaded = false;
    public float textSize;
    public ColorStateList textColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final ColorStateList shadowColor;
    public final int textStyle;
    public Typeface typeface;

    public final void applyTypefaceToPaint(Context context, TextPaint textPaint, Typeface typeface) {
        // A non-null adjusted typeface from ViewAlphaUtils replaces the one given.
        Typeface adjusted = fontweight.ViewAlphaUtils.adjustTypeface(context.getResources().getConfiguration(), typeface);
        if (adjusted != null) {
            typeface = adjusted;
        }
        textPaint.setTypeface(typeface);
        // Style bits the typeface lacks are faked on the paint
        int style = ~typeface.getStyle() & this.textStyle;
        textPaint.setFakeBoldText((style & 1) != 0);
        textPaint.setTextSkewX((style & 2) != 0 ? -0.25f : 0.0f);
        textPaint.setTextSize(this.textSize);
        // Without the attribute, the paint keeps its current letter spacing.
        if (this.hasLetterSpacing) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
    }

    /**
     * Leaves an existing typeface alone. Otherwise it tries familyName first and then the generic
     * family, both in textStyle.
     */
    public final void ensureTypeface() {
        Typeface typeface = this.typeface;
        int style = this.textStyle;
        if (typeface == null && this.familyName != null) {
            this.typeface = Typeface.create(this.familyName, style);
        }
        if (this.typeface == null) {
            int family = this.fontFamily;
            if (family == 1) {
                this.typeface = Typeface.SANS_SERIF;
            } else if (family == 2) {
                this.typeface = Typeface.SERIF;
            } else if (family != 3) {
                this.typeface = Typeface.DEFAULT;
            } else {
                this.typeface = Typeface.MONOSPACE;
            }
            this.typeface = Typeface.create(this.typeface, style);
        }
    }

    /**
     * Loads the font resource once. A restricted context skips the load. Not-found and unsupported
     * errors are ignored, and other errors are logged. ensureTypeface then fills in a fallback,
     * and loaded is set even after a failure, so the load is not retried.
     */
    public final Typeface loadTypeface(Context context) {
        if (this.loaded) {
            return this.typeface;
        }
        if (!context.isRestricted()) {
            try {
                Typeface loadedTypeface = ArDrawingModel.getFont(context, this.fontId);
                // Stored even when null, so that ensureTypeface below supplies the fallback.
                this.typeface = loadedTypeface;
                if (loadedTypeface != null) {
                    this.typeface = Typeface.create(loadedTypeface, this.textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException unused) {
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + this.familyName, e);
            }
        }
        ensureTypeface();
        this.loaded = true;
        return this.typeface;
    }

    public final void applyToPaint(Context context, TextPaint textPaint, FormatUtils formatUtils) {
        applyWithFallback(context, textPaint, formatUtils);
        ColorStateList colorStateList = this.textColor;
        // Without a colour list the text is 0xFF000000, opaque black; the shadow falls back to 0,
        // fully transparent.
        textPaint.setColor(colorStateList != null ? colorStateList.getColorForState(textPaint.drawableState, colorStateList.getDefaultColor()) : -16777216);
        ColorStateList colorStateList2 = this.shadowColor;
        textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, colorStateList2 != null ? colorStateList2.getColorForState(textPaint.drawableState, colorStateList2.getDefaultColor()) : 0);
    }

    /**
     * A font resource that loads at once is applied directly. Otherwise the fallback typeface is
     * applied now and an async fetch starts, whose PaintFontCallback applies the real font to the
     * paint later.
     */
    public final void applyWithFallback(Context context, TextPaint textPaint, FormatUtils formatUtils) {
        if (hasFontResource(context)) {
            applyTypefaceToPaint(context, textPaint, loadTypeface(context));
            return;
        }
        ensureTypeface();
        applyTypefaceToPaint(context, textPaint, this.typeface);
        fetchFontAsync(context, new PaintFontCallback(this, context, textPaint, formatUtils));
    }

    public final void fetchFontAsync(Context context, FormatUtils formatUtils) {
        // Resolves whatever typeface is available now, so the early callback below always reports
        // the best current font.
        if (hasFontResource(context)) {
            loadTypeface(context);
        } else {
            ensureTypeface();
        }
        int fontId = this.fontId;
        // With no font resource there is nothing to fetch, so the current typeface is reported
        // synchronously with true.
        if (fontId == 0) {
            this.loaded = true;
        }
        // Also taken after loadTypeface above, because it sets loaded.
        if (this.loaded) {
            formatUtils.onTypefaceLoaded(this.typeface, true);
            return;
        }
        try {
            FormatUtils appearanceCallback = new AppearanceFontCallback(this, formatUtils);
            // AppearanceFontCallback is used so that the appearance is also marked loaded when the
            // fetch ends. A restricted context posts failure -4 instead of loading.
            if (context.isRestricted()) {
                appearanceCallback.postTypefaceFailed(-4);
            } else {
                ArDrawingModel.loadFont(context, fontId, new TypedValue(), 0, appearanceCallback, false, false);
            }
        } catch (Resources.NotFoundException unused) {
            this.loaded = true;
            formatUtils.onTypefaceFailed(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + this.familyName, e);
            this.loaded = true;
            formatUtils.onTypefaceFailed(-3);
        }
    }

    /**
     * Asks for the font with a null callback and returns whether a typeface came back at once.
     * Each call tries the load again.
     */
    public final boolean hasFontResource(Context context) {
        Typeface typeface = null;
        if (this.fontId != 0 && !context.isRestricted()) {
            typeface = ArDrawingModel.loadFont(context, this.fontId, new TypedValue(), 0, null, false, true);
        }
        return typeface != null;
    }

    public TextAppearance(Context context, int styleResId) {
        // Values are read by index from the styleable array and the array is recycled before the
        // second lookup.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(styleResId, styleable.ArLocalizationEngine.textAppearance);
        this.textSize = obtainStyledAttributes.getDimension(0, 0.0f);
        this.textColor = com.bumptech.glide.d_2.e(context, obtainStyledAttributes, 3);
        com.bumptech.glide.d_2.e(context, obtainStyledAttributes, 4);
        com.bumptech.glide.d_2.e(context, obtainStyledAttributes, 5);
        this.textStyle = obtainStyledAttributes.getInt(2, 0);
        this.fontFamily = obtainStyledAttributes.getInt(1, 1);
        // Index 12 takes precedence over 10. Whichever is chosen gives both the resource id and
        // the family name string.
        int fontIndex = obtainStyledAttributes.hasValue(12) ? 12 : 10;
        this.fontId = obtainStyledAttributes.getResourceId(fontIndex, 0);
        this.familyName = obtainStyledAttributes.getString(fontIndex);
        obtainStyledAttributes.getBoolean(14, false);
        this.shadowColor = com.bumptech.glide.d_2.e(context, obtainStyledAttributes, 6);
        this.shadowDx = obtainStyledAttributes.getFloat(7, 0.0f);
        this.shadowDy = obtainStyledAttributes.getFloat(8, 0.0f);
        this.shadowRadius = obtainStyledAttributes.getFloat(9, 0.0f);
        obtainStyledAttributes.recycle();
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(styleResId, textstyle.ArLocalizationEngine.letterSpacingAttrs);
        // Tracked separately so that the 0.0 default is never applied to a paint when the style
        // leaves letter spacing unset.
        this.hasLetterSpacing = obtainStyledAttributes2.hasValue(0);
        this.letterSpacing = obtainStyledAttributes2.getFloat(0, 0.0f);
        obtainStyledAttributes2.recycle();
    }
}
