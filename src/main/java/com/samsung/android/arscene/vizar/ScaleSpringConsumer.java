/*
 * A Consumer whose action depends on kind: kinds 0 to 3 cancel a
 * VizARProcessor.ScaleSpringAnimation, and any other kind starts a ForwardedDataEventTask spring.
 * Starting checks the spring's final position, derives damping and stiffness from the task's
 * minimum visible change, and reads the start value from the target. It then registers the task
 * with the calling thread's FrameScheduler so that it receives frame callbacks. Starting is
 * allowed only on the main looper thread.
 */
package com.samsung.android.arscene.vizar;

import android.os.Looper;
import android.util.AndroidRuntimeException;

import motion.AlertParams;
import motion.FrameCallback;
import motion.FrameScheduler;
import motion.ForwardedDataEventTask;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ScaleSpringConsumer implements Consumer {
    public ScaleSpringConsumer(final int _dummy) {
        this.kind = _dummy;
    }

    @Override
    public final void accept(Object sa) {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                ((VizARProcessor.ScaleSpringAnimation) sa).cancel();
                break;
            default:
                ForwardedDataEventTask task = (ForwardedDataEventTask) sa;
                AlertParams params = task.spring;
                // A task without spring parameters cannot start, and this check runs before any
                // task state changes.
                if (params == null) {
                    throw new UnsupportedOperationException("Incomplete SpringAnimation: Either "
                            + "final position or a spring force needs to be set.");
                }
                // The final position is narrowed to float before it is checked against the task's
                // minimum value.
                double position = (float) params.finalPosition;
                if (position > Float.MAX_VALUE) {
                    throw new UnsupportedOperationException("Final position of the spring cannot "
                            + "be greater than the max value.");
                } else if (position < task.minValue) {
                    throw new UnsupportedOperationException("Final position of the spring cannot "
                            + "be less than the min value.");
                }
                // Both spring values come from the minimum visible change: for 0.01, damping is
                // about 0.0075 and stiffness about 0.0075 × 62.5 = 0.46875.
                double double_val = Math.abs(task.minimumVisibleChange * 0.75f);
                params.damping = double_val;
                params.stiffness = double_val * 62.5f;
                // Any thread other than the main looper's skips this block and reaches the
                // AndroidRuntimeException below.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // A task already marked started is left alone, so calling accept again on it
                    // does nothing.
                    if (!task.started && !task.started) {
                        task.started = true;
                        // The start value is read from the target through valueFunction and must
                        // not be below minValue.
                        float min_value = task.valueFunction.getValue(task.target);
                        task.currentValue = min_value;
                        if (min_value > Float.MAX_VALUE || min_value < task.minValue) {
                            throw new IllegalArgumentException("Starting value need to be in between min value and "
                                    + "max value");
                        }
                        // Each thread has its own FrameScheduler, created on first use.
                        ThreadLocal localScheduler = FrameScheduler.localInstance;
                        if (localScheduler.get() == null) {
                            localScheduler.set(new FrameScheduler());
                        }
                        FrameScheduler animationScheduler = (FrameScheduler) localScheduler.get();
                        final ArrayList callbacks = animationScheduler.callbacks;
                        // A frame is posted only while the callback list is empty, so only the
                        // first task registered on this scheduler posts one.
                        if (callbacks.size() == 0) {
                            if (animationScheduler.frameCallback == null) {
                                animationScheduler.frameCallback = new FrameCallback(animationScheduler.
                                        frameSource);
                            }
                            animationScheduler.frameCallback.postFrame();
                        }
                        // The contains check stops the same task from being added to the list
                        // twice.
                        if (!callbacks.contains(task)) {
                            callbacks.add(task);
                        }
                    }
                    break;
                }
                throw new AndroidRuntimeException("Animations may only be started on the "
                        + "main thread");
        }
    }

    public final int kind;
}
