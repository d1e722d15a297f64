/*
 * Stand-in for the phone maker's motion-photo composer (com.samsung.android.apex.motionphoto, a
 * system service): the listener type through which the composer reports store events.
 */
package com.samsung.android.apex.motionphoto.composer;

public class SemMotionPhotoComposer {
    private SemMotionPhotoComposer() {
    }

    public interface OnInfoListener {
        void onInfo(int what, int ext1, int ext2, Object data);
    }
}
