package app.ar.drawing;

/**
 * Receives the enabled state of the text done button and the text theme.
 */
public interface TextStyleListener {

    void setTextDoneButtonEnabled(boolean isEnabled);

    /**
     * The theme arrives as a single int color; no other theme data is passed.
     */
    void setTextTheme(int color);
}
