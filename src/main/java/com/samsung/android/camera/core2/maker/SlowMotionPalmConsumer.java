/*
 * Sets one palm detection setting on the captured SlowMotionVideoMaker, choosing among the enable,
 * mode, device orientation and interval handlers by the id given at construction.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

public final class SlowMotionPalmConsumer implements Consumer {
    public final SlowMotionVideoMaker maker;
    public final int id;

    public SlowMotionPalmConsumer(SlowMotionVideoMaker slowMotionVideoMaker, int id) {
        this.id = id;
        this.maker = slowMotionVideoMaker;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        SlowMotionVideoMaker slowMotionVideoMaker = this.maker;
        // The value is passed through uncast. Ids 0 to 2 are explicit, and every other id sets the
        // interval.
        switch (id) {
            case 0:
                SlowMotionVideoMaker.setPalmDetectionEnabled(slowMotionVideoMaker, obj);
                return;
            case 1:
                SlowMotionVideoMaker.setPalmDetectionMode(slowMotionVideoMaker, obj);
                return;
            case 2:
                SlowMotionVideoMaker.setPalmDeviceOrientation(slowMotionVideoMaker, obj);
                return;
            default:
                SlowMotionVideoMaker.setPalmDetectionInterval(slowMotionVideoMaker, obj);
                return;
        }
    }
}
