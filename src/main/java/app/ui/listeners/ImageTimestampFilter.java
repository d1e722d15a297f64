package app.ui.listeners;

/**
 * Receives the values a view reports, such as the stroke size the user picks on the stroke seek
 * bar.
 */
public interface ImageTimestampFilter {
    void accept(Object value);
}
