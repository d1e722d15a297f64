/*
 * Concrete binding that maps two ids to indexes 1 and 2, casts the array F returns into the text
 * view and seek bar, clears the relative-layout root's tag, tags the root with itself and sets its
 * dirty bits; B clears them and C reports them.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.ardrawing.R;
import com.samsung.android.ardrawing.main.ui.view.util.CustomSeslSeekBar;

public final class ProgressSeekBarBindingImpl extends ProgressSeekBarBinding {

	public long mDirtyFlags ;

	/**
	 * Created at declaration, so it already exists when the static block below, which runs after
	 * it in source order, adds the two ids.
	 */
	public static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.progress_text_view, 1);
		sViewsWithIds.put(R.id.seekbar, 2);
	}
	public ProgressSeekBarBindingImpl(View view) {
		this(view, ViewDataBinding.F(view, 3, sViewsWithIds));
	}

	private ProgressSeekBarBindingImpl(View view, Object[] bindings) {
		super(view, (TextView) bindings[1], (CustomSeslSeekBar) bindings[2]);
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
