package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of the preview animation overlay: the preview container with its blur image, the
 * overlay beside the preview and the shutter flash.
 */
public abstract class PreviewAnimationBinding extends ViewDataBinding {

    public final View previewContainer;
    public final ImageView blurImage;
    public final View overlayView;
    public final View shutterView;

    public PreviewAnimationBinding(View view, View previewContainer, ImageView blurImage, View overlayView, View shutterView) {
        // Passes no binding component and zero observed fields.
        super(null, view, 0);
        this.previewContainer = previewContainer;
        this.blurImage = blurImage;
        this.overlayView = overlayView;
        this.shutterView = shutterView;
    }
}
