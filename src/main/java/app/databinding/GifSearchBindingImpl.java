/*
 * Concrete binding for that layout. The static map gives nineteen view ids the indexes 1 to 19;
 * the public constructor passes the root and the map to F, casts the returned entries into the
 * parent's sixteen fields, type-checks four more views that get no field, tags the root view with
 * itself and sets the dirty bits before G runs. B and C clear and test those bits under this
 * object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.ardrawing.R;
import com.samsung.android.ardrawing.main.ui.widget.RotatableConstraintLayout;

public final class GifSearchBindingImpl extends GifSearchBinding {
    public static final SparseIntArray sViewsWithIds;

    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.gif_menu_wrapper, 1);
        sparseIntArray.put(R.id.gif_menu, 2);
        sparseIntArray.put(R.id.gif_search_total_layout, 3);
        sparseIntArray.put(R.id.gif_under_line_view, 4);
        sparseIntArray.put(R.id.gif_search_list_layout, 5);
        // This id comes from a library's resource class instead of the app's own; index 6 is later
        // cast to the search button.
        sparseIntArray.put(com.arcsoft.libarccommon.R.id.search_button, 6);
        sparseIntArray.put(R.id.gif_suggestion_divider, 7);
        sparseIntArray.put(R.id.gif_suggestion_recycler_view, 8);
        sparseIntArray.put(R.id.gif_search_layout, 9);
        sparseIntArray.put(R.id.gif_search_bar_background, 10);
        sparseIntArray.put(R.id.gif_search_back_button, 11);
        sparseIntArray.put(R.id.gif_search_view, 12);
        sparseIntArray.put(R.id.gif_search_close_button, 13);
        sparseIntArray.put(R.id.gif_data_warning_layout, 14);
        sparseIntArray.put(R.id.gif_sticker_data_warning_text, 15);
        sparseIntArray.put(R.id.gif_network_setting_button, 16);
        sparseIntArray.put(R.id.gif_not_found_text_view, 17);
        sparseIntArray.put(R.id.gif_recycler_view, 18);
        sparseIntArray.put(R.id.gif_sticker_progress_bar, 19);
    }

    public GifSearchBindingImpl(View view) {
        // 20 is the highest map index, 19, plus one for the root at index 0.
        this(view, ViewDataBinding.F(view, 20, sViewsWithIds));
    }

    private GifSearchBindingImpl(View view, Object[] bindings) {
        // Each index must land in the parameter of matching type and role: for example index 11 is
        // the back button, 13 the close button, 6 the search button passed last, and index 0 the
        // rotatable root just before it.
        super(view, (RelativeLayout) bindings[14], (ConstraintLayout) bindings[2], (FrameLayout) bindings[1], (Button) bindings[16], (TextView) bindings[17], (RecyclerView) bindings[18], (ImageButton) bindings[11], (ImageButton) bindings[13], (RelativeLayout) bindings[9], (RelativeLayout) bindings[5], (RelativeLayout) bindings[3], (EditText) bindings[12], (ProgressBar) bindings[19], (RecyclerView) bindings[8], (RotatableConstraintLayout) bindings[0], (ImageButton) bindings[6]);

        this.mDirtyFlags = -1L;
        // Views without a field in the binding; cast only to check their type.
        View searchBarBackground = (View) bindings[10];
        TextView dataWarningText = (TextView) bindings[15];
        ImageView suggestionDivider = (ImageView) bindings[7];
        View underLineView = (View) bindings[4];
        root.setTag(null);


        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // C() now returns true until B() runs.
            mDirtyFlags = 1L;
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
