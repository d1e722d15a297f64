/*
 * Holds twelve views of one layout in final fields that a subclass sets once through the
 * constructor; nothing else in the class reads or changes them.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.ardrawing.main.ui.view.StrokeSeekBar;
import com.samsung.android.ardrawing.main.ui.view.util.ColorPageIndicatorView;

public abstract class PenSettingsBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;
    public final ImageView closeButton;
    public final ColorPageIndicatorView colorPageIndicator;
    public final RecyclerView colorRecycler;
    public final ConstraintLayout penMenu;
    public final View penMenuBackground;
    public final ImageView menuSoundButton;
    /**
     * Distinct from menuSoundButton: the implementation fills this from the sound-button id and
     * the other from the menu sound-button id.
     */
    public final ImageView soundButton;
    public final RecyclerView stampImageRecycler;
    public final RecyclerView typeRecycler;
    public final StrokeSeekBar strokeSeekBar;
    /**
     * Typed as a constraint-layout placeholder; the implementation fills it from index 1.
     */
    public final Placeholder toolbar;
    public final View penTypeDivider;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Three image views, three recycler views and two plain views are passed by position, so
     * same-typed arguments can be swapped without a compile error; the second plain view, last,
     * becomes the type divider.
     */
    public PenSettingsBinding(View view, ImageView imageView, ColorPageIndicatorView colorPageIndicatorView, RecyclerView recyclerView, ConstraintLayout constraintLayout, View view2, ImageView imageView2, ImageView imageView3, RecyclerView recyclerView2, RecyclerView recyclerView3, StrokeSeekBar strokeSeekBar, Placeholder placeholder, View typeDivider) {

        super(null, view, 0);
        this.closeButton = imageView;
        this.colorPageIndicator = colorPageIndicatorView;
        this.colorRecycler = recyclerView;
        this.penMenu = constraintLayout;
        this.penMenuBackground = view2;
        this.menuSoundButton = imageView2;
        this.soundButton = imageView3;
        this.stampImageRecycler = recyclerView2;
        this.typeRecycler = recyclerView3;
        this.strokeSeekBar = strokeSeekBar;
        this.toolbar = placeholder;
        this.penTypeDivider = typeDivider;
    }
}
