package app.ui.widget;

/**
 * Marks a listener of a SimpleVideoView: its progress timer reports the played and total times to
 * each one (ViewStyler mode 1).
 */
public interface VideoListener {
}
