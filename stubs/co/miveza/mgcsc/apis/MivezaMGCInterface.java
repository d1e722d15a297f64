/*
 * Stand-in for a vendor's composition-guide engine (co.miveza.mgcsc, a native library shipped
 * with the phone maker's camera). The engine is not on this device: init() fails, so the node
 * gives no composition suggestion.
 */
package co.miveza.mgcsc.apis;

import android.content.Context;

import co.miveza.mgcsc.entities.ImageParam;
import co.miveza.mgcsc.entities.MovementSuggestion;

public class MivezaMGCInterface {
    public String sdkVersion() {
        return "";
    }

    public void useGPU(boolean useGpu) {
    }

    public boolean init(Context context) {
        return false;
    }

    public MovementSuggestion processing(byte[] image, int width, int height, int orientation, boolean isFront,
            ImageParam param) {
        throw new IllegalStateException("composition guide engine is not initialized");
    }

    public MovementSuggestion processing(byte[] image, int width, int height, int rowStride, int heightSlice,
            int orientation, boolean isFront, ImageParam param) {
        throw new IllegalStateException("composition guide engine is not initialized");
    }

    public void checkStableToReset() {
    }

    public void reset() {
    }

    public void release() {
    }
}
