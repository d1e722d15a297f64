/*
 * Concrete binding that maps two ids to indexes 1 and 2, passes the root and map to F, casts the
 * results into the parent's fields and tags the root with itself. The root entry at index 0 is
 * cast to a relative layout; dirty bits are set at construction, cleared by B and read by C.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.ardrawing.R;

public final class ImageSelectBindingImpl extends ImageSelectBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.image_view, 1);
        sparseIntArray.put(R.id.selected_view, 2);
    }

    public ImageSelectBindingImpl(View view) {
        // Size 3 is the highest index, 2, plus the root slot.
        this(view, ViewDataBinding.F(view, 3, sViewsWithIds));
    }

    private ImageSelectBindingImpl(View view, Object[] bindings) {
        super(view, (ImageView) bindings[1], (ImageView) bindings[2]);
        this.mDirtyFlags = -1L;
        ((RelativeLayout) bindings[0]).setTag(null);

        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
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
