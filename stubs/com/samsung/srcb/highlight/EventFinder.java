/*
 * Stand-in for the phone maker's highlight (slow-motion event) finder (com.samsung.srcb.highlight,
 * a vendor SDK with a native engine). The engine is not on this device, so it finds no event in
 * the frames it is given.
 */
package com.samsung.srcb.highlight;

public class EventFinder {
    public static class EventResult {
        public long startTime;
        public long endTime;
    }

    public void init(int width, int height, int format) {
    }

    public void processFrame(byte[] image, int width, int height, int rowStride, int heightSlice, int orientation,
            long timestamp) {
    }

    public EventResult[] getEventList() {
        return new EventResult[0];
    }

    public void release() {
    }
}
