/*
 * A radio button that can swap its button tint for a four-state list built from theme colors. The
 * constructor reads attribute 0 as an explicit tint and attribute 1 as the flag that enables theme
 * colors. When the view is attached, the theme tint is applied only if the flag is on and no tint
 * exists yet. The theme tint list is built once and cached in tintList.
 */
package ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.arcsoft.libarccommon.R;
import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;

import colors.ColorResolver;
import compat.CompoundButtonTints;
import styleable.Styleables;

public final class MaterialRadioButton extends AppCompatRadioButton {
    // Checked, unchecked, disabled checked, disabled unchecked
    public static final int[][] COLOR_STATES = {{android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public boolean materialThemeEnabled;
    public ColorStateList tintList;

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        super(c_2.Z(context, attributeSet, R.attr.radioButtonStyle,
                com.samsung.android.beltetra.R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attributeSet);
        int resourceId = R.attr.radioButtonStyle;
        int styleId = com.samsung.android.beltetra.R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
        Context context1 = getContext();
        // Reads the styleable with the same default attribute and style given to the superclass,
        // so theme and style defaults fill unset attributes.
        TypedArray typedArray = c_2.C(context1, attributeSet, Styleables.materialRadioButton, resourceId, styleId);
        // The tint is set only when the attribute is present, which leaves the inherited tint
        // alone otherwise.
        if (typedArray.hasValue(0)) {
            CompoundButtonTints.setButtonTintList(this, d_2.e(context1, typedArray, 0));
        }
        this.materialThemeEnabled = typedArray.getBoolean(1, false);
        // The TypedArray is recycled only after both values are read. Nothing reads it afterwards.
        typedArray.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built on first use and never cleared, so later theme color changes do not reach an
        // existing button.
        if (this.tintList == null) {
            int[][] states = COLOR_STATES;
            int colorControlActivated = ColorResolver.resolve(this, R.attr.colorControlActivated);
            int colorOnSurface = ColorResolver.resolve(this, com.samsung.android.beltetra.R.attr.colorOnSurface);
            int colorSurface = ColorResolver.resolve(this, com.samsung.android.beltetra.R.attr.colorSurface);
            int[] colors = new int[4];
            // Colors follow the row order of COLOR_STATES. Enabled checked layers
            // colorControlActivated at 1.0 over colorSurface, enabled unchecked uses
            // colorOnSurface at 0.54, and both disabled states use colorOnSurface at 0.38.
            colors[0] = ColorResolver.layer(1.0f, colorSurface, colorControlActivated);
            colors[1] = ColorResolver.layer(0.54f, colorSurface, colorOnSurface);
            colors[2] = ColorResolver.layer(0.38f, colorSurface, colorOnSurface);
            colors[3] = ColorResolver.layer(0.38f, colorSurface, colorOnSurface);
            this.tintList = new ColorStateList(states, colors);
        }
        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint set from XML in the constructor makes the current tint non-null, so it takes
        // precedence over theme colors here.
        if (this.materialThemeEnabled) {
            ColorStateList currentTint = CompoundButtonTints.getButtonTintList(this);
            boolean noTint = false;
            if (currentTint == null) {
                noTint = true;
            }
            if (noTint) {
                setUseMaterialThemeColors(true);
            }
        }
    }

    /**
     * Also stores the flag. Passing false clears the button tint to null, so a later attach does
     * not reapply theme colors.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.materialThemeEnabled = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonTints.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonTints.setButtonTintList(this, null);
        }
    }
}
