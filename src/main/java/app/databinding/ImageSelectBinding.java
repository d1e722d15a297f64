/*
 * Holds two image views in final fields that a subclass sets once through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class ImageSelectBinding extends ViewDataBinding {


    public static final int DEFAULT_VALUE;
    public final ImageView imageView;
    public final ImageView selectedView;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Both parameters share a type, so their order alone decides which view becomes imageView and
     * which selectedView.
     */
    public ImageSelectBinding(View view, ImageView imageView, ImageView imageView2) {
        super(null, view, 0);
        this.imageView = imageView;
        this.selectedView = imageView2;
    }
}
