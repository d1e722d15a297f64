/*
 * Empty result type that CGTracker.updateTracking returns from native code.
 */
package co.miveza.cv.tracker;

public class CGTrackerResult {
}
