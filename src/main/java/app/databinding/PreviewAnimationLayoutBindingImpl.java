/*
 * Concrete binding for the preview animation layout. The constructor takes a view array laid out
 * by sViewsWithIds and hands slots 1 to 4 (the preview container, blur image, overlay view and
 * shutter view) to PreviewAnimationBinding. It then tags the root with this binding under
 * R.id.dataBinding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.ardrawing.R;

import databinding.PreviewAnimationBinding;

public final class PreviewAnimationLayoutBindingImpl extends PreviewAnimationBinding {
    /**
     * Maps ids to slots 1 to 4, and slot 0 is the root.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.preview_container, 1);
        sparseIntArray.put(R.id.blur_image, 2);
        sparseIntArray.put(R.id.overlay_view, 3);
        sparseIntArray.put(R.id.shutter_view, 4);
    }

    public PreviewAnimationLayoutBindingImpl(View view) {
        // Size 5 must stay above the highest slot in sViewsWithIds, because the constructor reads
        // bindings[4].
        this(view, ViewDataBinding.F(view, 5, sViewsWithIds));
    }

    private PreviewAnimationLayoutBindingImpl(View view, Object[] bindings) {
        // Only blur_image is cast to ImageView; a view of any other type in that slot throws
        // ClassCastException.
        super(view, (View) bindings[1], (ImageView) bindings[2], (View) bindings[3], (View) bindings[4]);
        this.mDirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        G();
    }

    /**
     * Clears every dirty bit.
     */
    @Override
    public final void B() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    /**
     * True while any dirty bit is set.
     */
    @Override
    public final boolean C() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }
}
