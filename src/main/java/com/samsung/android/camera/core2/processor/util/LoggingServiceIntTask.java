/*
 * Runnable that carries a service, an int value and a mode, and on run passes the value to one of
 * two static service update methods.
 */
package com.samsung.android.camera.core2.processor.util;

public final class LoggingServiceIntTask implements Runnable {
    // selects which service update run() performs
    public final int mode;
    public final PostProcessorLoggingService service;
    public final int value;

    /**
     * The value comes second and the mode last, so new LoggingServiceIntTask(s, 5, 0) runs the
     * pending update with 5.
     */
    public LoggingServiceIntTask(PostProcessorLoggingService postProcessorLoggingService, int i, int i2) {
        this.mode = i2;
        this.service = postProcessorLoggingService;
        this.value = i;
    }

    @Override
    public final void run() {
        // Mode 0 selects the pending update; every other mode, such as 1 or -1, selects the
        // activated update.
        switch (this.mode) {
            case 0:
                PostProcessorLoggingService.runPendingSequenceNumberUpdate(this.service, this.value);
                return;
            default:
                PostProcessorLoggingService.runActivatedSequenceNumberUpdate(this.service, this.value);
                return;
        }
    }
}
