package presenter;

import app.beltetra.ActionConsumer;
import app.presenter.CaptureViewPresenter;

import com.samsung.android.beltetra.main.BelteTraActivity;

import java.util.Optional;

/**
 * UI-thread work of the capture view presenter (kind 1), after the confirmed items were deleted:
 * the capture list drops the items whose files are gone and selection mode ends.
 */
public final class PresenterTask implements Runnable {
    public final CaptureViewPresenter presenter;
    public final int kind;

    public PresenterTask(CaptureViewPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void run() {
        Optional.ofNullable(((BelteTraActivity) this.presenter.host).captureViewRepository).ifPresent(new ActionConsumer(0));
        this.presenter.setSelectionMode(false);
    }
}
