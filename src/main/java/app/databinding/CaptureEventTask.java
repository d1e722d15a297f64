package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.ardrawing.R;

/**
 * Binding of widget_capture_view_list_bottom_overlay_view, a layout of two roots: the share
 * layout (tag index 0) and the delete layout (tag index 1) of the capture list's bottom overlay.
 */
public final class CaptureEventTask extends ViewDataBinding {
    public final View shareLayout;
    public final View deleteLayout;
    public long mDirtyFlags;

    public CaptureEventTask(View[] viewArr) {
        this(viewArr, collectViews(viewArr));
    }

    // Maps the views of every root into one shared array.
    private static Object[] collectViews(View[] viewArr) {
        Object[] bindings = new Object[2];
        for (View view : viewArr) {
            ViewDataBinding.E(view, bindings, null, true);
        }
        return bindings;
    }

    private CaptureEventTask(View[] viewArr, Object[] bindings) {
        // The first root stands for the whole binding.
        super(null, viewArr[0], 0);
        this.shareLayout = (View) bindings[0];
        this.deleteLayout = (View) bindings[1];
        this.mDirtyFlags = -1L;
        shareLayout.setTag(null);
        deleteLayout.setTag(null);
        for (View view : viewArr) {
            view.setTag(R.id.dataBinding, this);
        }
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
