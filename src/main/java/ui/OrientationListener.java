package ui;

/**
 * Orientation listener of the main layout; the layout reaches its activity through it.
 */
public interface OrientationListener {
}
