/*
 * Constants naming camera session stages, from idle through previewing and closing.
 */
package app.ar.drawing;

public enum SessionState {
    IDLE,
    OPENING,
    OPENED,
    CONNECTING,
    CONNECTED,
    PREVIEW_STARTING,
    PREVIEWING,
    PREVIEW_STOPPING,
    SHUTDOWN,
    AR_CORE,
    CLOSING
}
