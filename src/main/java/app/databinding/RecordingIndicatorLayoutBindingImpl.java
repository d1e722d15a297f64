/*
 * Concrete binding for the recording indicator. The constructor takes a view array laid out by
 * sViewsWithIds and hands slot 1 as the time background view and slot 2 as the recording time
 * TextView to RecordingIndicatorLayoutBinding. It then tags the root with this binding under
 * R.id.dataBinding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.ardrawing.R;

import databinding.RecordingIndicatorLayoutBinding;

public final class RecordingIndicatorLayoutBindingImpl extends RecordingIndicatorLayoutBinding {
    /**
     * Maps ids to slots 1 to 2, and slot 0 is the root.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.time_background, 1);
        sparseIntArray.put(R.id.recording_time, 2);
    }

    public RecordingIndicatorLayoutBindingImpl(View view) {
        // Size 3 must stay above the highest slot in sViewsWithIds, because the constructor reads
        // bindings[2].
        this(view, ViewDataBinding.F(view, 3, sViewsWithIds));
    }

    private RecordingIndicatorLayoutBindingImpl(View view, Object[] bindings) {
        // recording_time must be a TextView, or the cast throws ClassCastException.
        super(view, (View) bindings[1], (TextView) bindings[2]);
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
