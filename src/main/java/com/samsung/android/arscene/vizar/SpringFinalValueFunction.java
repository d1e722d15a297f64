/*
 * Maps a ForwardedDataEventTask to its started flag, boxed as a Boolean; an argument of any other
 * type throws ClassCastException.
 */
package com.samsung.android.arscene.vizar;

import motion.ForwardedDataEventTask;

import java.util.function.Function;

public final class SpringFinalValueFunction implements Function {
    @Override
    public final Object apply(Object task) {
        return ((ForwardedDataEventTask) task).started;
    }
}
