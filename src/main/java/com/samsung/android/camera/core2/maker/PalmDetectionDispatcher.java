/*
 * Delivers one palm detection event to a PalmDetectionEventCallback. The event's timestamp,
 * rectangle and device are captured at construction, and the callback arrives as the argument to
 * accept. Kind picks which maker's static helper forwards the event. Because the event data is
 * fixed and only the callback varies, one instance can deliver the same event to any number of
 * callbacks passed to accept.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PalmDetectionEventCallback;

import java.util.function.Consumer;

public final class PalmDetectionDispatcher implements Consumer {
    /**
     * The timestamp is a boxed Long, so it can hold null. It is passed to the helper exactly as
     * given.
     */
    public final Long timestamp;
    public final Rect rect;
    public final CamDevice device;
    // selects which maker's listener receives the palm detection event
    public final int kind;

    /**
     * The constructor stores all four values and computes nothing. Kind must be chosen to match
     * the maker that raised the event, because accept relies on it alone to pick the helper.
     */
    public PalmDetectionDispatcher(Long timestamp, Rect rect, CamDevice device, int kind) {
        this.kind = kind;
        this.timestamp = timestamp;
        this.rect = rect;
        this.device = device;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        Rect rect = this.rect;
        Long timestamp = this.timestamp;
        CamDevice camDevice = this.device;
        // Ten makers are covered. Kinds 0 to 8 each name a specific maker, and every other value
        // goes to the video maker's helper, so a stray kind still delivers the event instead of
        // failing.
        switch (kind) {
            case 0:
                // Whatever the kind, the same three captured values and the cast callback are
                // passed in the same order. Only the target helper changes.
                AutoBeautyPhotoMaker$3.invokeOnPalmDetection(timestamp, rect, camDevice, (PalmDetectionEventCallback) obj);
                return;
            case 1:
                AutoPhotoMaker$2.dispatchPalmDetection(timestamp, rect, camDevice, (PalmDetectionEventCallback) obj);
                return;
            case 2:
                BeautyPhotoMaker$3.invokePalmDetection(timestamp, rect, camDevice, (PalmDetectionEventCallback) obj);
                return;
            case 3:
                BeautyVideoMaker$2.dispatchPalmDetection(timestamp, rect, camDevice, (PalmDetectionEventCallback) obj);
                return;
            case 4:
                DualBokehPhotoMaker$1.dispatchPalmDetection(timestamp, rect, camDevice, (PalmDetectionEventCallback) obj);
                return;
            case 5:
                ProPhotoMaker$1.dispatchPalmDetection(timestamp, rect, camDevice, (PalmDetectionEventCallback) obj);
                return;
            case 6:
                SingleBokehPhotoMaker$1.dispatchPalmDetection(timestamp, rect, camDevice, (PalmDetectionEventCallback) obj);
                return;
            case 7:
                SlowMotionVideoMaker$2.dispatchPalmDetection(timestamp, rect, camDevice, (PalmDetectionEventCallback) obj);
                return;
            case 8:
                SuperNightPhotoMaker$1.invokePalmDetection(timestamp, rect, camDevice, (PalmDetectionEventCallback) obj);
                return;
            default:
                VideoMaker$1.firePalmDetection(timestamp, rect, camDevice, (PalmDetectionEventCallback) obj);
                return;
        }
    }
}
