/*
 * Listener for scene detection events, delivering an int target, a long array of extra values and
 * the reporting CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SceneDetectionEventCallback extends MakerCallback {
    /**
     * Source-only marker with no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SceneDetectionEventSceneIndex {
    }

    void onSceneDetectionEvent(int target, long[] extra, CamDevice camDevice);
}
