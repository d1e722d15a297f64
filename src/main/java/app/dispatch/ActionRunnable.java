/*
 * Runs one of three actions on a target Object cast to the type that action expects: 0 sends
 * Message2(4) to a PreviewHolder's callback, 1 releases a FacialStickerEngine, and any other code
 * disconnects a model's session logger. A target of the wrong type throws ClassCastException.
 */
package app.dispatch;

import app.common.Message2;
import connection.ConnectionLogger;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final Object target;

    public ActionRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.action;
        Object target = this.target;
        switch (i) {
            case 0:
                PreviewHolder previewHolder = (PreviewHolder) target;
                previewHolder.callback.onResult(new Message2(4));
                return;
            case 1:
                ((FacialStickerEngine) target).release();
                return;
            // Any action other than 0 or 1 treats target as an BelteTraModel and disconnects its
            // session logger.
            default:
                ConnectionLogger logger = ((BelteTraModel) target).session.logger;
                // The disconnect reason starts with the logger's runtime class name.
                logger.disconnect(logger.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
        }
    }
}
