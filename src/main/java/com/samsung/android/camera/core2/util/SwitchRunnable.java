/*
 * Pairs a selector with a target to form a Runnable. Selector 0 calls DynamicLoader.load and
 * selector 1 calls JpegUtils.applyFullZoom. Any other value passes the target to
 * UniqueThread.runAndFinish, which runs it and then finishes the current thread's UniqueThread
 * group entry.
 */
package com.samsung.android.camera.core2.util;

/**
 * Runnable that runs one of several tasks on the target, chosen by the selector.
 */
public final class SwitchRunnable implements Runnable {
    public final int selector;
    public final Object target;

    public SwitchRunnable(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                ((DynamicLoader) target).load();
                break;
            case 1:
                JpegUtils.applyFullZoom((JpegUtils.JpegMetadata) target);
                break;
            default:
                // runAndFinish finishes the group entry even if the task throws, so a queued
                // successor is still started.
                UniqueThread.runAndFinish((Runnable) target);
                break;
        }
    }
}
