/*
 * Callback that receives the URI of each change that StateObserver forwards.
 */
package com.samsung.android.camera.core2.processor.gppm;

import android.net.Uri;

public interface IEventHandler {
    void onStateChanged(Uri uri);
}
