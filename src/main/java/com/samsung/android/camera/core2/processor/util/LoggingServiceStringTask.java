/*
 * Runnable that carries a service, a string and a mode, and on run passes the string to one of
 * four static service update methods chosen by the mode.
 */
package com.samsung.android.camera.core2.processor.util;

public final class LoggingServiceStringTask implements Runnable {
    // selects which service update run() performs
    public final int mode;
    public final PostProcessorLoggingService service;
    public final String text;

    /**
     * The mode is the last argument, after the string.
     */
    public LoggingServiceStringTask(PostProcessorLoggingService postProcessorLoggingService, String str, int i) {
        this.mode = i;
        this.service = postProcessorLoggingService;
        this.text = str;
    }

    @Override
    public final void run() {
        // Modes 0, 1 and 2 pick the overheat hint, sequence state and running physical id updates;
        // any other value, such as 3 or -1, falls to the dynamic fov stream type update.
        switch (this.mode) {
            case 0:
                PostProcessorLoggingService.runRealtimeOverHeatHintUpdate(this.service, this.text);
                return;
            case 1:
                PostProcessorLoggingService.runSequenceStateUpdate(this.service, this.text);
                return;
            case 2:
                PostProcessorLoggingService.runRunningPhysicalIdUpdate(this.service, this.text);
                return;
            default:
                PostProcessorLoggingService.runDynamicFovStreamTypeUpdate(this.service, this.text);
                return;
        }
    }
}
