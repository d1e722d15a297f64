package app.ar.drawing;

/**
 * Hears the picking status that the AR processor reports for a scan.
 */
public interface ProcessListener {
    void onPickingStatusChanged(int pickingStatus);
}
