package co.miveza.tracker;

/**
 * Separate from co.miveza.cv.tracker.CGTrackerResult. The tracker shown here does not return this
 * type.
 */
public class CGTrackerResult {
}
