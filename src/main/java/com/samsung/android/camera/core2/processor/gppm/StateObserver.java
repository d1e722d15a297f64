/*
 * ContentObserver that forwards each change carrying a non-null URI to an IEventHandler; a change
 * with a null URI, or an observer with no handler, is dropped.
 */
package com.samsung.android.camera.core2.processor.gppm;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public class StateObserver extends ContentObserver {
    private final IEventHandler eventHandler;

    /**
     * When a Handler is given, ContentObserver delivers onChange through it, so eventHandler runs
     * on that Handler's thread.
     */
    public StateObserver(Handler handler, IEventHandler eventHandler) {
        super(handler);
        this.eventHandler = eventHandler;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri != null) {
            if (eventHandler != null) {
                eventHandler.onStateChanged(uri);
            }
        }
    }
}
