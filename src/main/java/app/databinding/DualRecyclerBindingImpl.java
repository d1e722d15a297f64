/*
 * Concrete binding over several root views: each root is passed with one shared two-slot array to
 * E, slot 0 and slot 1 are cast to the two recyclers, every root is tagged with the binding, and
 * the dirty bits are set before G runs.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.ardrawing.R;

public final class DualRecyclerBindingImpl extends DualRecyclerBinding {
    public long mDirtyFlags;

    public DualRecyclerBindingImpl(View[] viewArr) {
        this(viewArr, collectViews(viewArr));
    }

    // Maps the views of every root into one shared array.
    private static Object[] collectViews(View[] viewArr) {
        Object[] bindings = new Object[2];
        for (int i = 0; i < viewArr.length; i++) {
            ViewDataBinding.E(viewArr[i], bindings, null, true);
        }
        return bindings;
    }

    private DualRecyclerBindingImpl(View[] viewArr, Object[] bindings) {
        // An empty array fails here with an index error, since viewArr[0] is read even though
        // collectViews returns two nulls for it.
        super(viewArr[0], (RecyclerView) bindings[0], (RecyclerView) bindings[1]);
        this.mDirtyFlags = -1L;
        primaryRecycler.setTag(null);
        secondaryRecycler.setTag(null);
        for (View view : viewArr) {
            view.setTag(R.id.dataBinding, this);
        }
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
