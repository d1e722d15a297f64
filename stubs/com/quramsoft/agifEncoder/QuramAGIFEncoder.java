/*
 * Stand-in for a vendor's animated-GIF encoder (com.quramsoft.agifEncoder, a native library
 * shipped with the phone maker's camera). The encoder is not on this device: start(), addFrameTP()
 * and finish() report failure and no file is written.
 */
package com.quramsoft.agifEncoder;

import android.graphics.Bitmap;

public class QuramAGIFEncoder {
    public void setMaxTaskTP(int maxTask) {
    }

    public void setDelay(int delay) {
    }

    public void setDispose(int dispose) {
    }

    public void setPosition(int x, int y) {
    }

    public void setRepeat(int repeat) {
    }

    public void setGlobalSize(int width, int height) {
    }

    public void setSize(int width, int height) {
    }

    public void setTransparent(int color) {
    }

    public void setWriteFunc(int writeFunc) {
    }

    public void setDither(int dither) {
    }

    public boolean start(String path) {
        return false;
    }

    public boolean addFrameTP(Bitmap frame) {
        return false;
    }

    public boolean finish() {
        return false;
    }
}
