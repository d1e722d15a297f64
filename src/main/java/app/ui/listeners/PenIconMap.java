/*
 * Maps pen type codes 1 to 4 to their toolbar icon drawables. Calling get with any other key
 * returns SparseIntArray's default of 0.
 */
package app.ui.listeners;

import android.util.SparseIntArray;

import com.samsung.android.ardrawing.R;

public
final
class PenIconMap extends SparseIntArray {
	public PenIconMap() {
		super();
		this.put(1, R.drawable.ic_toolbar_3d_pen);
		this.put(4, R.drawable.ic_toolbar_basic_pen);
		this.put(3, R.drawable.ic_toolbar_neon_pen);
		this.put(2, R.drawable.ic_toolbar_pattern_pen);
	}
}
