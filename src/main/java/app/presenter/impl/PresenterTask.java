package app.presenter.impl;

import app.presenter.BottomPanelPresenter;

/**
 * UI-thread work of the bottom panel presenter (kind 1): the thumbnail button follows the latest
 * media.
 */
public final class PresenterTask implements Runnable {
    public final BottomPanelPresenter presenter;
    public final int kind;

    public PresenterTask(BottomPanelPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.presenter.updateThumbnail();
    }
}
