package co.miveza.cv.tracker;

/**
 * Wrapper for methods in the native Tracking.miveza library. A failed load is only logged, and
 * later native calls then throw UnsatisfiedLinkError.
 */
public class CGTracker {

    static {
        try {
            System.loadLibrary("Tracking.miveza");
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public native void setFrameSize(double posX, double posY, double width, double height, int padding, int frameSize);

    public native void initialiseTracking();

    public native boolean beginTracking(byte[] data, double scaleX, double scaleY, double width, double height);

    /**
     * Returns the CGTrackerResult declared in this package, not the one in co.miveza.tracker.
     */
    public native CGTrackerResult updateTracking(byte[] data, int timeSeconds);

    public native void endTracking();

}
