package co.miveza.mgcsc;

import co.miveza.mgcsc.clib.ObjectResult;

/**
 * Catches only UnsatisfiedLinkError. Any other error thrown while loading propagates out of class
 * initialisation.
 */
public class MivezaObjectDetection {
    static {
        try {
            // MivezaSmartCrop loads the same library. Repeat loadLibrary calls with the same name
            // are ignored, so either class may initialise first.
            System.loadLibrary("BestComposition.miveza");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native void useGPU(boolean enableGPU);

    public native ObjectResult[] objectDetection(byte[] inputImg, int width, int height);

    public native void initOD(String configPath, String weightPath);

    public native void initOD(byte[] modelData);

    public native void initODWithPath(String assetDir, int threads, int numInstances);

    public native void releaseOD();

}
