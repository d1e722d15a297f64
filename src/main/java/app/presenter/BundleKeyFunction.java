package app.presenter;

/**
 * UI-thread work of the bottom panel presenter (kind 0) when a recording is refused because a call
 * is active. Nothing in the app tells what it shows, so it does nothing.
 */
public final class BundleKeyFunction implements Runnable {
    public final BottomPanelPresenter presenter;
    public final int kind;

    public BundleKeyFunction(BottomPanelPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
