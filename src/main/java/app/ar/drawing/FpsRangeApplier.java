package app.ar.drawing;

import app.ar.request.TaskWrapper;

/**
 * Writes an FPS range into the maker settings before APPLY_SETTINGS reaches the maker.
 */
public interface FpsRangeApplier {
    /**
     * Returns false when nothing has to be applied.
     */
    boolean apply(TaskWrapper makerSettings);
}
