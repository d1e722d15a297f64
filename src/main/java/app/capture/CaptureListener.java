package app.capture;

/**
 * Handles the actions on capture list items (select, share, delete); the capture view presenter.
 */
public interface CaptureListener {
}
