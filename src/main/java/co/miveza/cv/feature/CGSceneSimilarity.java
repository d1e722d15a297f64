package co.miveza.cv.feature;

/**
 * Wrapper for methods in the native Feature.miveza library. Loading errors are only logged, so a
 * failed load shows up later as UnsatisfiedLinkError on the first native call.
 */
public class CGSceneSimilarity {
    static {
        try {
            System.loadLibrary("Feature.miveza");
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public native void setFrameSize(int width, int height, int dim, int orientation);

    public native void initialise(int previewWidth, int previewHeight);

    public native void storeData(byte[] data, int filterID);

    public native void deleteData();

    public native void deleteHead();

    public native int[] findPreviousTargetInNewFrame(int posX, int posY, int imageSize, byte[] data,
                                                     int index, float factor, float blendStrength);

    public native void release();
}
