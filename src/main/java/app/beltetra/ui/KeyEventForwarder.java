/*
 * Adapts the host to KeyEventHandler by forwarding each dispatched key event to its handleKeyEvent
 * and returning that result as the consumed flag.
 */
package app.beltetra.ui;

import android.view.KeyEvent;

import app.view.KeyEventHandler;

public final class KeyEventForwarder implements KeyEventHandler {
    public final ArEvent dispatcher;

    public KeyEventForwarder(ArEvent arEvent) {
        this.dispatcher = arEvent;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return this.dispatcher.handleKeyEvent(keyEvent);
    }
}
