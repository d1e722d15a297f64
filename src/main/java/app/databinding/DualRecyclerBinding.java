/*
 * Holds two recycler views in final fields that a subclass sets once; the root view passed
 * alongside them goes only to the super constructor.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DualRecyclerBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;
    public final RecyclerView primaryRecycler;
    public final RecyclerView secondaryRecycler;

    static {
        DEFAULT_VALUE = 0;
    }

    public DualRecyclerBinding(View view, RecyclerView recyclerView, RecyclerView recyclerView2) {
        super(null, view, 0);
        this.primaryRecycler = recyclerView;
        this.secondaryRecycler = recyclerView2;
    }
}
