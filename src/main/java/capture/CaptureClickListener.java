package capture;

import android.view.View;

import app.presenter.BaseDrawingPresenter;

import com.samsung.android.ardrawing.main.ui.view.PreviewActionBar;
import com.samsung.android.beltetra.main.BelteTraActivity;

/**
 * Capture-view button of the preview action bar (kind 6): turns the capture view on when it is off
 * and off when it is on, and has the flex state follow it.
 */
public final class CaptureClickListener implements View.OnClickListener {
    public final int kind;
    public final PreviewActionBar owner;

    public CaptureClickListener(int kind, PreviewActionBar owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        BaseDrawingPresenter presenter = (BaseDrawingPresenter) owner.presenter;
        presenter.settings.setCaptureViewMode(owner.layoutMode == 0 ? 1 : 0);
        ((BelteTraActivity) presenter.host).flexStateManager.refresh();
    }
}
