/*
 * Differs from the AR photo request only in the factory constant and in keeping the inherited
 * isInterruptible. It shares the same state and recording rules.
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

/**
 * Creates the ARCore basic photo maker and stores it in context.maker, where ConnectMakerRequest reads
 * it.
 */
public final class CreateBasicPhotoMakerRequest extends ArRequest2 {
    public CreateBasicPhotoMakerRequest(final MakerHolder makerHolder, final RequestType type, final ExtendedTextStyleListener engine) {
        super(makerHolder, type, engine);
    }

    @Override
    public void execute() {
        final CommonEngine commonEngine = (CommonEngine)this.target;
        final Context applicationContext = ((BelteTraActivity)commonEngine.activity).getApplicationContext();
        final MakerHolder context = this.context;
        // Callbacks go to the holder's callback handler, the same handler the connect step passes.
        final MakerFactory.Configuration configuration = new MakerFactory.Configuration(applicationContext, (Handler)context.callbackHandler, null);
        final MakerInterface maker = MakerFactory.create(MakerFactory.MAKER_ARCORE_BASIC_PHOTO, configuration);
        if (maker != null) {
            context.maker = maker;
            return;
        }
        // A null maker is rejected with an exception rather than stored, so ConnectMakerRequest
        // does not read a null from this request.
        throw new IllegalArgumentException("currentMaker is null");
    }

    @Override
    public boolean isAllowedInCaptureState(final RecordingState recordingState) {
        // Allowed while recording is idle or while the record facing is being switched.
        return recordingState == RecordingState.IDLE || recordingState == RecordingState.SWITCHING_RECORD_FACING;
    }

    @Override
    public boolean isAllowedInState(final SessionState sessionState) {
        // Accepts CONNECTING and SHUTDOWN, so the maker can be recreated after the session has
        // shut down.
        return sessionState == SessionState.CONNECTING || sessionState == SessionState.SHUTDOWN;
    }

    @Override
    public void onInterrupted() {
        // Interruption leaves the session in SHUTDOWN.
        this.resultState = SessionState.SHUTDOWN;
    }
}
