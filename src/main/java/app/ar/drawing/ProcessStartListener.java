package app.ar.drawing;

/**
 * Hears once per processor start that the first AR frame has been processed.
 */
public interface ProcessStartListener {
    void onProcessStarted();
}
