package app.ar.drawing;

import android.graphics.Rect;

/**
 * Has a single abstract method, so a lambda or method reference can implement it.
 */
public interface PreviewBoundsListener {

    /**
     * Receives the phase of a preview transition together with the new bounds.
     *
     * @param phase The phase of the transition the bounds belong to.
     * @param bounds The rect containing the new preview bounds.
     */
    void onPreviewBoundsChanged(TransitionPhase phase, Rect bounds);
}
