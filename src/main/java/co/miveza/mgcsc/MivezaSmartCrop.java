/*
 * Declares the Java side of the native smart-crop calls in BestComposition.miveza, which is loaded
 * once when the class initialises. Crops come back as CropWindow arrays, either through the plain
 * initSC and getTopScoreCrops pair or through a per-instance handle.
 */
package co.miveza.mgcsc;

import co.miveza.mgcsc.clib.CropWindow;

import java.nio.ByteBuffer;

/**
 * Shares BestComposition.miveza with MivezaObjectDetection. Only UnsatisfiedLinkError is caught
 * while loading.
 */
public class MivezaSmartCrop {
    static {
        try {
            System.loadLibrary("BestComposition.miveza");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native String version();

    public static native void useGPU(boolean enableGPU);

    public native CropWindow[] getTopScoreCrops(byte[] inputImg, int width, int height, int padding, int size);
    /**
     * The ByteBuffer parameter has the type that the initSCWithInstance and initSCWithPath
     * overloads return, and releaseSCWithInstance takes that same type to end the instance.
     */
    public native CropWindow[] getTopScoreCropsWithInstance(byte[] inputImg, int width, int height, int padding, int size, ByteBuffer instance);
    public native void initSC(String configPath, String weightPath);
    public native ByteBuffer initSCWithInstance(String arg1, String arg2);

    public native void releaseSC();

    public native ByteBuffer initSCWithInstance(byte[] modelData);
    public native ByteBuffer initSCWithPath(String assetDir, int threads, int numInstances);
    public native void releaseSCWithInstance(ByteBuffer instance);
}
