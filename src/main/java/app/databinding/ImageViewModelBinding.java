/*
 * Holds one image view fixed at construction and a mutable view-model field.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import viewmodel.ImageViewModel;

public abstract class ImageViewModelBinding extends ViewDataBinding {


	public static final int DEFAULT_VALUE;
	/**
	 * The constructor does not set this, so it stays null until something assigns it.
	 */
	public ImageViewModel viewModel;
	public final ImageView imageView;

	static {
		DEFAULT_VALUE = 0;
	}

	public ImageViewModelBinding(View view, ImageView imageView) {
		super(null, view, 0);
		this.imageView = imageView;
	}
}
