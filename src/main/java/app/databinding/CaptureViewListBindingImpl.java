/*
 * Concrete binding for that layout. A static map gives each of twelve view ids an index from 1 to
 * 12; the public constructor hands the root and this map to F, casts the entries of the returned
 * array into the parent's fields, tags the root with itself and marks itself dirty before calling
 * G. B and C clear and test the dirty bits under the same lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.ardrawing.R;
import com.samsung.android.beltetra.main.ui.view.CaptureViewListView;
import com.samsung.android.ardrawing.main.ui.widget.CaptureViewListBottomOverlayView;

public final class CaptureViewListBindingImpl extends CaptureViewListBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.preview_top_guideline, 1);
        sparseIntArray.put(R.id.preview_bottom_guideline, 2);
        sparseIntArray.put(R.id.item_count, 3);
        sparseIntArray.put(R.id.list, 4);
        sparseIntArray.put(R.id.no_item_layout, 5);
        sparseIntArray.put(R.id.no_item_title, 6);
        sparseIntArray.put(R.id.no_item_body, 7);
        sparseIntArray.put(R.id.list_bottom_overlay_view, 8);
        sparseIntArray.put(R.id.list_action_bar, 9);
        sparseIntArray.put(R.id.multi_selection_back_button, 10);
        sparseIntArray.put(R.id.all_checkbox, 11);
        sparseIntArray.put(R.id.selected_item_count, 12);
    }

    public CaptureViewListBindingImpl(View view) {
        // 13 is one more than the highest index, 12, so the array has room for index 0, which the
        // private constructor casts to the root layout.
        this(view, ViewDataBinding.F(view, 13, sViewsWithIds));
    }

    private CaptureViewListBindingImpl(View view, Object[] bindings) {
        // Positions must match the parent constructor: index 2, the bottom guideline id, is passed
        // before index 1, the top one, and index 11, the checkbox, goes first.
        super(view, (CheckBox) bindings[11], (ConstraintLayout) bindings[0], (TextView) bindings[3], (CaptureViewListView) bindings[4], (FrameLayout) bindings[9], (CaptureViewListBottomOverlayView) bindings[8], (ImageView) bindings[10], (LinearLayout) bindings[5], (Guideline) bindings[2], (Guideline) bindings[1], (TextView) bindings[12]);
        this.mDirtyFlags = -1L;
        // Views without a field in the binding; cast only to check their type.
        TextView noItemBody = (TextView) bindings[7];
        TextView noItemTitle = (TextView) bindings[6];
        previewView.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // From here C() returns true until B() runs.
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
