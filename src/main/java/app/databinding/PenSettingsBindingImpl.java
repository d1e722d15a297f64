/*
 * Concrete binding for that layout. A static map gives twelve ids the indexes 1 to 12; the public
 * constructor passes the root and map to F, casts every returned entry into the parent's fields,
 * tags the root with itself and sets the dirty bits before G runs. B and C clear and test those
 * bits under this object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.ardrawing.R;
import com.samsung.android.ardrawing.main.ui.view.StrokeSeekBar;
import com.samsung.android.ardrawing.main.ui.view.util.ColorPageIndicatorView;

public final class PenSettingsBindingImpl extends PenSettingsBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.virtual_toolbar, 1);
        sparseIntArray.put(R.id.pen_sound_button, 2);
        sparseIntArray.put(R.id.pen_menu, 3);
        sparseIntArray.put(R.id.pen_menu_background, 4);
        sparseIntArray.put(R.id.pen_menu_sound_button, 5);
        sparseIntArray.put(R.id.pen_chooser_close_button, 6);
        sparseIntArray.put(R.id.pen_type_recycler_view, 7);
        sparseIntArray.put(R.id.pen_type_divider, 8);
        sparseIntArray.put(R.id.stroke_seek_layout, 9);
        sparseIntArray.put(R.id.pen_color_recycler_view, 10);
        sparseIntArray.put(R.id.pen_color_page_indicator, 11);
        sparseIntArray.put(R.id.pen_stamp_image_recycler_view, 12);
    }

    public PenSettingsBindingImpl(View view) {
        // 13 is the highest index, 12, plus the root slot at index 0.
        this(view, ViewDataBinding.F(view, 13, sViewsWithIds));
    }

    private PenSettingsBindingImpl(View view, Object[] bindings) {
        // Index 2, the sound-button id, goes to soundButton and index 5, the menu sound-button id,
        // to menuSoundButton; index 9, mapped from the stroke layout id, is cast to the custom
        // seek bar.
        super(view, (ImageView) bindings[6], (ColorPageIndicatorView) bindings[11], (RecyclerView) bindings[10], (ConstraintLayout) bindings[3], (View) bindings[4], (ImageView) bindings[5], (ImageView) bindings[2], (RecyclerView) bindings[12], (RecyclerView) bindings[7], (StrokeSeekBar) bindings[9], (Placeholder) bindings[1], (View) bindings[8]);
        this.mDirtyFlags = -1L;
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        constraintLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // The value 2 still makes C() return true until B() runs.
            mDirtyFlags = 2L;
        }
        G();
    }

    @Override
    public final void B() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean C() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }
}
