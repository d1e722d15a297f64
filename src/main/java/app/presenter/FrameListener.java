package app.presenter;

/**
 * UI-thread work of the capture view presenter (kind 0) when a recording reached its maximum file
 * size. Nothing in the app tells what it does, so it does nothing.
 */
public final class FrameListener implements Runnable {
    public final CaptureViewPresenter presenter;
    public final int kind;

    public FrameListener(CaptureViewPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
