package app.ar.drawing;

/**
 * Single method, usable as a lambda; the two flags are passed by position only.
 */
public interface ModeChangeListener {
    void onModeChanged(boolean first, boolean second);
}
