/*
 * Pushes the maker's public settings to the camera while a preview is running. The request is
 * accepted only when the session is PREVIEWING and the capture state is IDLE, RECORDING, PREPARING
 * or SWITCHING_RECORD_FACING. execute reads the current maker settings under the holder's lock and
 * hands them to the FPS range applier. Only when that call returns true does it apply the settings
 * through the maker. Any failure ends the request with a SHUTDOWN result and marks it cancelled.
 */
package app.ar.request;

import android.util.Log;

import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.FpsRangeApplier;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;
import app.ar.engine.CommonEngine;
import app.ar.engine.FpsRangeSetting;

public final class ApplySettingsRequest extends ArRequest2 {
    /**
     * Cast to FpsRangeSetting in execute, so it must be that type at run time.
     */
    public final FpsRangeApplier settingsValidator;

    @Override // app.ar.request.ArRequest2
    public final boolean isAllowedInCaptureState(final RecordingState captureState) {
        return captureState == RecordingState.IDLE || captureState == RecordingState.RECORDING || captureState == RecordingState.PREPARING || captureState == RecordingState.SWITCHING_RECORD_FACING;
    }

    @Override // app.ar.request.ArRequest2
    public final boolean isAllowedInState(final SessionState engineState) {
        return engineState == SessionState.PREVIEWING;
    }

    public ApplySettingsRequest(final app.ar.engine.MakerHolder makerHolder, final ExtendedTextStyleListener engine, final RequestType requestType, final FpsRangeApplier settingsValidator) {
        super(makerHolder, requestType, engine);
        this.settingsValidator = settingsValidator;
    }

    @Override // app.ar.request.ArRequest2
    public final void execute() {
        final app.ar.engine.MakerHolder makerHolder = this.context;
        final ExtendedTextStyleListener engine = this.target;
        int applySettings;
        try {
            // The target engine is also cast to CommonEngine below, so both casts must hold or a
            // ClassCastException escapes the catch blocks.
            FpsRangeSetting fpsRangeSetting = (FpsRangeSetting) this.settingsValidator;
            TaskWrapper makerSettings;
            // Read under the lock. A null value is only logged and is still handed to apply.
            synchronized (makerHolder.makerSettingsLock) {
                if (makerHolder.makerSettings == null) {
                    Log.w("MakerHolder", "getMakerPublicSettings : mMakerSettings is null!");
                }
                makerSettings = (TaskWrapper) makerHolder.makerSettings;
            }
            if (!fpsRangeSetting.apply(makerSettings)) {
                Log.w("ArRequest", "ApplySettingsRequest : Returned, no need to set maker public settings");
                return;
            }
            MakerInterface makerInterface = (MakerInterface) makerHolder.maker;
            // While the ARCore processor reports ready, the maker is not called and 0 is logged as
            // the result.
            applySettings = ((CommonEngine) engine).arProcessor.isArcoreReady() ? 0 : makerInterface.applySettings();
        } catch (CamAccessException e) {
            Log.e("ArRequest", "CamAccessException : " + e.getMessage());
            int reason = e.getReason();
            ((CommonEngine) engine).onCameraError(reason);
            this.resultState = SessionState.SHUTDOWN;
            this.cancelled = true;
            return;
        } catch (IllegalStateException | InvalidOperationException e) {
            Log.e("ArRequest", "Exception : " + e.getMessage());
            this.resultState = SessionState.SHUTDOWN;
            this.cancelled = true;
            return;
        }
        ((CommonEngine) engine).previewRequestListener.getClass();
        Log.d("RequestEventManager", "onApplySettingsRequested : " + applySettings);
    }
}
