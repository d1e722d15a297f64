/*
 * Runnable that holds a mode and an untyped target, and on run casts the target to the type that
 * mode requires before calling a static routine.
 */
package com.samsung.android.camera.core2.processor.util;

public final class LoggingServiceObjectTask implements Runnable {
    // selects which service update run() performs
    public final int mode;
    public final Object target;

    public LoggingServiceObjectTask(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Mode 0 needs a LoggingCallback target, and any other mode needs a
        // PostProcessorLoggingService. A target of the wrong type throws ClassCastException only
        // when run.
        switch (this.mode) {
            case 0:
                PostProcessorLoggingService.LoggingCallback.runScheduledTask((PostProcessorLoggingService.LoggingCallback) this.target);
                return;
            default:
                PostProcessorLoggingService.runMemoryStatusUpdate((PostProcessorLoggingService) this.target);
                return;
        }
    }
}
