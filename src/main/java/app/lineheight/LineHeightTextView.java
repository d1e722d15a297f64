/*
 * Applies a line height to a text view at construction and again whenever a text appearance is
 * set, but only while the theme flag R.attr.textAppearanceLineHeightEnabled, read through c_2.K
 * with a default of true, is on. The constructor first looks for a line height in the view's own
 * attributes. Only when none is found does it open the text appearance named there and apply that
 * one. resolveLineHeight does the lookup on both paths, and applyLineHeight is shared by the
 * constructor and setTextAppearance.
 */
package app.lineheight;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.c_2;
import com.samsung.android.beltetra.R;

import styleable.TextStyleables;

/**
 * A TextView that applies the line height given by its own attributes or by its text appearance.
 */
public final class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(final Context context, final AttributeSet attrs) {
        super(c_2.Z(context, attrs, android.R.attr.textViewStyle, 0), attrs, android.R.attr.textViewStyle);
        Context themedContext = getContext();
        boolean lineHeightEnabled = c_2.K(themedContext, R.attr.textAppearanceLineHeightEnabled, true);

        if (lineHeightEnabled) {
            Resources.Theme theme = themedContext.getTheme();
            // Attribute resources
            final int[] attributes = TextStyleables.TEXT_VIEW;
            TypedArray ta = theme.obtainStyledAttributes(attrs, attributes, android.R.attr.textViewStyle, 0);
            // Indices 1 and 2 of TEXT_VIEW are tried in that order; -1 means neither holds a
            // non-negative dimension.
            int lineHeight = resolveLineHeight(themedContext, ta, 1, 2);
            ta.recycle(); // release

            // No line height on the view itself: take the one of its text appearance.
            if (!(lineHeight != -1)) {
                ta = theme.obtainStyledAttributes(attrs, attributes, android.R.attr.textViewStyle, 0);
                // Index 0 is read as the text appearance's style resource id, and -1 stands for
                // none.
                int textAppearance = ta.getResourceId(0, -1);
                ta.recycle(); // release
                if (textAppearance != -1) {
                    applyLineHeight(textAppearance, theme);
                }
            }
        }
    }


    /**
     * Returns the first non-negative dimension found at the given indices, resolving theme
     * attribute references, or -1 if there is none.
     */
    public static int resolveLineHeight(final Context context, TypedArray ta, final int... indices) {
        int fallback = -1;
        // The loop stops at the first value of 0 or more; an empty index list returns -1 without
        // reading anything.
        for (int index = 0; index < indices.length && fallback < 0; index++) {
            int resourceId = indices[index];
            TypedValue attr = new TypedValue();
            boolean valueResource = false;
            // TypedValue.TYPE_ATTRIBUTE
            if (ta.getValue(resourceId, attr) && attr.type == 2) {
                valueResource = true;
            }

            if (valueResource) {
                Resources.Theme theme = context.getTheme();
                // Example: if index 1 refers to a theme attribute, data holds that attribute's id,
                // and the theme's value is converted to whole pixels; a missing value gives -1, so
                // the loop goes on to index 2.
                int[] attrs = new int[]{attr.data};
                TypedArray tta;
                tta = theme.obtainStyledAttributes(attrs);
                fallback = tta.getDimensionPixelSize(0, -1);
                tta.recycle(); // release
            } else {
                fallback = ta.getDimensionPixelSize(resourceId, -1);
            }
        }

        return fallback;
    }

    public final void applyLineHeight(final int textAppearance, final Resources.Theme theme) {
        final int[] attributes = TextStyleables.TEXT_APPEARANCE;
        TypedArray ta = theme.obtainStyledAttributes(textAppearance, attributes);
        int lineHeight = resolveLineHeight(getContext(), ta, 1, 2);
        ta.recycle(); // release
        // A text appearance without a line height leaves the current line height unchanged.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    @Override
    public final void setTextAppearance(Context context, final int textAppearance) {
        // The line height is applied after the appearance itself, using the theme of the given
        // context rather than the view's own.
        super.setTextAppearance(context, textAppearance);
        if (c_2.K(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyLineHeight(textAppearance, context.getTheme());
        }
    }
}
