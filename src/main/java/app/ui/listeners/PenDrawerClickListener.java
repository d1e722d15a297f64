package app.ui.listeners;

import android.view.View;

import app.presenter.BaseDrawingPresenter;
import app.settings.ui.CameraSettings;

import com.samsung.android.ardrawing.main.ui.view.PenDrawerView;

/**
 * Buttons of the pen drawer, by kind: 0 the sound buttons turn the pen sound on or off, 1 the
 * close button leaves pen mode.
 */
public final class PenDrawerClickListener implements View.OnClickListener {
    public final PenDrawerView view;
    public final int kind;

    public PenDrawerClickListener(PenDrawerView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onClick(View clicked) {
        CameraSettings settings = ((BaseDrawingPresenter) view.presenter).settings;
        if (kind == 0) {
            settings.setPenSoundMute(settings.penSoundMute == 1 ? 0 : 1);
        } else {
            settings.setPenMode(0);
        }
    }
}
