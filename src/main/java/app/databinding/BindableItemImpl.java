package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.ardrawing.R;

/**
 * Binding of pen_type_item: shows the icon of the pen type in viewModel. Slot 0 is the root, slot 1
 * the image and slot 2 the container that the adapter moves up when the item is selected.
 */
public final class BindableItemImpl extends ImageViewModelBinding {
    public static final SparseIntArray sViewsWithIds;
    public final View container;
    /**
     * Bit 1: viewModel changed; bit 2: initial bind.
     */
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.image_view, 1);
        sparseIntArray.put(R.id.container, 2);
    }

    public BindableItemImpl(View view) {
        this(view, ViewDataBinding.F(view, 3, sViewsWithIds));
    }

    private BindableItemImpl(View view, Object[] bindings) {
        super(view, (ImageView) bindings[1]);
        this.container = (View) bindings[2];
        ((View) bindings[0]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            dirtyFlags = 2L;
        }
        G();
    }

    @Override
    public final void B() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        if ((flags & 1L) != 0 && viewModel != null) {
            imageView.setImageResource(viewModel.iconRes);
        }
    }

    @Override
    public final boolean C() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }
}
