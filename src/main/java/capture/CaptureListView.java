package capture;

/**
 * The capture list view, which a GestureTouchHandler serves.
 */
public interface CaptureListView {
}
