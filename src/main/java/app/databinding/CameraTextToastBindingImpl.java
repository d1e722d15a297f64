/*
 * Concrete binding that passes the root view and the static id map to F, casts the returned array
 * into the parent's fields and tags the root with itself. Its dirty bits are set at construction,
 * cleared by B and read by C, each under this object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.ardrawing.R;

public final class CameraTextToastBindingImpl extends CameraTextToastBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;


    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.camera_text_toast, 1);
    }

    public CameraTextToastBindingImpl(View view) {
        // Size 2 covers index 0, which is cast to the root layout, and index 1, the value the map
        // gives the text view.
        this(view, ViewDataBinding.F(view, 2, sViewsWithIds));
    }

    private CameraTextToastBindingImpl(View view, Object[] bindings) {
        super(view, (TextView) bindings[1], (ConstraintLayout) bindings[0]);
        this.mDirtyFlags = -1L;
        root.setTag(null);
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
