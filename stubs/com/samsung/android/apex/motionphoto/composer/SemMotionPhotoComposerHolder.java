/*
 * Stand-in for the client of the phone maker's motion-photo composer service. The service is not
 * on this device: a store cannot be prepared (prepareStore answers -1) and store() fails.
 */
package com.samsung.android.apex.motionphoto.composer;

import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;

public class SemMotionPhotoComposerHolder {
    private SemMotionPhotoComposerHolder() {
    }

    public static SemMotionPhotoComposerHolder bindComposerWithTag(String tag) {
        return new SemMotionPhotoComposerHolder();
    }

    public void setOnInforListener(SemMotionPhotoComposer.OnInfoListener listener) {
    }

    /** Returns the request id of the prepared store, negative when it cannot be prepared. */
    public long prepareStore(int imageFormat, long dateTaken, Location location) throws RemoteException {
        return -1L;
    }

    public void store(Bundle request) throws RemoteException {
        throw new RemoteException("motion photo composer is not available on this device");
    }

    public void release() {
    }
}
