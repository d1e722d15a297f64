package app.ar.drawing;

import android.graphics.Rect;

/**
 * Has a single abstract method, so a lambda or method reference can implement it.
 */
public interface PreviewBoundsListener {

    /**
     * Receives a preview holder together with its new bounds.
     *
     * @param previewHolder The PreviewHolder the bounds belong to.
     * @param bounds The rect containing the new preview bounds.
     */
    void onPreviewBoundsChanged(PreviewHolder previewHolder, Rect bounds);
}
