/*
 * Creates the AR photo maker through MakerFactory and leaves it in the holder's maker field, where
 * ConnectMakerRequest reads it when connecting. Creation runs synchronously in execute, and the
 * request cannot be interrupted.
 */
package app.ar.request;

import android.content.Context;
import android.os.Handler;

import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;
import app.ar.engine.CommonEngine;
import app.ar.engine.MakerHolder;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.maker.MakerFactory;

public final class CreateArPhotoMakerRequest extends ArRequest2 {
    public CreateArPhotoMakerRequest(final MakerHolder makerHolder, final RequestType type, final ExtendedTextStyleListener engine) {
        super(makerHolder, type, engine);
    }

    @Override
    public void execute() {
        final CommonEngine commonEngine = (CommonEngine)this.target;
        final Context applicationContext = ((BelteTraActivity)commonEngine.activity).getApplicationContext();
        final MakerHolder context = this.context;
        // The maker's callbacks are bound to the holder's callback handler, the same one the
        // connect step later passes.
        final MakerFactory.Configuration configuration = new MakerFactory.Configuration(applicationContext, (Handler)context.callbackHandler, null);
        final MakerInterface maker = MakerFactory.create(MakerFactory.MAKER_AR_PHOTO, configuration);
        // A null from the factory becomes an IllegalArgumentException instead of a stored null, so
        // this request never writes a null maker into the holder.
        if (maker != null) {
            context.maker = maker;
            return;
        }
        throw new IllegalArgumentException("currentMaker is null");
    }

    /**
     * This request overrides isInterruptible to false, while the basic photo request keeps the
     * inherited answer.
     */
    @Override
    public boolean isInterruptible() {
        return false;
    }

    @Override
    public boolean isAllowedInCaptureState(final RecordingState recordingState) {
        return recordingState == RecordingState.IDLE || recordingState == RecordingState.SWITCHING_RECORD_FACING;
    }

    @Override
    public boolean isAllowedInState(final SessionState sessionState) {
        // SHUTDOWN is accepted as well as CONNECTING, so a maker can be created while the session
        // is shut down, for example after a failed connect.
        return sessionState == SessionState.CONNECTING || sessionState == SessionState.SHUTDOWN;
    }

    @Override
    public void onInterrupted() {
        // Reached only if the queue interrupts the request anyway; the session is then left in
        // SHUTDOWN.
        this.resultState = SessionState.SHUTDOWN;
    }
}
