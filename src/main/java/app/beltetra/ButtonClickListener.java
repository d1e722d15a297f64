/*
 * Routes each dialog button press first to every observer in CameraDialogFragment.listeners and
 * then to the listener the caller gave for that button, choosing the path from the action number
 * fixed at construction. Actions 0 to 3 expect the owner to be a DialogBuilder, whose fields hold
 * the dialog type and the caller's listeners. Any other action expects a CaptureView instead: it
 * posts a presenter task to the host's background handler and waits for it. DialogBuilder creates
 * these instances as it wraps each button's listener.
 */
package app.beltetra;

import android.content.DialogInterface;
import android.util.Log;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.CaptureView;

import app.ar.drawing.BelteTraObserver;
import app.ar.drawing.DialogType;
import app.beltetra.ui.RunnableTask;
import app.presenter.BaseDrawingPresenter;
import app.presenter.CaptureViewPresenter;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch in onClick: 0 and 2 report a positive press, 1 the neutral button, 3 a
     * negative press, and any other value takes the CaptureView path.
     */
    public final int action;
    /**
     * A DialogBuilder for actions 0 to 3 and a CaptureView otherwise; on a mismatch the cast in
     * onClick throws ClassCastException.
     */
    public final Object owner;

    public ButtonClickListener(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        Object owner = this.owner;
        switch (action) {
            case 0: {
                DialogBuilder builder = (DialogBuilder) owner;
                // The copy-on-write list is iterated over a snapshot, so observers added or
                // removed during callbacks don't disturb this loop. Every registered observer must
                // be an BelteTraActivity, or the cast throws.
                for (BelteTraObserver observer : (CopyOnWriteArrayList<BelteTraObserver>) CameraDialogFragment.listeners) {
                    DialogType dialogType = builder.dialogId;
                    ((BelteTraActivity) observer).onPositiveButtonClicked(dialogType);
                }
                // Observers are told first and the caller's listener runs afterwards, only if one
                // was given, so a button set with a null listener still reaches every observer.
                DialogInterface.OnClickListener positiveListener = builder.positiveListener;
                if (positiveListener != null) {
                    positiveListener.onClick(dialogInterface, which);
                }
                return;
            }
            case 1: {
                DialogBuilder builder = (DialogBuilder) owner;
                for (BelteTraObserver observer : (CopyOnWriteArrayList<BelteTraObserver>) CameraDialogFragment.listeners) {
                    DialogType dialogType = builder.dialogId;
                    ((BelteTraActivity) observer).onNegativeButtonClicked(dialogType);
                }
                // The neutral button: observers hear it as a negative press, then its own listener
                // runs.
                DialogInterface.OnClickListener neutralListener = builder.neutralListener;
                if (neutralListener != null) {
                    neutralListener.onClick(dialogInterface, which);
                }
                return;
            }
            // Same steps as action 0: observers get a positive press, then positiveListener runs
            // if set.
            case 2: {
                DialogBuilder builder = (DialogBuilder) owner;
                for (BelteTraObserver observer : (CopyOnWriteArrayList<BelteTraObserver>) CameraDialogFragment.listeners) {
                    DialogType dialogType = builder.dialogId;
                    ((BelteTraActivity) observer).onPositiveButtonClicked(dialogType);
                }
                DialogInterface.OnClickListener positiveListener = builder.positiveListener;
                if (positiveListener != null) {
                    positiveListener.onClick(dialogInterface, which);
                }
                return;
            }
            case 3: {
                DialogBuilder builder = (DialogBuilder) owner;
                for (BelteTraObserver observer : (CopyOnWriteArrayList<BelteTraObserver>) CameraDialogFragment.listeners) {
                    DialogType dialogType = builder.dialogId;
                    ((BelteTraActivity) observer).onNegativeButtonClicked(dialogType);
                }
                // Observers hear the negative press before the caller's negative listener runs.
                DialogInterface.OnClickListener negativeListener = builder.negativeListener;
                if (negativeListener != null) {
                    negativeListener.onClick(dialogInterface, which);
                }
                return;
            }
            default: {
                // The owner must be a CaptureView whose presenter is a CaptureViewPresenter and
                // whose host is a BelteTraActivity; the latch starts at one, so the wait below
                // ends early only if the posted RunnableTask counts it down.
                BaseDrawingPresenter presenter = ((CaptureViewPresenter) ((CaptureView) owner).presenter);
                CountDownLatch latch = new CountDownLatch(1);
                ((BelteTraActivity) presenter.host).backgroundHandler.post(new RunnableTask(presenter, 13, latch));
                // Waits up to two seconds for the posted task to finish.
                try {
                    // await returns false once two seconds pass with the count still at one; the
                    // click thread is blocked for that time and then carries on with only a
                    // warning logged.
                    if (!latch.await(2000L, TimeUnit.MILLISECONDS)) {
                        Log.w("CaptureViewPresenter", "handleDeleteItems, timeout.");
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early and is only logged.
                    Log.w("CaptureViewPresenter", e.toString());
                }
            }
        }
    }
}
