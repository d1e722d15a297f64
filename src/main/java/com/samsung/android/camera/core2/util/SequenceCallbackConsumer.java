/*
 * Forwards a Sequencer.SequenceInfo to one method of a stored SequenceCallback. The method is
 * picked by the callback type fixed at construction, so sequence events can be delivered through
 * the Consumer interface.
 */
package com.samsung.android.camera.core2.util;

import java.util.function.Consumer;

public final
class SequenceCallbackConsumer implements Consumer {

    public final int callbackType;
    public final Sequencer.SequenceCallback callback;

    public SequenceCallbackConsumer(Sequencer.SequenceCallback sequenceCallback, int i) {
        this.callbackType = i;
        this.callback = sequenceCallback;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.callbackType;
        Sequencer.SequenceCallback sequenceCallback = this.callback;
        // Types 0 to 3 map to step completed, sequence started, step started and sequence
        // completed. Every other value reports an abort, and the argument must be a SequenceInfo
        // or the cast throws.
        switch (i) {
            case 0:
                sequenceCallback.onStepCompleted((Sequencer.SequenceInfo) obj);
                return;
            case 1:
                sequenceCallback.onSequenceStarted((Sequencer.SequenceInfo) obj);
                return;
            case 2:
                sequenceCallback.onStepStarted((Sequencer.SequenceInfo) obj);
                return;
            case 3:
                sequenceCallback.onSequenceCompleted((Sequencer.SequenceInfo) obj);
                return;
            default:
                sequenceCallback.onSequenceAborted((Sequencer.SequenceInfo) obj);
                return;
        }
    }
}
