/*
 * View holder shared by the pen type list and the stamp list. Each adapter has a pair of
 * constructors: one inflates the list's layout, and the other takes the data binding, records the
 * kind and attaches a ClickDispatcher. That dispatcher has kind 2 on the image view for pen types
 * and kind 1 on the whole root for stamps.
 */
package app.capture;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.databinding.ImageSelectBinding;
import app.databinding.ImageViewModelBinding;
import app.ui.selection.ItemAdapter;
import app.ui.selection.ItemViewHolder;

import com.samsung.android.beltetra.R;

/** Defines view holder for pen types and stamps. */
public final class PenItemViewHolder extends ItemViewHolder {
    public final ViewDataBinding binding;
    public static final int DEFAULT_ID;

    static {
        DEFAULT_ID = 0;
    }

    /**
     * Read by the stamp click branch; while it is null a stamp click is ignored.
     */
    public Object selectedItem;
    /**
     * 1 for a pen type holder and 0 for a stamp holder, set by the binding constructors.
     */
    public int kind;
    /**
     * The adapter that created this holder, a PenTypeAdapter or a StampAdapter.
     */
    public final ItemAdapter adapter;

    /**
     * Constructs a pen type view holder.
     *
     * @param recyclerView  [RecyclerView] in which the view holder will be used
     */
    public PenItemViewHolder(PenTypeAdapter penTypeAdapter,
                      RecyclerView recyclerView) {
        this(penTypeAdapter, (ImageViewModelBinding) DataBindingUtil.inflate(LayoutInflater.from(recyclerView.getContext()),
                        R.layout.pen_type_item, recyclerView, false, null));
    }

    public PenItemViewHolder(PenTypeAdapter penTypeAdapter, ImageViewModelBinding imageViewModelBinding) {
        super(imageViewModelBinding.getRoot());
        kind = 1;
        this.adapter = penTypeAdapter;
        Intrinsics.checkExpressionValueIsNotNull(imageViewModelBinding.getRoot(), "viewBinding.root");
        this.binding = imageViewModelBinding;
        View imageView = imageViewModelBinding.imageView;
        // Pen type clicks are taken on the image view only.
        imageView.setOnClickListener(new ClickDispatcher(this, penTypeAdapter, 2));
    }

    /**
     * Constructs a stamp view holder.
     *
     * @param recyclerView  [RecyclerView] in which the view holder will be used
     */
    public PenItemViewHolder(StampAdapter stampAdapter, RecyclerView recyclerView) {
        this(stampAdapter, (ImageSelectBinding) DataBindingUtil.inflate(
                LayoutInflater.from(recyclerView.getContext()), R.layout.pen_stamp_item,
                recyclerView, false, null));
    }

    public PenItemViewHolder(StampAdapter imageAdapter, ImageSelectBinding imageSelectBinding) {
        super(imageSelectBinding.getRoot());
        kind = 0;
        this.adapter = imageAdapter;
        Intrinsics.checkExpressionValueIsNotNull(imageSelectBinding.getRoot(), "viewBinding.root");
        this.binding = imageSelectBinding;
        // Stamp clicks are taken anywhere on the item.
        imageSelectBinding.getRoot().setOnClickListener(new ClickDispatcher(this, imageAdapter, 1));
    }
}
